package app.dispatch

import android.app.Activity
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.os.SystemClock
import android.support.v4.media.session.b_2
import androidx.concurrent.futures.CallbackToFutureAdapter
import androidx.concurrent.futures.o_2
import billing.BillingResponse
import billing.PricingPhase
import billing.ProductInfo
import billing.SubscriptionOffer
import callbacks.SimpleCallback
import camera.CameraInitializer
import camera.FocusMeteringAction
import camera.InitTask
import camera.OutputTarget
import camera.PendingRunnable
import camera.ProcessorSurface
import camera.RendererConfig
import camera.TransformationInfo
import camera.TransformationListener
import camera.UseCaseState
import camera2.CaptureSessionBase
import camera2.FocusMeteringControl
import camera2.ScreenFlashTask
import camera2.SessionOpener
import cameraimpl.CaptureConfig
import cameraimpl.CaptureCoordinator
import cameraimpl.DeferredSurface
import cameraimpl.StateObserver
import cameraimpl.StateSource
import cameraimpl.SurfaceClosedException
import capture.CaptureState
import com.facebook.appevents.codeless.CodelessManager
import com.facebook.appevents.codeless.ViewIndexingTrigger
import com.facebook.appevents.internal.FileDownloadTask
import com.facebook.appevents.ml.Model
import com.facebook.appevents.ml.ModelManager
import com.facebook.internal.FetchedAppSettings
import com.google.android.gms.tasks.Continuation
import com.google.android.gms.tasks.Task
import com.google.firebase.perf.transport.c_2
import com.google.firebase.remoteconfig.internal.ConfigFetchHandler
import com.google.firebase.remoteconfig.internal.ConfigRealtimeHttpClient
import common.CaptureHolder
import common.DispatchRunnable
import common.QueryResult
import concurrent.FutureResult
import eventstore.DatabaseFunction
import eventstore.Event
import eventstore.EventDatabase
import eventstore.PersistedEvent
import executors.AppExecutors
import futures.AsyncTransform
import futures.CompletedFuture
import futures.FutureUtils
import futures.TimeoutResolver
import gl.GlChecks
import gl.InputFormat
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugins.videoplayer.VideoPlayer
import io.flutter.plugins.videoplayer.VideoPlayerPlugin
import io.sentry.IScope
import io.sentry.ITransaction
import io.sentry.Scope
import io.sentry.ScopeCallback
import io.sentry.android.core.internal.gestures.SentryGestureListener
import io.sentry.flutter.SentryFlutterPlugin
import io.sentry.protocol.SentryId
import java.io.File
import java.util.Collections
import java.util.Date
import java.util.HashMap
import java.util.HashSet
import java.util.Objects
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicReference
import kotlin.jvm.internal.Ref
import listeners.ListenerEvent
import loading.LoadData
import logging.Logger
import mapping.ProductMapper
import observers.LoadObserver
import org.json.JSONArray
import playback.DispatcherState
import priority.DeliveryPriority
import processing.QuirkRegistry
import processing.SnapshotRequest
import products.OfferDetails
import products.PhaseInfo
import products.StoreProduct
import purchases.ProductsCallback
import payment.gateway.PurchaseHandler
import rendering.OverlayProcessor
import reporting.DropReason
import scheduling.Uploader
import synchronization.CriticalSection
import transport.EventContext

// One callback object for many interfaces; the tag selects what each call does with the two stored values.
class CallbackDispatcher(
    @JvmField val tag: Int,
    @JvmField val primary: Any?,
    @JvmField val secondary: Any?,
) : CallbackToFutureAdapter.Resolver<Any?>,
    StateObserver,
    ListenerEvent<Any?>,
    FileDownloadTask.Callback,
    TransformationListener,
    AsyncTransform<Any?, Any?>,
    ViewIndexingTrigger.OnShakeListener,
    Continuation<Any?, Any?>,
    VideoPlayer.DisposeHandler,
    Scope.IWithTransaction,
    ScopeCallback,
    CriticalSection<Any?>,
    DatabaseFunction<Any?, Any?> {

    /**
     * Tags 9 and 10 mark GL renderer initialization for QuirkRegistry and OverlayProcessor;
     * attachCompleter switches on these values.
     */
    constructor(quirkRegistry: QuirkRegistry, config: RendererConfig) : this(9, quirkRegistry, config) {
        val map = Collections.EMPTY_MAP
    }

    constructor(processor: OverlayProcessor, config: RendererConfig) : this(10, processor, config) {
        val map = Collections.EMPTY_MAP
    }

    override fun onStateChanged(state: StateSource) {
        // Tag 2 forwards a UseCaseState and any other tag forwards a QueryResult; in both cases
        // the argument passed in is ignored.
        when (this.tag) {
            2 -> {
                val useCaseState = this.primary as UseCaseState
                val observer = this.secondary as StateObserver
                observer.onStateChanged(useCaseState)
            }
            else -> {
                val result = this.primary as QueryResult
                val observer = this.secondary as StateObserver
                observer.onStateChanged(result)
            }
        }
    }

    override fun accept(transaction: ITransaction?) {
        val listener = this.primary as SentryGestureListener
        SentryGestureListener.a(this.secondary as IScope?, transaction, listener)
    }

    override fun apply(input: Any?): FutureResult<Any?> {
        when (this.tag) {
            11 -> {
                val coordinator = this.primary as CaptureCoordinator
                val configs = this.secondary as ArrayList<*>
                val holder = coordinator.captureHolder as CaptureHolder
                // Quality defaults to 100 and rotation to 0 when the first config does not set
                // them; only the first config in the list is read.
                val quality = (configs[0] as CaptureConfig).options.retrieveOption(CaptureConfig.QUALITY_OPTION, 100) as Int?
                val qualityValue: Int = Objects.requireNonNull(quality)
                val rotation = (configs[0] as CaptureConfig).options.retrieveOption(CaptureConfig.ROTATION_OPTION, 0) as Int?
                val rotationValue: Int = Objects.requireNonNull(rotation)
                val processorHolder = (holder.pipeline as CaptureState).processorHolder
                val future: FutureResult<Any?>
                // Without a processor holder the pipeline is not ready, so the picture request
                // fails at once with an exception future.
                if (processorHolder != null) {
                    val quirkRegistry = processorHolder.processor as QuirkRegistry
                    future = FutureUtils.wrap(b_2.v(SnapshotRequest(qualityValue, rotationValue, quirkRegistry)))
                } else {
                    val error = Exception("Failed to take picture: pipeline is not ready.")
                    future = CompletedFuture(error, 1)
                }
                return future
            }
            25 -> {
                val opener = this.primary as SessionOpener
                val surface: DeferredSurface = this.secondary as ProcessorSurface
                // The opener is prepared before the surface is released, and only then is the open
                // future returned.
                opener.prepare()
                surface.release()
                return opener.openFuture()
            }
            27 -> {
                val flashTask = this.primary as ScreenFlashTask
                val future = this.secondary as o_2
                // The flash wait is bounded at 3 seconds, which is 3000 ms.
                val timeoutMillis = TimeUnit.SECONDS.toMillis(3L)
                val scheduler = flashTask.scheduler
                return b_2.v(TimeoutResolver(future, scheduler, timeoutMillis, 0))
            }
            else -> {
                val session = this.primary as CaptureSessionBase
                val surfaces = this.secondary as ArrayList<*>
                val results = input as List<*>
                Logger.debug("SyncCaptureSessionBase", "[" + session + "] getSurface done with results: " + results)
                val future: CompletedFuture
                // An empty surface list fails the session open. A null entry means that surface
                // closed, and the matching DeferredSurface is reported by its index in the
                // original list.
                if (results.isEmpty()) {
                    val error = IllegalArgumentException("Unable to open capture session without surfaces")
                    future = CompletedFuture(error, 1)
                } else if (results.contains(null)) {
                    val closed = SurfaceClosedException("Surface closed", surfaces[results.indexOf(null)] as DeferredSurface)
                    future = CompletedFuture(closed, 1)
                } else {
                    future = FutureUtils.immediate(results)
                }
                return future
            }
        }
    }

    override fun onTransformationUpdate(info: TransformationInfo) {
        val quirkRegistry = this.primary as QuirkRegistry
        val outputTarget = this.secondary as OutputTarget
        val inputFormat: InputFormat
        // The YUV input is chosen only when the output supports YUV and a camera transform is
        // present; any other case falls back to DEFAULT.
        if (outputTarget.config.supportsYuv() && info.hasCameraTransform) {
            inputFormat = InputFormat.YUV
        } else {
            inputFormat = InputFormat.DEFAULT
        }
        val renderer = quirkRegistry.renderer
        // The renderer must be initialized and this must run on its GL thread before its state is
        // touched.
        GlChecks.checkInitState(renderer.initialized as AtomicBoolean, true)
        GlChecks.checkGlThread(renderer.glThread as Thread)
        // The program is switched only when the input format actually changes, so a repeated
        // update with the same format does nothing.
        if (renderer.inputFormat as InputFormat !== inputFormat) {
            renderer.inputFormat = inputFormat
            renderer.useProgram(renderer.defaultProgram)
        }
    }

    fun onProductDetailsResponse(billingResult: BillingResponse, queryProductDetailsResult: QueryResult) {
        val handler = this.primary as PurchaseHandler
        val activity: Activity = handler.activity
        val callback = this.secondary as ProductsCallback
        // Response code 0 is the only success path; any other code goes straight to the callback
        // with the billing result.
        if (billingResult.responseCode == 0) {
            val productDetailsList = queryProductDetailsResult.items as List<*>?
            var products: ArrayList<StoreProduct>?
            if (productDetailsList != null && !productDetailsList.isEmpty()) {
                products = ArrayList()
                for (details in productDetailsList as List<ProductInfo>) {
                    val productId = details.productId
                    val productType = details.productType
                    if (!productId.isBlank()) {
                        if (!productType.isBlank()) {
                            val id = details.productId
                            val description = details.description
                            val product = StoreProduct()
                            var price = ""
                            product.price = ""
                            product.currencyCode = ""
                            product.productId = ""
                            product.productId = id
                            if (description != null && !description.isBlank()) {
                                // A non-blank description is accepted but not stored.
                            }
                            product.details = details
                            if (productType == "subs") {
                                val offers = details.offers
                                // Only the first subscription offer is read. A null offer list
                                // yields no phases, and the product is still added without price
                                // or offer details.
                                val offer: SubscriptionOffer? = if (offers != null) offers[0] as SubscriptionOffer else null
                                val phaseList = offer?.pricingPhases?.phaseList
                                val pricingPhaseList: Collection<PhaseInfo>
                                if (phaseList != null && !phaseList.isEmpty()) {
                                    val mapped = ArrayList<PhaseInfo>()
                                    pricingPhaseList = mapped
                                    for (phase in phaseList as ArrayList<PricingPhase>) {
                                        val billingPeriod = phase.billingPeriod.ifBlank { "" }
                                        val currencyCode = phase.priceCurrencyCode.ifBlank { "" }
                                        val formattedPrice = phase.formattedPrice.ifBlank { "" }
                                        val micros = phase.priceAmountMicros
                                        // Negative micros, recurrence modes or cycle counts are
                                        // clamped to 0, so the checks below never see a negative
                                        // value.
                                        val priceMicros = if (micros >= 0L) micros else 0L
                                        val recurrence = phase.recurrenceMode
                                        val recurrenceMode = if (recurrence >= 0) recurrence else 0
                                        val cycles = phase.billingCycleCount
                                        val cycleCount = if (cycles >= 0) cycles else 0
                                        mapped.add(PhaseInfo(priceMicros, currencyCode, formattedPrice, billingPeriod, recurrenceMode, cycleCount))
                                    }
                                } else {
                                    pricingPhaseList = emptyList()
                                }
                                if (!pricingPhaseList.isEmpty()) {
                                    val iterator = pricingPhaseList.iterator()
                                    var introPrice = ""
                                    var regularPeriod = ""
                                    var currency = ""
                                    var introPeriod = ""
                                    var regularPrice = ""
                                    var priceMicros = 0L
                                    var regularPriceMicros = 0L
                                    var introPriceMicros = 0L
                                    var hasIntroPrice = false
                                    var introCycles = 0
                                    var hasFreeTrial = false
                                    while (iterator.hasNext()) {
                                        val phase = iterator.next()
                                        val phaseMicros = phase.priceMicros()
                                        // A phase priced at zero micros, with recurrence mode 2
                                        // and exactly one billing cycle, is treated as a free
                                        // trial and sets no price.
                                        if (phaseMicros == 0L && (phase.recurrenceMode() == 2 && phase.billingCycleCount() == 1)) {
                                            hasFreeTrial = true
                                        } else if (phase.priceMicros() > 0L && phase.recurrenceMode() == 2 && phase.billingCycleCount() >= 1) {
                                            price = phase.formattedPrice()
                                            priceMicros = phase.priceMicros()
                                            currency = phase.currencyCode()
                                            introPeriod = phase.billingPeriod()
                                            introPrice = phase.formattedPrice()
                                            introPriceMicros = phase.priceMicros()
                                            introCycles = phase.billingCycleCount()
                                            hasIntroPrice = true
                                        } else if (phase.priceMicros() > 0L && phase.recurrenceMode() == 1) {
                                            val originalPeriod = phase.billingPeriod()
                                            ProductMapper.parsePeriod(introPeriod)
                                            ProductMapper.parsePeriod(originalPeriod)
                                            price = phase.formattedPrice()
                                            priceMicros = phase.priceMicros()
                                            currency = phase.currencyCode()
                                            regularPrice = phase.formattedPrice()
                                            regularPriceMicros = phase.priceMicros()
                                            regularPeriod = phase.billingPeriod()
                                        }
                                    }
                                    // The product price is set only when a paid phase supplied all
                                    // three parts; a trial-only offer leaves price and currency as
                                    // empty strings.
                                    if (!price.isBlank() && priceMicros > 0L && !currency.isBlank()) {
                                        product.price = price
                                        product.priceMicros = priceMicros
                                        product.currencyCode = currency
                                    }
                                    val offerDetails = OfferDetails()
                                    offerDetails.hasFreeTrial = hasFreeTrial
                                    offerDetails.hasIntroPrice = hasIntroPrice
                                    if (!regularPrice.isBlank()) {
                                        offerDetails.regularPrice = regularPrice
                                    }
                                    offerDetails.regularPriceMicros = regularPriceMicros
                                    if (!introPeriod.isBlank()) {
                                        offerDetails.introPeriod = introPeriod
                                    }
                                    offerDetails.introPriceMicros = introPriceMicros
                                    if (!introPrice.isBlank()) {
                                        offerDetails.introPrice = introPrice
                                    }
                                    offerDetails.introCycles = introCycles
                                    offerDetails.regularPeriod = regularPeriod
                                    product.offerDetails = offerDetails
                                }
                                products.add(product)
                            } else if (productType == "inapp") {
                                val oneTimeOffer = details.oneTimeOffer()
                                if (oneTimeOffer != null) {
                                    val formattedPrice = oneTimeOffer.formattedPrice
                                    val priceAmountMicros = oneTimeOffer.priceAmountMicros
                                    val priceCurrencyCode = oneTimeOffer.priceCurrencyCode
                                    product.price = formattedPrice
                                    product.priceMicros = priceAmountMicros
                                    product.currencyCode = priceCurrencyCode
                                    products.add(product)
                                }
                            }
                        }
                    }
                }
                // An empty result is passed to the callback as null, the same as when no details
                // came back at all.
                if (products.isEmpty()) {
                    products = null
                }
            } else {
                products = null
            }
            // The callback is posted to the UI thread of the handler's activity, in both the
            // success and the failure case.
            activity.runOnUiThread(DispatchRunnable(products, callback, handler, 2))
            return
        }
        activity.runOnUiThread(PendingRunnable(7, callback, billingResult))
    }

    override fun attachCompleter(completer: CallbackToFutureAdapter.Completer<Any?>): Any? {
        return when (this.tag) {
            1 -> {
                val initializer = this.primary as CameraInitializer
                val context = this.secondary as Context
                val executor = initializer.executor
                // The start time is taken here, before the task is queued, so the initializer's
                // timing also covers the wait in the executor.
                val elapsedRealtime = SystemClock.elapsedRealtime()
                executor.execute(InitTask(initializer, context, executor, 1, completer, elapsedRealtime))
                "CameraX initInternal"
            }
            3 -> {
                val outputTarget = this.primary as OutputTarget
                (this.secondary as AtomicReference<Any?>).set(completer)
                "SurfaceRequest-surface-recreation(" + outputTarget.hashCode() + ")"
            }
            9 -> {
                val quirkRegistry = this.primary as QuirkRegistry
                val config = this.secondary as RendererConfig
                val map = Collections.EMPTY_MAP
                // GL renderer setup is queued to the GL thread, and the completer is resolved from
                // there; the returned string is only a debug label.
                quirkRegistry.runOnGlThread(DispatchRunnable(quirkRegistry, config, completer), SimpleCallback(23))
                "Init GlRenderer"
            }
            10 -> {
                val processor = this.primary as OverlayProcessor
                val config = this.secondary as RendererConfig
                val map = Collections.EMPTY_MAP
                processor.runOnGlThread(DispatchRunnable(processor, config, completer), SimpleCallback(23))
                "Init GlRenderer"
            }
            26 -> {
                val flashTask = this.primary as ScreenFlashTask
                val result = this.secondary as AtomicReference<*>
                AppExecutors.mainExecutor().execute(c_2(flashTask, result, completer, 25))
                "OnScreenFlashStart"
            }
            else -> {
                val control = this.primary as FocusMeteringControl
                val action = this.secondary as FocusMeteringAction
                control.executor.execute(c_2(control, completer, action, 26))
                "startFocusAndMetering"
            }
        }
    }

    override fun execute(): Any? {
        when (this.tag) {
            21 -> {
                val uploader = this.primary as Uploader
                val ids = this.secondary as Iterable<*>
                val store = uploader.eventStore as EventDatabase
                // An empty id list would produce an empty IN clause, so the delete is issued only
                // when at least one id is present.
                if (ids.iterator().hasNext()) {
                    val statement = "DELETE FROM events WHERE _id in " + EventDatabase.toIdList(ids)
                    store.database().compileStatement(statement).execute()
                }
            }
            else -> {
                val uploader = this.primary as Uploader
                // Each entry maps a transport name to how many of its events were dropped; every
                // count is recorded as an invalid payload drop.
                for (entry in (this.secondary as HashMap<*, *>).entries) {
                    val recorder = uploader.healthRecorder
                    val count = (entry.value as Int).toLong()
                    val key = entry.key as String
                    (recorder as EventDatabase).recordLogEventDropped(count, DropReason.INVALID_PAYLOD, key)
                }
            }
        }
        return null
    }

    override fun onComplete(file: File) {
        ModelManager.TaskHandler.Companion.a(this.primary as ModelManager.TaskHandler?, this.secondary as Model?, file)
    }

    override fun onDispose() {
        VideoPlayerPlugin.a(this.primary as BinaryMessenger?, this.secondary as String?)
    }

    override fun onShake() {
        CodelessManager.b(this.primary as FetchedAppSettings?, this.secondary as String?)
    }

    override fun run(scope: IScope) {
        when (this.tag) {
            18 -> {
                val listener = this.primary as SentryGestureListener
                SentryGestureListener.c(scope, this.secondary as ITransaction?, listener)
            }
            19 -> SentryFlutterPlugin.Companion.c(this.primary as String?, this.secondary, scope)
            else -> SentryFlutterPlugin.Companion.f(this.primary as Ref.BooleanRef?, this.secondary as SentryId?, scope)
        }
    }

    override fun then(task: Task<Any?>): Any? {
        // Tags 13 and 14 continue a config fetch, and any other tag goes to the realtime client
        // with the stored task.
        return when (this.tag) {
            13 -> ConfigFetchHandler.c(this.primary as ConfigFetchHandler, this.secondary as Date, task)
            14 -> ConfigFetchHandler.d(this.primary as ConfigFetchHandler, this.secondary as HashMap<String, String>, task)
            else -> ConfigRealtimeHttpClient.a(this.primary as ConfigRealtimeHttpClient, this.secondary as Task<JSONArray>, task)
        }
    }

    override fun accept(listener: Any?) {
        val dispatcherState = this.primary as DispatcherState
        val loadData = this.secondary as LoadData
        (listener as LoadObserver).onLoadEvent(dispatcherState.windowIndex, dispatcherState.periodId, loadData)
    }

    override fun applyToDatabase(input: Any?): Any? {
        when (this.tag) {
            23 -> {
                val store = this.primary as EventDatabase
                val statement = this.secondary as String
                val database = input as SQLiteDatabase
                // The caller's statement runs first, so the retry count it changes is what the
                // query and delete below see.
                database.compileStatement(statement).execute()
                // Drops are counted per transport before the delete below, because once those rows
                // are removed the counts can no longer be reported; the threshold 16 must match
                // the one in the DELETE.
                val cursor = database.rawQuery(
                    "SELECT COUNT(*), transport_name FROM events WHERE num_attempts >= 16 GROUP BY transport_name",
                    null,
                )
                try {
                    while (cursor.moveToNext()) {
                        val count = cursor.getInt(0)
                        val transportName = cursor.getString(1)
                        store.recordLogEventDropped(count.toLong(), DropReason.MAX_RETRIES_REACHED, transportName)
                    }
                } finally {
                    cursor.close()
                }
                // Events at or above 16 attempts are removed only after their drops were recorded
                // in the loop above.
                database.compileStatement("DELETE FROM events WHERE num_attempts >= 16").execute()
                return null
            }
            else -> {
                val store = this.primary as EventDatabase
                val context = this.secondary as EventContext
                val database = input as SQLiteDatabase
                val config = store.config
                val events = store.loadEvents(database, context, config.loadBatchSize)
                // After the context's own priority fills what it can, the other priority levels
                // top the batch up in declaration order, each asked only for the slots still free;
                // loadBatchSize 50 with 30 loaded leaves 20 for the next level, and once nothing
                // remains the loop stops.
                for (level in DeliveryPriority.values()) {
                    if (level != context.priority) {
                        val remaining = config.loadBatchSize - events.size
                        if (remaining <= 0) {
                            break
                        }
                        events.addAll(store.loadEvents(database, context.withPriority(level), remaining))
                    }
                }
                // Metadata rows are grouped per event id into sets, so a repeated name and value
                // pair for one event is added only once.
                val metadataByEvent = HashMap<Long, MutableSet<Event>>()
                // The selection is built as "event_id IN (1,2,3)" from the loaded ids, with a
                // comma only between entries; with no events loaded it becomes "event_id IN ()".
                val builder = StringBuilder("event_id IN (")
                for (i in 0 until events.size) {
                    builder.append((events[i] as PersistedEvent).id)
                    if (i < events.size - 1) {
                        builder.append(',')
                    }
                }
                val selection = builder.append(')')
                val cursor = database.query(
                    "event_metadata", arrayOf("event_id", "name", "value"),
                    selection.toString(), null, null, null, null,
                )
                try {
                    while (cursor.moveToNext()) {
                        val eventId = cursor.getLong(0)
                        var set = metadataByEvent[eventId]
                        if (set == null) {
                            set = HashSet()
                            metadataByEvent[eventId] = set
                        }
                        set.add(Event(cursor.getString(1), cursor.getString(2)))
                    }
                } finally {
                    cursor.close()
                }
                val iterator = events.listIterator()
                while (iterator.hasNext()) {
                    val persisted = iterator.next() as PersistedEvent
                    val eventId = persisted.id
                    if (!metadataByEvent.containsKey(eventId)) {
                        continue
                    }
                    val eventBuilder = persisted.event.toBuilder()
                    for (metadata in metadataByEvent[eventId]!!) {
                        eventBuilder.addMetadata(metadata.name, metadata.value)
                    }
                    val eventContext = persisted.context
                    val rebuilt = eventBuilder.build()
                    iterator.set(PersistedEvent(eventId, eventContext, rebuilt))
                }
                return events
            }
        }
    }
}
