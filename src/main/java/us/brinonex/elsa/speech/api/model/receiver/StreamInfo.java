package us.brinonex.elsa.speech.api.model.receiver;

/**
 * With no SerializedName annotations, the JSON keys must match the field names exactly; the error
 * fields are stored but have no getters.
 */
public class StreamInfo {
    private final String streamId;
    private final boolean success;
    private final String errorMessage;
    private final String errorCode;

    public StreamInfo(String streamId, boolean success, String errorMessage, String errorCode) {
        this.streamId = streamId;
        this.success = success;
        this.errorMessage = errorMessage;
        this.errorCode = errorCode;
    }

    public String getStreamId() {
        return streamId;
    }

    public boolean isSuccess() {
        return success;
    }
}
