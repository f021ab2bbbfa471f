package app.credentials

import exceptions.TypedException

/**
 * Base for credential exceptions that carry a DOM error type string next to their message.
 */
abstract class CredentialDomException
constructor(errorMessage: CharSequence?, type: String?) :
    TypedException(errorMessage, type) {
    companion object {
        /**
         * Error code shared by every credential DOM exception; subclasses do not override it.
         */
        const val ERROR_CODE = 0
    }
}
