package no.mellalin.mxlib.onboarding

/**
 * Outcome of a call that reports back through a callback: its value, or the error that stopped it.
 */
sealed class Result2<out T> {
    class Success<T>(val value: T) : Result2<T>()
    class Failure(val error: Throwable) : Result2<Nothing>()
}
