/*
 * Shows a student's sports-class timetable: on create it requests the class plan, caches it in
 * sportsClass, and writes class names into a grid of TextViews. Grid cells are looked up at
 * runtime by building ids of the form tv_class{week}{slot}, so each entry's week value must match
 * an id in the activity_schedule layout. singleClass entries are drawn first and doubleClass
 * entries second, because the second pass reads the text the first pass wrote in order to merge
 * both week labels into one cell. Tapping ll_get redraws from the cached plan without a new
 * request.
 */
package com.brivoro.unirun.ui.activity.sportclass

import android.os.Bundle
import android.widget.TextView
import android.widget.Toast

import com.brivoro.unirun.R
import com.brivoro.unirun.entities.SportsClass
import com.brivoro.unirun.network.ApiClient
import com.brivoro.unirun.network.settings.response.ResponseExceptionHandler
import com.brivoro.unirun.network.settings.response.ResponseTransformer
import com.brivoro.unirun.network.settings.scheduler.SchedulerProvider
import com.brivoro.unirun.ui.BaseActivity
import com.brivoro.unirun.ui.LayoutResAnnation
import com.brivoro.unirun.ui.activity.sportclass.SportClassInterface.SportClassPresenter
import com.trello.rxlifecycle2.components.support.RxAppCompatActivity
import kotlinx.android.synthetic.main.activity_schedule.*

@LayoutResAnnation(R.layout.activity_schedule)
class SportClassActivity : BaseActivity<SportClassPresenter>() {
    // Returns a presenter whose only role is to expose this activity as its lifecycle-aware
    // context; its onDestroy does nothing.
    override fun setPresenter(): SportClassPresenter {
        return object : SportClassPresenter{
            override val context: RxAppCompatActivity get() {
                return this@SportClassActivity
            }

            override fun onDestroy() {

            }
        }
    }

    // Null until the request succeeds, so until then both the click handler and getSportClass see
    // no classes.
    private var sportsClass: SportsClass? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Redraws the cached plan, or only shows a toast when both class lists are null or empty,
        // as happens before the first response arrives.
        ll_get.setOnClickListener {
            if (sportsClass?.singleClass.isNullOrEmpty()&&sportsClass?.doubleClass.isNullOrEmpty()){
                Toast.makeText(this, "暂无课表!", Toast.LENGTH_SHORT).show()
            }else{
                getSportClass()
            }
        }

        this.getStudentSportsClassPlan()
    }

    // bindToLifecycle ties the subscription to this activity, handleResult produces the
    // SportsClass handed to the success callback, and applySchedulers sets the threads; any error
    // goes to ResponseExceptionHandler.
    fun getStudentSportsClassPlan(){

        ApiClient.instance.userApi.getStudentSportsClassPlan()
            .compose(bindToLifecycle())
            .compose(ResponseTransformer.handleResult())
            .compose(SchedulerProvider.instance?.applySchedulers())
            .subscribe({
                 sportsClass = it

                // With no classes the toast is shown, but getSportClass still runs, so the
                // semester and current-week text are filled anyway.
                if(sportsClass?.singleClass.isNullOrEmpty()&&sportsClass?.doubleClass.isNullOrEmpty()){
                    Toast.makeText(this, "暂无课表!", Toast.LENGTH_SHORT).show()
                }
                getSportClass()
            }, {
                ResponseExceptionHandler.handle(this, it)
            })
    }

    // Text is only ever assigned here, never cleared, so a cell that no entry maps to keeps the
    // text it had before.
    private fun getSportClass() {
        tv_semester.text = sportsClass?.yearSemesterName
        // Any value other than "1", including null, gives the second label; for example single "1"
        // with weekCount 5 yields "本周第5周(单周)".
        val sem = if (sportsClass?.single == "1") "单周" else "双周"
        tv_weeknow.text = "本周第${sportsClass?.weekCount}周(${sem})"

        val sportsweek = Array(4) { IntArray(7) }

        var singleweek = 1 //1:单周  2:双周

        //单周1，双周2，都1，都2
        if (!sportsClass?.singleClass.isNullOrEmpty()) {

            // singleStatus "1" keeps singleweek at 1, which adds week labels to every cell; any
            // other value writes bare class names. The flag is set only when singleClass is
            // non-empty and is reused by the doubleClass pass.
            singleweek = if (sportsClass?.singleStatus == "1") 1 else 2

            for (item in sportsClass?.singleClass!!) {
                val week = item?.week
                // planLearn is normalised so that "1,2" and "1、2" both match; the pairs 1-2, 3-4
                // and 5-6 go to slots 1, 2 and 3, and anything else, including null, goes to slot
                // 4. For example week 3 with "3,4" targets tv_class32.
                when(item?.planLearn?.replace(',', '、')){
                    "1、2"->{
                        val tvname = "tv_class${week}1"
                        // getIdentifier returns 0 when no id has that name, and findViewById then
                        // gives null, so week must be a value that the layout defines.
                        val textView = findViewById<TextView>(resources.getIdentifier(tvname, "id", packageName))
                        if (singleweek == 1){
                            textView.text = item?.sportsClassName+"\n("+ (if (item?.single == "1") "单周" else "双周") + ")"
                        }else{
                            textView.text = item?.sportsClassName

                        }
                    }
                    "3、4"->{
                        val tvname = "tv_class${week}2"
                        val textView = findViewById<TextView>(resources.getIdentifier(tvname, "id", packageName))
                        if (singleweek == 1){
                            textView.text = item?.sportsClassName+"\n("+ (if (item?.single == "1") "单周" else "双周") + ")"
                        }else{
                            textView.text = item?.sportsClassName

                        }
                    }
                    "5、6"->{
                        val tvname = "tv_class${week}3"
                        val textView = findViewById<TextView>(resources.getIdentifier(tvname, "id", packageName))
                        if (singleweek == 1){
                            textView.text = item?.sportsClassName+"\n("+ (if (item?.single == "1") "单周" else "双周") + ")"
                        }else{
                            textView.text = item?.sportsClassName

                        }
                    }
                    else->{
                        val tvname = "tv_class${week}4"
                        val textView = findViewById<TextView>(resources.getIdentifier(tvname, "id", packageName))
                        if (singleweek == 1){
                            textView.text = item?.sportsClassName+"\n("+ (if (item?.single == "1") "单周" else "双周") + ")"
                        }else{
                            textView.text = item?.sportsClassName

                        }
                    }
                }

            }
        }

        if (!sportsClass?.doubleClass.isNullOrEmpty()) {

            for (item in sportsClass?.doubleClass!!) {
                val week = item?.week
                // This pass normalises in the opposite direction, to commas, before matching the
                // same period pairs.
                when (item?.planLearn?.replace('、', ',')) {
                    "1,2" -> {
                        val tvname = "tv_class${week}1"
                        val textView = findViewById<TextView>(resources.getIdentifier(tvname, "id", "com.brivoro.unirun"))
                        if (singleweek == 1) {
                            // When the first pass already put a labelled single-week class in this
                            // cell, the last character of that text is dropped and the double-week
                            // label is appended, so the cell keeps one class name carrying both
                            // labels instead of being overwritten.
                            if (textView.text.toString().contains("单周")){
                                val s = textView.text.toString()
                                textView.text = s.substring(0,s.length - 1)+"、"+ "双周）"
                            }else{
                                textView.text = item?.sportsClassName+"(双周)"

                            }
                        } else {
                            // Without labels, the double-week name simply replaces whatever the
                            // first pass wrote to this cell.
                            textView.text = item?.sportsClassName
                        }
                    }
                    "3,4" -> {
                        val tvname = "tv_class${week}2"
                        val textView = findViewById<TextView>(resources.getIdentifier(tvname, "id", "com.brivoro.unirun"))
                        if (singleweek == 1) {
                            if (textView.text.toString().contains("单周")){
                                val s = textView.text.toString()
                                textView.text = s.substring(0,s.length - 1)+"、"+ "双周）"
                            }else{
                                textView.text = item?.sportsClassName+"(双周)"

                            }
                        } else {
                            textView.text = item?.sportsClassName
                        }
                    }
                    "5,6" -> {
                        val tvname = "tv_class${week}3"
                        val textView = findViewById<TextView>(resources.getIdentifier(tvname, "id", "com.brivoro.unirun"))
                        if (singleweek == 1) {
                            if (textView.text.toString().contains("单周")){
                                val s = textView.text.toString()
                                textView.text = s.substring(0,s.length - 1)+"、"+ "双周）"
                            }else{
                                textView.text = item?.sportsClassName+"(双周)"

                            }
                        } else {
                            textView.text = item?.sportsClassName
                        }
                    }
                    else -> {
                        val tvname = "tv_class${week}4"
                        val textView = findViewById<TextView>(resources.getIdentifier(tvname, "id", "com.brivoro.unirun"))
                        if (singleweek == 1) {
                            if (textView.text.toString().contains("单周")){
                                val s = textView.text.toString()
                                textView.text = s.substring(0,s.length - 1)+"、"+ "双周）"
                            }else{
                                textView.text = item?.sportsClassName+"(双周)"

                            }
                        } else {
                            textView.text = item?.sportsClassName
                        }
                    }
                }

            }
        }




    }


}
