/*
 * The time server the app asks (utils/NTPClient: ntp.clockservice.example, which the hosts file in
 * stubs/hosts points at this machine): an NTP server on the standard port that answers each client
 * request with this machine's current time.
 */
package stubs.servers;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;

import org.apache.commons.net.ntp.NtpV3Impl;
import org.apache.commons.net.ntp.NtpV3Packet;
import org.apache.commons.net.ntp.TimeStamp;

public final class NtpServer {
    private DatagramSocket socket;

    public void start() throws IOException {
        socket = new DatagramSocket(null);
        // Test runs that overlap may each start one; any of them answers with the same clock.
        socket.setReuseAddress(true);
        socket.bind(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), NtpV3Packet.NTP_PORT));
        DatagramSocket serving = socket;
        Thread thread = new Thread(() -> serve(serving), "ntp-server");
        thread.setDaemon(true);
        thread.start();
    }

    private static void serve(DatagramSocket socket) {
        byte[] buffer = new byte[48];
        while (!socket.isClosed()) {
            try {
                DatagramPacket received = new DatagramPacket(buffer, buffer.length);
                socket.receive(received);
                TimeStamp arrived = TimeStamp.getCurrentTime();
                NtpV3Impl request = new NtpV3Impl();
                request.setDatagramPacket(received);
                // Packets in any mode other than client, such as symmetric or broadcast, get no
                // answer at all; a full NTP server also answers symmetric-active peers.
                if (request.getMode() != NtpV3Packet.MODE_CLIENT) {
                    continue;
                }
                NtpV3Impl answer = new NtpV3Impl();
                answer.setMode(NtpV3Packet.MODE_SERVER);
                answer.setVersion(request.getVersion());
                answer.setStratum(1);
                answer.setReferenceId(0x4c4f434c); // "LOCL"
                answer.setOriginateTimeStamp(request.getTransmitTimeStamp());
                answer.setReceiveTimeStamp(arrived);
                // The reference time is stamped with each request's arrival, so it always equals
                // the receive time; an NTP server following the protocol reports instead when its
                // own clock was last set.
                answer.setReferenceTime(arrived);
                answer.setTransmitTime(TimeStamp.getCurrentTime());
                DatagramPacket reply = answer.getDatagramPacket();
                reply.setSocketAddress(received.getSocketAddress());
                socket.send(reply);
            } catch (IOException e) {
                // a closed socket ends the loop; a bad packet is dropped
            }
        }
    }

    public void stop() {
        if (socket != null) {
            socket.close();
            socket = null;
        }
    }
}
