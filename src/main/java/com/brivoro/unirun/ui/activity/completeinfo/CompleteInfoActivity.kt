/*
 * Shows a student's personal-info form, lets the student fill in nation, ID card, address and
 * source city, and submits them. onCreate builds the nation list from a string array and the
 * province/city list from a raw JSON resource, wires the two pickers, then fetches the user. The
 * fetch fills the fields and sets the shared PersonInfoData.isOver flag, which initUis reads to
 * lock the form. Lookups and picker choices store the chosen entries and their indices in fields;
 * the indices reopen the pickers at the current choice, and the entries supply the submitted ids.
 * Submitting runs onFinish, then showMsgDialog, then submitInfo: validate, derive the birthday,
 * confirm, send, post CompleteInfoEvent and finish.
 */
package com.brivoro.unirun.ui.activity.completeinfo

import android.app.Dialog
import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.Toast

import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import com.bigkoo.pickerview.view.OptionsPickerView
import com.contrarywind.interfaces.IPickerViewData
import com.contrarywind.view.WheelView
import com.fasterxml.jackson.core.type.TypeReference
import com.fasterxml.jackson.databind.ObjectMapper
import com.gyf.barlibrary.ImmersionBar
import com.brivoro.unirun.R
import com.brivoro.unirun.data.City
import com.brivoro.unirun.data.LocalNative
import com.brivoro.unirun.data.PersonInfoData
import com.brivoro.unirun.data.Provice
import com.brivoro.unirun.entities.User
import com.brivoro.unirun.network.ApiClient
import com.brivoro.unirun.network.settings.response.ResponseExceptionHandler
import com.brivoro.unirun.network.settings.response.ResponseTransformer
import com.brivoro.unirun.network.settings.scheduler.SchedulerProvider
import com.brivoro.unirun.ui.BaseActivity
import com.brivoro.unirun.ui.LayoutResAnnation
import com.brivoro.unirun.ui.dialog.PersionInfoAppealDialog
import com.brivoro.unirun.utils.SoftInputUtil
import com.brivoro.unirun.utils.event.CompleteInfoEvent
import com.brivoro.unirun.utils.exts.CallBack
import com.brivoro.unirun.utils.exts.createAlertView
import com.brivoro.unirun.utils.exts.createPickView
import com.trello.rxlifecycle2.components.support.RxAppCompatActivity

import java.util.regex.Pattern

import kotlinx.android.synthetic.main.activity_comlete_info.*

import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.sdk25.coroutines.onClick

/**
 * 完善信息界面
 */
@LayoutResAnnation(R.layout.activity_comlete_info)
class CompleteInfoActivity : BaseActivity<CompleteInfoInterface.CompletePresenter>() {

    /**
     * Chosen nation entry, set by getNativeByCode or by the nation picker; its id is sent as
     * nationCode.
     */
    private var mLocationNative: LocalNative? = null
    /**
     * Built on the first call to createPickView and reused by later calls.
     */
    private var pvOptions: OptionsPickerView<IPickerViewData>? = null//城市选择器
    private val native_array: Array<String> by lazy { resources.getStringArray(R.array.native_array) }
    /**
     * Filled in onCreate with ids that are 1-based positions in native_array, e.g. the third name
     * gets id "3"; getNativeByCode matches the user's nation code against these ids.
     */
    private var mNativeArrayData = mutableListOf<LocalNative>()
    /**
     * Provinces parsed from the raw JSON; their order defines the province index used by the city
     * picker.
     */
    private var mStudentSource = mutableListOf<Provice>()
    /**
     * Chosen source city; its id is sent as studentSource.
     */
    private var mSourceCtity: City? = null

    /**
     * 民族及生源省份、城市的选中下标
     */
    private var mNativeIndex: Int = 0
    /**
     * The two source indices are always set together, as a province position in mStudentSource and
     * a city position within that province.
     */
    private var mSourceProvieIndex: Int = 0
    private var mSourceCityIndex: Int = 0

    /**
     * Holds each province's city list in the same order as mStudentSource, so entry i is the
     * second picker column for province i.
     */
    private var mAllCityList = arrayListOf<List<City>>()

    var mUser: User? = null//本地个人信息

    /**
     * The back key works only when the intent extra intent_complete_info is true; otherwise the
     * press is swallowed and the back icon is the way out.
     */
    override fun onBackPressed() {
        if (intent.getBooleanExtra("intent_complete_info", false)) {
            super.onBackPressed()
        }
    }

    /**
     * Supplies a presenter whose context is this activity and whose onDestroy does nothing.
     */
    override fun setPresenter(): CompleteInfoInterface.CompletePresenter {
        return object : CompleteInfoInterface.CompletePresenter {
            override val context: RxAppCompatActivity get() {
                return this@CompleteInfoActivity
            }

            override fun onDestroy() {

            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Only when the extra is false, the confirm button is hidden while the soft keyboard is up
        // and shown again when it closes.
        if (!intent.getBooleanExtra("intent_complete_info", false)) {
            SoftInputUtil(this).setSoftInputListener(window, object : SoftInputUtil.SoftInputListener {
                override fun onShow() {
                    btn_confirm.visibility = View.GONE
                }

                override fun onHide() {
                    btn_confirm.visibility = View.VISIBLE
                }

            })

        }
        /**
         * 准备数据
         */

        native_array.forEachIndexed { index, s ->
            mNativeArrayData.add(LocalNative((index + 1).toString(), s))
        }

        // Parses the raw resource straight into a list of Provice through the TypeReference.
        val mapper = ObjectMapper()
        val provinces: List<Provice> =
                mapper.readValue(
                        resources.openRawResource(R.raw.local_native_json),
                        object : TypeReference<List<Provice>>() {
                        }
                )



        mStudentSource.addAll(provinces)
        // Wraps each province's cities in a one-item list so addAll appends that list as a single
        // entry, which keeps mAllCityList parallel to mStudentSource.
        mStudentSource.forEach { mAllCityList.addAll(listOf(it.cities)) }
        tv_native.onClick { showNativeArray() }

        tv_student_source.onClick { createPickView() }

        iv_back.setOnClickListener { finish() }

        // Runs last because its lookups need mNativeArrayData and mStudentSource to be filled
        // already.
        getUserInfo()
    }


    /**
     * Applies the review state: when isOver is true the inputs are disabled and the confirm button
     * is hidden; otherwise the button is shown.
     */
    fun initUis() {
        if (PersonInfoData.isOver) {
            btn_confirm.visibility = View.GONE
            tv_native.isEnabled = false//民族
            et_idcard.isEnabled = false//身份证
            et_address_details.isEnabled = false//家庭住址信息
            tv_student_source.isEnabled = false//学生来源

            // Clears all compound drawables so the locked fields no longer show their side icons.
            tv_native.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
            et_idcard.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
            et_address_details.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
            tv_student_source.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)

        } else {
            // This branch only shows the button; it does not re-enable fields that an earlier call
            // disabled.
            btn_confirm.visibility = View.VISIBLE
        }
    }

    /**
     * Binds the request to the activity lifecycle, unwraps the response through
     * ResponseTransformer and applies the app's schedulers before filling the form.
     */
    private fun getUserInfo() {
        ApiClient.instance.userApi.queryUserInfo()
                .compose(bindToLifecycle())
                .compose(ResponseTransformer.handleResult())
                .compose(SchedulerProvider.instance.applySchedulers())
                .subscribe({ user ->
                    if (user.getUserVerifyStatus() == "1") {
                        // A verify status of exactly "1" marks the info as complete; any other
                        // value, including null, leaves it editable.
                        PersonInfoData.isOver = true
                    } else {
                        PersonInfoData.isOver = false
                    }

                    mUser = user
                    tv_student_name.text = user.getStudentName() ?: ""
                    tv_student_regist_code.text = user.getRegisterCode() ?: ""
                    tv_student_sex.text = user.getGenderName()
                    tv_student_schoolname.text = user.getSchoolName() ?: ""
                    tv_student_major.text = user.getMajorName() ?: ""
                    tv_college_name.text = user.getCollegeName() ?: ""
                    tv_student_classname.text = user.getClassName() ?: ""

                    //身份证
                    et_idcard.setText(user.getIdCardNo() ?: "")
                    // Shows the cursor on touch-down and returns false, so the EditText still
                    // handles the touch itself.
                    et_idcard.setOnTouchListener { _, event ->
                        if (event.action == MotionEvent.ACTION_DOWN) {
                            et_idcard.isCursorVisible = true;
                        }
                        false;
                    }
                    //民族
                    tv_native.text = getNativeByCode(user.getNationCode())
                    et_address_details.setText(user.getAddrDetail() ?: "")
                    // The lookup also stores the city and its indices, so the picker later opens
                    // on the user's saved source.
                    tv_student_source.text =
                            getSourceById(
                                    user.getStudentSource()
                            )?.name ?: ""

                    //根据审核状态刷新界面
                    initUis()
                }, { e ->
                    initUis()
                    // The error path still calls initUis, using whatever value isOver already
                    // holds.
                    ResponseExceptionHandler.handle(this@CompleteInfoActivity, e, {},
                            {

                            })
                })
    }

    /**
     * Searches every province's cities for an id equal to the trimmed input and records the city
     * with its province and city indices; an empty id returns null at once.
     */
    internal fun getSourceById(id: String?): City? {
        if (TextUtils.isEmpty(id)) return null
        for ((index, provice) in mStudentSource.withIndex()) {
            provice.cities.forEachIndexed { index1, city ->
                if (TextUtils.equals(id?.trim(), city.id.trim())) {
                    mSourceCtity = city
                    mSourceProvieIndex = index
                    mSourceCityIndex = index1
                }
            }
            // The check runs after a whole province is scanned, so within that province the last
            // matching city is the one kept.
            if (mSourceCtity != null) {
                break
            }
        }

        return mSourceCtity
    }

    /**
     * Finds the entry whose 1-based id equals the code, e.g. code "3" gives index 2, and returns
     * its name; an empty code gives "".
     */
    internal fun getNativeByCode(nativeCode: String?): String {
        if (TextUtils.isEmpty(nativeCode)) return ""

        for ((index, localNative) in mNativeArrayData.withIndex()) {
            if (TextUtils.equals(localNative.id, nativeCode)) {
                mLocationNative = localNative
                mNativeIndex = index
                break
            }
        }
        return mLocationNative?.name ?: ""
    }

    /**
     * Opens a one-column picker at mNativeIndex; a selection replaces mLocationNative and the
     * shown name but does not change mNativeIndex.
     */
    private fun showNativeArray() {
        createPickView(mNativeArrayData, OnOptionsSelectListener { options1, options2, options3, v ->
            mLocationNative = mNativeArrayData[options1]
            tv_native.text = mLocationNative?.name ?: ""
        }).setSelectOptions(mNativeIndex)
    }

    private fun createPickView() {
        // Later calls only reshow the existing picker, so it keeps its own last wheel positions
        // rather than reapplying the saved indices.
        if (pvOptions != null) {
            pvOptions?.show()
            return
        }
        // options1 indexes a province and options2 a city within it, matching the two columns
        // passed to setPicker.
        pvOptions = OptionsPickerBuilder(this, OnOptionsSelectListener { options1, options2, options3, v ->
            mSourceCtity = mStudentSource[options1].cities[options2]
            mSourceProvieIndex = options1
            mSourceCityIndex = options2
            tv_student_source.text = mSourceCtity?.name ?: ""
        }).setDividerColor(resources.getColor(R.color.orange))
                .setContentTextSize(20)
                .setDividerColor(Color.LTGRAY)
                .setSelectOptions(0, 1)
                .setBgColor(Color.WHITE)
                .setTextColorCenter(R.color.textColor)
                .setTitleBgColor(Color.WHITE)
                .setTitleColor(Color.BLUE)
                .setCancelColor(Color.GRAY)
                .isDialog(true)
                .setSubmitColor(resources.getColor(R.color.orange))
                .setTextColorCenter(resources.getColor(R.color.orange))
                .setTextColorOut(resources.getColor(R.color.textColor))
                .setDividerColor(resources.getColor(R.color.colorAccent))
                .setDividerType(WheelView.DividerType.WRAP)
                .isRestoreItem(true)
                .isCenterLabel(false) //是否只显示中间的label
                .build<IPickerViewData>()

        // Stops without showing anything if the built picker has no dialog.
        val mDialog:Dialog = pvOptions?.dialog ?: return

        val screenWidth = resources.displayMetrics.widthPixels
        // Makes the dialog content full screen width and anchors it to the bottom edge.
        val params = FrameLayout.LayoutParams(screenWidth, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM)
        params.leftMargin = 0
        params.rightMargin = 0
        pvOptions?.dialogContainerLayout?.layoutParams = params

        val dialogWindow = mDialog.window
        dialogWindow?.setWindowAnimations(R.style.picker_view_slide_anim)
        dialogWindow?.setGravity(Gravity.BOTTOM)

        // Passing null as the third column gives a two-column province/city picker.
        pvOptions?.apply {
            setPicker(
                    mStudentSource as List<IPickerViewData>?,
                    mAllCityList as List<MutableList<IPickerViewData>>?,
                    null)
            show()
        }
        // Overrides the builder's default selection with the indices saved by getSourceById or an
        // earlier pick.
        pvOptions?.setSelectOptions(mSourceProvieIndex, mSourceCityIndex)
    }


    /**
     * White status bar with dark icons, and pan mode so the focused field stays visible above the
     * keyboard.
     */
    override fun initImmersionBar() {
        this.mImmersionBar = ImmersionBar.with(this)
                .statusBarColor(R.color.white)
                .statusBarDarkFont(true, 0.2f)
                .keyboardEnable(true)
                .keyboardMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
                .fitsSystemWindows(true)

        this.mImmersionBar!!.init()
    }

    // 提交个人信息
    fun onFinish(view: View) {
        // Accepts 17 digits plus one letter or digit (18 characters) or 14 digits plus one (15
        // characters); matches() requires the whole text to fit.
        val pattern: Pattern = Pattern.compile("(\\d{17}[0-9a-zA-Z]|\\d{14}[0-9a-zA-Z])")
        val idCardMatcher = pattern.matcher(et_idcard.text.toString())

        if (TextUtils.isEmpty(tv_native.text)) {
            Toast.makeText(this, "请完善民族信息", Toast.LENGTH_SHORT).show()
            return
        }
        // On failure the ID field gets focus and a toast is shown, and nothing is sent.
        if (TextUtils.isEmpty(et_idcard.text) || !idCardMatcher.matches()) {
            et_idcard.requestFocus()
            Toast.makeText(this, "请输入正确的身份证", Toast.LENGTH_SHORT).show()
            return;
        }

        if (TextUtils.isEmpty(et_address_details.text)) {
            et_address_details.requestFocus()
            Toast.makeText(this, "请完善家庭住址信息", Toast.LENGTH_SHORT).show()
            return
        }

        if (TextUtils.isEmpty(tv_student_source.text)) {
            Toast.makeText(this, "请完善学生来源信息", Toast.LENGTH_SHORT).show()
            return
        }

        // Takes the 8 digits after the first 6, e.g. "110101199003071234" gives "19900307"; a
        // 15-digit number has a 2-digit year there, so it is read with "19" put before it.
        val formatPattern: Pattern = Pattern.compile("\\d{6}(\\d{8}).*");
        // The two literal pieces join into one pattern with three groups: year, month, day.
        val formatPattern2: Pattern = Pattern.compile("(\\d{4})(\\d{2})(\\" +
                "d{2})");

        val idCardNo: String = et_idcard.text.toString();
        // For example, "110101900307123" becomes "11010119900307123", whose digits 7 to 14 are
        // "19900307".
        val matcher = formatPattern.matcher(if (idCardNo.length == 15) idCardNo.substring(0, 6) + "19" + idCardNo.substring(6) else idCardNo);

        var birthday: String? = ""
        // If either match fails, birthday stays empty and an empty string is sent.
        if (matcher.find()) {
            val matcher2 = formatPattern2.matcher(matcher.group(1));

            if (matcher2.find()) {
                // For example, "19900307" becomes "1990/03/07".
                birthday = matcher2.group(1) + "/" + matcher2.group(2) + "/" + matcher2.group(3);

            }
        }


        // Builds the request body from the chosen entries' ids rather than from the shown text.
        val mapParams: MutableMap<String, Any> = mutableMapOf()

        mapParams["nationCode"] = mLocationNative?.id.toString()
        mapParams["idCardNo"] = idCardNo
        mapParams["birthday"] = birthday ?: ""
        mapParams["addrDetail"] = et_address_details.text.toString()
        mapParams["studentSource"] = mSourceCtity?.id ?: ""

        //弹窗提示
        showMsgDialog(mapParams)

    }


    /**
     * On success it toasts, sets isOver, locks the form, posts CompleteInfoEvent and finishes.
     */
    fun submitInfo(mapParams: MutableMap<String, Any>) {
        ApiClient.instance.userApi.updateUserInfo(mapParams)
                .compose(bindToLifecycle())
                .compose(ResponseTransformer.handleResult())
                .compose(SchedulerProvider.instance.applySchedulers())
                .subscribe({
                    Toast.makeText(this@CompleteInfoActivity, "保存成功", Toast.LENGTH_SHORT).show()
                    PersonInfoData.isOver = true
                    initUis()
                    EventBus.getDefault().post(CompleteInfoEvent())
                    finish()
                }, { e ->
                    ResponseExceptionHandler.handle(this@CompleteInfoActivity, e, {
                        // The first callback given to the exception handler repeats the success
                        // steps exactly, so any case the handler sends here also marks the info
                        // complete and closes the screen.
                        Toast.makeText(this@CompleteInfoActivity, "保存成功", Toast.LENGTH_SHORT).show()
                        PersonInfoData.isOver = true
                        initUis()
                        EventBus.getDefault().post(CompleteInfoEvent())
                        finish()
                    },
                            {
                            })
                })
    }

    /**
     * Opens the appeal dialog with this activity as its context.
     */
    fun appeal(view: View) {
        PersionInfoAppealDialog(context = this).show()
    }

    //展示弹窗消息确认用户信息
    fun showMsgDialog(mapParams: MutableMap<String, Any>) {
        // Only the confirm button submits the collected parameters; cancel does nothing, so the
        // form stays as it is.
        val dialog = createAlertView("请仔细确认个人信息是否正确无误，确认之后则无法修改。", "取消", "确认", object : CallBack {
            override fun ok() {

                submitInfo(mapParams)
            }

            override fun cancel() {

            }

        })

        // The dialog cannot be dismissed by the back key or an outside touch, so one of its two
        // buttons must be pressed.
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)
    }


}
