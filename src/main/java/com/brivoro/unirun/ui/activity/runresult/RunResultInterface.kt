/*
 * Declares the presenter contract type used by the run result screen.
 */
package com.brivoro.unirun.ui.activity.runresult

import com.brivoro.unirun.ui.BasePresenter

interface RunResultInterface {
    interface RunResultPresenter : BasePresenter
}
