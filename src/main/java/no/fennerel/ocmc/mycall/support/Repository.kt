/*
 * An open base class that checks whether a timestamp is younger than a timeout given in seconds.
 */
package no.fennerel.ocmc.mycall.support

import java.util.Date
import java.util.concurrent.TimeUnit

open class Repository {

    fun isFresh(date: Date?, timeoutInSeconds: Long): Boolean {
        if (date == null) {
            return false
        }
        val diff = Date().time - date.time
        // Age is truncated to whole seconds and compared strictly: with a 60 s timeout, 59.9 s old
        // gives 59 and is fresh, while 60.5 s old gives 60 and is not.
        return TimeUnit.MILLISECONDS.toSeconds(diff) < timeoutInSeconds
    }
}
