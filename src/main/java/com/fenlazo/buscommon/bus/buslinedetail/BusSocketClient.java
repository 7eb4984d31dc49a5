/*
 * Wraps a WebSocket client whose open, close and error callbacks only write log lines. Subclasses
 * must supply onMessage, and the constructor only passes the URI up without connecting, so the
 * caller must start the connection.
 */
package com.fenlazo.buscommon.bus.buslinedetail;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;

import java.net.URI;

import util.LogUtil;

/**
 * The car-position socket of the line detail screen; the screen supplies onMessage.
 */
public abstract class BusSocketClient extends WebSocketClient {

    public BusSocketClient(URI serverUri) {
        super(serverUri);
    }

    @Override
    public void onOpen(ServerHandshake handshakedata) {
        LogUtil.log("socket连接成功");
    }

    @Override
    public void onClose(int code, String reason, boolean remote) {
        LogUtil.log("socket关闭：" + code + " " + reason);
    }

    @Override
    public void onError(Exception ex) {
        LogUtil.warn("socket异常：" + ex);
    }
}
