// Stand-in for shadowsocks' VPN service, which no registry here serves: a bound service whose
// binder lets the app follow the tunnel's state (see ../Core.kt).
package com.github.shadowsocks.bg

import android.app.Service
import android.content.Intent
import android.os.Binder
import com.github.shadowsocks.Core

class VpnService : Service() {
    class LocalBinder : Binder() {
        fun registerCallback(callback: (Core.State) -> Unit) = Core.callbacks.add(callback)
    }

    override fun onBind(intent: Intent) = LocalBinder()
}
