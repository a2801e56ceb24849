/*
 * Presenter contract whose only member is unbind; T is not used here.
 */
package no.fennerel.ocmc.mycall.support

interface BasePresenter<T> {
	fun unbind()
}
