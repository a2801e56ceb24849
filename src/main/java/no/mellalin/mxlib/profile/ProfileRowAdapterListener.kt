/*
 * Callback through which the row adapter reports a tapped profile row.
 */
package no.mellalin.mxlib.profile

interface ProfileRowAdapterListener {
    fun onRowSelected(profileRow: ProfileRow)
}
