// Stand-in for shadowsocks' profile (com.github.shadowsocks.database.Profile), which no registry
// here serves: the fields that VpnConnector sets.
package com.github.shadowsocks.database

data class Profile(
    var id: Long = 0,
    var name: String? = "",
    var host: String = "",
    var remotePort: Int = 8388,
    var password: String = "",
    var method: String = "",
    var remoteDns: String = "",
    var plugin: String? = null,
    var proxyApps: Boolean = false,
    var individual: String = "",
    var dirty: Boolean = false
)
