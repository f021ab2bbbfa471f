/*
 * Reads and replaces one stored value of type T.
 */
package n8

/**
 * One stored value.
 */
interface Preference<T> {
    fun get(): T

    fun update(previous: T?, value: T)
}
