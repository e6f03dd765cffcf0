// Stand-in for Android-PickerView: up to three option wheels (linked or not) in a bottom dialog; submit hands the indices to the listener.
package com.bigkoo.pickerview.view;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.brivoro.unirun.R;
import com.contrarywind.view.WheelView;

import java.util.List;

public class OptionsPickerView<T> {
    private final OptionsPickerBuilder mBuilder;
    private final FrameLayout mRoot;
    private final FrameLayout mContainer;
    private final WheelView[] mWheels = new WheelView[3];
    private Dialog mDialog;
    private List<?> mOptions1, mOptions2, mOptions3;
    private boolean mLinked;

    public OptionsPickerView(OptionsPickerBuilder builder) {
        mBuilder = builder;
        LayoutInflater inflater = LayoutInflater.from(builder.context);
        mRoot = new FrameLayout(builder.context);
        mRoot.setOnClickListener(v -> dismiss());
        mContainer = new FrameLayout(builder.context);
        mContainer.setClickable(true);
        mContainer.setBackgroundColor(builder.bgColor);
        mRoot.addView(mContainer, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        View content;
        if (builder.customListener != null) {
            content = inflater.inflate(builder.layoutRes, mContainer, false);
            // A custom layout without the wheels gets them appended at its end.
            if (content.findViewById(R.id.pickerview_options1) == null)
                ((ViewGroup) content).addView(inflater.inflate(R.layout.pickerview_options, (ViewGroup) content, false));
        } else {
            content = inflater.inflate(R.layout.pickerview_default, mContainer, false);
            content.findViewById(R.id.pickerview_topbar).setBackgroundColor(builder.titleBgColor);
            TextView cancel = content.findViewById(R.id.pickerview_cancel);
            cancel.setTextColor(builder.cancelColor);
            cancel.setOnClickListener(v -> dismiss());
            TextView submit = content.findViewById(R.id.pickerview_submit);
            submit.setTextColor(builder.submitColor);
            submit.setOnClickListener(v -> {
                returnData(v);
                dismiss();
            });
        }
        mContainer.addView(content);
        int[] ids = {R.id.pickerview_options1, R.id.pickerview_options2, R.id.pickerview_options3};
        for (int i = 0; i < 3; i++) {
            final int wheel = i;
            mWheels[i] = content.findViewById(ids[i]);
            mWheels[i].setTextColor(builder.textColorCenter);
            mWheels[i].setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, builder.textSizeSp, content.getResources().getDisplayMetrics()));
            mWheels[i].setOnValueChangedListener((picker, oldValue, newValue) -> onWheelChanged(wheel));
            mWheels[i].setItems(null);
        }
        if (builder.customListener != null) builder.customListener.customLayout(content);
        if (builder.isDialog) {
            mDialog = new Dialog(builder.context);
            mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            mDialog.setContentView(mRoot, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            mDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    public Dialog getDialog() {
        return mDialog;
    }

    public ViewGroup getDialogContainerLayout() {
        return mContainer;
    }

    public void setPicker(List<T> options1) {
        setPicker(options1, null, null);
    }

    /** Linked levels: the second wheel shows options2[first], the third options3[first][second]. */
    public void setPicker(List<T> options1, List<List<T>> options2, List<List<List<T>>> options3) {
        setData(true, options1, options2, options3);
    }

    /** Independent wheels. */
    public void setNPicker(List<T> options1, List<T> options2, List<T> options3) {
        setData(false, options1, options2, options3);
    }

    private void setData(boolean linked, List<?> options1, List<?> options2, List<?> options3) {
        mLinked = linked;
        mOptions1 = options1;
        mOptions2 = options2;
        mOptions3 = options3;
        select(mBuilder.option1, mBuilder.option2);
    }

    public void setSelectOptions(int option1) {
        select(option1, 0);
    }

    public void setSelectOptions(int option1, int option2) {
        select(option1, option2);
    }

    private void select(int option1, int option2) {
        int[] selection = {option1, option2, 0};
        for (int i = 0; i < 3; i++) {
            mWheels[i].setItems(items(i));
            mWheels[i].setValue(selection[i]);
        }
    }

    private List<?> items(int wheel) {
        if (wheel == 0) return mOptions1;
        List<?> level = wheel == 1 ? mOptions2 : mOptions3;
        if (!mLinked || level == null) return level;
        level = (List<?>) at(level, mWheels[0].getValue());
        return wheel == 1 ? level : (List<?>) at(level, mWheels[1].getValue());
    }

    private static Object at(List<?> list, int index) {
        return list == null || index >= list.size() ? null : list.get(index);
    }

    private void onWheelChanged(int wheel) {
        for (int i = wheel + 1; mLinked && i < 3; i++) {
            int old = mWheels[i].getValue();
            mWheels[i].setItems(items(i));
            mWheels[i].setValue(mBuilder.restoreItem ? 0 : old);
        }
        if (mBuilder.changeListener != null) mBuilder.changeListener.onOptionsSelectChanged(index(0), index(1), index(2));
    }

    private int index(int wheel) {
        return mWheels[wheel].getVisibility() == View.VISIBLE ? mWheels[wheel].getValue() : 0;
    }

    public void returnData() {
        returnData(null);
    }

    private void returnData(View clicked) {
        mBuilder.selectListener.onOptionsSelect(index(0), index(1), index(2), clicked);
    }

    /**
     * Adds the picker at once to the activity's content view; the library by default adds it to
     * the window's decor view and slides it in with an animation.
     */
    public void show() {
        if (mDialog != null) mDialog.show();
        else if (mRoot.getParent() == null)
            ((ViewGroup) ((Activity) mBuilder.context).findViewById(android.R.id.content)).addView(mRoot);
    }

    /**
     * Removes the picker at once, where the library plays its slide-out animation before removing
     * it.
     */
    public void dismiss() {
        if (mDialog != null) mDialog.dismiss();
        else if (mRoot.getParent() != null) ((ViewGroup) mRoot.getParent()).removeView(mRoot);
    }
}
