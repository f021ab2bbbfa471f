package com.syvinor.shake.internal.utils;

/**
 * Marker type with no methods; callers need the concrete class for path lookups.
 */
public interface PathStrategy {}
