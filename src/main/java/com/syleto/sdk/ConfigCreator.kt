/*
 * Builds a Config from a network name, weight and four identifier strings.
 */
package com.syleto.sdk

class ConfigCreator() {
    fun GetConfig(network: String, weight: Int, appId: String, intId: String, banId: String, rewId: String): Config {
        return Config(network, weight, appId, intId, banId, rewId)
    }
}
