package us.brinonex.elsa.firebase.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

// This model is used to handle the Dictionary Paywall content
public class DictionaryPaywallModel {
    /**
     * Gson reads the booleans and ints as false and 0 when the key is absent.
     */
    @SerializedName("flag")
    private final boolean flag;

    @SerializedName("limit")
    private final int limit;

    /**
     * Per-language texts, and null when the key is absent.
     */
    @SerializedName("contents")
    private final List<DictionaryPaywallContent> contents;

    public DictionaryPaywallModel(boolean flag, int limit, List<DictionaryPaywallContent> contents) {
        this.flag = flag;
        this.limit = limit;
        this.contents = contents;
    }

    public List<DictionaryPaywallContent> getContents() {
        return contents;
    }

    public int getLimit() {
        return limit;
    }

    public boolean isFlag() {
        return flag;
    }
}
