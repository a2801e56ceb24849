/*
 * Holds banner text, its language code and an optional link.
 */
package no.mellalin.mrlib

class BannerMessage(val message: String, val lang: String, val link: Link?)
