/*
 * Looks up the program's display strings by key.
 */
package utils

import java.util.Properties

/**
 * The program's strings, read once from strings.properties in the resources.
 */
class LocalizationManager {
    companion object {
        private val strings = Properties().apply {
            // The UTF-8 reader lets the file hold any characters; Properties.load on the raw
            // stream would assume ISO-8859-1.
            LocalizationManager::class.java.getResourceAsStream("/strings.properties")!!
                .reader(Charsets.UTF_8).use { load(it) }
        }

        fun getString(key: String): String = strings.getProperty(key, key)
    }
}
