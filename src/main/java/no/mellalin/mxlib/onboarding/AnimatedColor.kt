package no.mellalin.mxlib.onboarding

import android.animation.ArgbEvaluator

/**
 * A colour between [from] and [to]: `with(0f)` is [from], `with(1f)` is [to].
 */
class AnimatedColor(val from: Int, val to: Int) {
    fun with(fraction: Float): Int = ArgbEvaluator().evaluate(fraction.coerceIn(0f, 1f), from, to) as Int
}
