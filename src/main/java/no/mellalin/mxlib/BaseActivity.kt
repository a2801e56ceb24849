package no.mellalin.mxlib

import androidx.appcompat.app.AppCompatActivity

/**
 * Common base of the app's own screens (land selector, details, purchase). Each subclass sets its
 * own content view and toolbar, so this sets neither.
 */
open class BaseActivity : AppCompatActivity()
