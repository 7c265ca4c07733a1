// Plain stand-in for the appliance on its Wi-Fi jig (the socket CMonitor reads); see the class comment.
package com.lge.refsvc.stub;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

/**
 * Plain stand-in for the appliance on its Wi-Fi service jig (what svcmonitor/CMonitor reads), for
 * tests and the start runner. A TCP server on 127.0.0.1, started and stopped by its caller. For each
 * client it waits for CMonitor's 15-byte speed command, answers with the header D3 9F and one frame
 * of `length` bytes, then sends a bare frame about every 300 ms until the client goes or stop() is
 * called; every further speed command gets the header and a frame at once.
 * A frame is bytes 0..length-2 as set with setByte / setSensor (0 until set) and, last, the checksum
 * CMonitor checks: ((sum of the other bytes) & 0xFF) ^ 0x55. setBadChecksums(n) spoils the
 * checksum of the next n frames sent.
 */
public class ApplianceStandIn {

    public static final int COMMAND_LENGTH = 15;
    public static final int PERIOD_MS = 300;
    static final byte[] HEADER = { (byte) 0xD3, (byte) 0x9F };

    private final int port;
    private final byte[] frame;
    private final List<Link> links = new ArrayList<Link>();
    private int badFrames;
    private int commands;
    private ServerSocket server;

    public ApplianceStandIn(int length) { this(0, length); }

    /** length is CMonitor's protocol length: the frame size after the header, checksum included. */
    public ApplianceStandIn(int port, int length) {
        if (length < 2) throw new IllegalArgumentException("length must be at least 2");
        this.port = port;
        this.frame = new byte[length];
    }

    public synchronized void start() throws IOException {
        final ServerSocket listen = new ServerSocket(port, 10, InetAddress.getByName("127.0.0.1"));
        server = listen;
        daemon("ApplianceStandIn", () -> {
            while (!listen.isClosed()) {
                try {
                    Link link = new Link(listen.accept());
                    synchronized (ApplianceStandIn.this) { links.add(link); }
                    daemon("ApplianceStandIn-read", link::read);
                    daemon("ApplianceStandIn-send", link::send);
                } catch (IOException e) {
                    if (!listen.isClosed()) System.out.println("ApplianceStandIn accept failed: " + e);
                }
            }
        });
        System.out.println("ApplianceStandIn listening on 127.0.0.1:" + getPort());
    }

    public synchronized void stop() {
        try {
            if (server != null) server.close();
        } catch (IOException e) {
            System.out.println("ApplianceStandIn stop: " + e);
        }
        server = null;
        for (Link link : new ArrayList<Link>(links)) link.close();
        links.clear();
    }

    public synchronized int getPort() { return server.getLocalPort(); }

    /** Sets frame byte pos (0..length-2) to value & 0xFF. */
    public void setByte(int pos, int value) {
        synchronized (frame) {
            check(pos);
            frame[pos] = (byte) value;
        }
    }

    /** Puts round(celsius * 10) as signed 16 bits, low byte at pos, high byte at pos + 1 (PTC_TYPE_SENSOR "pos.0-pos+1.7"). */
    public void setSensor(int pos, double celsius) {
        int v = (int) Math.round(celsius * 10);
        if (v < Short.MIN_VALUE || v > Short.MAX_VALUE) throw new IllegalArgumentException("out of range: " + celsius);
        synchronized (frame) {
            check(pos + 1);
            frame[pos] = (byte) v;
            frame[pos + 1] = (byte) (v >> 8);
        }
    }

    /** The next `count` frames sent carry a wrong checksum. */
    public void setBadChecksums(int count) {
        synchronized (frame) { badFrames = count; }
    }

    /** A copy of the frame as it is sent now, good checksum included. */
    public byte[] frame() {
        synchronized (frame) {
            byte[] f = frame.clone();
            f[f.length - 1] = checksum(f);
            return f;
        }
    }

    /** Speed commands received so far, over all clients. */
    public synchronized int getCommandCount() { return commands; }

    private byte[] nextFrame() {
        synchronized (frame) {
            byte[] f = frame();
            if (badFrames > 0) {
                badFrames--;
                f[f.length - 1] ^= (byte) 0xFF;
            }
            return f;
        }
    }

    static byte checksum(byte[] f) {
        int sum = 0;
        for (int i = 0; i < f.length - 1; i++) sum += f[i];
        return (byte) ((sum & 0xFF) ^ 0x55);
    }

    private void check(int pos) {
        if (pos < 0 || pos >= frame.length - 1) throw new IllegalArgumentException("byte " + pos + " is not in 0.." + (frame.length - 2));
    }

    private synchronized void countCommand() { commands++; }

    private static void daemon(String name, Runnable r) {
        Thread t = new Thread(r, name);
        t.setDaemon(true);
        t.start();
    }

    /** One client: read() counts speed commands, send() writes the frames. */
    private class Link {
        final Socket socket;
        boolean headerDue;
        boolean open = true;

        Link(Socket socket) { this.socket = socket; }

        void read() {
            try {
                InputStream in = socket.getInputStream();
                byte[] command = new byte[COMMAND_LENGTH];
                while (true) {
                    for (int got = 0, r; got < command.length; got += r)
                        if ((r = in.read(command, got, command.length - got)) < 0) return;
                    countCommand();
                    synchronized (this) {
                        headerDue = true;
                        notifyAll();
                    }
                }
            } catch (IOException e) {
                // the client went
            } finally {
                close();
            }
        }

        void send() {
            try {
                OutputStream out = socket.getOutputStream();
                synchronized (this) {
                    while (open && !headerDue) wait();
                }
                while (true) {
                    boolean header;
                    synchronized (this) {
                        if (!open) return;
                        header = headerDue;
                        headerDue = false;
                    }
                    if (header) out.write(HEADER);
                    out.write(nextFrame());
                    out.flush();
                    synchronized (this) {
                        if (open && !headerDue) wait(PERIOD_MS);
                    }
                }
            } catch (Exception e) {
                // the client went or the stand-in stopped
            } finally {
                close();
            }
        }

        void close() {
            synchronized (this) {
                open = false;
                notifyAll();
            }
            try {
                socket.close();
            } catch (IOException e) {
                // already closed
            }
            synchronized (ApplianceStandIn.this) { links.remove(this); }
        }
    }
}
