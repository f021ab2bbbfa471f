package us.brinonex.elsa.firebase.model;

import com.google.gson.annotations.SerializedName;

/**
 * Feature toggles. Absent keys read as false.
 */
public class GameTypeFlags {
    @SerializedName("ielts")
    private final boolean ielts;

    @SerializedName("roleplay")
    private final boolean roleplay;

    @SerializedName("intonation")
    private final boolean intonation;

    /**
     * intonation is a boxed Boolean and gets unboxed here, so passing null throws
     * NullPointerException.
     */
    public GameTypeFlags(boolean ielts, boolean roleplay, Boolean intonation) {
        this.ielts = ielts;
        this.roleplay = roleplay;
        this.intonation = intonation;
    }

    public boolean isIELTSEnabled() {
        return ielts;
    }

    public boolean isRolePlayEnabled() {
        return roleplay;
    }

    /**
     * Backed by the "intonation" key.
     */
    public boolean isSentenceStressEnabled() {
        return intonation;
    }
}
