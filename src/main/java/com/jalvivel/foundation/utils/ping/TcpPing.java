package com.jalvivel.foundation.utils.ping;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

/**
 * Measures a host's reachability by timed TCP connects, on a thread of its own.
 */
public class TcpPing {

    /** Takes one line of progress per try. */
    public interface Output {
        void write(String line);
    }

    /** Takes the result once every try is done. */
    public interface Callback {
        void complete(Result result);
    }

    /** The milliseconds of each connect that succeeded, and the caller's histogram of them. */
    public static class Result {
        private final int[] rtts;
        private int[] pingTimes;

        Result(int[] rtts) {
            this.rtts = rtts;
        }

        public int[] getRtts() {
            return rtts;
        }

        public int[] getPingTimes() {
            return pingTimes;
        }

        public void setPingTimes(int[] pingTimes) {
            this.pingTimes = pingTimes;
        }
    }

    /** Connects count times to host:port, each within timeout ms, interval ms apart. */
    public static void start(String host, int port, int count, int timeout, int interval,
                             Output output, Callback complete) {
        new Thread(() -> {
            List<Integer> times = new ArrayList<>();
            InetAddress address = null;
            try {
                // Resolved once, so no try's time includes the name lookup.
                address = InetAddress.getByName(host);
            } catch (UnknownHostException e) {
                output.write("unknown host " + host);
            }
            for (int i = 0; address != null && i < count; i++) {
                if (i > 0) {
                    try {
                        Thread.sleep(interval);
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                        break;
                    }
                }
                long begin = System.nanoTime();
                try (Socket socket = new Socket()) {
                    socket.connect(new InetSocketAddress(address, port), timeout);
                    int rtt = (int) ((System.nanoTime() - begin) / 1_000_000);
                    times.add(rtt);
                    output.write("connect to " + host + ":" + port + " " + rtt + " ms");
                } catch (IOException e) {
                    output.write("connect to " + host + ":" + port + " failed: " + e.getMessage());
                }
            }
            int[] rtts = new int[times.size()];
            for (int i = 0; i < rtts.length; i++) {
                rtts[i] = times.get(i);
            }
            complete.complete(new Result(rtts));
        }, "TcpPing").start();
    }
}
