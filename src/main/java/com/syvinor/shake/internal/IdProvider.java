/*
 * Single-method source of string ids; each implementation decides how its ids look.
 */
package com.syvinor.shake.internal;

/**
 * Gives out ids for the SDK's records.
 */
public interface IdProvider {
    String getId();
}
