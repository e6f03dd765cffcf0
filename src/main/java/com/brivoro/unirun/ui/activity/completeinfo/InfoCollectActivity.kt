/*
 * An activity that, so far, only runs the base onCreate setup.
 */
package com.brivoro.unirun.ui.activity.completeinfo

import android.os.Bundle
import android.support.v7.app.AppCompatActivity

class InfoCollectActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }
}
