/*
 * EditText that reports a back-key release seen before the IME consumes it to one optional
 * callback. The event is then still handed to the default handling.
 */
package no.fennerel.ocmc.mycall.support

import android.content.Context
import android.util.AttributeSet
import android.view.KeyEvent
import android.widget.EditText

class CustomEditText : EditText {

	constructor(context: Context) : super(context)

	constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

	constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle)

	/**
	 * Holds only one callback; a later onKeyboardBack replaces the earlier one.
	 */
	private var backListener : (() -> Unit)? = null

	override fun onKeyPreIme(keyCode: Int, event: KeyEvent?): Boolean {
		// Checks for ACTION_UP only, so one back press fires the callback once rather than on both
		// down and up.
		if (event != null && event.keyCode == KeyEvent.KEYCODE_BACK
			&& event.action == KeyEvent.ACTION_UP) {
			backListener?.invoke()
		}

		// Always defers to the superclass, so the callback never consumes the event.
		return super.onKeyPreIme(keyCode, event)
	}

	// Called when the back key is released while the soft keyboard is showing
	fun onKeyboardBack(cb: () -> Unit) {
		backListener = cb
	}
}
