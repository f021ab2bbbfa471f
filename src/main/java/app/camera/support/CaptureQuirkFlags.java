package app.camera.support;

import androidx.camera.camera2.internal.compat.quirk.AutoFlashUnderExposedQuirk;
import androidx.camera.camera2.internal.compat.quirk.CaptureIntentPreviewQuirk;
import androidx.camera.camera2.internal.compat.quirk.CrashWhenTakingPhotoWithAutoFlashAEModeQuirk;
import androidx.camera.camera2.internal.compat.quirk.ImageCaptureFailWithAutoFlashQuirk;
import androidx.camera.camera2.internal.compat.quirk.ImageCaptureFailedForVideoSnapshotQuirk;

import device.QuirkHolder;

import java.util.Collection;
import java.util.Iterator;

import quirks.QuirkRegistry;

/**
 * Holds two quirk-derived flags whose meaning depends on the mode passed in; each mode reads a
 * different set of quirks.
 */
public final class CaptureQuirkFlags {
    public boolean needsSnapshotWorkaround;
    public final boolean hasFlashQuirk;

    public CaptureQuirkFlags(QuirkRegistry quirkRegistry, int mode) {
        // Mode 1 and 2 are special cases; every other value, including 0 and negatives, takes the
        // default branch.
        switch (mode) {
            default:
                hasFlashQuirk = quirkRegistry.contains(ImageCaptureFailWithAutoFlashQuirk.class);
                // This flag is read from the global QuirkHolder list, not from the registry passed
                // in.
                needsSnapshotWorkaround = QuirkHolder.quirks.get(CrashWhenTakingPhotoWithAutoFlashAEModeQuirk.class) != null;
                break;
            case 1:
                hasFlashQuirk = quirkRegistry.get(AutoFlashUnderExposedQuirk.class) != null;
                // Mode 1 never asks for the snapshot workaround.
                needsSnapshotWorkaround = false;
                break;
            case 2:
                Collection<CaptureIntentPreviewQuirk> collection = quirkRegistry.getAll(CaptureIntentPreviewQuirk.class);
                boolean z = false;
                Iterator<CaptureIntentPreviewQuirk> iterator = collection.iterator();
                // True as soon as any registered CaptureIntentPreviewQuirk reports c(); an empty
                // collection leaves the flag false.
                while (true) {
                    if (!iterator.hasNext()) {
                        break;
                    }
                    if (iterator.next().c()) {
                        z = true;
                        break;
                    }
                }
                this.hasFlashQuirk = z;
                needsSnapshotWorkaround = quirkRegistry.contains(ImageCaptureFailedForVideoSnapshotQuirk.class);
                break;
        }
    }
}
