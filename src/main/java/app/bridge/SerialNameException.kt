package app.bridge

/**
 * Name-specific error; since it extends SerialException, it can also be caught as a
 * DecodeException.
 */
class SerialNameException(message: String) : SerialException(message)
