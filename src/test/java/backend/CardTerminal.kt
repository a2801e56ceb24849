package backend

/**
 * The tests' one switch for the stand-in's billing: the card terminal page (and charging a saved
 * card) declines unless a test calls [approve]. It sets the flag the stand-in reads; the next
 * `StubServer.reset()` clears it.
 */
object CardTerminal {
    fun approve() {
        StubServer.state.section("payments")["terminalApproves"] = true
    }
}
