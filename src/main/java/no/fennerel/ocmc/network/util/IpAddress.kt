package no.fennerel.ocmc.network.util

import java.net.Inet4Address
import java.net.NetworkInterface

object IpAddress {
    /**
     * The first IPv4 address of an interface that is up and not a loopback, or "0.0.0.0" when
     * there is none or the interfaces can't be read.
     */
    fun getDeviceIpAddress(): String {
        return try {
            NetworkInterface.getNetworkInterfaces()?.toList().orEmpty()
                .filter { it.isUp && !it.isLoopback }
                .flatMap { it.inetAddresses.toList() }
                .firstOrNull { it is Inet4Address }
                ?.hostAddress ?: "0.0.0.0"
        } catch (e: Exception) {
            "0.0.0.0"
        }
    }
}
