package app.messaging

import com.braze.BrazeUser
import com.braze.brazeplugin.BrazeBannerView
import com.braze.brazeplugin.BrazePlugin
import com.braze.managers.BrazeGeofenceManager
import com.braze.managers.p_2
import com.braze.models.IBrazeLocation
import com.braze.models.outgoing.AttributionData
import com.braze.storage.n3_2
import com.braze.ui.actions.brazeactions.steps.RemoveFromCustomAttributeArrayStep
import com.braze.ui.actions.brazeactions.steps.StepData
import com.braze.ui.banners.BannerView
import coroutines.ScopeHolder
import descriptors.EnumLabels
import holders.DataHolder
import java.io.File
import media.Scheduler
import state.MutableValue
import store.SessionError
import store.SessionHolder
import store.SessionSource
import store.SessionStore
import suppliers.Supplier
import sync.Disposer
import sync.Owner

class EventCallback(
    val target: Any?,
    val kind: Int
) : Function1<Any?, Any?> {

    /**
     * This constructor always selects kind 15, and the owner argument is not stored.
     */
    constructor(disposer: Disposer?, owner: Owner?) : this(disposer, 15)

    // Each kind is a separate callback sharing this class.
    override fun invoke(p1: Any?): Any? {
        // Casts in each branch throw ClassCastException if the target or argument does not match
        // the kind.
        when (kind) {
            0 -> return BrazeBannerView.b(target as BrazeBannerView, p1 as Double)

            1 -> return BrazePlugin.o(target as AttributionData, p1 as BrazeUser)
            2 -> {
                val value = target as MutableValue
                value.setValue(p1)
                return Unit
            }
            3 -> {
                return BrazeGeofenceManager.g(target as BrazeGeofenceManager, p1 as IBrazeLocation)
            }
            4 -> {
                return p_2.a(target as p_2, p1 as IBrazeLocation)
            }

            5 -> {
                val holder = target as SessionHolder
                val lazyStore = holder.lazyStore
                // A null Throwable means normal completion, so no error is offered, but the store
                // is closed in both cases.
                val e = p1 as Throwable?
                e?.let { holder.updates.offer(SessionError(it)) }
                // Only an already initialized store is closed, so completion never forces the lazy
                // value to be created.
                if (lazyStore.isInitialized()) (lazyStore.value as SessionStore).close()
                return Unit
            }

            6 -> return SessionSource(
                (target as ScopeHolder).coroutineContext,
                p1 as File
            )


            7 -> {
                (target as ArrayList<String?>).add(p1 as String?)
                return Unit
            }

            8 -> {
                return (target as DataHolder).result
            }

            9 -> {
                val scheduler = target as Scheduler
                // True pauses the player, which is skipped when player is null; false resumes
                // through the scheduler itself.
                if (p1 as Boolean) scheduler.player?.pause() else scheduler.resume()
                return Unit
            }

            10 -> {
                return n3_2.a(target as n3_2, p1 as String)
            }

            11 -> return (target as Supplier).invoke()

            // A collection that contains itself prints a placeholder instead of recursing forever
            // in toString.
            12 -> return if (p1 === (target as AbstractCollection<*>)) "(this Collection)" else p1.toString()

            13 -> {
                return RemoveFromCustomAttributeArrayStep.a(target as StepData, p1 as BrazeUser)
            }

            14 -> return BannerView.c(target as BannerView, p1 as Double)

            15 -> {
                (target as Disposer).release(null)
                return Unit
            }

            else -> {
                val labels = target as EnumLabels
                val intValue = p1 as Int
                // The index must be valid for both names and elements; for example index 2 yields
                // the third name, a colon, then that element's label.
                return labels.names[intValue] + ": " + (labels.elementAt(intValue).label())
            }
        }
    }
}
