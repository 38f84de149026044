/*
 * Records the room socket traffic for tests without ever connecting: every text frame the app
 * sends is kept in order, pings are counted, and isOpen reports whatever the open field holds, so
 * code that talks to the room can run with no server.
 */
package com.daltetia;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;

import java.net.URI;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** A room socket that is never connected: it keeps what the app sends and counts pings. */
public class RecordingSocket extends WebSocketClient {
    /**
     * Copy-on-write, so a send from another thread cannot break a test that is reading frames by
     * index.
     */
    public final List<String> sent = new CopyOnWriteArrayList<>();
    public volatile boolean open = true;
    public volatile int pings;

    public RecordingSocket() {
        // This address is never dialled; the superclass only requires a URI.
        super(URI.create("ws://127.0.0.1:1/"));
    }

    @Override
    public void send(String text) {
        sent.add(text);
    }

    @Override
    public void sendPing() {
        pings++;
    }

    @Override
    public boolean isOpen() {
        return open;
    }

    @Override
    public void onOpen(ServerHandshake handshake) {
    }

    @Override
    public void onMessage(String message) {
    }

    @Override
    public void onClose(int code, String reason, boolean remote) {
    }

    @Override
    public void onError(Exception ex) {
    }
}
