/*
 * Hosts the appeal screen and forwards each lifecycle callback shown here to mapView. It also
 * merges photos returned from the picker (request 101) into the presenter's selection list.
 */
package com.brivoro.unirun.ui.activity.appeal

import android.content.Intent
import android.os.Bundle
import com.huantansheng.easyphotos.models.album.entity.Photo
import com.brivoro.unirun.R
import com.brivoro.unirun.ui.BaseActivity
import com.brivoro.unirun.ui.LayoutResAnnation
import kotlinx.android.synthetic.main.activity_appeal.*

@LayoutResAnnation(R.layout.activity_appeal)
class AppealActivity : BaseActivity<AppealPresenterImpl>() {
    
    override fun setPresenter(): AppealPresenterImpl {
        return AppealPresenterImpl(this)
    }
    
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mapView.onCreate(savedInstanceState)
    }
    
    override fun onResume() {
        super.onResume()
        mapView.onResume()
    }
    
    override fun onPause() {
        super.onPause()
        mapView.onPause()
    }
    
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        mapView.onSaveInstanceState(outState)
    }
    
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The list keeps an empty Photo as its last entry. That entry is removed, the new picks
        // are appended, and a fresh empty Photo is added after them. Example: [A, empty] plus
        // picks B, C becomes [A, B, C, empty]. Assumes a non-empty list and non-null data.
        if (RESULT_OK == resultCode && requestCode == 101) {
            mPresenter.selectedPhotoList.removeAt(mPresenter.selectedPhotoList.size - 1)
            val selectPhotoList = data!!.getParcelableArrayListExtra<Photo>("keyOfEasyPhotosResult")
            selectPhotoList.add(Photo(null, null, 0L, 0, 0, 0L, null))
            mPresenter.selectedPhotoList.addAll(selectPhotoList)
            mPresenter.mAppealAdapter?.notifyDataSetChanged()
            //被选中图片路径
            val paths = data.getStringArrayListExtra("keyOfEasyPhotosResultPaths")
            // Only this pick's paths are passed on, not those from earlier picks.
            mPresenter.setResultPaths(paths)
        }
    }
}
