package app.bridge

/**
 * Descriptor error, caught by the same handlers as SerialException and DecodeException.
 */
class SerialDescriptorException(message: String) : SerialException(message)
