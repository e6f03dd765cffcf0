/*
 * Drives the user info screen. At construction it makes the seek bar display-only, reads a cached
 * RunStandard from preferences, fills in the name, school, college and semester dates, and asks
 * the model for the run info of the standard's semesterYear. When the model answers,
 * setSemesterRunInfo chooses boy or girl limits by the user's gender and writes the goal,
 * distance, progress, time, verify and count texts. mRunStandard is set once in init and read by
 * that callback.
 */
package com.brivoro.unirun.ui.activity.userinfo

import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.widget.SeekBar
import butterknife.BindString
import butterknife.OnClick
import butterknife.Unbinder
import com.brivoro.unirun.R
import com.brivoro.unirun.UnirunApplication
import com.brivoro.unirun.entities.RunStandard
import com.brivoro.unirun.entities.SemesterRun
import com.brivoro.unirun.utils.PreUtil
import com.trello.rxlifecycle2.components.support.RxAppCompatActivity
import kotlinx.android.synthetic.main.activity_user_info.*
import java.text.DecimalFormat

class UserInfoPresenterImpl(override val context: RxAppCompatActivity) : UserInfoInterface.UserInfoPresenter {

    /**
     * Read once in init; every limit in setSemesterRunInfo comes from it, and 0 stands in when it
     * or one of its fields is null.
     */
    private var mRunStandard: RunStandard? = null
    @BindString(R.string.user_info_km)
    lateinit var km: String
    @BindString(R.string.user_info_distance)
    lateinit var distance: String
    @BindString(R.string.user_info_run_count)
    lateinit var runCount: String
    @BindString(R.string.user_info_time_limit)
    lateinit var timelimit: String
    @BindString(R.string.user_info_run_vocal_verify)
    lateinit var verify: String

    /**
     * Lazy, so the model is only built on its first use inside init.
     */
    private val modelImpl: UserInfoModelImpl by lazy { UserInfoModelImpl(this) }

    /**
     * Runs at construction, so the activity's views must already exist; the standard is loaded
     * before the request because the request sends its semesterYear and the callback reads it.
     */
    init {
        // With clicks, enabling and focus all off, the seek bar only shows progress and cannot be
        // dragged.
        context.findViewById<SeekBar>(R.id.seek_bar).isClickable = false
        context.findViewById<SeekBar>(R.id.seek_bar).isEnabled = false
        context.findViewById<SeekBar>(R.id.seek_bar).isFocusable = false
        context.findViewById<SeekBar>(R.id.seek_bar).isSelected = false
        context.findViewById<SeekBar>(R.id.seek_bar).thumb = context.resources.getDrawable(R.drawable.ic_round_big)

        mRunStandard = PreUtil("sp_name_app").getValue("sp_app_runstandard", RunStandard::class, null)
        modelImpl.getSemesterRunInfo(mRunStandard?.semesterYear)
        val user = UnirunApplication.instance().user
        context.tv_name.text = user?.studentName
        context.tv_school_name.text = user?.schoolName
        context.tv_college_name.text = user?.collegeName
        context.tv_semester_date.text = "${mRunStandard?.secondSemesterDateStart} - ${mRunStandard?.secondSemesterDateEnd}"
    }

    override fun init(): Unbinder? {
        return super.init()
    }

    override fun onDestroy() {

    }

    @OnClick(R.id.ibtn_back)
    fun onClick() {
        context.finish()
    }

    fun setSemesterRunInfo(it: SemesterRun) {
        val user = UnirunApplication.instance().user
        // Gender "1" selects the boy limits; any other value or a null user selects the girl ones,
        // and the same rule repeats for every limit below. A goal of 120000 shows as 120.00 in the
        // km text.
        val allRunDistance = if (TextUtils.equals("1", user?.gender)) {
            mRunStandard?.boyAllRunDistance ?: 0
        } else {
            mRunStandard?.girlAllRunDistance ?: 0
        }
        val goalFormat = DecimalFormat("0.00")
        context.tv_semester_goal.text = String.format(km, goalFormat.format(allRunDistance / 1000f))

        it.runValidDistance?.let {
            val distanceFormat = DecimalFormat("0.00")
            context.tv_run_distance.text = String.format(km, distanceFormat.format(it / 1000f))
            // Progress is the share already run, as a percent truncated to an Int: 30000 of 120000
            // gives 0.25 × 100 = 25.
            context.seek_bar.progress = (it / allRunDistance.toFloat() * 100).toInt()
        }

        val onceTimeMin = if (TextUtils.equals("1", user?.gender)) {
            mRunStandard?.boyOnceTimeMin ?: 0
        } else {
            mRunStandard?.girlOnceTimeMin ?: 0
        }
        val onceTimeMax = if (TextUtils.equals("1", user?.gender)) {
            mRunStandard?.boyOnceTimeMax ?: 0
        } else {
            mRunStandard?.girlOnceTimeMax ?: 0
        }
        val onceDistanceMin = if (TextUtils.equals("1", user?.gender)) {
            mRunStandard?.boyOnceDistanceMin ?: 0
        } else {
            mRunStandard?.girlOnceDistanceMin ?: 0
        }
        val onceDistanceMax = if (TextUtils.equals("1", user?.gender)) {
            mRunStandard?.boyOnceDistanceMax ?: 0
        } else {
            mRunStandard?.girlOnceDistanceMax ?: 0
        }
        val allRunTime = if (TextUtils.equals("1", user?.gender)) {
            mRunStandard?.boyAllRunTime ?: 0
        } else {
            mRunStandard?.girlAllRunTime ?: 0
        }

        // The minimum and maximum are joined with a dash, so limits 10 and 40 fill the format with
        // "10-40".
        context.tv_run_time.text = String.format(timelimit, "$onceTimeMin-$onceTimeMax")

        context.tv_verify.text = String.format(verify, mRunStandard?.vocalVerifyTime)

        // Both bounds are divided by 1000 as floats, so 2000 and 5000 reach the format as 2.0 and
        // 5.0.
        context.tv_distance.text = String.format(distance, onceDistanceMin / 1000f, onceDistanceMax / 1000f)

        val runCountText = String.format(runCount, it.runValidCount, allRunTime)
        val builder = SpannableStringBuilder(runCountText)
        val color = ForegroundColorSpan(context.resources.getColor(R.color.orange))
        // Colours the characters from index 4 up to the last character of the formatted count
        // text, leaving that last character uncoloured.
        builder.setSpan(color, 4, String.format(runCount, it.runValidCount, allRunTime).length - 1, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
        context.tv_run_count.text = builder

    }
}
