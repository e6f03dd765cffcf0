/*
 * Defines the feedback screen's contracts. The presenter adds nothing to BasePresenter. The model
 * is tied to FeedbackPresenterImpl and declares three requests: advice types, file upload and
 * advice submission.
 */
package com.brivoro.unirun.ui.activity.feedback

import com.brivoro.unirun.network.body.AdviceBody
import com.brivoro.unirun.ui.BaseModel
import com.brivoro.unirun.ui.BasePresenter
import okhttp3.MultipartBody

interface FeedbackInterface {
    interface FeedbackPresenter:BasePresenter{
    }

    interface FeedbackModel:BaseModel<FeedbackPresenterImpl>{
        fun getAdviceTypeList()
        fun uploadFile(partList: MutableList<MultipartBody.Part>)
        fun addAdvice(body: AdviceBody)
    }

}
