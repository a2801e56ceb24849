package no.fennerel.ocmc.network.util

/**
 * Where NetworkStorage keeps a token or credentials: encrypted on disk (and in memory), in memory
 * only, or not at all.
 */
enum class TokenStoreType { DISK, MEMORY, NONE }
