/*
 * Checks the UDP request-reply helper against a peer socket on loopback. One test runs an echo
 * thread that replies "re:" plus what it received; the other uses a peer that never replies, so
 * the call must time out.
 */
package net.lorravik.tools.udp;

import static org.junit.Assert.assertEquals;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

public class UdpSocketTest {

    @Test
    public void exchangeGetsThePeersReply() throws Exception {
        try (DatagramSocket peer = new DatagramSocket(0, InetAddress.getLoopbackAddress())) {
            Thread echo = new Thread(() -> {
                try {
                    DatagramPacket packet = new DatagramPacket(new byte[64], 64);
                    peer.receive(packet);
                    // The reply is built from packet.getLength() bytes only, not from the whole
                    // 64-byte buffer.
                    byte[] reply = ("re:" + new String(packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8);
                    peer.send(new DatagramPacket(reply, reply.length, packet.getSocketAddress()));
                } catch (Exception ignored) {
                }
            });
            echo.start();
            // The peer replies "re:ping" (7 bytes), but the test expects only the first 5,
            // "re:pi", to come back.
            byte[] reply = UdpSocket.exchange(null, peer.getLocalSocketAddress(), "ping".getBytes(StandardCharsets.UTF_8), 5, 5000);
            assertEquals("re:pi", new String(reply, StandardCharsets.UTF_8));
            // Waits for the echo thread so it ends before the socket is closed.
            echo.join();
        }
    }

    @Test(expected = SocketTimeoutException.class)
    public void silentPeerEndsInTimeout() throws Exception {
        try (DatagramSocket peer = new DatagramSocket(0, InetAddress.getLoopbackAddress())) {
            // The peer socket exists but never reads or replies, so the call is expected to time
            // out after 300 ms with SocketTimeoutException.
            UdpSocket.exchange(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), peer.getLocalSocketAddress(), new byte[] {1}, 16, 300);
        }
    }
}
