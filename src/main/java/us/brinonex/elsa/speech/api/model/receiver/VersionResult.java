package us.brinonex.elsa.speech.api.model.receiver;

import com.google.gson.annotations.SerializedName;

public class VersionResult {
    /**
     * Not final, unlike the other fields, though nothing here writes to it after construction.
     */
    @SerializedName("android_min_version_supported")
    private int androidMinVersionSupported;
    @SerializedName("success")
    private final boolean success;

    public VersionResult(int androidMinVersionSupported, boolean success) {
        this.androidMinVersionSupported = androidMinVersionSupported;
        this.success = success;
    }

    public int getAndroidMinVersionSupported() {
        return androidMinVersionSupported;
    }

    public boolean isSuccess() {
        return success;
    }
}
