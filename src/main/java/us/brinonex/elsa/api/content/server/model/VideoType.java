/*
 * Gson reads and writes these constants as "youtube" and "file", not as their Java names.
 */
package us.brinonex.elsa.api.content.server.model;

import com.google.gson.annotations.SerializedName;

public enum VideoType {
    @SerializedName("youtube")
    YOUTUBE,
    @SerializedName("file")
    FILE
}
