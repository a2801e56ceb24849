/*
 * Holds nullable status, message and description strings, each starting null.
 */
package no.mellalin.mxlib.services

class MessageModel {
    var STATUS: String? = null
    internal var MESSAGE: String? = null
    internal var DESCRIPTION: String? = null

    constructor() {}
}
