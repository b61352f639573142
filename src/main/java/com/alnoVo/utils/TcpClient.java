package com.alnoVo.utils;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * TCP client of the thermal camera: connects to the camera's port 9999 and hands each line it
 * sends to the listener. A failed or lost connection is reported as the message "error", unless
 * stopClient ended it.
 */
public class TcpClient {

    private static final String TAG = "TcpClient";
    public static final int SERVER_PORT = 9999;
    private static final int CONNECT_TIMEOUT_MS = 5000;

    private final OnMessageReceived mMessageListener;
    private final String mServerIp;
    /**
     * Volatile because stopClient runs on another thread while run blocks in readLine.
     */
    private volatile boolean mRun = false;
    private Socket mSocket;

    public TcpClient(OnMessageReceived listener, String ip) {
        mMessageListener = listener;
        mServerIp = ip;
    }

    /**
     * Connects and reads until the camera closes the connection or stopClient is called; blocks the
     * calling thread all that time.
     */
    public void run() {
        mRun = true;
        try {
            Log.e(TAG, "C: Connecting..." + mServerIp);
            mSocket = new Socket();
            // 5 s connect timeout. No read timeout is set, so readLine waits until a line arrives,
            // the camera closes, or stopClient closes the socket.
            mSocket.connect(new InetSocketAddress(mServerIp, SERVER_PORT), CONNECT_TIMEOUT_MS);
            BufferedReader in = new BufferedReader(new InputStreamReader(mSocket.getInputStream()));
            String line;
            while (mRun && (line = in.readLine()) != null) {
                if (mMessageListener != null) {
                    mMessageListener.messageReceived(line);
                }
            }
            Log.e(TAG, "S: Connection closed");
        } catch (IOException e) {
            Log.e(TAG, "S: Error " + e);
            // After stopClient, mRun is already false, so the exception from the closed socket
            // sends no "error".
            if (mRun && mMessageListener != null) {
                mRun = false;
                mMessageListener.messageReceived("error");
            }
        } finally {
            // Runs after a normal close too. Each run opens a new socket.
            mRun = false;
            closeSocket();
        }
    }

    public void stopClient() {
        mRun = false;
        closeSocket();
    }

    private void closeSocket() {
        // A local copy, because stopClient may run on another thread.
        Socket socket = mSocket;
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public interface OnMessageReceived {
        void messageReceived(String message);
    }
}
