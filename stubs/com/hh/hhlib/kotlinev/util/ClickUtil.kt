/*
 * Stand-in for the hhlib click helper, which no registry serves: it runs the given block with the
 * clicked view.
 */
package com.hh.hhlib.kotlinev.util

import android.view.View

fun a(block: (View) -> Unit, view: View) {
    block(view)
}
