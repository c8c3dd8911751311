/*
 * Opens a TCP connection to the given host and port, writes the whole byte array once, then closes
 * the socket.
 */
package com.evbedor.common1;

public class SocketWriter {
    public static void write(String host, int port, int timeoutInSecond
            , boolean soLinger, byte[] data) throws java.io.IOException{
        // Seconds become milliseconds for connect, so 5 gives 5000; 0 waits with no connect
        // timeout.
        int connectTimeout = timeoutInSecond * 1000;
        java.net.Socket socket = new java.net.Socket();
        try {
            java.net.SocketAddress sockaddr = new java.net.InetSocketAddress(host, port);
            socket.connect(sockaddr, connectTimeout);
            if (socket.isConnected()) {
                if (soLinger) {
                    // With linger on, close waits up to 10 seconds for unsent data to go out.
                    socket.setSoLinger(true, 10);
                }
                java.io.OutputStream out = socket.getOutputStream();
                out.write(data);
                out.close();
                if (socket.isConnected()) {
                    socket.close();
                }
                socket.close();
            }
        } finally {
            // Also released when the connect or the write fails
            socket.close();
        }
    }
}
