/*
 * Builds bottom-anchored wheel pickers, one- or two-button message dialogs and a per-activity
 * waiting dialog for the app's activities. Both picker builders set up an OptionsPickerView as a
 * dialog, stretch its container to the full screen width at the bottom with a slide animation,
 * then load data and show it before returning it. The message dialogs all go through one private
 * builder, whose button flag picks the layout, and they report taps through CallBack. The waiting
 * dialog is cached per activity in mDialogMap: createWaitDialog shows or creates it,
 * closeWaitDialog hides it after a delay, and removeWaitDialog drops the entry.
 */
package com.brivoro.unirun.utils.exts

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.os.Handler
import android.support.v7.app.AlertDialog
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.bigkoo.pickerview.listener.CustomListener
import com.bigkoo.pickerview.listener.OnOptionsSelectChangeListener
import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import com.bigkoo.pickerview.view.OptionsPickerView
import com.contrarywind.interfaces.IPickerViewData
import com.contrarywind.view.WheelView
import com.brivoro.unirun.R
import com.brivoro.unirun.utils.ScreenUtil
import com.trello.rxlifecycle2.components.support.RxAppCompatActivity

/**
 * Global cache keyed by activity instance, shared by createWaitDialog, closeWaitDialog and
 * removeWaitDialog; an entry keeps its activity and dialog referenced until removeWaitDialog
 * removes it.
 */
var mDialogMap: MutableMap<RxAppCompatActivity, AlertDialog> = mutableMapOf()

/**
 * Null options2 or options3 leave out those columns, which is how the single-list overload below
 * gets a one-column picker.
 */
fun RxAppCompatActivity.createPickView(
    options1: List<IPickerViewData>,
    options2: List<IPickerViewData>?,
    options3: List<IPickerViewData>?,
    listener: OnOptionsSelectListener
): OptionsPickerView<IPickerViewData> {
    val pvOptions = with(OptionsPickerBuilder(this, listener)) {
        // Several settings are given more than once in this chain, such as divider colour and
        // centre text colour; the later call's value is the one the built picker uses.
        setDividerColor(resources.getColor(R.color.orange))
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
            .setTextColorCenter(
                resources.getColor(
                    R.color.orange
                )
            ) //设置选中项的颜色
            .setTextColorOut(resources.getColor(R.color.textColor)) //设置没有被选中项的颜色
            .setDividerColor(resources.getColor(R.color.colorAccent))
            .setDividerType(WheelView.DividerType.WRAP)
            .isRestoreItem(true)
            .isCenterLabel(false)
            .build<IPickerViewData>()
    }
    val dialog = pvOptions.dialog
    val screenWidth = resources.displayMetrics.widthPixels // 屏幕宽度
    // Data is loaded and the picker shown only inside this block, so when pvOptions has no dialog
    // the caller gets back a picker with no data that is not shown.
    dialog?.let {
        val params = FrameLayout.LayoutParams(
            screenWidth, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM
        ).apply {
            leftMargin = 0
            rightMargin = 0
        }
        pvOptions.dialogContainerLayout.layoutParams = params
        with(dialog.window) {
            this?.setWindowAnimations(R.style.picker_view_slide_anim)
            this?.setGravity(Gravity.BOTTOM)
        }
        pvOptions.apply {
            // setNPicker treats the lists as independent columns, and setSelectOptions(0) then
            // starts the first column at its first item.
            setNPicker(options1, options2, options3)
            setSelectOptions(0)
            show()
        }
    }
    return pvOptions
}

fun RxAppCompatActivity.createPickView(
    options1: List<IPickerViewData>,
    listener: OnOptionsSelectListener
): OptionsPickerView<IPickerViewData> {
    return createPickView(options1, null, null, listener)
}

fun RxAppCompatActivity.createCustomPickView(
    optionsList: List<IPickerViewData>,
    selectPosition: Int = 0,
    listener: OnOptionsSelectListener
): OptionsPickerView<IPickerViewData> {
    // Both locals are filled in later and read by the callbacks: titleTextView is set when the
    // custom layout is inflated during build, and pvCustomOptions is set once build returns,
    // before any button can be clicked.
    var titleTextView: TextView? = null
    var pvCustomOptions: OptionsPickerView<IPickerViewData>? = null
    pvCustomOptions = OptionsPickerBuilder(this, listener)
            .setOptionsSelectChangeListener(object : OnOptionsSelectChangeListener {
                override fun onOptionsSelectChanged(option1: Int, option2: Int, option3: Int) {
                    // Keeps the title text in step with the item the first wheel currently points
                    // at.
                    titleTextView?.text = optionsList[option1].pickerViewText
                }
            })
            .setLayoutRes(R.layout.layout_pickview_custom, object : CustomListener {
                override fun customLayout(v: View?) {
                    val tvCancel = v?.findViewById<TextView>(R.id.tv_cancel)
                    val tvSubmit = v?.findViewById<TextView>(R.id.tv_ok)
                    titleTextView = v?.findViewById(R.id.tv_picker_title)

                    tvCancel?.setOnClickListener(object : View.OnClickListener {
                        override fun onClick(view: View?) {
                            pvCustomOptions?.dismiss()
                        }
                    })

                    tvSubmit?.setOnClickListener(object : View.OnClickListener {
                        override fun onClick(view: View?) {
                            // returnData hands the current selection to listener before the picker
                            // is dismissed; Cancel only dismisses it, so listener is not called.
                            pvCustomOptions?.returnData()
                            pvCustomOptions?.dismiss()
                        }
                    })
                }
            })
            .setOptionsSelectChangeListener(object : OnOptionsSelectChangeListener {
                override fun onOptionsSelectChanged(option1: Int, option2: Int, option3: Int) {
                    titleTextView?.text = optionsList[option1].pickerViewText
                }
            })
            .setDividerColor(Color.WHITE)
            .isDialog(true)
            .build<IPickerViewData>()

    val dialog = pvCustomOptions.dialog
    val screenWidth = resources.displayMetrics.widthPixels // 屏幕宽度
    dialog?.let {
        val params = FrameLayout.LayoutParams(
            screenWidth, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM
        ).apply {
            leftMargin = 0
            rightMargin = 0
        }
        pvCustomOptions.dialogContainerLayout.layoutParams = params
        with(dialog.window) {
            this?.setWindowAnimations(R.style.picker_view_slide_anim)
            this?.setGravity(Gravity.BOTTOM)
        }
    }
    // With an empty list the picker is returned without data and is not shown.
    if (optionsList.isNullOrEmpty()) {
        return pvCustomOptions
    }
    // Out-of-range positions fall back to 0; with three items, 5 or -1 becomes 0 and 2 stays 2.
    val seletedPosition = if (selectPosition < 0 || selectPosition >= optionsList.size) 0 else
        selectPosition
    pvCustomOptions.apply {
        setPicker(optionsList)
        setSelectOptions(seletedPosition)
        // Sets the title directly so it matches the preselected item before the user scrolls.
        titleTextView?.text = optionsList[seletedPosition].pickerViewText
        show()
    }
    return pvCustomOptions
}

/**
 * btn 0 gives a single button: Cancel and its divider line are hidden and OK defaults to the
 * "know" string. Any other value shows both buttons, with OK defaulting to the "ok" string.
 */
private fun Context.createAlertView(
    message: String?,
    cancelText: String?,
    okText: String?,
    btn: Int,
    callBack: CallBack?
): Dialog {
    val dialogView =
        LayoutInflater.from(this).inflate(R.layout.layout_common_dialog, null)
    val alertDialog = AlertDialog.Builder(this).setView(dialogView).create()
    val tvMsg = dialogView.findViewById<TextView>(R.id.tv_content)
    val tvCancel = dialogView.findViewById<TextView>(R.id.tv_cancel)
    val tvOk = dialogView.findViewById<TextView>(R.id.tv_ok)
    val viewLine = dialogView.findViewById<View>(R.id.v_line)
    alertDialog.apply {
        // The dialog cannot be dismissed by the back key or by an outside touch, so only the
        // buttons close it, each calling its CallBack method first.
        setCanceledOnTouchOutside(false)
        setCancelable(false)
        tvMsg.text = message ?: ""
        tvCancel.text = cancelText ?: resources.getString(R.string.cancel)
        if (btn == 0) {
            tvCancel.visibility = View.GONE
            viewLine.visibility = View.GONE
            tvOk.text = okText ?: resources.getString(R.string.know)
        } else {
            tvOk.text = okText ?: resources.getString(R.string.ok)
        }
        tvCancel.setOnClickListener {
            callBack?.cancel()
            alertDialog.dismiss()
        }
        tvOk.setOnClickListener {
            callBack?.ok()
            alertDialog.dismiss()
        }
        show()
        // The size is set after show(). The width is three quarters of the screen width with
        // integer division first, e.g. 1081 px gives 1081/4 = 270, then 810; the height is 200 dp
        // converted to pixels.
        window.setLayout(ScreenUtil.getScreenWidth() / 4 * 3, ScreenUtil.dip2px(200F))
        // The transparent window background leaves only the inflated layout's own background
        // visible.
        window.setBackgroundDrawableResource(android.R.color.transparent)
    }
    return alertDialog
}

/**
 * Two-button form, with null texts replaced by the default strings.
 */
fun Context.createAlertView(message: String?, cancelText: String?, okText: String?, callBack: CallBack): Dialog {
    return createAlertView(message, cancelText, okText, 1, callBack)
}

fun Context.createAlertView(message: String?, callBack: CallBack): Dialog {
    return createAlertView(message, null, null, 0, callBack)
}

/**
 * Single button with no callback; tapping it only dismisses the dialog.
 */
fun Context.createAlertView(message: String?): Dialog {
    return createAlertView(message, null, null, 0, null)
}

/**
 * Does nothing for contexts that are not RxAppCompatActivity, or while isApplicationInBackground
 * reports true.
 */
fun Context.createWaitDialog() {
    if (this !is RxAppCompatActivity)
        return
    if (isApplicationInBackground()) {
        return
    }
    // Reuses the cached dialog so that repeated calls on one activity show the same instance.
    if (mDialogMap.containsKey(this) && mDialogMap[this] != null) {
        val dialog = mDialogMap[this]
        dialog?.show()
    } else {
        val dialogView =
            LayoutInflater.from(this).inflate(R.layout.layout_wait_dialog, null)
        val alertDialog = AlertDialog.Builder(this).setView(dialogView).create()
        mDialogMap[this] = alertDialog
        alertDialog.apply {
            setCancelable(false)
            setCanceledOnTouchOutside(false)
            show()
            window.setLayout(ScreenUtil.getScreenWidth() / 4 * 3,
                    ScreenUtil.dip2px(200F))
            window.setBackgroundDrawableResource(android.R.color.transparent)
        }
    }
}

fun Context.closeWaitDialog() {
    if (this !is RxAppCompatActivity)
        return
    if (mDialogMap.containsKey(this)) {
        val dialog = mDialogMap[this]
        if (dialog != null && dialog.isShowing) {
            // Dismisses after 500 ms but leaves the entry cached, so the next createWaitDialog
            // shows the same dialog again.
            Handler().postDelayed(object : Runnable {
                override fun run() {
                    dialog.dismiss()
                }
            }, 500)
        }
    }
}

/**
 * Dismisses at once and removes the entry, so the next createWaitDialog builds a new dialog.
 */
fun Context.removeWaitDialog() {
    if (this !is RxAppCompatActivity)
        return
    if (mDialogMap.containsKey(this)) {
        mDialogMap[this]?.dismiss()
        mDialogMap.remove(this)
    }
}
