/*
 * Copies a DbUser into a User field by field. Metadata goes into a new HashMap, so changes to the
 * User's map leave the DbUser's map alone.
 */
package com.syvinor.shake.internal

import com.syvinor.shake.internal.data.db.models.DbUser
import com.syvinor.shake.internal.domain.models.User

internal class UserMapper {
    fun toUser(dbUser: DbUser): User {
        return User(
            id = dbUser.id,
            userId = dbUser.userId,
            endUserId = dbUser.endUserId,
            metadata = HashMap(dbUser.metadata),
            isSynced = dbUser.isSynced,
        )
    }
}
