package app.messaging

import android.webkit.JsPromptResult
import channels.Publisher
import channels.PublisherImpl
import channels.Suspended
import com.braze.BrazeUser
import com.braze.brazeplugin.BrazePlugin
import com.braze.models.inappmessage.IInAppMessage
import com.braze.storage.DataStoreProvider
import com.braze.ui.UserJavascriptInterfaceBase
import com.braze.ui.actions.brazeactions.steps.SetCustomUserAttributeStep
import com.braze.ui.actions.brazeactions.steps.StepData
import com.braze.ui.inappmessage.BrazeInAppMessageManager
import continuations.ResumeStep
import coroutines.Coroutines
import handlers.HandlerHolder
import io.flutter.plugins.webviewflutter.ResultCompat
import io.flutter.plugins.webviewflutter.WebChromeClientProxyApi
import java.io.File
import kotlin.coroutines.EmptyCoroutineContext
import org.json.JSONArray
import store.SessionData
import tasks.Task

class TaskCallback(
    val kind: Int,
    val first: Any?,
    val second: Any?
) : Function1<Any?, Any?> {

    /**
     * This constructor always selects kind 7 and stores the key first and the manager second,
     * matching the else branch's reads.
     */
    constructor(manager: BrazeInAppMessageManager?, key: String?) : this(7, key, manager)

    // Each kind is a separate callback sharing this class.
    override fun invoke(p1: Any?): Any? {
        when (kind) {
            0 -> {
                return BrazePlugin.F(
                    first as String,
                    second as JSONArray,
                    p1 as BrazeUser
                )
            }
            1 -> {
                val file = first as File
                val publisher = second as Publisher?
                if (p1 as String? == file.name) {
                    val impl = publisher as PublisherImpl
                    // trySend is tried first so the common case never blocks; only a suspended
                    // result falls back to a blocking send on the calling thread.
                    val result = impl.trySend(Unit)
                    if (result is Suspended) {
                        Coroutines.runBlocking(EmptyCoroutineContext, ResumeStep(impl, Unit, null, 6))
                    }
                }
                return Unit
            }
            2 -> {
                return DataStoreProvider.f(
                    first as String,
                    second as DataStoreProvider,
                    p1 as SessionData
                )
            }

            3 -> return WebChromeClientProxyApi.WebChromeClientImpl.j(
                first as WebChromeClientProxyApi.WebChromeClientImpl?,
                second as JsPromptResult?,
                p1 as ResultCompat?
            )
            4 -> {
                val holder = first as HandlerHolder
                val task = second as Task
                // The throwable is read but ignored: the task is removed from the handler whether
                // the work failed or not.
                val e = p1 as Throwable?
                holder.handler.removeCallbacks(task)
                return Unit
            }

            // Argument order matters here: the string comes from first and the int from second.
            5 -> return UserJavascriptInterfaceBase.F(
                first as String,
                second as Int,
                p1 as BrazeUser
            )
            6 -> {
                return SetCustomUserAttributeStep.a(first as StepData, second, p1 as BrazeUser)
            }

            else -> return BrazeInAppMessageManager.l(
                second as BrazeInAppMessageManager,
                first as String,
                p1 as IInAppMessage
            )
        }
    }
}
