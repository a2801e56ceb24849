/*
 * Supplies empty start, cancel and repeat callbacks, so subclasses need only onAnimationEnd.
 */
package no.mellalin.mxlib.durationpicker

import android.animation.Animator

abstract class EndAnimationListener: Animator.AnimatorListener {
    override fun onAnimationStart(animation: Animator) = Unit
    override fun onAnimationCancel(animation: Animator) = Unit
    override fun onAnimationRepeat(animation: Animator) = Unit
}
