// A plain stand-in for the native speed-up library (libspeed_up.so), which is not available here:
// the real library listens on UDP 127.0.0.1:3178 for the "<multiplier>,<fast_forward_type>" texts
// SpeedUpWorker sends; this one only binds that port and records what arrives.
package com.belnotra.sysdk.stub;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class SpeedUpLibraryStandIn {

    public static final int PORT = 3178;

    private final DatagramSocket socket;
    private final List<String> received = new ArrayList<>();

    /** Binds UDP 127.0.0.1:3178 and starts recording datagrams on a daemon thread. */
    public SpeedUpLibraryStandIn() {
        try {
            socket = new DatagramSocket(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), PORT));
        } catch (IOException e) {
            throw new IllegalStateException("cannot bind UDP 127.0.0.1:" + PORT, e);
        }
        Thread t = new Thread(this::loop, "speed-up-stand-in");
        t.setDaemon(true);
        t.start();
    }

    private void loop() {
        byte[] buf = new byte[1024];
        while (!socket.isClosed()) {
            DatagramPacket p = new DatagramPacket(buf, buf.length);
            try {
                socket.receive(p);
            } catch (IOException e) {
                return;
            }
            synchronized (this) {
                received.add(new String(p.getData(), 0, p.getLength(), StandardCharsets.UTF_8));
                notifyAll();
            }
        }
    }

    /** Every datagram received so far, as text, in arrival order. */
    public synchronized List<String> received() {
        return new ArrayList<>(received);
    }

    /** Waits up to timeoutMs until at least count datagrams arrived; returns what has arrived. */
    public synchronized List<String> await(int count, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        while (received.size() < count && System.currentTimeMillis() < end) {
            wait(Math.max(1, end - System.currentTimeMillis()));
        }
        return received();
    }

    public void close() {
        socket.close();
    }
}
