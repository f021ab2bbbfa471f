package com.syvinor.shake.internal;

/**
 * Ids are timestamps, so two calls within the same timestamp unit return the same id.
 */
public class ShakeIdProvider implements IdProvider {

    @Override
    public String getId() {
        return DateUtils.currentTimestamp();
    }

}
