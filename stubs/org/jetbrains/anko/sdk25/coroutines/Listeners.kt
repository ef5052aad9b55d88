// Stand-in for Anko's click listener; the handler runs on the main thread.
package org.jetbrains.anko.sdk25.coroutines

import android.view.View

/**
 * The handler is a plain function here, not a suspending coroutine as in Anko.
 */
fun View.onClick(handler: (v: View?) -> Unit) = setOnClickListener(handler)
