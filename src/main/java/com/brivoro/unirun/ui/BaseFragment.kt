/*
 * Lazy-loading fragment base for ViewPager or FragmentTabHost pages. It inflates the layout named
 * by the class's LayoutResAnnation, binds views, and turns setUserVisibleHint calls into
 * onFragmentFirstVisible and onFragmentVisibleChange callbacks that fire only once a root view
 * exists. onCreateView resets the visibility flags through initVariable, and onViewCreated records
 * the root view and replays any visibility that arrived early. setUserVisibleHint handles later
 * page switches. The presenter is created on demand, in onViewCreated or on first visibility.
 */
package com.brivoro.unirun.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import butterknife.ButterKnife
import butterknife.Unbinder
import com.brivoro.unirun.UnirunApplication
import com.brivoro.unirun.ui.fragment.BaseFragmentPresenter
import com.tbruyelle.rxpermissions2.RxPermissions
import com.trello.rxlifecycle2.components.support.RxAppCompatActivity
import com.trello.rxlifecycle2.components.support.RxFragment

/**
 *<p>
 * 利用ViewPager便坚或者FragmentTabHost终实现的Fragment懒加载
 *</p>
 */
abstract class BaseFragment<A : RxAppCompatActivity, P : BaseFragmentPresenter> :
    RxFragment() {


    protected lateinit var mActivity: A
    protected lateinit var application: UnirunApplication

    protected var mUnBinder: Unbinder? = null

    var mPresenter: P? = null
        protected set

    private var rootView: View? = null   //缓存fragment的View

    private var isFirstVisible: Boolean = false  //是否是第一次可见
    private var isFragmentVisible: Boolean = false

    //是否复用根View
    private var isReuseView = reuseView()

    /**
     * Supplies the layout id inflated in onCreateView.
     */
    private var mContentViewAnnation: LayoutResAnnation =
        javaClass.getAnnotation(LayoutResAnnation::class.java)

    //各个运行时权限
    val rxPermissions: RxPermissions by lazy { RxPermissions(activity!!) }

    abstract fun setPresenter(): P?

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        val view = layoutInflater.inflate(mContentViewAnnation.value, container, false)
        // Unchecked cast, so the host activity must really be of type A.
        mActivity = activity as A
        application = activity?.applicationContext as UnirunApplication
        mUnBinder = ButterKnife.bind(this, view)
        // Each new view starts unseen: isFirstVisible becomes true, rootView null and isReuseView
        // true.
        initVariable()
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // An existing presenter survives view recreation and is not replaced.
        if (mPresenter == null) mPresenter = setPresenter()

        // After onCreateView's reset rootView is null here, so this branch records the new view.
        if (rootView == null) {
            rootView = view
            // 如果setUserVisibleHint()在rootView创建前调用时，那么
            // 就等到rootView创建完后才回调onFragmentVisibleChange(true)
            // 保证onFragmentVisibleChange()的回调发生在rootView创建完成之后，以便支持ui操作
            if (userVisibleHint) {
                // Example: in a ViewPager the hint arrives before the view, setUserVisibleHint
                // returns early, and this block then fires first-visible and visible(true) exactly
                // once.
                if (isFirstVisible) {
                    onFragmentFirstVisible()
                    isFirstVisible = false
                }
                onFragmentVisibleChange(true)
                isFragmentVisible = true
            }
        }
        // initVariable set isReuseView to true, so super receives rootView, which is the view just
        // stored.
        super.onViewCreated(if (isReuseView) rootView!! else view, savedInstanceState)
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {

        super.setUserVisibleHint(isVisibleToUser)
        // With no view yet, no callback fires; onViewCreated replays the visible state later.
        if (rootView == null) {
            return
        }
        //setUserVisibleHint()有可能在fragment的生命周期外被调用
        if (isFirstVisible && isVisibleToUser) {
            // setPresenter may return null, so creation is retried before the first-visible
            // callback.
            if (mPresenter == null) {
                mPresenter = setPresenter()
            }
            isFirstVisible = false
            onFragmentFirstVisible()
            onFragmentVisibleChange(true)
            isFragmentVisible = true
            return
        }
        if (isVisibleToUser) {
            onFragmentVisibleChange(true)
            isFragmentVisible = true
            return
        }
        // Only a visible-to-hidden change reports false, so repeated false hints are ignored.
        if (isFragmentVisible) {
            isFragmentVisible = false
            onFragmentVisibleChange(false)
        }
    }


    override fun onDestroy() {
        super.onDestroy()
        // Clears the flags and drops rootView so a later onCreateView starts clean.
        initVariable()
        mUnBinder?.unbind()
    }

    /**
     * Fragment 第一次可见
     */
    open fun onFragmentFirstVisible() {}

    /**
     * Fragment 可见状态改变
     */
    open fun onFragmentVisibleChange(isVisible: Boolean) {}

    /**
     * 是否复用rootView
     */
    open fun reuseView(): Boolean {
        return false
    }

    protected fun isFragmentVisible(): Boolean {
        return isFragmentVisible
    }


    private fun initVariable() {
        this.isFirstVisible = true
        this.isFragmentVisible = false
        this.rootView = null
        this.isReuseView = true
    }
}
