package app.camera.support

import featuregroup.AppRepository
import cameracore.ForwardingImage
import cameracore.ImageFrame
import cameracore.PreviewUseCase
import cameracore.StillCaptureUseCase
import cameracore.UseCaseBase
import mediaperiod.MergedPeriod
import mediaperiod.OrderedCacheMap
import viewcompat.ContentDetails
import viewcompat.ContentDetailsBuilder
import viewcompat.ContentDetailsCompat
import viewcompat.ContentInfoApi
import viewcompat.ExtraSupportedSurfaceCombinationsContainer
import viewcompat.WindowInsetsState
import camerainfo.InternalCameraInfo
import camerainfo.LensFacingFilter
import mediasource.LoadableSource
import mediasource.LoaderCallback
import mediasource.TrackGroupList
import media.MediaConstants
import media.TrackGroupEntry
import dashindex.Camera2Cameras
import dashsegment.SegmentLocation
import listeners.ListenerBase
import futures.FutureResultCallback
import barcode.CodeWriter
import barcodecore.EncodedMatrix
import barcodewriters.ProductCodeWriter
import resolution.FeatureRequirement
import resolution.ResolutionResult
import resolution.ResolvedFeatures
import resolution.UnsupportedFeatures
import feature.GroupableFeature
import usecase.FeatureGroup
import usecase.UseCaseKind
import cameraimpl.CameraUnavailableError
import cameraimpl.UseCaseTypes
import util.Checks
import logging.CameraLog
import camera2.AeModes
import sheet.EdgeInsetsCallback
import sheet.SheetDialog
import drm.SessionError
import drm.SessionEventSink
import crypto.CryptoSettings
import accessibility.NodeInfo
import accessibility.NodeProviderBridge
import socket.ReconnectRunner
import socket.ReconnectTask
import socket.SocketError
import socket.SocketManager
import protocol.EnginePacket
import engine.EngineSocket
import engine.PollingRequest
import tasks.PendingTask
import quirks.DeviceQuirkRegistry
import quirkstore.QuirkCollection
import android.content.ClipData
import android.content.Context
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.util.SparseArray
import android.view.ContentInfo
import android.view.GestureDetector
import android.view.View
import androidx.camera.camera2.internal.compat.quirk.CaptureSessionOnClosedNotCalledQuirk
import androidx.camera.camera2.internal.compat.quirk.ExtraSupportedSurfaceCombinationsQuirk
import androidx.camera.camera2.internal.compat.quirk.SmallDisplaySizeQuirk
import androidx.camera.camera2.internal.compat.quirk.TorchFlashRequiredFor3aUpdateQuirk
import androidx.recyclerview.widget.G_2
import io.flutter.plugins.camerax.H_2
import java.io.IOException
import java.util.EnumMap
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import okhttp3.ResponseBody

/**
 * Shared delegate whose behaviour is selected by [tag]; [target] holds the object
 * the selected behaviour works on.
 */
class TaggedDelegate(
    target: Any?,
    val tag: Int
) : Camera2Cameras,
    ExtraSupportedSurfaceCombinationsContainer,
    ListenerBase,
    FutureResultCallback,
    LoaderCallback,
    CodeWriter,
    Callback,
    ContentDetails,
    ContentDetailsBuilder {

    var target: Any? = target
        private set

    constructor(context: Context, gestureListener: G_2) : this(GestureDetector(context, gestureListener, null as Handler?), 25)

    constructor(info: ContentInfo) : this(info, 24)

    constructor(clip: ClipData?, source: Int) : this(ContentInfoApi.createBuilder(clip, source), 23)

    constructor(cameraInfoInternal: InternalCameraInfo) : this(cameraInfoInternal as Any?, 29)

    private fun handleFailure(e: Throwable) {
    }

    /**
     * Tags 12 and 13 close the held image when the operation fails, so the image is not leaked.
     * Other tags ignore failures.
     */
    override fun onFailure(e: Throwable) {
        when (this.tag) {
            12 -> {
                (this.target as ImageFrame).close()
                return
            }
            13 -> {
                (this.target as ForwardingImage).close()
                return
            }
            else -> {
            }
        }
    }

    /**
     * Tag 4 holds the torch-for-3A quirk, and every other tag holds the session-closed quirk.
     * Either may be null when the quirk is absent.
     */
    constructor(quirks: QuirkCollection, kind: Int) : this(null as Any?, kind) {
        this.target = when (kind) {
            4 -> quirks.get(TorchFlashRequiredFor3aUpdateQuirk::class.java)
            else -> quirks.get(CaptureSessionOnClosedNotCalledQuirk::class.java)
        }
    }

    /**
     * The target is created from the tag. Tags not listed fall back to the small-display quirk,
     * which may be null.
     */
    constructor(kind: Int) : this(null as Any?, kind) {

        this.target = when (kind) {

            1 -> {
                DeviceQuirkRegistry.QUIRKS.get(ExtraSupportedSurfaceCombinationsQuirk::class.java)
            }

            5 -> {
                (ConcurrentHashMap<Any, Any>(16))
            }

            11 -> {
                LinkedHashSet<Any>()
            }

            17 -> {
                OrderedCacheMap(5, 1.0f, false)
            }
            19 -> {
                SparseArray<Any>()
            }

            20 -> {
                ProductCodeWriter(0)
            }
            26 -> {
                NodeProviderBridge(this)
            }
            else -> {
                DeviceQuirkRegistry.QUIRKS.get(SmallDisplaySizeQuirk::class.java)
            }
        }
    }

    /**
     * Tags 12 and 13 do nothing on success. Every other tag requires the target to be a
     * PendingTask and runs it.
     */
    override fun onSuccess(value: Any?) {
        when (this.tag) {
            12 -> {
                return
            }
            13 ->
            {
                return
            }
            else -> {
                (target as PendingTask).run()
                return
            }
        }
    }

    fun getFrameListener() = target as SessionError

    override fun getTimestampUs() = 0L

    override fun getPresentationTime(positionUs: Long) = 1L

    override fun getSpeedRatio(nearestForwardPresentationTimeUs: Long, nearestBackwardPresentationTimeUs: Long) = 1L

    override fun getSeekTime(timeUs: Long, sampleOffsetUs: Long) = sampleOffsetUs

    override fun getPriority(timeUs: Long, playbackPositionUs: Long) = 0L

    override fun getBufferedDuration(pollingQueueLoadDurationUs: Long) = 0L

    override fun getRemaining(bufferedDurationUs: Long, loadingChunkSizeBytes: Long) = 0L

    fun getOutputFormat(streamId: Int): NodeInfo? = null

    fun getInputFormat(streamId: Int): NodeInfo? = null

    fun getSessionInfo(): CryptoSettings? = null

    override fun isReady() = true

    fun getSchemeId(): UUID = MediaConstants.NIL_UUID

    fun getState() = 1

    override fun getEndTime(chunks: Long, queues: Long) = -9223372036854775807L

    override fun getChunk(i: Long) = target as SegmentLocation

    /**
     * Either way reconnecting is cleared first. On error, reconnect() is called again, before
     * "reconnect_error" is emitted. On success, the attempt count is read before backoff.attempts
     * is reset, so the "reconnect" event carries the number of attempts it took.
     */
    fun onReconnectAttempt(error: SocketError?) {
        val runner = (this.target as ReconnectTask).runner as ReconnectRunner
        if (error != null) {
            SocketManager.LOGGER.fine("reconnect attempt error")
            val manager = runner.manager as SocketManager
            manager.reconnecting = false
            manager.reconnect()
            (runner.manager as SocketManager).emit("reconnect_error", error)
        } else {
            SocketManager.LOGGER.fine("reconnect success")
            val manager = runner.manager as SocketManager
            val backoff = manager.backoff
            val attempts = backoff.attempts
            manager.reconnecting = false
            backoff.attempts = 0
            manager.emit("reconnect", attempts)
        }

    }

    /**
     * The first "open" packet, seen while readyState is 1, moves the socket to state 2 and marks
     * it writable before "open" is emitted. A "close" packet moves it to state 3 and returns
     * false; every other packet is re-emitted and returns true.
     */
    fun onPacket(packet: EnginePacket): Boolean {
        val socket = target as EngineSocket
        if (socket.readyState == 1 && "open" == packet.type) {
            socket.readyState = 2
            socket.writable = true
            socket.emit("open")
        }
        return if ("close" == packet.type) {
            socket.readyState = 3
            socket.emit("close")
            false
        } else {
            socket.emit("packet", packet)
            true
        }
    }

    fun onConfigChanged(config: SessionEventSink?) {
    }

    fun onCaptureResult(captureResult: SessionEventSink?) {
    }

    // 5 is the external-flash auto-exposure mode
    fun shouldUseFlashTorch() = ((target as TorchFlashRequiredFor3aUpdateQuirk?)?.let {
        !(Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && 5 == AeModes.getSupportedAeMode(it.a, 5))
    } ?: false).also {
        CameraLog.debug(
            "UseFlashModeTorchFor3aUpdate",
            "shouldUseFlashModeTorch: $it"
        )
    }

    fun releaseLockedFlashMode() {
        val capture = target as StillCaptureUseCase
        // Reads and clears the locked mode while holding the same lock as its owner. The mode is
        // pushed to the camera only if it differs from the current flash mode, which avoids a
        // redundant update.
        synchronized(capture.lockedFlashMode) {
            val lockedFlashMode = capture.lockedFlashMode.getAndSet(null) as Int?
            if (lockedFlashMode != null) {
                if (lockedFlashMode != capture.currentFlashMode()) {
                    capture.pushFlashModeToCamera()
                }
                return
            }
        }
    }

    /**
     * -1 is rejected. Filters go into a LinkedHashSet, so insertion order is kept and equal
     * filters are not duplicated.
     */
    fun addLensFacing(lensFacing: Int) {
        Checks.checkArgument(
            lensFacing != -1,
            "The specified lens facing is invalid."
        )
        (target as LinkedHashSet<Any>).add(LensFacingFilter(lensFacing))
    }

    fun onPerformAction(action: Int, extras: Int, arguments: Bundle?) = false

    /**
     * Emits headers before the body. A non-2xx response is reported as an IOException whose
     * message is the status code. The finally block closes the response on every path, including
     * when reading the body fails.
     */
    override fun onResponse(call: Call, response: Response) {
        val request = target as PollingRequest
        request.response = response
        request.emit("responseHeaders", response.headers.toMultimap())

        val body: ResponseBody?
        try {
            if (response.isSuccessful) {
                body = request.response.body
                try {
                    request.emit("data", body!!.string())
                    request.emit("success")
                } catch (e: IOException) {
                    request.emit("error", e)
                }
            } else {
                request.emit("error", IOException(response.code.toString()))
            }
        } finally {
            response.close()
        }
    }

    override fun onFailure(call: Call, e: IOException) {
        (target as PollingRequest).emit("error", e)
    }

    override fun getClip(): ClipData = (target as ContentInfo).clip

    override fun getFlags() = (target as ContentInfo).flags

    override fun getWrapped(): ContentInfo = target as ContentInfo

    /**
     * Wraps the built ContentInfo with the single-argument constructor, so the result uses tag 24.
     */
    override fun build(): ContentDetailsCompat {
        val result = (target as ContentInfo.Builder).build()
        return ContentDetailsCompat(TaggedDelegate(result))
    }

    override fun setFlags(flags: Int) {
        ContentInfoApi.setFlags(target as ContentInfo.Builder, flags)
    }

    override fun setExtras(extras: Bundle?) {
        ContentInfoApi.setExtras(target as ContentInfo.Builder, extras)
    }

    override fun getSource() = (target as ContentInfo).source

    override fun setLinkUri(linkUri: Uri) {
        ContentInfoApi.setLinkUri(target as ContentInfo.Builder, linkUri)
    }

    override fun onRenderersReady(tracks: LoadableSource)
    {
        val merged = target as MergedPeriod
        merged.callback.onRenderersReady(merged)
    }

    /**
     * Each child period calls this once when it is prepared. Only the last call, which brings
     * pendingChildCount to 0, builds the merged list. Track groups are concatenated in child
     * order: children with 2 and 3 groups give 5 entries, first child's groups first.
     */
    fun mergeTrackGroups() {
        val merged = target as MergedPeriod
        merged.pendingChildCount -= 1
        if (merged.pendingChildCount > 0) {
            return
        }

        var totalTrackGroupCount = 0

        for (p in merged.children) {
            p.checkPrepared()
            totalTrackGroupCount += p.trackGroups.length
        }

        // Sized from the first pass, so every slot is filled by the second pass and the spread
        // into TrackGroupList passes no nulls.
        val trackGroups = arrayOfNulls<TrackGroupEntry>(totalTrackGroupCount)
        var trackGroupIndex = 0

        for (p in merged.children) {
            p.checkPrepared()
            val periodTrackGroupCount = p.trackGroups.length

            for (j in 0 until periodTrackGroupCount) {
                p.checkPrepared()
                trackGroups[trackGroupIndex++] = p.trackGroups.get(j)
            }
        }

        merged.trackGroups = TrackGroupList(*trackGroups)
        // Notifies the callback only after merged.trackGroups is assigned, so the callback sees
        // the complete list.
        merged.callback.onPrepared(merged)
    }

    override fun toString(): String {
        when (this.tag) {
            // Only tag 24, a wrapped ContentInfo, gets the ContentInfoCompat form; every other tag
            // uses the default.
            24 -> {
                return "ContentInfoCompat{" + this.target + "}"
            }
            else -> {
                return super.toString()
            }
        }
    }


    /**
     * Removes the previous insets callback before creating a new one, so only one callback from
     * this dialog is ever registered with the behaviour.
     */
    override fun applyWindowInsets(insets: WindowInsetsState, view: View): WindowInsetsState {
        val dialog = target as SheetDialog
        val insetListenerTag = dialog.insetsCallback
        if (insetListenerTag != null) {
            dialog.behavior.callbacks.remove(insetListenerTag)
        }

        dialog.insetsCallback = EdgeInsetsCallback(insets, dialog.container)

        val rootPadding = dialog.insetsCallback
        val listeners = dialog.behavior.callbacks

        if (!listeners.contains(rootPadding)) {
            listeners.add(rootPadding)
        }
        return insets
    }

    /**
     * Finds a feature group by trying subsets of candidateFeatures in priority order. At each
     * index it first recurses with that candidate added, then without it, so earlier candidates
     * win. With candidates [A, B], the order tried is {A,B}, {A}, {B}, {}, and the first that
     * resolves is returned. The search is exponential in the number of candidates.
     */
    fun resolveFeatureGroup(
        cameraConfig: AppRepository,
        candidateFeatures: ArrayList<GroupableFeature>,
        index: Int,
        baseCandidates: List<GroupableFeature>
    ): ResolutionResult {
        // Base case: the chosen candidates are merged with the config's required features, and
        // every feature must be individually supported before the group as a whole is checked.
        if (index >= candidateFeatures.size) {
            val features = (cameraConfig.requiredFeatures as Set<GroupableFeature>) + baseCandidates

            CameraLog.debug(
                "DefaultFeatureGroupResolver",
                "getFeatureListResolvedByPriority: features = $features," +
                        " useCases = ${cameraConfig.useCases}"
            )
            val cameraInfo = this.target as InternalCameraInfo
            val featureGroup = FeatureGroup(features)
            for (feature in features) {
                if (!feature.isSupported(cameraConfig, cameraInfo)) {
                    CameraLog.debug(
                        "CameraInfoInternal",
                        "$feature is not supported."
                    )
                    return UnsupportedFeatures
                }
            }
            // Both a rejected combination (IllegalArgumentException) and an unavailable camera are
            // reported as UnsupportedFeatures, so the caller moves on to the next smaller subset
            // instead of failing.
            try {
                Checks.verifyFeatureGroup(cameraInfo, cameraConfig, featureGroup)
            }
            catch (e: IllegalArgumentException)
            {
                CameraLog.warn(
                    "CameraInfoInternal",
                    "CameraInfoInternal.isResolvedFeatureGroupSupported failed",
                    e
                )
                return UnsupportedFeatures
            }
            catch (e: CameraUnavailableError)
            {
                CameraLog.warn(
                    "CameraInfoInternal",
                    "CameraInfoInternal.isResolvedFeatureGroupSupported failed",
                    e
                )
                return UnsupportedFeatures
            }
            return ResolvedFeatures(FeatureGroup(features))
        } else {
            // Try with the next candidate included first, then without it.
            val result = resolveFeatureGroup(
                cameraConfig,
                candidateFeatures,
                index + 1,
                baseCandidates + candidateFeatures[index]
            )
            if (result is ResolvedFeatures) {
                return result
            }
            return resolveFeatureGroup(
                cameraConfig,
                candidateFeatures,
                index + 1,
                baseCandidates
            )
        }
    }

    override fun encodeBarcode(
        contents: String?,
        format: Int,
        hints: EnumMap<*, *>?,
    ): EncodedMatrix? {
        // Only format 15 is accepted. The contents get a leading "0" and are handed to the wrapped
        // writer with format 8, the wider code that this one is written as.
        require(
            format == 15
        ) { "Can only encode UPC-A, but got " + H_2.w(format) }
        val upcaWriter = (target as ProductCodeWriter)
        return upcaWriter.encodeBarcode("0$contents", 8, hints)
    }

    fun isFlagEnabled(code: String?) = false

    companion object {
        @JvmStatic
        fun resolveSupportedMode(
            feature: GroupableFeature,
            useCases: List<UseCaseBase>?
        ): FeatureRequirement? {
            var containsPreviewStreamUseCase = false
            var containsImageCaptureUseCase = false
            // A null list passes this guard and is then forced with !!, so a null useCases throws
            // here. An empty list skips the loop and leaves both flags false.
            if (useCases == null || !useCases.isEmpty()) {
                for (useCase in useCases!!) {
                    if (useCase is StillCaptureUseCase) {
                        containsImageCaptureUseCase = true
                        break
                    }
                }
            }

            if (useCases == null || !useCases.isEmpty()) {
                for (useCase in useCases!!) {
                    if (useCase is PreviewUseCase || UseCaseTypes.isStreamingUseCase(
                            useCase
                        )
                    ) {
                        containsPreviewStreamUseCase = true
                        break
                    }
                }
            }

            val supportedMode: String

            // Feature types at ordinals 0-2 need a preview or streaming use case, and ordinal 3
            // needs an image-capture use case. When the needed use case is present, no requirement
            // is returned (null). Any other ordinal throws.
            when (feature.featureType().ordinal) {
                0, 1, 2 -> {
                    supportedMode = UseCaseKind.PREVIEW.toString() + " or " + UseCaseKind.VIDEO_CAPTURE
                    if (containsPreviewStreamUseCase) {
                        return null
                    }
                }

                3 -> {
                    supportedMode = UseCaseKind.IMAGE_CAPTURE.toString()
                    if (containsImageCaptureUseCase) {
                        return null
                    }
                }

                else -> throw NoWhenBranchMatchedException()
            }

            return FeatureRequirement(supportedMode, feature)
        }
    }
}
