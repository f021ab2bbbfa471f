package app.credentials

import domerrors.DomError

/**
 * Public key credential exception built from a [DomError]; its type is the public key DOM
 * exception type prefix followed by the error's type.
 */
class PublicKeyDomException
private constructor(
    errorMessage: String?,
    type: String
) : CredentialDomException(
    errorMessage,
    type
) {
    // The resulting type is the fixed public key DOM exception prefix, a slash, then the error's
    // own type.
    constructor(domError: DomError, errorMessage: String?) : this(
        errorMessage,
        "androidx.credentials.TYPE_GET_PUBLIC_KEY_CREDENTIAL_DOM_EXCEPTION/".plus(domError.type)
    )

    init {
        // Rejects an empty type; with the constructor's prefix the type is never empty, so this
        // guards only the private path.
        if (type.length <= 0) {
            throw IllegalArgumentException("type must not be empty")
        }
    }

    companion object {
        const val ERROR_CODE2 = 0
    }
}
