/*
 * Marker contract for the help-and-feedback presenter, adding nothing to BasePresenter.
 */
package com.brivoro.unirun.ui.activity.helpfeedback

import com.brivoro.unirun.ui.BasePresenter

interface HelpFeedbackInterface {

    interface HelpFeedbackPresenter : BasePresenter

}
