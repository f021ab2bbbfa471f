package com.syvinor.shake.internal

import android.app.Application
import com.syvinor.shake.internal.shake.theme.ShakeThemeLoader

/**
 * Builds the SDK's parts once, from the application set by the host, and hands them out.
 */
internal object ServiceLocator {
    private var application: Application? = null

    private var logTracker: LogTracker? = null
    private var prefs: ShakePrefs? = null
    private var database: ShakeDatabase? = null
    private var ticketRepository: TicketRepository? = null
    private var userRepository: UserRepository? = null
    private var ticketUnreadCounter: TicketUnreadCounter? = null
    private var themeLoader: ShakeThemeLoader? = null

    @JvmStatic
    @Synchronized
    fun init(app: Application) {
        if (application === app) return
        application = app
        logTracker = LogTracker()
        val shakePrefs = ShakePrefs(app)
        prefs = shakePrefs
        val db = ShakeDatabase(app, DbObservables())
        database = db
        ticketRepository = TicketRepositoryImpl(db, ApiClient.shakeApi, ModelMapper(TimeAgoFormatter()))
        userRepository = UserRepositoryImpl(db, ApiClient.shakeApi, UserMapper(), shakePrefs)
        ticketUnreadCounter = TicketUnreadCounter()
        themeLoader = ShakeThemeLoader(app)
    }

    @JvmStatic
    fun logTracker(): LogTracker? = logTracker

    @JvmStatic
    fun getPrefs(): ShakePrefs? = prefs

    @JvmStatic
    fun getTicketUnreadCounter(): TicketUnreadCounter? = ticketUnreadCounter

    @JvmStatic
    fun getTicketRepository(): TicketRepository? = ticketRepository

    @JvmStatic
    fun getUserRepository(): UserRepository? = userRepository

    @JvmStatic
    fun getThemeLoader(): ShakeThemeLoader? = themeLoader
}
