/*
 * Declares a WebSocket connection manager that starts and stops the connection, reads and sets its
 * status, and sends text or binary messages.
 */
package com.dorsara.mobile.websocket;

import okhttp3.WebSocket;
import okio.ByteString;

interface IWebSocketManager {

    public void startConnect();

    public void stopConnect();

    public boolean isWsConnected();

    public boolean sendMessage(String msg);

    public boolean sendMessage(ByteString byteString);

    public int getCurrentStatus();
    public void setCurrentStatus(int currentStatus);

    public WebSocket getWebSocket();

}
