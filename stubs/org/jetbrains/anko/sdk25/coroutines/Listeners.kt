/*
 * Stand-in for anko's click listener (not served by any registry): the handler runs on the main
 * thread with the clicked view.
 */
package org.jetbrains.anko.sdk25.coroutines

import android.view.View

fun View.onClick(handler: (v: View?) -> Unit) = setOnClickListener { handler(it) }
