package app.bridge

import descriptors.SchemaDescriptor
import kotlin.jvm.functions.Function2
import kotlin.jvm.internal.n_2
import text.StringUtils

class ReadIfAbsentFunction(
    arity: Int, receiver: Any?, owner: Class<*>,
    name: String, signature: String, flags: Int, val kind: Int,
) : n_2(arity, receiver, owner, name, signature, flags),
    Function2<Any?, Any?, Any?> {
    /**
     * Kind 0 reads and records presence on the receiver; every other kind only compares the two
     * strings.
     */
    override fun invoke(p1: Any?, p2: Any?): Any? = when (kind) {
        0 -> {
            val dyn = p1 as SchemaDescriptor; val idx = (p2 as Number).toInt()
            val owner = receiver as PresenceReader
            // True only for a required element whose descriptor is nullable; the flag is stored on
            // the receiver before being returned.
            owner.present = !dyn.isElementOptional(idx) && dyn.getElementDescriptor(idx).isNullable(); owner.present
        }
        1 -> StringUtils.compare(p1 as String, p2 as String)
        else -> StringUtils.compare(p1 as String, p2 as String)
    }
}
