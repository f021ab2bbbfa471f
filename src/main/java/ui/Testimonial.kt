/*
 * Pairs an author string with a text string, both read-only after construction.
 */
package ui

class Testimonial(val author: String, val text: String)
