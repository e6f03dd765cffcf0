// Stand-in for Anko (commons): the Context, Activity, Dialog and View helpers the app calls.
package org.jetbrains.anko

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.drawable.Drawable
import android.os.Parcelable
import android.os.PowerManager
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast
import java.io.Serializable

@PublishedApi
internal fun Intent.withExtras(params: Array<out Pair<String, Any?>>): Intent = apply {
    for ((key, value) in params) {
        // A value that is neither Parcelable nor Serializable fails here with ClassCastException,
        // while Anko throws its own AnkoException.
        if (value is Parcelable) putExtra(key, value) else putExtra(key, value as Serializable?)
    }
}

inline fun <reified T : Activity> Context.startActivity(vararg params: Pair<String, Any?>) =
        startActivity(Intent(this, T::class.java).withExtras(params))

fun Context.toast(message: CharSequence): Toast =
        Toast.makeText(this, message, Toast.LENGTH_SHORT).apply { show() }

@Suppress("UNCHECKED_CAST")
inline fun <reified T : View> Activity.find(id: Int): T = findViewById<View>(id) as T

@Suppress("UNCHECKED_CAST")
inline fun <reified T : View> Dialog.find(id: Int): T = findViewById<View>(id) as T

var View.backgroundDrawable: Drawable?
    get() = background
    set(value) { background = value }

/**
 * Anko's getter for this property throws, but this one returns currentTextColor.
 */
var TextView.textColor: Int
    get() = currentTextColor
    set(value) = setTextColor(value)

val Context.powerManager: PowerManager
    get() = getSystemService(Context.POWER_SERVICE) as PowerManager

val Activity.contentView: View?
    get() = findViewById<ViewGroup>(android.R.id.content)?.getChildAt(0)
