/*
 * Declares the presenter type for the skill assessment screen, adding nothing to BasePresenter.
 */
package com.brivoro.unirun.ui.activity.skillassessment

import com.brivoro.unirun.ui.BasePresenter

interface SkillAssessmentInterface {

    interface SkillAssessmentPresenter : BasePresenter

}
