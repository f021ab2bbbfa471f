package app.credentials

import exceptions.BaseCredentialException

/**
 * Common root for credential errors so callers can catch them as one kind.
 */
abstract class CredentialException : BaseCredentialException()
