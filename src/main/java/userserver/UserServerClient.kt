/*
 * Exposes the user server's API interface to Java as a static call, asking UserServerClientConfig
 * for it each time.
 */
package userserver

import us.brinonex.elsa.api.user.server.client.UserServerClientConfig
import us.brinonex.elsa.api.user.server.client.UserServerClientInterface

/**
 * The user server's calls.
 */
object UserServerClient {

    @JvmStatic
    fun getApi(): UserServerClientInterface = UserServerClientConfig.getUserServerInterface()
}
