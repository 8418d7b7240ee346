/*
 * Deletes everything inside the internal cache directory and, when it exists, the external one,
 * but keeps the directories themselves.
 */
package utils

import yf.SdkApplication

/** Empties the app's cache folders. */
object CacheManager {
    fun clearCache() {
        val app = SdkApplication.instance
        listOfNotNull(app.cacheDir, app.externalCacheDir).forEach { dir ->
            dir.listFiles()?.forEach { it.deleteRecursively() }
        }
    }
}
