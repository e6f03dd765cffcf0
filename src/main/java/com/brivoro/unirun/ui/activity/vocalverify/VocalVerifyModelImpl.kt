/*
 * Empty vocal verification model that only keeps the presenter it was built with.
 */
package com.brivoro.unirun.ui.activity.vocalverify

class VocalVerifyModelImpl(override val mPresenter: VocalVerifyPresenterImpl) : VocalVerifyInterface.VocalVerifyModel {

}
