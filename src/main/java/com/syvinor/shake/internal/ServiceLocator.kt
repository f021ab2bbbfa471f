/*
 * Single process-wide holder for the SDK's object graph. init builds every component from one
 * Application, passing shared instances such as the database, repositories, screen provider and
 * upload manager into the consumers that need them. It also registers lifecycle callbacks and
 * observers on the application. Every getter simply returns a field, so all of them except
 * sendTicketMessageUseCase give null until init has run.
 */
package com.syvinor.shake.internal

import android.app.Activity
import android.app.Application
import android.os.Build
import androidx.lifecycle.ViewModelStore
import com.syvinor.shake.BuildConfig
import com.syvinor.shake.internal.domain.models.deviceinfo.DeviceInfo
import com.syvinor.shake.internal.helpers.BackgroundObserver
import com.syvinor.shake.internal.shake.theme.ShakeThemeLoader

/**
 * Builds the SDK's parts once, from the application set by the host, and hands them out.
 */
internal object ServiceLocator {
    /**
     * Also the guard for init: the Application last used to build the graph.
     */
    private var application: Application? = null

    private var logTracker: LogTracker? = null
    private var prefs: ShakePrefs? = null
    private var database: ShakeDatabase? = null
    private var ticketRepository: TicketRepository? = null
    private var userRepository: UserRepository? = null
    private var ticketUnreadCounter: TicketUnreadCounter? = null
    private var themeLoader: ShakeThemeLoader? = null
    private var invocationData: ShakeInvocationData? = null
    private var touchTracker: TouchTracker? = null
    private var screenRecordingLauncher: ScreenRecordingLauncher? = null
    private var viewModelStore: ViewModelStore? = null
    private var reportFiller: ShakeReportFiller? = null
    private var unreadTicketsUseCase: ViewModelDependencyB? = null
    private var fetchTicketsUseCase: FetchTicketsUseCase? = null
    private var screenProvider: ScreenProvider? = null
    private var shakeReportOpener: ShakeReportOpener? = null
    private var chatNotificationTapHandler: ChatNotificationTapHandler? = null
    private var appConfigRefreshUseCase: AppConfigRefreshUseCase? = null
    private var userUseCaseExecutor: UserUseCaseExecutor? = null
    private var reportUploadManager: ReportUploadManager? = null
    private var periodicTask: PeriodicTask? = null
    private var shakePromptController: ShakePromptController? = null
    private var reportSubmitter: ReportSubmitter? = null
    /**
     * Built eagerly, so it is available even before init.
     */
    private val sendTicketMessageUseCase = SendTicketMessageUseCase()

    @JvmStatic
    @Synchronized
    fun init(app: Application) {
        // A repeated call with the same Application returns at once; a different one rebuilds the
        // whole graph and registers its callbacks again. Because init is synchronized, two threads
        // racing with the same app build only once.
        if (application === app) return
        application = app
        logTracker = LogTracker()
        val shakePrefs = ShakePrefs(app)
        prefs = shakePrefs
        // One database instance feeds the repositories, the touch and activity history trackers
        // and the activity logger.
        val db = ShakeDatabase(app, DbObservables())
        database = db
        ticketRepository = TicketRepositoryImpl(db, ApiClient.shakeApi, ModelMapper(TimeAgoFormatter()))
        userRepository = UserRepositoryImpl(db, ApiClient.shakeApi, UserMapper(), shakePrefs)
        ticketUnreadCounter = TicketUnreadCounter()
        themeLoader = ShakeThemeLoader(app)
        invocationData = ShakeInvocationData()
        val tracker = TouchTracker(db)
        touchTracker = tracker
        // The in-app and automatic recording folders come from here and are passed on as
        // RecordingDirectory values; the same object also backs the screenshot takers.
        val directories = AttachmentDirectories(app)
        screenRecordingLauncher = ScreenRecordingLauncher(
            app,
            FeatureFlagProvider(),
            RecordingDirectory(directories.inappRecordingDir.absolutePath),
            RecordingDirectory(directories.autoRecordingDir.absolutePath),
        )
        viewModelStore = ViewModelStore()
        // One upload manager serves both the report filler and the report submitter.
        val uploadManager = ReportUploadManager(app)
        reportUploadManager = uploadManager
        reportFiller = ShakeReportFiller(tracker, uploadManager)
        // The !! operators hold because both repositories were assigned earlier in this same call.
        unreadTicketsUseCase = ViewModelDependencyB(ticketRepository!!, userRepository!!)
        fetchTicketsUseCase = FetchTicketsUseCase(
            shakePrefs, ticketRepository!!, userRepository!!, ChatNotificationPresenter(app, userRepository!!)
        )
        // The periodic task, the chat socket listeners and the ticket sync presenter all drive the
        // same fetch use case.
        periodicTask = PeriodicTask(fetchTicketsUseCase!!)
        // The chat socket is shared: ConnectChatUseCase uses it when syncing a user and
        // ReconnectChatUseCase when unregistering one, and two listeners built on the fetch use
        // case are passed to it.
        val chatSocket = ChatSocketClient(
            BuildConfig.SHAKE_SOCKET_URL, FetchTicketsListener(fetchTicketsUseCase!!),
            ChatReconnectListener(fetchTicketsUseCase!!)
        )
        // The screen provider is filled by CurrentActivityTracker's callbacks and then read by the
        // report creator, builders, opener, prompt, submitter and crash reporter.
        val screens = ScreenProvider()
        screenProvider = screens
        CurrentActivityTracker(app, screens).registerCallbacks()
        // This flag provider is shared by most components; the recording launcher was given a
        // separate instance above.
        val flags = FeatureFlagProvider()
        val reportCreator = ShakeReportCreator(
            screens,
            ScreenshotTaker(directories, ScreenshotObfuscator()),
            screenRecordingLauncher!!,
            ShakeReportBuilder(
                flags, ShakeGlobals.getInfo(), DeviceInfo(app), BlackBoxRecorder(),
                ActivityHistoryTracker(db), screens, ShakeFileLimiter(), userRepository
            ),
        )
        // syncUser and unregisterUser are each shared between the register use case and the
        // executor, so all user operations go through the same instances.
        val syncUser = SyncUserUseCase(
            userRepository!!, ConnectChatUseCase(chatSocket, userRepository!!, shakePrefs), fetchTicketsUseCase!!
        )
        val unregisterUser = UnregisterUserUseCase(
            userRepository!!, ticketRepository!!, shakePrefs, ReconnectChatUseCase(chatSocket, userRepository!!),
            ChatNotificationCanceler(app)
        )
        val users = UserUseCaseExecutor(
            RegisterUserUseCase(userRepository!!, unregisterUser, syncUser), syncUser, unregisterUser,
            UserMetadataUpdater(userRepository!!, syncUser)
        )
        userUseCaseExecutor = users
        val consent = AppConfigRefreshUseCase(AppRegistrar(ApiClient.shakeApi), users)
        appConfigRefreshUseCase = consent
        val opener = ShakeReportOpener(
            screens, flags, tracker, screenRecordingLauncher!!, invocationData!!, reportCreator,
            consent, userRepository!!,
        )
        shakeReportOpener = opener
        // The holder goes to both the prompt controller and the button controller, so both see the
        // same button.
        val buttonHolder = ShakeButtonHolder()
        val prompt = ShakePromptController(
            SensorProvider(app).createSensorRegistry(), screens, flags, opener, buttonHolder,
            ShakeButtonController(flags, buttonHolder, screens, opener, screenRecordingLauncher!!),
        )
        shakePromptController = prompt
        reportSubmitter = ReportSubmitter(screens, flags, uploadManager, prompt, reportCreator, screenRecordingLauncher!!)
        // The crash provider, with its ReportFileStore, is shared by the crash reporter and the
        // lifecycle handler registered just after it.
        val crashProvider = CrashProvider(app, flags, ReportFileStore())
        // The crash reporter gets its own report builder and screenshot taker, built with the same
        // arguments as those of the report creator.
        CrashReporter(
            crashProvider,
            ShakeReportBuilder(
                flags, ShakeGlobals.getInfo(), DeviceInfo(app), BlackBoxRecorder(),
                ActivityHistoryTracker(db), screens, ShakeFileLimiter(), userRepository
            ),
            screens, ScreenshotTaker(directories, ScreenshotObfuscator()), tracker,
        ).register()
        // CrashReportHandler is registered as activity lifecycle callbacks. It receives the crash
        // provider, a finalizer for the automatic recording folder, and the prompt, opener and
        // report filler.
        app.registerActivityLifecycleCallbacks(
            CrashReportHandler(
                crashProvider, RecordingFinalizer(RecordingDirectory(directories.autoRecordingDir.absolutePath)),
                flags, prompt, opener, reportFiller!!,
            )
        )
        ActivityLifecycleTracker(app, prompt).register()
        TouchTrackingLifecycleCallbacks(app, tracker).register()
        ScreenRecordingController(app, screenRecordingLauncher!!, flags, BackgroundObserver()).register()
        TicketSyncPresenter(BackgroundObserver(), fetchTicketsUseCase!!, userRepository!!).startObserving()
        val activityLogger = ActivityLogger(db, flags)
        // Only onActivityStarted is forwarded to the activity logger.
        app.registerActivityLifecycleCallbacks(object : BaseActivityCallbacks() {
            override fun onActivityStarted(activity: Activity) = activityLogger.onActivityStarted(activity)
        })
        // The screen capture detector is registered only on UPSIDE_DOWN_CAKE and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            ScreenCaptureDetector(app, ScreenshotInvocationHandler(flags, opener)).register()
        }
        chatNotificationTapHandler = ChatNotificationTapHandler(flags, userRepository!!, opener)
        // After each retry attempt, RetryTask posts this callback to the main handler, which logs
        // how many reports are still pending.
        ReportUploadManager.uploader = Uploader {
            DebugModeLogger.debug("Pending reports: " + ReportUploadManager.getReportCount(app))
        }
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

    /**
     * themeLoader, getThemeLoader and getShakeThemeLoader all return the same field.
     */
    @JvmStatic
    fun themeLoader(): ShakeThemeLoader? = themeLoader

    @JvmStatic
    fun getShakeThemeLoader(): ShakeThemeLoader? = themeLoader

    @JvmStatic
    fun getApplication(): Application? = application

    @JvmStatic
    fun getInvocationData(): ShakeInvocationData? = invocationData

    /**
     * Same field as getInvocationData.
     */
    @JvmStatic
    fun invocationData(): ShakeInvocationData? = invocationData

    /**
     * Returns the touch tracker.
     */
    @JvmStatic
    fun getCleanupHandler(): TouchTracker? = touchTracker

    @JvmStatic
    fun getScreenRecordingLauncher(): ScreenRecordingLauncher? = screenRecordingLauncher

    @JvmStatic
    fun viewModelStore(): ViewModelStore? = viewModelStore

    @JvmStatic
    fun getReportFiller(): ShakeReportFiller? = reportFiller

    @JvmStatic
    fun getUnreadTicketsUseCase(): ViewModelDependencyB? = unreadTicketsUseCase

    @JvmStatic
    fun getFetchTicketsUseCase(): FetchTicketsUseCase? = fetchTicketsUseCase

    @JvmStatic
    fun getShakeReportOpener(): ShakeReportOpener? = shakeReportOpener

    @JvmStatic
    fun chatNotificationTapHandler(): ChatNotificationTapHandler? = chatNotificationTapHandler

    @JvmStatic
    fun sendTicketMessageUseCase(): SendTicketMessageUseCase = sendTicketMessageUseCase

    @JvmStatic
    fun getAppConfigRefreshUseCase(): AppConfigRefreshUseCase? = appConfigRefreshUseCase

    @JvmStatic
    fun getUserUseCaseExecutor(): UserUseCaseExecutor? = userUseCaseExecutor

    @JvmStatic
    fun getReportUploadManager(): ReportUploadManager? = reportUploadManager

    @JvmStatic
    fun getPeriodicTask(): PeriodicTask? = periodicTask

    @JvmStatic
    fun getShakePromptController(): ShakePromptController? = shakePromptController

    @JvmStatic
    fun getReportSubmitter(): ReportSubmitter? = reportSubmitter
}
