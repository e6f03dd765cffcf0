// Stand-in for Anko (sdk25-coroutines) onClick: a plain click listener that runs the handler on the main thread.
package org.jetbrains.anko.sdk25.coroutines

import android.view.View

fun View.onClick(handler: (v: View?) -> Unit) = setOnClickListener { handler(it) }
