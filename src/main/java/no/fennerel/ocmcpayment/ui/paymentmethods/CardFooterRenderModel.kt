package no.fennerel.ocmcpayment.ui.paymentmethods

/**
 * Explanatory text row below a group of cards.
 */
class CardFooterRenderModel(val title: String) : CellPresentable
