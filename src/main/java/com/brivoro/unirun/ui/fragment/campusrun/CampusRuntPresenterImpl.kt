/*
 * Handles the campus-run screen: semester requests go to CampusRunModelImpl and their results are
 * passed back to the view, while the voiceprint check runs through the iFlytek IdentityVerifier.
 * Each check first stores its kind in mModelCmd and then runs "query" or "delete" for the stored
 * auth id. ModelIdentityListener later reads mModelCmd to decide whether to start the run or to
 * prompt for enrollment.
 */
package com.brivoro.unirun.ui.fragment.campusrun

import butterknife.Unbinder
import com.iflytek.cloud.IdentityListener
import com.iflytek.cloud.IdentityVerifier
import com.brivoro.unirun.entities.SemesterRun
import com.brivoro.unirun.ui.IView
import com.brivoro.unirun.utils.PreUtil
import com.trello.rxlifecycle2.components.support.RxFragment

class CampusRuntPresenterImpl(
    override val holderView: CampusRunView,
    override val rxFragment: RxFragment
) : CampusRunInterface.CampusRunPresenter {

    private val modelImpl: CampusRunModelImpl by lazy {
        CampusRunModelImpl(this)
    }

    internal var MODEL_QUE: Int = 0
    private val mPwdType = 3
    internal val MODEL_DEL = 1
    /**
     * Must be set before each executeModelCommand call, because the listener reads it to interpret
     * the asynchronous reply; it starts at 0, the same value as MODEL_QUE.
     */
    internal var mModelCmd: Int = 0
    private var mIdVerifier: IdentityVerifier? = null
    private var mModelListener: IdentityListener? = null

    /**
     * Read only once, when the presenter is built, so a voiceprint id saved later is not seen by
     * this instance.
     */
    private var authid: String =
        PreUtil("sp_name_user").getValue("sp_user_voiceprint", String::class, "") as String

    init {
        mIdVerifier = IdentityVerifier.createVerifier(holderView.getViewContext(), EngineInitListener)
        // 初始化监听器。
        mModelListener = ModelIdentityListener(this)
    }

    override fun getSemesterRunInfo(userId: Int?, yearSemester: String?) {
        modelImpl.getSemesterRunInfo(userId, yearSemester)
    }

    override fun setSemesterRunInfo(arg: SemesterRun) {
        holderView.setSemesterRunInfo(arg)
    }

    /**
     * 刷新声纹认证
     */
    override fun refreshMode(){
        mModelCmd = MODEL_QUE
        executeModelCommand("query")
    }

    /**
     * 获取声纹认证状态
     */
    override fun getVocalStatus() {
        modelImpl.getVocalStatus()
    }

    /**
     * 获取声纹认证状态成功，执行
     */
    override fun vocalStatusSuccess() {
        mModelCmd = MODEL_QUE
        executeModelCommand("query")
    }

    /**
     * When the status lookup fails, the stored model is deleted, and the listener shows the
     * enrollment prompt whether the delete succeeds or fails.
     */
    override fun vacalStatusFail() {
        mModelCmd = MODEL_DEL
        executeModelCommand("delete")
    }


    /**
     * 执行模型操作
     * @param cmd
     */
    private fun executeModelCommand(cmd: String) {

        mIdVerifier?.setParameter("params", null)
        mIdVerifier?.setParameter("scenes", "ivp")
        mIdVerifier?.setParameter("auth_id", authid)

        // With mPwdType 3, the string sent is "pwdt=3,".
        val params = StringBuffer().append("pwdt=$mPwdType,")

        mIdVerifier?.execute("ivp", cmd, params.toString(), mModelListener)
    }

    override fun onDestroy() {

    }

    override fun init(): Unbinder? {
        return super.init()
    }


    interface CampusRunView : IView{
        /**
         * 设置跑步规则
         */
        fun setRunStandardInfo()

        /**
         * 设置当前学期跑步信息
         */
        fun setSemesterRunInfo(arg: SemesterRun)

        /**
         * 跑步前声纹验证成功，进入跑步界面
         */
        fun startRun()
    }
}
