package app.camera.support;

import androidx.camera.camera2.internal.compat.quirk.ExtraCroppingQuirk;

import device.QuirkHolder;

/**
 * Both constructor modes load the same ExtraCroppingQuirk; it is null when the device has none.
 */
public final class ExtraCroppingHolder {
    public final ExtraCroppingQuirk quirk;

    public ExtraCroppingHolder(int i) {
        switch (i) {
            case 0:
                this.quirk = (ExtraCroppingQuirk) QuirkHolder.quirks.get(ExtraCroppingQuirk.class);
                break;
            default:
                this.quirk = (ExtraCroppingQuirk) QuirkHolder.quirks.get(ExtraCroppingQuirk.class);
                break;
        }
    }
}
