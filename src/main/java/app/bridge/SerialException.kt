package app.bridge

import pigeon.errors.DecodeException

/**
 * Open, so name and descriptor errors share one DecodeException-based type.
 */
open class SerialException(message: String) : DecodeException(message)
