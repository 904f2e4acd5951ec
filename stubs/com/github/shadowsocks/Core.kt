// Stand-in for shadowsocks' Core, which no registry here serves. The tunnel itself is a device,
// so it is a plain stand-in: it runs the active profile when started, and tells its state to
// the callbacks that the bound VpnService registers.
package com.github.shadowsocks

import com.github.shadowsocks.database.Profile
import com.github.shadowsocks.database.ProfileManager

object Core {
    enum class State { Stopped, Connected }

    var activeProfile: Profile? = null
        private set
    var state = State.Stopped
        private set
    val callbacks = LinkedHashSet<(State) -> Unit>()

    fun switchProfile(id: Long): Profile? {
        activeProfile = ProfileManager.getProfile(id)
        return activeProfile
    }

    fun startService() = change(if (activeProfile == null) State.Stopped else State.Connected)

    fun stopService() = change(State.Stopped)

    private fun change(state: State) {
        this.state = state
        callbacks.toList().forEach { it(state) }
    }
}
