package app.camera.support

import adapters.FutureCompletion

import analysis.ImageAnalyzerBridge

import android.app.Activity
import android.content.Intent
import android.os.BaseBundle
import android.os.SystemClock

import androidx.concurrent.futures.CallbackToFutureAdapter
import androidx.concurrent.futures.o_2
import androidx.credentials.playservices.CredentialProviderPlayServicesImpl
import androidx.credentials.playservices.HiddenActivity

import app.async.ListenableFuture

import cameracore.CameraRuntime
import cameracore.ImageCaptureException
import cameracore.ImageForwarder
import cameracore.ImageProxy
import cameracore.TaggedRunnable

import cameraimpl.CameraInternal
import cameraimpl.CameraRepository
import cameraimpl.ImageAvailableListener
import cameraimpl.ImageReaderProxy
import cameraimpl.SessionConfigHolder
import cameraimpl.TagBundle

import capture.CapturePipeline
import capture.CaptureRequest
import capture.CaptureRequestHolder

import captions.SeiReader

import app.camera.support.CodecInfo
import codec.CodecUtil
import codec.ScoreProvider

import com.braze.managers.l0_2
import com.facebook.login.LoginClient
import com.facebook.login.LoginFragment
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.OnSuccessListener
import com.google.android.gms.tasks.Task

import components.ComponentContainer
import components.ComponentValue

import container.SampleConsumer

import coroutines.CompletionHandler
import coroutines.DeferredJob
import coroutines.JobBase

import credentials.CredentialCallback
import credentials.ResultHandler

import executors.ExecutorProvider

import extractor.SeiUtil
import extractor.StreamMetadata
import extractor.TimestampConverter

import fetch.FetchTask

import formats.Format

import functions.FutureFunction

import futures.AsyncFunction
import futures.ImmediateFuture

import inject.ComponentFactory

import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

import java.util.concurrent.atomic.AtomicBoolean

import mediautil.DataReader
import mediautil.MediaUtil

import okhttp3.Call
import okhttp3.EventListener
import okhttp3.internal.Util

import processing.SettableSurface
import processing.SurfaceOutputImpl

import threads.Preconditions

import us.brinonex.elsa.MainActivity

import video.StreamUpdateCallback
import video.VideoOutputSource

/**
 * One adapter type serves many callback interfaces; kind selects which target type and branch each
 * override uses, and every override casts target unchecked, so a wrong kind for a method fails
 * with ClassCastException.
 */
class ListenerAdapter(@JvmField val target: Any?, @JvmField val kind: Int) : CallbackToFutureAdapter.Resolver<Any?>, SampleConsumer, EventListener.Factory, ImageAvailableListener, ComponentFactory, ScoreProvider, OnSuccessListener<Any?>, OnCompleteListener<Any?>, AsyncFunction, TimestampConverter, MethodChannel.MethodCallHandler, LoginClient.OnCompletedListener {

    /**
     * Video stream-update adapters always use kind 26, which falls to the else branch of
     * attachCompleter; the source argument is not kept.
     */
    constructor(source: VideoOutputSource, holder: SessionConfigHolder) : this(holder, 26)

    override fun analyze(reader: ImageReaderProxy) {
        when (this.kind) {
            5 -> {
                val forwarder: ImageForwarder = this.target as ImageForwarder
                // The count is bumped under the forwarder's own lock so readers of imageCount see
                // it consistently, while handling itself runs outside the lock.
                synchronized(forwarder.lock) {
                    forwarder.imageCount++
                }
                forwarder.handleImage(reader)
            }
            else -> {
                val analyzer: ImageAnalyzerBridge = this.target as ImageAnalyzerBridge
                var retried: Boolean = false
                try {
                    val image: ImageProxy? = reader.acquireLatestImage()
                    if (image != null) {
                        analyzer.deliver(image)
                    } else {
                        // A null image still fails the pending capture so its caller is not left
                        // waiting on a frame that never came.
                        val holder: CaptureRequestHolder? = analyzer.callback as CaptureRequestHolder?
                        if (holder != null) {
                            val requestId: Int = holder.requestId
                            val failure = ImageCaptureException(2, "Failed to acquire latest image", null)
                            Preconditions.checkMainThread()
                            // The holder is read again and its request id compared so a failure
                            // for an older request is never applied to a newer one that replaced
                            // it.
                            val current: CaptureRequestHolder? = analyzer.callback as CaptureRequestHolder?
                            if (current != null && current.requestId == requestId) {
                                val pipeline: CapturePipeline = current.pipeline
                                val request: CaptureRequest = pipeline.request
                                Preconditions.checkMainThread()
                                // An aborted pipeline has already been torn down, so it gets
                                // neither a failure callback nor a retry.
                                if (!pipeline.aborted) {
                                    Preconditions.checkMainThread()
                                    // Use up one retry if any are left, otherwise report the failure
                                    val remaining: Int = request.remainingRetries
                                    val willRetry: Boolean
                                    if (remaining > 0) {
                                        request.remainingRetries = remaining - 1
                                        willRetry = true
                                    } else {
                                        willRetry = false
                                    }
                                    // The request's own executor hears of the failure only when no
                                    // retry is left; with a retry pending, the request is
                                    // resubmitted instead.
                                    if (!willRetry) {
                                        Preconditions.checkMainThread()
                                        request.executor.execute(TaggedRunnable(15, request, failure))
                                    }
                                    // The pipeline is finished and its result callback failed
                                    // before any retry, so the retry starts from a finished state.
                                    pipeline.finish()
                                    pipeline.resultCallback.onFailure(failure)
                                    if (willRetry) {
                                        pipeline.retryHandler.retry(request)
                                    }
                                }
                            }
                        }
                    }
                } catch (e: IllegalStateException) {
                    // An IllegalStateException from acquiring the image takes the same failure
                    // path, with the exception kept as the cause.
                    val holder: CaptureRequestHolder? = analyzer.callback as CaptureRequestHolder?
                    if (holder != null) {
                        val requestId: Int = holder.requestId
                        val failure = ImageCaptureException(2, "Failed to acquire latest image", e)
                        Preconditions.checkMainThread()
                        val current: CaptureRequestHolder? = analyzer.callback as CaptureRequestHolder?
                        if (current != null && current.requestId == requestId) {
                            val pipeline: CapturePipeline = current.pipeline
                            val request: CaptureRequest = pipeline.request
                            Preconditions.checkMainThread()
                            if (!pipeline.aborted) {
                                Preconditions.checkMainThread()
                                val remaining: Int = request.remainingRetries
                                if (remaining > 0) {
                                    request.remainingRetries = remaining - 1
                                    // retried starts false and is set only here, so the branches
                                    // below match the null-image path above.
                                    retried = true
                                }
                                if (!retried) {
                                    Preconditions.checkMainThread()
                                    request.executor.execute(TaggedRunnable(15, request, failure))
                                }
                                pipeline.finish()
                                pipeline.resultCallback.onFailure(failure)
                                if (retried) {
                                    pipeline.retryHandler.retry(request)
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    override fun apply(input: Any?): ListenableFuture<*>? {
        return (this.target as FutureFunction).invoke(input) as ListenableFuture<*>?
    }

    override fun test(item: Any?): Int {
        val format: Format = this.target as Format
        val info: CodecInfo = item as CodecInfo
        val mimeType = info.mimeType
        // Score 0 means the codec is unusable: its mime type must equal the format's sample type
        // or its alternative type.
        if (!mimeType.equals(format.sampleMimeType) && !mimeType.equals(CodecUtil.alternativeMimeType(format))) {
            return 0
        }
        // A matching codec scores 1 only when both profile and bit depth are supported.
        if (info.isProfileSupported(format, false) && info.isBitDepthSupported(format)) {
            return 1
        }
        return 0
    }

    override fun writeSample(presentationTimeUs: Long, seiBuffer: DataReader) {
        when (this.kind) {
            1 -> SeiUtil.consumeSei(presentationTimeUs, seiBuffer, (this.target as SeiReader).outputs)
            else -> SeiUtil.consumeCcData(presentationTimeUs, seiBuffer, (this.target as SeiReader).outputs)
        }
    }

    override fun create(call: Call): EventListener {
        return Util.a(this.target as EventListener, call)
    }

    override fun scaleTimestamp(timeUs: Long): Long {
        val metadata: StreamMetadata = this.target as StreamMetadata
        // Converts microseconds to a sample index, clamped to the last sample; with a 48000 rate,
        // 500000 us gives 24000.
        return MediaUtil.constrainValue(timeUs * metadata.sampleRate / 1000000L, 0L, metadata.totalSamples - 1L)
    }

    override fun attachCompleter(completer: CallbackToFutureAdapter.Completer<Any?>): Any? {
        when (this.kind) {
            0 -> {
                val listener: RequestCompleteListener = this.target as RequestCompleteListener
                listener.completer = completer
                return "RequestCompleteListener[$listener]"
            }
            4 -> {
                val runtime: CameraRuntime = this.target as CameraRuntime
                // The init task is cancelled before shutdown so initialisation cannot race with
                // releasing cameras.
                runtime.initTask.cancel()
                val repository: CameraRepository = runtime.cameraRepository
                // Release every known camera once and share one deinit future
                val future: ListenableFuture<*> = synchronized(repository.lock) {
                    // With no cameras, an existing deinit future is reused, else an
                    // already-completed one is returned.
                    if (repository.cameras.isEmpty()) {
                        repository.deinitFuture ?: ImmediateFuture.empty
                    } else {
                        var deinit: o_2? = repository.deinitFuture
                        // Only one deinit future is made per repository, so repeated shutdowns
                        // share it; kind 11 stores its completer.
                        if (deinit == null) {
                            deinit = android.support.v4.media.session.b_2.v(ListenerAdapter(repository, 11))
                            repository.deinitFuture = deinit
                        }
                        // Cameras move to the releasing set before release so each one's listener
                        // can drop it there; the map is then cleared so no camera is released
                        // twice.
                        repository.releasingCameras.addAll(repository.cameras.values)
                        for (camera in repository.cameras.values as Collection<CameraInternal>) {
                            camera.release().addListener(TaggedRunnable(19, repository, camera), ExecutorProvider.directExecutor())
                        }
                        repository.cameras.clear()
                        deinit
                    }
                }
                // The shutdown completer resolves only after the deinit future, on the runtime
                // executor.
                future.addListener(TaggedRunnable(1, runtime, completer), runtime.executor)
                return "CameraX shutdownInternal"
            }
            10 -> {
                val deferred: JobBase = this.target as DeferredJob
                val completion = FutureCompletion(0, completer, deferred)
                deferred.invokeOnCompletion(true, CompletionHandler(completion, 1))
                return "Deferred.asListenableFuture"
            }
            11 -> {
                val repository: CameraRepository = this.target as CameraRepository
                synchronized(repository.lock) {
                    repository.deinitCompleter = completer
                }
                return "CameraRepository-deinit"
            }
            12 -> {
                val task: FetchTask = this.target as FetchTask
                // The fetch runs on the IO executor; the returned tag includes uptime to tell
                // fetches apart in debug output.
                ExecutorProvider.ioExecutor().execute(TaggedRunnable(24, task, completer))
                return "$task [fetch@${SystemClock.uptimeMillis()}]"
            }
            21 -> {
                val surface: SettableSurface = this.target as SettableSurface
                surface.completer = completer
                return "SettableFuture hashCode: ${surface.hashCode()}"
            }
            22 -> {
                (this.target as SurfaceOutputImpl).closeCompleter = completer
                return "SurfaceOutputImpl close future complete"
            }
            else -> {
                val holder: SessionConfigHolder = this.target as SessionConfigHolder
                val hashCode: Int = completer.hashCode()
                (holder.builder.options as TagBundle).tags.put("androidx.camera.video.VideoCapture.streamUpdate", hashCode)
                val cancelled = AtomicBoolean(false)
                val callback = StreamUpdateCallback(cancelled, completer, holder)
                // Cancelling the future sets the shared flag and runs CallbackRunnable so the
                // callback is detached from the holder.
                completer.addCancellationListener(CallbackRunnable(cancelled, holder, callback, 14), ExecutorProvider.directExecutor())
                holder.builder.addCallback(callback)
                return String.format("%s[0x%x]", "androidx.camera.video.VideoCapture.streamUpdate", completer.hashCode())
            }
        }
    }

    override fun cast(container: ComponentContainer): Any? {
        return this.target as ComponentValue?
    }

    override fun onComplete(task: Task<Any?>) {
        l0_2.a(this.target as l0_2, task)
    }

    override fun onCompleted(result: LoginClient.Result) {
        LoginFragment.x(this.target as LoginFragment, result)
    }

    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        val activity: Activity = this.target as MainActivity
        val registry = MainActivity.registry
        // Only getAll is handled; every other method answers notImplemented.
        if (call.method == "getAll") {
            val intent: Intent? = activity.intent
            val extras: BaseBundle? = intent?.extras
            val map: MutableMap<String, Any> = LinkedHashMap()
            if (extras != null) {
                for (key in extras.keySet()) {
                    val value = extras.get(key)
                    // Only String extras are returned; other values are skipped, and a missing
                    // intent or extras yields an empty map.
                    if (value is String) {
                        map[key] = value
                    }
                }
            }
            result.success(map)
            return
        }
        result.notImplemented()
    }

    override fun onSuccess(result: Any?) {
        val kind = this.kind
        val target = this.target
        when (kind) {
            15 -> {
                CredentialProviderPlayServicesImpl.`$r8$lambda$wBiSTxUbOhG0ep8ucfM6ivfiSz8`(target as CredentialCallback, result)
            }
            16 -> {
                val handler: ResultHandler = target as ResultHandler
                val requestCode = HiddenActivity.c
                handler.invoke(result)
            }
            17 -> {
                val handler: ResultHandler = target as ResultHandler
                val requestCode = HiddenActivity.c
                handler.invoke(result)
            }
            18 -> {
                val handler: ResultHandler = target as ResultHandler
                val requestCode = HiddenActivity.c
                handler.invoke(result)
            }
            else -> {
                val handler: ResultHandler = target as ResultHandler
                val requestCode = HiddenActivity.c
                handler.invoke(result)
            }
        }
    }
}
