/*
 * Runs a feedback screen: a horizontal photo strip, a popup for choosing the issue type, a
 * character counter and a submit button. On submit, each stored image path is compressed into a
 * multipart part and sent through modelImpl.uploadFile. If there are no images, uploadSuccess is
 * called directly instead. The model reports back through setAdviceTypeList, uploadSuccess and
 * feedbackSuccess. selectedPhotoList is shared with mAppealAdapter, and resultPaths is filled only
 * through setResultPaths and shrunk by deletes, so the two lists must be kept in step by their
 * callers.
 */
package com.brivoro.unirun.ui.activity.feedback

import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.RelativeLayout
import android.widget.Toast
import com.huantansheng.easyphotos.EasyPhotos
import com.huantansheng.easyphotos.models.album.entity.Photo
import com.brivoro.unirun.R
import com.brivoro.unirun.UnirunApplication
import com.brivoro.unirun.entities.AdviceTypeList
import com.brivoro.unirun.network.body.AdviceBody
import com.brivoro.unirun.ui.adapters.AdviceTypeAdapter
import com.brivoro.unirun.ui.adapters.AppealAdapter
import com.brivoro.unirun.utils.APKVersionUtils
import com.brivoro.unirun.utils.GlideEngine
import com.trello.rxlifecycle2.components.support.RxAppCompatActivity
import id.zelory.compressor.Compressor
import java.io.File
import kotlinx.android.synthetic.main.activity_feedback.*
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

class FeedbackPresenterImpl(override val context: RxAppCompatActivity) : FeedbackInterface.FeedbackPresenter {

    /**
     * Created on first use, which is the getAdviceTypeList call at the end of init, and it
     * receives this presenter so it can call back.
     */
    val modelImpl by lazy { FeedbackModelImpl(this) }  //业务实例
    private var mAdviceTypeList: List<AdviceTypeList>? = null //意见类型信息列表
    private var popupWindow: PopupWindow? = null // 弹出窗口
    /**
     * Only a row tap in the popup sets this to true; the dismiss listener reads it to decide
     * whether the chosen adviceType survives.
     */
    private var select = false
    private var adviceType: Int? = null //建议类型
    val selectedPhotoList = ArrayList<Photo>() //照片列表
    /**
     * Each entry becomes one multipart part on submit; entries are appended by setResultPaths and
     * removed by value when a photo is deleted.
     */
    private var resultPaths = ArrayList<String>() // 图片的本地路径
    private var parts: MutableList<MultipartBody.Part> = ArrayList()
    var mAppealAdapter: AppealAdapter? = AppealAdapter(selectedPhotoList)

    init {

        // 初始化显示接收数据的RecyclerView
        context.recycler_view.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        context.recycler_view.adapter = mAppealAdapter
        // resultPhotos is captured by the click listener below, which limits the album to 4 -
        // selectedPhotoList.size picks, for example 3 while only the placeholder is shown.
        val resultPhotos = mutableListOf<Photo>()
        // A Photo with null fields is added so the strip starts with one item rather than none.
        val photo = Photo(null, null, 0L, 0, 0, 0L, null)
        resultPhotos.add(photo)
        selectedPhotoList.clear()
        this.selectedPhotoList.addAll(resultPhotos)
        mAppealAdapter?.notifyDataSetChanged()

        //添加Item的点击事件，有删除和新增二个Item
        mAppealAdapter?.setOnItemChildClickListener { adapter, view, position ->
            if (view.id == R.id.iv_add) {
                //添加图片
                EasyPhotos.createAlbum(context, true, GlideEngine.getInstance())
                        .setFileProviderAuthority(context.packageName + ".fileProvider")
                        .setCount(4 - selectedPhotoList.size)
                        .start(101)

            } else if (view.id == R.id.iv_del) {
                // The path is removed by value, taken from the photo at the tapped position,
                // before that photo leaves the list, since the index is no longer valid
                // afterwards.
                resultPaths.remove(selectedPhotoList[position].path)
                selectedPhotoList.removeAt(position)
                mAppealAdapter?.notifyDataSetChanged()
                // Once the last photo is deleted, the list is refilled from resultPhotos, which
                // holds the placeholder, so the strip never stays empty.
                if (selectedPhotoList.size == 0) {
                    resultPhotos.add(photo)
                    selectedPhotoList.clear()
                    this.selectedPhotoList.addAll(resultPhotos)
                    mAppealAdapter?.notifyDataSetChanged()
                }
            }
        }

        //设置返回
        context.ic_back.setOnClickListener {
            context.finish()
        }
        //设置返回主页
        context.tv_back_home.setOnClickListener {
            context.finish()
        }
        //设置分类选择
        context.layout_type.setOnClickListener {
            //弹框显示分类信息
            showPopupWindow()
        }
        context.tv_submit.setOnClickListener {
            // The type is checked before the text, so a missing type is reported even when the
            // description is also too short.
            if (adviceType == null) {
                //提示请选择类型
                Toast.makeText(context, "请先选择问题类型", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            } else {
                val content = context.et_reason.text.toString()
                // The length is counted after trimming; "  abcd  " counts 4 and is rejected.
                if (content.trim().length < 15) {
                    //提示详情描述字数不足
                    Toast.makeText(context, "详情描述不可以少于15个字", Toast.LENGTH_SHORT).show()
                    return@setOnClickListener
                } else {
                    // Cleared first so a second tap on submit does not resend the parts from the
                    // first attempt.
                    parts.clear()
                    resultPaths.forEach {
                        val file = File(it)
                        // Compression runs inside the click listener, before any request is made.
                        val compressedFile = Compressor(context).compressToFile(file)
                        val requestFile = RequestBody.create(MediaType.parse("image/jpg"), compressedFile)
                        // Every image uses the same form field name, with the compressed file's
                        // name as the file name.
                        val part = MultipartBody.Part.createFormData("muFiles", compressedFile.name, requestFile)
                        parts.add(part)
                    }
                    // With no images there is nothing to upload, so the advice is built at once
                    // with null picture fields.
                    if (parts.isEmpty()) {
                        uploadSuccess(null)
                    } else {
                        modelImpl.uploadFile(parts)
                    }
                }
            }
        }
        context.et_reason.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(p0: Editable?) {
                // The counter shows the raw length including spaces, while submit checks the
                // trimmed length.
                context.tv_num.text = if (TextUtils.isEmpty(p0)) String.format(context.getString(R.string.feedback_text_num), 0) else String.format(context.getString(R.string.feedback_text_num), p0?.length)
            }

            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

            }

        })

        // The type list is requested at construction; until setAdviceTypeList runs, the popup's
        // adapter receives null.
        modelImpl.getAdviceTypeList()
    }

    override fun onDestroy() {

    }

    // 弹出意见类型选择框
    private fun showPopupWindow() {
        // Opening resets the choice state; dismissing without tapping a row will then clear
        // adviceType.
        select = false
        context.tv_type.text = context.getString(R.string.select_question_type)
        context.layout_type.setBackgroundResource(R.drawable.drawable_corners_gray_top_20)
        context.tv_type.setCompoundDrawablesWithIntrinsicBounds(null, null, context.resources.getDrawable(R.drawable.ic_up), null)
        val contentView = LayoutInflater.from(context).inflate(R.layout.popupwindow, null)
        // This local shadows the select field, which is why the listeners below write this.select.
        val select = contentView.findViewById<RecyclerView>(R.id.select)

        val layoutManager = LinearLayoutManager(context)
        layoutManager.orientation = LinearLayoutManager.VERTICAL
        select.layoutManager = layoutManager
        val adapterSelect = AdviceTypeAdapter(mAdviceTypeList)
        select.adapter = adapterSelect
        val layoutType = context.findViewById(R.id.layout_type) as LinearLayout
        // The popup takes layout_type's measured width so the dropdown lines up with it.
        val width = layoutType.getMeasuredWidth()
        popupWindow = PopupWindow(contentView, width, RelativeLayout.LayoutParams.WRAP_CONTENT)
        popupWindow?.isFocusable = true // 设置PopupWindow可获得焦点
        popupWindow?.showAsDropDown(context.findViewById(R.id.layout_type))
        popupWindow?.setOnDismissListener {
            context.layout_type.setBackgroundResource(R.drawable.drawable_corners_gray_20)
            if (this.select) {
                context.tv_type.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
            } else {
                // Dismissing without a choice discards any type chosen when the popup was opened
                // earlier.
                adviceType = null
                context.tv_type.setCompoundDrawablesWithIntrinsicBounds(null, null, context.resources.getDrawable(R.drawable.ic_down), null)
            }
        }
        adapterSelect.setOnItemClickListener { adapter, view, position ->
            this.select = true
            // The id and name come from the same position; a null list leaves adviceType null.
            adviceType = mAdviceTypeList?.get(position)?.informationId
            context.tv_type.text = (mAdviceTypeList?.get(position)?.name)
            popupWindow?.dismiss()
        }

    }

    // 获取图片url地址后开始提交数据
    fun uploadSuccess(it: List<String>?) {

        // Called either by the model with uploaded image URLs or by submit with null when there
        // are no images.
        val body = AdviceBody()
        body.adviceContent = context.et_reason.text.toString().trim()
        body.adviceType = adviceType
        body.phoneNo = context.et_phone.text.toString().trim()
        body.phoneSystem = APKVersionUtils.systemVersion
        body.phoneType = "${APKVersionUtils.deviceBrand} ${APKVersionUtils.systemModel}"
        // When there is no user, both ids fall back to 0.
        body.schoolId = UnirunApplication.instance().user?.schoolId ?: 0
        body.studentId = UnirunApplication.instance().user?.studentId ?: 0
        body.visionCode = APKVersionUtils.getVersionName(context)

        // The first one to three URLs fill pic1 to pic3 in order; a null or empty list sets all
        // three to null.
        if (it?.size == 1) {
            body.pic1 = it[0]
            body.pic2 = null
            body.pic3 = null
        } else if (it?.size == 2) {
            body.pic1 = it[0]
            body.pic2 = it[1]
            body.pic3 = null
        } else if (it?.size == 3) {
            body.pic1 = it[0]
            body.pic2 = it[1]
            body.pic3 = it[2]
        } else {
            body.pic1 = null
            body.pic2 = null
            body.pic3 = null
        }
        // The model is expected to call feedbackSuccess once this request succeeds.
        modelImpl.addAdvice(body)
    }

    // 提交意见成功
    fun feedbackSuccess(it: Any?) {
        // Success hides the form and shows the success layout on the same screen rather than
        // closing it.
        context.tv_title.text = context.getString(R.string.feedback_ok)
        context.layout_feedback.visibility = View.GONE
        context.layout_feedback_success.visibility = View.VISIBLE
    }

    // 获取意见类型的数据
    fun setAdviceTypeList(it: List<AdviceTypeList>) {
        // The stored list is read the next time the popup is opened.
        mAdviceTypeList = it
    }

    fun setResultPaths(resultPaths: java.util.ArrayList<String>) {
        // Appends rather than replaces, so earlier picks stay queued for upload.
        this.resultPaths.addAll(resultPaths)
    }

}
