/*
 * Handles the feedback screen's window styling and the photo picker's results. Selected photos
 * live in the presenter's selectedPhotoList, which an adapter shows. The list always ends with an
 * empty placeholder Photo. Each pick removes that placeholder, appends the new photos, and adds a
 * fresh placeholder at the end.
 */
package com.brivoro.unirun.ui.activity.feedback

import android.content.Intent
import android.view.WindowManager
import com.gyf.barlibrary.ImmersionBar
import com.huantansheng.easyphotos.models.album.entity.Photo
import com.brivoro.unirun.R
import com.brivoro.unirun.ui.BaseActivity
import com.brivoro.unirun.ui.LayoutResAnnation

@LayoutResAnnation(R.layout.activity_feedback)
class FeedbackActivity : BaseActivity<FeedbackPresenterImpl>() {
    public override fun setPresenter(): FeedbackPresenterImpl {
        return FeedbackPresenterImpl(this)
    }

    /**
     * White status bar with dark icons, and the window pans instead of resizing when the keyboard
     * opens.
     */
    public override fun initImmersionBar() {
        mImmersionBar = ImmersionBar.with(this).statusBarColor(R.color.white)
                .statusBarDarkFont(true, 0.2f)
                .keyboardEnable(true, WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
                .fitsSystemWindows(true)
        mImmersionBar!!.init()
    }
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled or failed picks leave the list and paths unchanged.
        if (RESULT_OK == resultCode) {
            // result of the photo picker
            if (requestCode == 101) {
                //先移除最后一个占位图
                mPresenter.selectedPhotoList.removeAt(mPresenter.selectedPhotoList.size - 1)
                val resultPhotos = data!!.getParcelableArrayListExtra<Photo>("keyOfEasyPhotosResult")
                // Re-adding an empty Photo after the real ones keeps the placeholder last, so the
                // next pick's removeAt drops only the placeholder.
                resultPhotos.add(Photo(null, null, 0L, 0, 0, 0L, null))
                mPresenter.selectedPhotoList.addAll(resultPhotos)
                // Nothing is redrawn if the adapter has not been set yet.
                mPresenter.mAppealAdapter?.notifyDataSetChanged()

                // The latest pick's paths are added to those of earlier picks, as its photos are.
                val resultPaths = data.getStringArrayListExtra("keyOfEasyPhotosResultPaths")
                mPresenter.setResultPaths(resultPaths)
            }
        }
    }
}
