/*
 * Presenter base whose only duty is unbind; T names the view type.
 */
package no.fennerel.ocmc.mycall.terms

interface BasePresenter<T> {
    fun unbind()
}
