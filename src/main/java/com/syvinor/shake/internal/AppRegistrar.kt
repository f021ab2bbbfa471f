package com.syvinor.shake.internal

/**
 * Registers the app with the Shake backend.
 */
internal class AppRegistrar(
    private val shakeApi: ShakeApiService
) : AppRepository {

    /**
     * Failures are logged and swallowed, never rethrown, so callers cannot tell whether
     * registration succeeded.
     */
    override suspend fun register() {
        Logger.info("Registering app...")
        try {
            val response = shakeApi.fetchApps()

            if (response.isSuccessful) {
                Logger.debug("App registered successfully.")
                // On success, notifications and remote voice are always turned off, whatever the
                // response body holds.
                ShakeGlobals.setNotificationsEnabled(false)
                ShakeGlobals.setVoiceEnabledRemote(false)
            } else {
                Logger.error("Failed to register app. HTTP ${response.code()}: ${response.message()}")
            }
        } catch (e: Exception) {
            Logger.error("Failed to register app: ${e.message}")
        }
    }
}
