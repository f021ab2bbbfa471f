package app.bridge

import datastore.DataStoreHelper
import preferences.ProtoStoreConfig
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import com.braze.Braze
import com.braze.enums.DataStoreKey
import com.braze.events.internal.t_2
import com.braze.images.DefaultBrazeImageLoader
import com.braze.managers.d1_2
import com.braze.managers.g0_2
import com.braze.managers.h1_2
import com.braze.managers.y0_2
import com.braze.models.Banner
import com.braze.models.inappmessage.IInAppMessageZippedAssetHtml
import com.braze.push.BrazePushReceiver
import com.braze.storage.DataStoreProvider
import com.braze.ui.inappmessage.utils.BackgroundInAppMessagePreparer
import com.braze.ui.support.ViewUtils
import com.syvinor.shake.actions.ShakeHomeAction
import plugin.FlutterBridge
import kotlin.collections.J_2
import kotlin.jvm.functions.Function0
import kotlin.jvm.internal.Ref
import org.json.JSONArray
import org.json.JSONObject
import descriptors.DescriptorKind
import descriptors.SchemaDescriptor
import json.JsonNames
import json.NamingContext

/**
 * Zero-argument task whose behaviour is chosen by kind; first and second are cast to whatever that
 * case expects, so a wrong pairing throws ClassCastException only when invoked.
 */
class DeferredTask(
    val kind: Int,
    val first: Any?,
    val second: Any?,
) : Function0<Any?> {

    @Suppress("UNCHECKED_CAST")
    override fun invoke(): Any? = when (kind) {
        0 -> {
            val descriptor = first as SchemaDescriptor
            val context = second as NamingContext
            // Maps every alternative name of an element to that element's index.
            val map: MutableMap<String, Int> = LinkedHashMap()
            DescriptorNaming.namingStrategy(descriptor, context)
            val count = descriptor.getElementsCount()
            for (i in 0 until count) {
                val names = descriptor.getElementAnnotations(i)
                    .filterIsInstance<JsonNames>()
                    .singleOrNull()
                    ?.names()
                if (names != null) {
                    for (name in names) {
                        // Used only in the error text: enums say "enum value", everything else
                        // "property".
                        val kindName = if (descriptor.getKind() == DescriptorKind.ENUM) "enum value" else "property"
                        // A name claimed twice, by two elements or twice by one, is rejected; the
                        // message names both elements, looking up the earlier index from the map.
                        if (map.containsKey(name)) {
                            throw SerialException(
                                "The suggested name '" + name + "' for " + kindName + " " + descriptor.getElementName(i) +
                                    " is already one of the names for " + kindName + " " +
                                    descriptor.getElementName((J_2.d(map, name) as Number).toInt()) + " in " + descriptor
                            )
                        }
                        // Never overwrites an earlier entry, because a duplicate name throws
                        // first.
                        map[name] = i
                    }
                }
            }
            // An empty result is replaced by J_2.c() instead of the empty LinkedHashMap.
            if (map.isEmpty()) J_2.c() else map
        }
        1 -> BackgroundInAppMessagePreparer.a(
            first as IInAppMessageZippedAssetHtml,
            second as String,
        )
        2 -> ViewUtils.f(
            first as View,
            second as ViewGroup,
        )
        3 -> Braze.S(
            first as Braze,
            second as Context,
        )
        4 -> com.braze.communication.dust.i_2.a(
            first as Ref.ObjectRef<*>,
            second as Ref.ObjectRef<*>,
        )
        5 -> com.braze.events.b_2.a(
            first as Class<*>,
            second as Set<*>,
        )
        6 -> DefaultBrazeImageLoader.d(
            first as Map.Entry<*, *>,
            second as Uri,
        )
        7 -> DefaultBrazeImageLoader.b(
            first as String,
            second as DefaultBrazeImageLoader,
        )
        8 -> com.braze.managers.g_2.a(
            first as String,
            second as View,
        )
        9 -> com.braze.managers.g_2.a(
            first as com.braze.managers.d_2,
            second as String,
        )
        10 -> g0_2.a(
            first as g0_2,
            second as Int?,
        )
        11 -> h1_2.a(
            first as t_2,
            second as d1_2,
        )
        12 -> com.braze.managers.j_2.a(
            first as String,
            second as Banner,
        )
        13 -> com.braze.managers.j_2.a(
            first as com.braze.managers.j_2,
            second as List<*>,
        )
        14 -> com.braze.managers.n_2.a(
            first as com.braze.managers.n_2,
            second as String,
        )
        15 -> com.braze.managers.r_2.a(
            first as com.braze.managers.r_2,
            second as com.braze.models.k_2,
        )
        16 -> y0_2.a(
            first as List<*>,
            second as ArrayList<*>,
        )
        17 -> com.braze.models.h_2.a(
            first,
            second as JSONArray,
        )
        18 -> {
            // Mode 0 is Context.MODE_PRIVATE.
            val sharedPreferences: SharedPreferences =
                (first as Context).getSharedPreferences(second as String, 0)
            sharedPreferences
        }
        19 -> com.braze.models.outgoing.event.a_2.b(
            first as String,
            second as com.braze.enums.g_2,
        )
        20 -> com.braze.models.outgoing.event.a_2.b(
            first as String,
            second as Array<String>,
        )
        21 -> {
            val context = first as Context?
            val config = second as ProtoStoreConfig
            // The context must be non-null here; the file name is config.name plus
            // ".preferences_pb", so "user" becomes user.preferences_pb.
            DataStoreHelper.dataStoreFile(context!!, config.name + ".preferences_pb")
        }
        22 -> BrazePushReceiver.Companion.y(
            first as String,
            second as Intent,
        )
        23 -> com.braze.requests.e_2.a(
            first as com.braze.requests.e_2,
            second as JSONArray,
        )
        24 -> com.braze.requests.e_2.a(
            first as com.braze.requests.e_2,
            second as com.braze.models.response.m_2,
        )
        25 -> com.braze.requests.e_2.a(
            first as com.braze.requests.e_2,
            second as JSONObject,
        )
        26 -> {
            val bridge = first as FlutterBridge
            val action = second as ShakeHomeAction
            // Sends the tapped action's title to the Flutter side under "onHomeActionTap"; the
            // task itself returns Unit.
            bridge.channel.invokeMethod("onHomeActionTap", action.titleValue)
            Unit
        }
        27 -> com.braze.requests.framework.queue.c_2.a(
            first as com.braze.requests.g_2,
            second as com.braze.requests.framework.h_2,
        )
        28 -> DataStoreProvider.i(
            first as DataStoreKey,
            second as Boolean?,
        )
        else -> DataStoreProvider.g(
            first as DataStoreKey,
            second as String,
        )
    }
}
