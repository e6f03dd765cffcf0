/*
 * Declares the appeal contract: the model submits a sign appeal and uploads its image parts,
 * reporting back to AppealPresenterImpl. The presenter interface adds nothing to BasePresenter.
 */
package com.brivoro.unirun.ui.activity.appeal

import com.brivoro.unirun.network.body.SignAppealBody
import com.brivoro.unirun.ui.BaseModel
import com.brivoro.unirun.ui.BasePresenter
import okhttp3.MultipartBody

interface AppealInterface {
    
    /**
     * Model
     */
    interface AppealModel : BaseModel<AppealPresenterImpl> {
        /**
         * 签约申诉
         */
        fun signApply(body: SignAppealBody)
        
        /**
         * 申诉资料图片上传
         */
        fun uploadFile(partList: List<MultipartBody.Part>)
    }
    
    /**
     * Presenter
     */
    interface AppealPresenter : BasePresenter {
    
    }
    
    
}
