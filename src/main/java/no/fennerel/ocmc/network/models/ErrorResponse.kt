/*
 * Pairs an optional parsed error body with the raw JSON text and the exception that produced them.
 */
package no.fennerel.ocmc.network.models

class ErrorResponse(val error: ErrorBody?, val rawJSONResponse: String, val originalException : Exception)
