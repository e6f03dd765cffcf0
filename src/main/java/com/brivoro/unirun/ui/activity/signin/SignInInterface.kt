/*
 * Declares the sign-in presenter and model contracts. The model exposes three requests, whose
 * results SignInModelImpl passes back to SignInPresenterImpl.
 */
package com.brivoro.unirun.ui.activity.signin

import com.brivoro.unirun.network.body.SignBody
import com.brivoro.unirun.ui.BaseModel
import com.brivoro.unirun.ui.BasePresenter

interface SignInInterface {
    //P层接口
    interface SignInPresenter : BasePresenter

    //M层接口
    interface SignInModel : BaseModel<SignInPresenterImpl> {
        fun getSignInTf()
        fun signInOrSignBack(body: SignBody)
        fun getApplyIntroduce()
    }
}
