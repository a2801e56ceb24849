package no.fennerel.ocmc.network

/**
 * The backend family a configuration talks to; it picks the token interceptor, the auth
 * implementation and the JSON adapters.
 */
enum class Brand { MyCall, OneCall }
