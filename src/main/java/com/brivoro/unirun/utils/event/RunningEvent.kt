/*
 * Event for a running session: event holds one of the codes below, ranging from timeouts and voice
 * reminders to run finish and campus-area exit outcomes, alongside the run time and an untyped
 * extra payload.
 */
package com.brivoro.unirun.utils.event

class RunningEvent(
        var event: Int,
        var runTtime: Int,
        var extra: Any?
) {

    companion object {
        const val NOTHING = 0;
        const val TIME_OUT = 1;
        const val DISTANCE_OUT = 2;
        const val REMIND_VOICE_START = 3;
        const val REMIND_VOICE = 4;

        //语音提醒有一人超出跑步时间
        const val REMIND_VOICE_OUT = 5;

        //跑步结束
        const val RUN_FINFSH = 6;

        //校区内正常退出
        const val RUN_SCHOOLAREA_SUCCESS = 7

        //校区内异常退出
        const val RUN_SCHOOLAREA_FAIL = 8

        //校区内异常退出（中断弹窗）
        const val RUN_SCHOOLAREA_EXCEPTION = 9

        //提醒出现后超过最大跑步时间
        const val RUNTIMEOVERMAX = 10
    }
}
