package payment.gateway

import J.c0_2
import J.e0_2

import Q1.o_2

import a6.G_2
import a6.K_2
import a6.h0_2

import android.graphics.Point
import android.hardware.camera2.CameraDevice
import android.os.Bundle
import android.os.CancellationSignal
import android.os.Handler

import androidx.concurrent.futures.m_2
import androidx.credentials.playservices.CredentialProviderPlayServicesImpl

import billing.PurchaseTask

import com.facebook.LoginStatusCallback
import com.facebook.internal.PlatformServiceClient
import com.facebook.login.LoginLogger
import com.facebook.login.LoginManager
import com.google.android.gms.tasks.OnFailureListener

import java.util.ArrayList
import java.util.LinkedHashSet
import java.util.concurrent.CancellationException
import java.util.concurrent.Executor

import q1.S_2
import q1.n_2

import t1.v_2

import w.H0_2
import w.x0_2

import y.q_2

/**
 * Single listener type for several callbacks. kind selects the callback, and each entry point
 * casts first to fourth to the types that kind was built with. A wrong combination fails with
 * ClassCastException when the callback fires, not at construction.
 */
class BillingCallbackAdapter(
    val first: Any?,
    val second: Any?,
    val third: Any?,
    val fourth: Any?,
    val kind: Int
) : OnFailureListener, o_2, PlatformServiceClient.CompletedListener, m_2, N.a_2 {

    /**
     * Stores the values in the order completed() casts them: logger first, loginId second,
     * statusId third, callback fourth.
     */
    constructor(
        loginId: String,
        logger: LoginLogger,
        callback: LoginStatusCallback,
        statusId: String
    ) : this(logger, loginId, statusId, callback, 4)

    /**
     * Any kind other than 0 takes the restore path, which expects a RestoreState in fourth. Both
     * paths post their work to the activity's UI thread.
     */
    fun onPurchasesUpdated(billingResult: D3.h_2, list: List<*>) {
        when (kind) {
            0 -> {
                val handler = first as PurchaseHandler
                val extra = second as String?
                val extra2 = third as String?
                val countryCode = fourth as String?
                handler.activity.runOnUiThread(PurchaseTask(handler, extra, list, extra2, countryCode, 1))
            }
            else -> {
                val handler = first as PurchaseHandler
                val productId = second as String?
                val purchases = third as ArrayList<*>
                val restoreState = fourth as RestoreState
                handler.activity.runOnUiThread(PurchaseTask(list, productId, handler, purchases, restoreState, 2))
            }
        }
    }

    /**
     * Builds one entry per track of group. A track is flagged within limit when its pixel count is
     * at most the smallest qualifying size. If no track qualifies, or either viewport side is
     * Int.MAX_VALUE, every track is flagged.
     */
    override fun b(i: Int, group: S_2, intArray: IntArray): h0_2 {
        val parameters: Q1.k_2 = first as Q1.k_2
        val extra: String? = second as String?
        val map: IntArray = third as IntArray
        val point: Point? = fourth as Point?
        val intValue: Int = map[i]
        val viewportWidth: Int
        val viewportHeight: Int
        if (point != null) {
            viewportWidth = point.x
            viewportHeight = point.y
        } else {
            viewportWidth = parameters.e
            viewportHeight = parameters.f
        }
        // Smallest pixel count among tracks covering at least 98% of the viewport
        var min: Int = Int.MAX_VALUE
        // Int.MAX_VALUE on either side means there is no viewport limit, so min stays
        // Int.MAX_VALUE.
        val widthUnset: Boolean = viewportWidth == Int.MAX_VALUE
        val heightUnset: Boolean = viewportHeight == Int.MAX_VALUE
        if (!widthUnset && !heightUnset) {
            for (trackIndex in 0 until group.a) {
                val value: n_2 = group.d[trackIndex]
                val u: Int = value.u
                val v: Int = value.v
                if (u > 0 && v > 0) {
                    val z: Boolean = parameters.h
                    val boolean: Boolean = u > v
                    val z2: Boolean = viewportWidth > viewportHeight
                    var targetHeight: Int
                    var targetWidth: Int
                    // When parameters.h is set and the track's orientation differs from the
                    // viewport's, the viewport sides are swapped before fitting.
                    if (z && boolean != z2) {
                        targetHeight = viewportWidth
                        targetWidth = viewportHeight
                    } else {
                        targetHeight = viewportHeight
                        targetWidth = viewportWidth
                    }
                    val fitted: Point
                    val heightProduct: Int = targetHeight * u
                    val widthProduct: Int = targetWidth * v
                    // Width binds when targetHeight*u >= targetWidth*v. For a 1920x1080 viewport
                    // and a 1280x720 track, both products are 1382400, so fitted.x is 1920. The
                    // width test then needs at least (1920*0.98).toInt() = 1881, and 1280 fails.
                    if (heightProduct >= widthProduct) {
                        fitted = Point(targetWidth, v_2.f(widthProduct, u))
                    } else {
                        fitted = Point(v_2.f(heightProduct, v), targetHeight)
                    }
                    val width: Int = value.u
                    val pixels: Int = width * v
                    if (width >= (fitted.x * 0.98f).toInt() && v >= (fitted.y * 0.98f).toInt() && pixels < min) {
                        min = pixels
                    }
                }
            }
        }
        val builder: G_2 = K_2.q()
        for (trackIndex in 0 until group.a) {
            val value: n_2 = group.d[trackIndex]
            val u: Int = value.u
            val v: Int = value.v
            // -1 marks an unknown dimension; such tracks pass only when no limit was found.
            val pixelCount: Int = if (u == -1 || v == -1) -1 else u * v
            val noLimit: Boolean = min == Int.MAX_VALUE
            val withinLimit: Boolean
            if (noLimit || (pixelCount != -1 && pixelCount <= min)) {
                withinLimit = true
            } else {
                withinLimit = false
            }
            builder.a(Q1.q_2(i, group, trackIndex, parameters, intArray[trackIndex], extra, intValue, withinLimit))
        }
        return builder.g()
    }

    override fun completed(bundle: Bundle?) {
        LoginManager.c(
            second as String,
            first as LoginLogger,
            fourth as LoginStatusCallback,
            third as String,
            bundle
        )
    }

    override fun onFailure(exception: Exception) {
        CredentialProviderPlayServicesImpl.`$r8$lambda$EEPRZu6PiJcReImfv141_6oqzqk`(
            first as CredentialProviderPlayServicesImpl,
            second as CancellationSignal?,
            third as Executor,
            fourth as J0.e_2,
            exception
        )
    }

    @Throws(c0_2::class, x.a_2::class)
    override fun e(completer: androidx.concurrent.futures.k_2): Any {
        val token: H0_2 = first as H0_2
        val captureSetShadow: List<*> = second as List<*>
        val openSession: s.b_2 = third as s.b_2
        val configuration: q_2 = fourth as q_2
        // All reads and writes of token.k and token.i happen under token.a. The nesting is
        // harmless because monitors are reentrant.
        synchronized(token.a) {
            synchronized(token.a) {
                synchronized(token.a) {
                    val deferrableSurfaces: List<*>? = token.k
                    if (deferrableSurfaces != null) {
                        for (deferrableSurface in deferrableSurfaces) {
                            (deferrableSurface as e0_2).b()
                        }
                        token.k = null
                    }
                }
                if (!captureSetShadow.isEmpty()) {
                    var i: Int = 0
                    try {
                        do {
                            val surface: e0_2 = captureSetShadow.get(i) as e0_2
                            surface.d()
                            i++
                        } while (i < captureSetShadow.size)
                    } catch (e: c0_2) {
                        // Release the surfaces that were already acquired
                        for (i2 in i - 1 downTo 0) {
                            val surface: e0_2 = captureSetShadow.get(i2) as e0_2
                            surface.b()
                        }
                        // token.k stays null after a failed acquire, so no partial list is kept.
                        throw e
                    }
                }
                token.k = captureSetShadow
            }
            L.q_2.m(if (token.i == null) true else false, "The openCaptureSessionCompleter can only set once!")
            token.i = completer
            val stateCallback: x.k_2 = openSession.b as x.k_2
            stateCallback.m(configuration)
            return "openCaptureSession[session=" + token + "]"
        }
    }

    override fun apply(obj: Any?): e6.d_2 {
        val h0: H0_2 = first as H0_2
        val camera2CameraImpl: CameraDevice = second as CameraDevice
        val configuration: q_2 = third as q_2
        val usecaseConfigs: List<*> = fourth as List<*>
        val captureSetShadow: List<*> = obj as List<*>
        if (h0.v.b) {
            for (session: H0_2 in h0.b.e() as ArrayList<H0_2>) {
                session.i()
            }
        }
        h0.k("start openCaptureSession")
        synchronized(h0.a) {
            if (!h0.m) {
                val h: x0_2 = h0.b
                synchronized(h.b) {
                    (h.e as LinkedHashSet<H0_2>).add(h0)
                }
                val handler: Handler = h0.c
                val openSession: s.b_2 = s.b_2(camera2CameraImpl, handler)
                // Kind 5 routes this future's setup to e(), which casts these four arguments in
                // this order.
                h0.h = android.support.v4.media.session.b_2.v(
                    BillingCallbackAdapter(h0, usecaseConfigs, openSession, configuration, 5)
                )
                N.k_2.a(
                    h0.h,
                    s.b_2(h0, 6), a9.k_2.r()
                )
                return N.k_2.f(h0.h)
            }
            return N.m_2(CancellationException("Opener is disabled"), 1)
        }
    }
}
