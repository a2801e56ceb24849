/*
 * Empty view contract, generic over T, with no members.
 */
package no.mellalin.mxlib.topupbalance

interface BaseView<in T> {

}
