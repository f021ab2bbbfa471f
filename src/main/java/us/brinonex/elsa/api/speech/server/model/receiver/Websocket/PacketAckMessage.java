/*
 * Envelope for a packet acknowledgement: the type string names the message, and data holds the
 * PacketAck with its index. Gson fills both through the no-argument constructor.
 */
package us.brinonex.elsa.api.speech.server.model.receiver.Websocket;

import com.google.gson.annotations.SerializedName;

public class PacketAckMessage {
    @SerializedName("type")
    private String type;

    @SerializedName("data")
    private PacketAck data;

    public PacketAckMessage() {
    }

    public PacketAckMessage(String type, PacketAck data) {
        this.type = type;
        this.data = data;
    }

    public String getType() {
        return type;
    }

    public PacketAck getData() {
        return data;
    }
}
