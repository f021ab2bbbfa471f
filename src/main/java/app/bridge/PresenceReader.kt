package app.bridge

import descriptors.SchemaDescriptor
import markers.PropertyReader

class PresenceReader(descriptor: SchemaDescriptor) {
    var present = false
    /**
     * Passes itself as the receiver, so each kind 0 call rewrites present on this instance.
     */
    val reader = PropertyReader(descriptor,
        ReadIfAbsentFunction(2, this, PresenceReader::class.java,
            "readIfAbsent",
            "readIfAbsent(Lkotlinx/serialization/descriptors/SerialDescriptor;I)Z",
            0, 0))
}
