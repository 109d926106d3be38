/*
 * Opens a TCP client connection, sends raw byte arrays over it and hands incoming bytes to a
 * SocketListener. connect creates the socket, notifies the ConnectedListener and starts a
 * background thread running readLoop. That loop calls readOnce over and over, and each chunk it
 * reads is posted through handler, so the listener runs on the handler's thread rather than on the
 * reader thread. close drops the streams and the socket, which ends the loop, and connect must run
 * again before more data flows.
 */
package com.soldanix.socket;

import android.os.Handler;
import android.os.Message;

import com.soldanix.base.util.O;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.UnknownHostException;
import java.util.Arrays;

/**
 * 具体的Socket链接工具
 */
public class SocketConnector {

    //Socket
    private Socket socket;

    //超时参数-----时间
    private final int TIME_OUT = 16 * 800;

    /**
     * These are set from the socket in connect and cleared in close, so send and readOnce can only
     * use them between those two calls.
     */
    private InputStream inputStream;
    private OutputStream outputStream;

    /**
     * The constructor rejects null, but setListener can later replace this with any value.
     */
    private SocketListener listener = null;

    private ConnectedListener connectedListener;

    //SocketListener 事件 接口
    public interface SocketListener {
        public void onSocketReceivedHandle(byte[] data);
    }

    //事件接口
    public interface ConnectedListener {
        public void connected();

        public void connectionBroken();
    }

    public SocketConnector(SocketListener ls) {
        if (ls == null) {
            throw new NullPointerException();
        }
        listener = ls;
    }

    //Socket网络连接  需要开后台线程
    public void connect(String address, int port) throws UnknownHostException, IOException {
        // A second call while connected does nothing, so it creates no second socket and no second
        // reader thread.
        if (socket == null || !socket.isConnected()) {
            O.o("创建新Socket");
            SocketAddress socketAddress = new InetSocketAddress(address, port);
            socket = new Socket();
            // This blocks until the socket connects or until TIME_OUT (16 * 800 = 12800 ms)
            // passes. On a timeout or refusal it throws and leaves socket assigned but
            // unconnected, so a later call tries again.
            socket.connect(socketAddress, TIME_OUT);
            inputStream = socket.getInputStream();
            outputStream = socket.getOutputStream();
            if (connectedListener != null) {
                // This runs on the thread that called connect, before the reader thread starts.
                connectedListener.connected();
            }
            // Each successful connect starts one reader thread, which reads the socket and stream
            // fields on every pass rather than holding its own references.
            new Thread(readLoop).start();
        }
    }

    public void setConnectedListener(ConnectedListener connectedListener) {
        this.connectedListener = connectedListener;
    }

    /**
     * The no-argument Handler binds to the Looper of the thread that builds this object, so
     * onSocketReceivedHandle runs there. Exceptions from the listener are printed and swallowed,
     * so one failing chunk does not stop later deliveries.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            byte[] data = (byte[]) msg.obj;
            try {
                listener.onSocketReceivedHandle(data);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        ;
    };

    private Runnable readLoop = new Runnable() {
        @Override
        public void run() {
            // The loop ends when the socket is cleared, input is shut down, the stream ends, or any
            // exception is thrown; after that no more data is read until connect is called again.
            while (socket != null && socket.isConnected() && !socket.isInputShutdown()) {
                try {
                    if (readOnce() < 0) {
                        break;
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    break;
                } catch (IndexOutOfBoundsException e) {
                    e.printStackTrace();
                    break;
                } catch (Exception e) {
                    e.printStackTrace();
                    break;
                }
            }

        }

    };

    public void send(byte[] bt) throws IOException, Exception {
        // When there is no connected socket, the call returns without writing, so bytes passed
        // before connect or after close are dropped.
        if (socket != null && socket.isConnected()) {
            System.out.println("CODE_before:   " + Arrays.toString(bt));
            if (socket == null) {
                System.out.println("======================");
            }
            try {
                // Write failures are passed on to the caller.
                outputStream.write(bt);
            } catch (Exception e) {
                System.out.println();
                throw e;
            }
            System.out.println("CODE_after:   " + Arrays.toString(bt));
            // The flush happens only after a successful write, because a failed write rethrows
            // before reaching it.
            outputStream.flush();
        }
    }

    public void close() throws IOException {
        O.o("socket close!!!");
        if (socket != null) {
            // The streams are cleared before the socket is closed. Closing the socket makes a read
            // blocked on the reader thread fail, so the loop leaves through its catch.
            inputStream = null;
            outputStream = null;
            socket.close();
            socket = null;
        }
        O.o("socket closed");
    }

    private final int READ_BUFFER_SIZE = 20480;

    /**
     * The read blocks until data arrives, the stream ends or the socket fails.
     */
    private int readOnce() throws IOException, IndexOutOfBoundsException, Exception {
        O.o("Socket尝试拿数据");
        byte[] buffer = new byte[READ_BUFFER_SIZE];
        // Returns -1 at end of stream, after which the reader loop stops, so connectionBroken fires
        // once.
        int readCount = inputStream.read(buffer);
        if (readCount > 0) {
            // The 20480-byte buffer is fresh per call, but only the bytes read are copied, e.g.
            // 37 bytes read gives a 37-byte array.
            byte[] byteArray = new byte[readCount];
            System.arraycopy(buffer, 0, byteArray, 0, readCount);
            // The message has what = 0 and carries the copied array as obj, which handleMessage
            // casts back to byte[].
            handler.sendMessage(handler.obtainMessage(0, byteArray));
        } else if (connectedListener != null) {
            connectedListener.connectionBroken();
            O.o("Socket没能拿到数据");
        }
        return readCount;
    }

    public SocketListener getListener() {
        return listener;
    }

    public void setListener(SocketListener listener) {
        this.listener = listener;
    }

    /**
     * 判断是否连接
     *
     * @return
     */
    public boolean isConnect() {
        // This returns false after close, because close sets socket to null.
        return socket == null ? false : socket.isConnected();
    }
}
