/*
 * Holds the app-wide ObjectBox store. build must run before boxStore is read, or lateinit access
 * throws.
 */
package no.fennerel.ocmc.mycall

import android.content.Context

import io.objectbox.BoxStore

object ObjectBox {

    lateinit var boxStore: BoxStore
        private set

    fun build(context: Context) {
        this.boxStore = MyObjectBox.builder()
                .androidContext(context.applicationContext)
                .build()
    }
}
