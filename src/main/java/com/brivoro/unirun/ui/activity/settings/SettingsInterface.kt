/*
 * Declares the presenter contract type used by the settings screen.
 */
package com.brivoro.unirun.ui.activity.settings

import com.brivoro.unirun.ui.BasePresenter

interface SettingsInterface {
    interface SettingsPresenter : BasePresenter
}
