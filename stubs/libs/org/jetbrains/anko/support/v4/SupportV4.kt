// Stand-in for Anko (support-v4): startActivity<T>() from a support Fragment.
package org.jetbrains.anko.support.v4

import android.app.Activity
import android.content.Intent
import android.support.v4.app.Fragment
import org.jetbrains.anko.withExtras

inline fun <reified T : Activity> Fragment.startActivity(vararg params: Pair<String, Any?>) =
        startActivity(Intent(requireContext(), T::class.java).withExtras(params))
