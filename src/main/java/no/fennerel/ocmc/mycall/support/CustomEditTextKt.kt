/*
 * Adds an onChange extension that turns TextWatcher's three callbacks into one lambda.
 */
package no.fennerel.ocmc.mycall.support

import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText

/**
 * Calls cb with the whole text after every change.
 */
fun EditText.onChange(cb: (String) -> Unit) {
    // Each call adds another watcher, so calling onChange twice fires both lambdas.
    this.addTextChangedListener(object : TextWatcher {
        override fun afterTextChanged(s: Editable?) {
            // A null Editable passes the string "null".
            cb(s.toString())
        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
    })
}
