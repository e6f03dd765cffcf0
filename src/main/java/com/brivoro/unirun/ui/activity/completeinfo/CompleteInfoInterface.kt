/*
 * Declares the presenter contract for the complete-info screen.
 */
package com.brivoro.unirun.ui.activity.completeinfo

import com.brivoro.unirun.ui.BasePresenter

interface CompleteInfoInterface {
    interface CompletePresenter:BasePresenter{
    }
}
