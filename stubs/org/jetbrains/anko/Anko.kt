// Stand-in for the Anko helpers that the app calls.
package org.jetbrains.anko

import android.content.Context
import android.content.Intent
import android.widget.TextView

/**
 * Accepts no extras, unlike Anko's version.
 */
inline fun <reified T : Any> Context.startActivity() = startActivity(Intent(this, T::class.java))

var TextView.textResource: Int
    get() = throw UnsupportedOperationException("write-only")
    set(value) = setText(value)
