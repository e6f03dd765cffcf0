/*
 * Groups the sport score presenter contract, which adds no members to BasePresenter.
 */
package com.brivoro.unirun.ui.activity.sportscore

import com.brivoro.unirun.ui.BasePresenter

/**
 * @Description:    体测分数读取
 */
interface SportScoreInterface {

    interface SportScorePresenter : BasePresenter {
    }
}
