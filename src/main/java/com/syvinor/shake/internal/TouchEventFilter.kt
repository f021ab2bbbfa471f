package com.syvinor.shake.internal

import com.syvinor.shake.internal.domain.models.Permission
import com.syvinor.shake.internal.domain.models.TouchEvent

// 0 filters crash related touch events, anything else maps a permission to its readable name
class TouchEventFilter(val kind: Int) : (Any?) -> Any {

    override fun invoke(value: Any?): Any {
        when (kind) {
            0 -> {
                val event = value as TouchEvent
                // Returns a Boolean: true only for these four exact property values.
                return event.property == "FATAL" || event.property == "CRASH_SUBMITTED" || event.property == "DISMISSED" || event.property == "NON_FATAL"
            }
            else -> {
                // Both casts throw if the value is not of the expected type for this kind.
                val permission = value as Permission
                return PermissionUtils.mapToPrettifiedName(permission.name)
            }
        }
    }

    companion object {
        /**
         * Shared instances, so callers need not build a filter per use.
         */
        @JvmField
        val touchFilter = TouchEventFilter(0)

        @JvmField
        val permissionNameMapper = TouchEventFilter(1)

        /** A permission's readable name, as the report preview joins them. */
        fun permissionNameMapper(permission: Permission): CharSequence = permissionNameMapper.invoke(permission) as CharSequence
    }
}
