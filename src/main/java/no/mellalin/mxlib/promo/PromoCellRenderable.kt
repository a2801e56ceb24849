/*
 * Marker type shared by the promo cell and header render models.
 */
package no.mellalin.mxlib.promo

interface PromoCellRenderable
