package no.fennerel.ocmc.mycall.support

class DispatchGroup {
	private var count: Int = 0
	private var runnable: Runnable? = null

	@Synchronized
	fun enter() {
		count++
	}

	@Synchronized
	fun leave() {
		count--
		notifyGroup()
	}

	/**
	 * With no open tasks this runs r immediately; a later call replaces the stored callback.
	 */
	@Synchronized
	fun notify(r: Runnable) {
		this.runnable = r
		notifyGroup()
	}

	// Runs the callback once every entered task has left
	private fun notifyGroup() {
		if (count <= 0 && runnable != null) {
			runnable!!.run()
		}
	}
}
