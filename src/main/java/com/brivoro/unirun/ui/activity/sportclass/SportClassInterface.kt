/*
 * Declares the sports-class presenter contract, adding nothing beyond BasePresenter.
 */
package com.brivoro.unirun.ui.activity.sportclass

import com.brivoro.unirun.ui.BasePresenter

interface SportClassInterface{

    interface SportClassPresenter : BasePresenter{

    }

}
