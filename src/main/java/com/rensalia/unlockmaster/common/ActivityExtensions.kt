package com.rensalia.unlockmaster.common

import android.app.Activity
import android.content.Context
import android.view.inputmethod.InputMethodManager

/**
 * Fast way to call [InputMethodManager] to hide the keyboard from anywhere in our app.
 *
 * @receiver activity showing the keyboard
 */
fun Activity.hideKeyboard() {
    (getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager)?.hideSoftInputFromWindow(
        window.decorView.windowToken, 0
    )
}
