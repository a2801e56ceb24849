/*
 * A memberless marker type; CardRenderModel is one implementer of it.
 */
package no.fennerel.ocmcpayment.ui.paymentmethods

interface CellPresentable
