package app.media

import us.brinonex.elsa.analytics.AnalyticsEvent
import android.content.Context
import android.graphics.Bitmap
import android.graphics.SurfaceTexture
import android.media.ImageWriter
import android.media.MediaFormat
import android.view.Surface
import android.widget.ImageView
import androidx.concurrent.futures.k_2
import androidx.concurrent.futures.o_2
import callbacks.CallResult
import callbacks.ResultCallback
import camera.OutputEvent
import camera.OutputTarget
import capture.ImageReleaseListener
import config.PluginConfig
import credentialflow.GetRequestHandler
import app.dispatch.CallbackDispatcher
import dispatchers.EventTask
import dualsurface.DualInputReleaser
import dualsurface.DualTextureProcessor
import effects.InputSurfaceReleaser
import effects.PendingCapture
import effects.SurfaceOutput
import effects.TextureProcessor
import encoder.AudioEncoder
import exceptions.CallException
import exceptions.MessageException
import exceptions.OperationException
import exif.ExifReader
import formats.FormatRegistry
import gl.GlChecks
import handlers.ImageFormatHandler
import holders.ListenerHolder
import imagecompress.ImageCompressHandler
import io.flutter.plugin.common.MethodChannel
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.InputStream
import java.io.OutputStream
import java.util.concurrent.CountDownLatch
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicReference
import kotlin.jvm.internal.Ref
import logging.Logger
import media.TrackFormat
import media.VideoSize
import model.ViewModelFactory
import org.apache.tika.embedder.ExternalEmbedder
import outputs.OutputCallback
import player.DecoderEvaluation
import player.DecoderStats
import player.VideoSizeEvent
import providerflow.ProviderRequestHandler
import record.AudioSource
import record.RecordState
import recorder.AudioRecorder
import reporting.LogTags
import reporting.ReportViewModel
import requests.SourceRequest
import source.PeriodId
import source.RequestQueue
import stream.AudioStreamHandler
import video.VideoListenerBridge
import video.VideoRenderer

/**
 * Runs one deferred action, chosen by [kind], on [receiver] with [argument].
 */
class DispatchTask(
    @JvmField val kind: Int,
    @JvmField val receiver: Any?,
    @JvmField val argument: Any?
) : Runnable {

    /**
     * Builds a kind 22 task, which stores the track format on the player; the decoder evaluation
     * is not kept.
     */
    constructor(report: VideoListenerBridge, phase: TrackFormat, config: DecoderEvaluation) :
        this(22, report, phase)

    /**
     * Each kind casts receiver and argument to fixed types; a mismatched pair throws
     * ClassCastException here when the task runs, not when it is built.
     */
    override fun run() {
        when (kind) {
            0 -> ExternalEmbedder.a(receiver as InputStream, argument as OutputStream)
            1 -> {
                val completer = receiver as k_2
                val future = argument as o_2
                // Completes the completer with null before cancelling the future, so whoever waits
                // on the completer sees a result rather than a cancellation.
                completer.b(null)
                future.cancel(true)
            }

            2 -> (receiver as ReportViewModel).accept(argument)
            3 -> (receiver as RequestQueue).submit(argument as SourceRequest)
            4 -> (receiver as ResultCallback).onError((argument as Ref.ObjectRef<*>).element)
            5 -> (receiver as ResultCallback).onError(MessageException((argument as Exception).message))
            6 -> (receiver as ImageReleaseListener).onImageReleased(argument as ImageWriter)
            7 -> (receiver as ResultCallback).onError(argument)
            8 -> (receiver as GetRequestHandler).callback().onResult(argument as CallResult)
            9 -> (receiver as GetRequestHandler).callback().onError((argument as Ref.ObjectRef<*>).element)
            10 -> (receiver as GetRequestHandler).callback().onError(argument as CallException)
            11 -> com.braze.images.f_2.a(receiver as Bitmap, argument as ImageView)
            12 -> (receiver as ProviderRequestHandler).callback().onResult(argument as CallResult)
            13 -> (receiver as ProviderRequestHandler).callback().onError((argument as Ref.ObjectRef<*>).element)
            14 -> (receiver as ProviderRequestHandler).callback().onError(argument as CallException)
            15 -> (receiver as ProviderRequestHandler).callback().onError(argument as OperationException)
            16 -> (receiver as TextureProcessor).requests.add(argument as PendingCapture)
            17 -> {
                val settings = receiver as TextureProcessor
                val output = argument as SurfaceOutput
                val surface = output.getSurface(
                    settings.executor,
                    OutputCallback(1, settings, output)
                )
                settings.renderer.registerOutputSurface(surface)
                // Kept so the output surface can be looked up and unregistered when the output
                // closes.
                settings.outputSurfaces[output] = surface
            }

            18 -> {
                val settings = receiver as TextureProcessor
                val target = argument as OutputTarget
                // Counted before any check below, so a failed GL check still leaves the count
                // raised.
                settings.inputCount++
                val input = settings.renderer
                // The renderer must be initialized and this must run on its GL thread, since the
                // SurfaceTexture is bound to that thread's GL context.
                GlChecks.checkFlag(input.initialized as AtomicBoolean, true)
                GlChecks.checkThread(input.glThread as Thread)
                val texture = SurfaceTexture(input.textureName)
                val size = target.resolution
                // Without a default buffer size the producer would supply frames at an arbitrary
                // size instead of the target's resolution.
                texture.setDefaultBufferSize(size.width, size.height)
                val surface = Surface(texture)
                val executor = settings.executor
                target.setListener(
                    executor,
                    CallbackDispatcher(8, settings, target)
                )
                // The releaser receives the texture and surface so both can be freed once the
                // target lets go of the input.
                target.provideSurface(surface, executor, InputSurfaceReleaser(settings, target, texture, surface))
                // Frame callbacks go to the processor's handler so rendering stays on the GL
                // thread.
                texture.setOnFrameAvailableListener(settings, settings.handler)
            }

            19 -> {
                val output = receiver as SurfaceOutput
                ((argument as AtomicReference<*>).get() as ViewModelFactory).accept(OutputEvent(output))
            }
            20 -> ((receiver as ListenerHolder).target as VideoRenderer).listener
                .onVideoSizeChanged(argument as VideoSize)
            21 -> {
                val report = receiver as VideoListenerBridge
                val metrics = argument as VideoSize
                val listener = report.componentListener
                val tag = LogTags.TAG
                val player = listener.player
                player.videoSize = metrics
                player.listeners.sendEvent(25, VideoSizeEvent(metrics))
            }

            22 -> {
                val report = receiver as VideoListenerBridge
                val phase = argument as TrackFormat
                val listener = report.componentListener
                val tag = LogTags.TAG
                val player = listener.player
                player.videoFormat = phase
                val analytics = player.analytics
                analytics.sendEvent(analytics.currentEventTime(), 1017, AnalyticsEvent(5))
            }

            23 -> {
                val report = receiver as VideoListenerBridge
                val error = argument as DecoderStats
                // Waits for any holder of the stats' lock before reporting them.
                synchronized(error) {}
                val listener = report.componentListener
                val tag = LogTags.TAG
                val player = listener.player
                val analytics = player.analytics
                // Event time is taken for the period being read, not the playing one, since the
                // stats belong to the decoder.
                val eventTime = analytics.eventTimeFor(analytics.periodQueue.readingPeriod as PeriodId)
                analytics.sendEvent(eventTime, 1020, EventTask(17, eventTime, error))
                // Cleared after reporting so a later format event starts fresh.
                player.videoFormat = null
            }

            24 -> {
                val settings = receiver as DualTextureProcessor
                val target = argument as OutputTarget
                settings.inputCount++
                val input = settings.renderer
                val background = target.isBackground
                val size = target.resolution
                GlChecks.checkFlag(input.initialized as AtomicBoolean, true)
                GlChecks.checkThread(input.glThread as Thread)
                // Background targets draw into the background texture name and all others into the
                // foreground one.
                val texture = SurfaceTexture(
                    if (background) input.backgroundTextureName else input.foregroundTextureName
                )
                texture.setDefaultBufferSize(size.width, size.height)
                val surface = Surface(texture)
                target.provideSurface(surface, settings.executor, DualInputReleaser(settings, texture, surface))
                // Only the foreground texture triggers rendering; background frames are picked up
                // when a foreground frame arrives.
                if (background) {
                    settings.backgroundTexture = texture
                } else {
                    settings.foregroundTexture = texture
                    texture.setOnFrameAvailableListener(settings, settings.handler)
                }
            }

            25 -> {
                val settings = receiver as DualTextureProcessor
                val output = argument as SurfaceOutput
                val surface = output.getSurface(
                    settings.executor,
                    OutputCallback(2, settings, output)
                )
                settings.renderer.registerOutputSurface(surface)
                settings.outputSurfaces[output] = surface
            }

            26 -> {
                val executor = receiver as ImageCompressHandler
                val buffer = argument as Context
                // Argument order is fixed: bytes, width, height, min-dimension, rotation,
                // autocorrect flag, format, keep-exif flag, quality-like value.
                val arguments = executor.call.arguments as List<Any>
                val `object` = arguments[0] as ByteArray
                val mimeType = arguments[1] as Int
                val top = arguments[2] as Int
                val tile = arguments[3] as Int
                val rotation = arguments[4] as Int
                val option = arguments[5] as Boolean
                val quality = arguments[6] as Int
                val bitmap = arguments[7] as Boolean
                val mirror = arguments[8] as Int
                // EXIF rotation is read only when asked; unreadable EXIF counts as 0 degrees
                // rather than failing the call.
                val buffered = if (option) {
                    try {
                        val metadata = ExifReader(ByteArrayInputStream(`object`))
                        metadata.rotationDegrees()
                    } catch (e: Exception) {
                        0
                    }
                } else {
                    0
                }
                // The two dimensions trade places for images turned by 90 or 270 degrees.
                val x = if (buffered == 90 || buffered == 270) top else mimeType
                val y = if (buffered == 90 || buffered == 270) mimeType else top
                val delegate = FormatRegistry.handlers.get(
                    quality
                ) as ImageFormatHandler?
                if (delegate == null) {
                    Logger.info("No support format.")
                    executor.reply(null)
                } else {
                    // Example: a 90 degree request on an image already at 270 gives 360, left to
                    // the handler to normalize.
                    val rotationToPerform = rotation + buffered
                    val result =
                        ByteArrayOutputStream()
                    try {
                        delegate.compress(
                            buffer,
                            `object`,
                            result,
                            x,
                            y,
                            tile,
                            rotationToPerform,
                            bitmap,
                            mirror
                        )
                        executor.reply(result.toByteArray())
                    } catch (e: Exception) {
                        if (PluginConfig.showLog) {
                            e.printStackTrace()
                        }
                        // Any compression failure also replies null; the stream is closed in every
                        // case.
                        executor.reply(null)
                    } finally {
                        // Closing a ByteArrayOutputStream has no effect but keeps every path tidy.
                        result.close()
                    }
                }
            }

            // A null result is skipped, so no reply is sent.
            27 -> (receiver as MethodChannel.Result?)?.success(argument)
            28 -> {
                val settings = receiver as AudioRecorder
                val listener = settings.listener
                val output = argument as CountDownLatch
                try {
                    val conversions = settings.encoderFactory()
                    val builder = settings.config
                    val surface = conversions.create(builder, settings)
                    val event = surface.first as AudioEncoder?
                    val conversion = surface.second as MediaFormat?
                    val `object` =
                        AudioSource(
                            builder,
                            conversion
                        )
                    settings.source = `object`
                    // Recording starts before the encoder; if the encoder is null the assertion
                    // throws and the catch reports it.
                    `object`.audioRecord.startRecording()
                    settings.encoder = event
                    event!!.start()
                    settings.notifyStarted()
                    // Releases the starting thread once setup succeeds; the finally counts down
                    // again so a failed start never leaves it waiting.
                    output.countDown()
                    while (settings.isRunning()) {
                        val accountId = settings.encoder
                        // While paused, the loop reports the pause and blocks on the semaphore
                        // until resume releases it.
                        if (accountId != null && settings.paused.get()) {
                            val callback = listener.stateSink
                            callback.update(RecordState.PAUSE)
                            settings.resumeSignal.acquire()
                        } else {
                            val snapshot = settings.source!!
                            val buffer = snapshot.read()
                            // Empty reads are skipped so the encoder never receives zero-length
                            // buffers.
                            if (buffer.size == 0) {
                                continue
                            }
                            val wizard = settings.encoder!!
                            wizard.encode(buffer)
                        }
                    }
                } catch (e: Exception) {
                    listener.fail(e)
                } finally {
                    output.countDown()
                    // Release always runs, after an error or a normal stop.
                    settings.release()
                }
            }

            else -> {
                val settings = receiver as AudioStreamHandler
                val usage = argument as ByteArray
                val rate = settings.eventSink
                // Bytes are dropped when no event sink is listening.
                rate?.success(usage)
            }
        }
    }
}
