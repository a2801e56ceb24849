package no.mellalin.mxlib.onboarding

import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.view.View

object ColorHelper {
    /**
     * A vertical gradient through [colors], the first at the bottom of [view] and the last at its top.
     */
    fun getGradientDrawableWithColors(colors: IntArray, view: View): Drawable =
        GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, colors).apply {
            setBounds(0, 0, view.width, view.height)
        }
}
