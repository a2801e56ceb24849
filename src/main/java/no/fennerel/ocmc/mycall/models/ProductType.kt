/*
 * Kinds of product; unknown is used by Product's empty constructor.
 */
package no.fennerel.ocmc.mycall.models

enum class ProductType {
    subscription, topup, service, unknown
}
