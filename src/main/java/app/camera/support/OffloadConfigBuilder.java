package app.camera.support;

import audio.OffloadConfig;

import java.util.ArrayList;
import java.util.Iterator;

import logging.Logger2;

import surfaces.ReleasableSurface;

/**
 * Collects offload attributes; secondary flags are only valid when the primary format is
 * supported.
 */
public final class OffloadConfigBuilder {
    public boolean primaryFormatSupported;
    public boolean secondaryOffloadAllowed;
    public boolean secondaryOffloadEnabled;

    public OffloadConfig build() {
        // Rejects secondary flags set without primary support before building.
        if (!primaryFormatSupported && (secondaryOffloadAllowed || secondaryOffloadEnabled)) {
            throw new IllegalStateException("Secondary offload attribute fields are true but primary isFormatSupported is false");
        }
        return new OffloadConfig(this);
    }

    public final void closeDeferrableSurfaces(ArrayList arrayList) {
        // Surfaces are closed only when at least one flag is set; a null list is ignored.
        if ((primaryFormatSupported || secondaryOffloadAllowed || secondaryOffloadEnabled) && arrayList != null) {
            Iterator<ReleasableSurface> it = ((ArrayList<ReleasableSurface>) arrayList).iterator();
            while (it.hasNext()) {
                it.next().close();
            }
            Logger2.debug("ForceCloseDeferrableSurface", "deferrableSurface closed");
        }
    }
}
