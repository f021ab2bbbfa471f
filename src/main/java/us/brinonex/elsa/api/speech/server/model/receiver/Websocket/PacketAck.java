/*
 * Gson-mapped acknowledgement carrying the index of one packet; a missing index leaves it 0.
 */
package us.brinonex.elsa.api.speech.server.model.receiver.Websocket;

import com.google.gson.annotations.SerializedName;

public class PacketAck {
    @SerializedName("index")
    private int index;

    public PacketAck() {
    }

    public PacketAck(int index) {
        this.index = index;
    }

    public int getIndex() {
        return index;
    }
}
