/*
 * Row model for the add-card button, carrying its label and a recurring flag.
 */
package no.fennerel.ocmcpayment.ui.paymentmethods

class CardAddRenderModel(val title: String, val isRecurring: Boolean): CellPresentable
