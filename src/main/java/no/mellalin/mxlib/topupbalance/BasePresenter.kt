/*
 * Presenter contract with only an unbind method; T is never used.
 */
package no.mellalin.mxlib.topupbalance

interface BasePresenter<in T> {
    fun unbind()
}
