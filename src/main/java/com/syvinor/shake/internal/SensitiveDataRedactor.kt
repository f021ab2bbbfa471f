package com.syvinor.shake.internal

import com.syvinor.shake.internal.domain.models.NetworkRequest
import com.syvinor.shake.internal.domain.models.NotificationEvent
import com.syvinor.shake.internal.domain.models.TouchEvent
import java.util.TreeMap
import java.util.regex.Pattern

/**
 * Responsible for removing any sensitive data from exposure
 */
internal class SensitiveDataRedactor {
    /**
     * Header lookups ignore case because of the TreeMap order, but the body pattern below matches
     * these names exactly as written.
     */
    private val sensitiveKeys =
        arrayOf(
            "password",
            "secret",
            "passwd",
            "api_key",
            "apikey",
            "access_token",
            "auth_token",
            "credentials",
            "mysql_pwd",
            "stripetoken",
            "Authorization",
            "Proxy-Authorization",
            "card[number]",
            "token",
        )

    /**
     * Order of a HashMap is not fixed, so when two patterns overlap, which one replaces the text
     * first is not defined.
     */
    private val redactionPatterns: HashMap<String, Pattern> =
        HashMap<String, Pattern>().apply {
            // Email address regex
            put("Email address regex", Pattern.compile("\\b\\S+?@\\S+?\\.\\S+?\\b"))
            put("IPv4 Address regex", Pattern.compile("\\d{1,3}[.]\\d{1,3}[.]\\d{1,3}[.]\\d{1,3}"))
            // Credit card number regexes
            put(
                "Mastercard number regex",
                Pattern.compile("(?:5[1-5][0-9]{2}|222[1-9]|22[3-9][0-9]|2[3-6][0-9]{2}|27[01][0-9]|2720)[0-9]{12}"),
            )
            put(
                "Visa numbers regex",
                Pattern.compile(
                    "\\b([4]\\d{3}[\\s]\\d{4}[\\s]\\d{4}[\\s]\\d{4}|[4]\\d{3}[-]\\d{4}[-]\\d{4}[-\n]\\d{4}|" +
                        "[4]\\d{3}[.]\\d{4}[.]\\d{4}[.]\\d{4}|[4]\\d{3}\\d{4}\\d{4}\\d{4})\\b",
                ),
            )
            put("American express number regex", Pattern.compile("3[47][0-9]{13}"))
            put(
                "Credit card number regex",
                Pattern.compile(
                    "\\b(3[47]\\d{2}([ -]?)(?!(\\d)\\3{5}|123456|234567|345678)\\d{6}\\2(?!(\\d)\\4{4})" +
                        "\\d{5}|((4\\d|5[1-5]|65)\\d{2}|6011)([ -]?)(?!(\\d)\\8{3}|1234|3456|5678)\\d{4}\\7" +
                        "(?!(\\d)\\9{3})\\d{4}\\7\\d{4})\\b",
                ),
            )
            // Only letters, digits, '-' and '.' after "Bearer " are replaced; a token with '_' or
            // '=' keeps its tail.
            put(
                "Bearer token regex",
                Pattern.compile("Bearer\\s[A-Za-z0-9-.]*"),
            )
        }

    /**
     * Remove sensitive data from network call request & response headers and bodies
     */
    fun redactNetworkRequest(networkRequest: NetworkRequest) {
        // TreeMap with a case-insensitive order, so header lookups ignore case
        val requestHeaders = TreeMap<String, String?>(String.CASE_INSENSITIVE_ORDER)
        requestHeaders.putAll(networkRequest.requestHeaders)
        val responseHeaders = TreeMap<String, String?>(String.CASE_INSENSITIVE_ORDER)
        responseHeaders.putAll(networkRequest.responseHeaders)

        // Removes data associated with known sensitive request and response headers
        for (key in sensitiveKeys) {
            if (requestHeaders.containsKey(key)) {
                // Removing first makes the stored key take the spelling from the list, e.g.
                // "AUTHORIZATION" becomes "Authorization".
                requestHeaders.remove(key)
                requestHeaders[key] = "data_redacted"
            }
            if (responseHeaders.containsKey(key)) {
                responseHeaders.remove(key)
                responseHeaders[key] = "data_redacted"
            }
        }

        // Redact all known sensitive data using predefined patterns
        for ((_, pattern) in redactionPatterns) {
            for (entry in requestHeaders.entries) {
                // Null header values stay null; setValue on a TreeMap entry is allowed during
                // iteration since no key changes.
                entry.setValue(entry.value?.let { pattern.matcher(it).replaceAll("data_redacted") })
            }
            for (entry in responseHeaders.entries) {
                entry.setValue(entry.value?.let { pattern.matcher(it).replaceAll("data_redacted") })
            }
        }
        networkRequest.apply {
            this.requestHeaders = requestHeaders
            this.responseHeaders = responseHeaders
        }

        var responseBody: String? = networkRequest.responseBody
        var requestBody: String? = networkRequest.requestBody

        // Redact common sensitive fields in the body
        for (fieldName in sensitiveKeys) {
            // Brackets are escaped so "card[number]" matches literally; only JSON string values
            // like "token": "abc" are caught, numbers and escaped quotes inside the value are not.
            val pattern = Pattern.compile("(\"${fieldName.replace("[", "\\[").replace("]", "\\]")}\":\\s*\")[^\"]*(\")")
            // Groups 1 and 2 keep the key and closing quote, e.g. "password":"x1" becomes
            // "password":"data_redacted".
            responseBody = responseBody?.let { pattern.matcher(it).replaceAll("$1data_redacted$2") }
            requestBody = requestBody?.let { pattern.matcher(it).replaceAll("$1data_redacted$2") }
        }

        // Redact all known sensitive data using predefined patterns
        for ((_, pattern) in redactionPatterns) {
            responseBody = responseBody?.let { pattern.matcher(it).replaceAll("data_redacted") }
            requestBody = requestBody?.let { pattern.matcher(it).replaceAll("data_redacted") }
        }
        networkRequest.apply {
            this.requestBody = requestBody
            this.responseBody = responseBody
        }
    }

    /**
     * Remove sensitive data from notification events
     */
    fun redactNotificationEvent(notificationEvent: NotificationEvent) {
        // Null title or description is left null; every pattern is applied in turn to the text.
        var title = notificationEvent.title
        for ((_, pattern) in redactionPatterns) {
            title = title?.let { pattern.matcher(it).replaceAll("data_redacted") }
        }
        notificationEvent.title = title
        var description = notificationEvent.description
        for ((_, pattern) in redactionPatterns) {
            description = description?.let { pattern.matcher(it).replaceAll("data_redacted") }
        }
        notificationEvent.description = description
    }

    /**
     * Remove sensitive data from touch events
     */
    fun redactTouchEvent(touchEvent: TouchEvent) {
        // The property is processed the same way as notification text, with no key-based pass.
        var property = touchEvent.property
        for ((_, pattern) in redactionPatterns) {
            property = property?.let { pattern.matcher(it).replaceAll("data_redacted") }
        }

        touchEvent.property = property
    }

    companion object
}
