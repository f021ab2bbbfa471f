package com.syvinor.shake.internal

internal class ShootWatchController(
    private val shootWatchFactory: ContentProviderFactory,
    private val featureFlagProvider: FeatureFlagProvider,
    private val screenProvider: ScreenProvider,
    private val screenshotEventHandler: ScreenshotInvocationHandler
) : ContentQuery.QueryOptions {

    private var shootWatch: ContentQuery? = null

    override fun onScreenshotDetected() {
        screenshotEventHandler.onScreenshotInvocation()
    }

    /**
     * Until this runs, startWatchIfAllowed and stopWatch have no watcher and do nothing. Calling
     * it again replaces the watcher without stopping the old one.
     */
    fun startWatch() {
        shootWatch = shootWatchFactory.create(this)
    }

    fun updateWatch() {
        if (featureFlagProvider.isShootWatchEnabled()) {
            startWatchIfAllowed()
        } else {
            stopWatch()
        }
    }

    /**
     * Starts only when the feature flag is on and the current screen is not excluded.
     */
    fun startWatchIfAllowed() {
        if (!featureFlagProvider.isShootWatchEnabled()) return

        if (screenProvider.isExcludedScreen()) return

        shootWatch?.start()
    }

    fun stopWatch() {
        shootWatch?.stop()
    }
}
