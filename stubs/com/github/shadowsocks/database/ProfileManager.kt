// Stand-in for shadowsocks' profile store, which no registry here serves: profiles are kept in
// memory and each new one gets the next id.
package com.github.shadowsocks.database

import java.sql.SQLException

object ProfileManager {
    private val profiles = LinkedHashMap<Long, Profile>()

    @Throws(SQLException::class)
    fun createProfile(profile: Profile): Profile {
        profile.id = (profiles.keys.maxOrNull() ?: 0) + 1
        profiles[profile.id] = profile
        return profile
    }

    @Throws(SQLException::class)
    fun getProfile(id: Long): Profile? = profiles[id]
}
