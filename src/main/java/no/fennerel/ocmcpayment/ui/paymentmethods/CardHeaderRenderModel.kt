package no.fennerel.ocmcpayment.ui.paymentmethods

/**
 * Section title row above a group of cards.
 */
class CardHeaderRenderModel(val title: String) : CellPresentable
