/*
 * Keeps a TCP link to Config.WIFI_IP on port 2014 through SocketConnector, reconnects when it
 * drops, and reassembles incoming bytes into whole frames for one listener. The constructor starts
 * connecting, schedules a reconnect check after CONNECT_OUT_TIME and starts a heartbeat timer.
 * SocketConnector callbacks, the Timer thread and the Handler all share isConnected, lose and
 * socket. close() sets m_isQuit, which stops further reconnects and heartbeats.
 */
package com.soldanix.qeye.net;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;

import com.soldanix.base.util.O;
import com.soldanix.base.util.UtilMath;
import com.soldanix.qeye.Config;
import com.soldanix.socket.SocketConnector;

import java.io.IOException;
import java.net.UnknownHostException;
import java.util.Timer;
import java.util.TimerTask;

public class NetDataBuffer {

	// 端口
	private int port = 2014;
	// 服务器地址
	private String address = Config.WIFI_IP;
	
	private OnReceiveAComListener onReceiveAComListener;

	/**
	 * 客户端连接超时
	 */
	public static final int CONNECT_OUT_TIME = 5000;

	private SocketConnector socket;

	private boolean isConnected = false;

	/**
	 * Set only by close(). Once true, the Handler skips reconnecting and the heartbeat sends
	 * nothing.
	 */
	private boolean m_isQuit = false;

	private final int HEARTBEAT = 5000;

	private TimerTask heartbeatTask;

	private Timer timer;

	/**
	 * Heartbeats sent since data last arrived; each receive resets it to 0. After MAX_LOSE_COUNT
	 * such beats the link is treated as broken.
	 */
	private int lose = 0;

	private final int MAX_LOSE_COUNT = 6;


	/**
	 * connect() must run first so that socket exists before the Handler or the heartbeat touches
	 * it.
	 */
	public NetDataBuffer() {

		connect();
		handler.sendEmptyMessageDelayed(H_RECONNECT, CONNECT_OUT_TIME);
		heartbeat();
	}

	public void close() {
		m_isQuit = true;
		// close() relies on the constructor having started the heartbeat. Because socket is nulled
		// afterwards, a later send() hits a NullPointerException, which send's generic catch only
		// prints.
		heartbeatTask.cancel();
		timer.cancel();
		try {
			socket.close();
			socket = null;
		} catch (IOException e1) {
			e1.printStackTrace();
		}

	}

	/**
	 * Each call builds a new SocketConnector and runs the blocking connect on a new thread. The
	 * previous socket is replaced here, not closed.
	 */
	public void connect() {
		socket = new SocketConnector(socketListener);
		socket.setConnectedListener(connectedListener);

		Thread t = new Thread() {

			public void run() {
				try {
					socket.connect(address, port);
				} catch (UnknownHostException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		};
		t.start();
	}
	
	public void setSocketConnectedListener(SocketConnectedListener socketConnectedListener){
		this.socketConnectedListener = socketConnectedListener;
	}

	private final int H_RECONNECT = 0;
	private final int H_CONNECT_BREAK = 1;

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch(msg.what){
			// If the link is still down after CONNECT_OUT_TIME, this closes the old socket,
			// schedules the next check before reconnecting, and so retries every 5000 ms until
			// connected or closed.
			case H_RECONNECT:
				if (!isConnected && !m_isQuit) {
					try {
						socket.close();
						O.o("尝试断开旧Socket");
					} catch (IOException e1) {
						e1.printStackTrace();
					}
					sendEmptyMessageDelayed(H_RECONNECT,
							NetDataBuffer.CONNECT_OUT_TIME);
					connect();
					O.o("socket connect");
				}
				break;
			case H_CONNECT_BREAK:
				if(socketConnectedListener !=null){
					socketConnectedListener.onSocketConnected(false);
				}
				O.o("socket connect broken");
				break;
			}
		}
	};

	private SocketConnector.ConnectedListener connectedListener = new SocketConnector.ConnectedListener() {

		@Override
		public void connected() {
			System.out.println("aaaaaaaaaaaa-------------连接成功");
			isConnected = true;
			if(socketConnectedListener !=null){
				socketConnectedListener.onSocketConnected(true);
			}
			
			O.o("socket connected");
		}

		@Override
		public void connectionBroken() {
			System.out.println("aaaaaaaaaaaa-------------设备断开");
			isConnected = false;
			handler.sendEmptyMessage(H_CONNECT_BREAK);
			try {
				socket.close();

				O.o("尝试断开旧Socket");
			} catch (IOException e1) {
				e1.printStackTrace();
			} finally {
				handler.sendEmptyMessage(H_RECONNECT);
				O.o("发起重连Socket");
			}

		}

	};

	public interface OnReceiveAComListener {
		void onReceive(byte[] data);
	}

	public interface SocketConnectedListener{
		void onSocketConnected(boolean isConnected);
	}
	
	private SocketConnectedListener socketConnectedListener;

	private SocketConnector.SocketListener socketListener = new SocketConnector.SocketListener() {
		// Receive buffer that carries partial frames between callbacks.
		byte[] bytes = new byte[0];

		@Override
		public void onSocketReceivedHandle(byte[] data) {
			lose = 0;
			// 将data加入缓冲中
			byte[] bt = new byte[bytes.length + data.length];
			System.arraycopy(bytes, 0, bt, 0, bytes.length);
			System.arraycopy(data, 0, bt, bytes.length, data.length);
			bytes = bt;
			boolean isHaveMuch;
			// Each pass drops the bytes before the first 238,170 marker, reads the payload length,
			// and stops if the header or body is still incomplete. A frame is 11 bytes plus the
			// payload: 30 buffered bytes with length 8 yield a 19-byte frame and leave 11, and the
			// loop runs again.
			do {
				isHaveMuch = false;
				int first = firstIndex(bytes);
				if (first == -1) {
					break;
				}
				if (first != 0) {
					byte[] newbyte = new byte[bytes.length - first];
					System.arraycopy(bytes, (first), newbyte, 0,
							bytes.length - first);
					bytes = newbyte;
				}
				int dataLength = getDataSize(bytes);
				int length = 11 + dataLength;
				if (dataLength == -1 || (bytes.length < length)) {
					break;
				}
				byte[] comData = null;
				if (length == bytes.length) {
					// 收到数据长度完全符合应有的大小，取出整条数据，打包清空当前数据
					if (onReceiveAComListener != null) {
						onReceiveAComListener.onReceive(bytes);
					}
					bytes = new byte[0];
				} else {
					// 概数有余，进行切割取出一条消息后，转发，若是多余整条数据继续循环该动作
					comData = new byte[length];
					System.arraycopy(bytes, 0, comData, 0, length);
					byte[] bts = new byte[bytes.length - length];
					System.arraycopy(bytes, length, bts, 0, bts.length);
					bytes = bts;
					if (onReceiveAComListener != null) {
						onReceiveAComListener.onReceive(comData);
					}
					isHaveMuch = true;
				}

			} while (isHaveMuch);
		}

	};

	/**
	 * Returns the index of the first adjacent pair 238 then 170, or -1 for null input or input
	 * with no such pair.
	 */
	private int firstIndex(byte[] bt) {
		if (bt != null) {
			for (int i = 0; i < (bt.length - 1); i++) {
				if ((UtilMath.getInt(bt[i]) == 238)
						&& (UtilMath.getInt(bt[i + 1]) == 170)) {
					return i;
				}
			}
		}
		return -1;
	}

	/**
	 * Returns -1 until 11 bytes are buffered. Otherwise it reads bytes 4 to 7 as a big-endian
	 * unsigned length, so 0,0,1,2 gives 258.
	 */
	private int getDataSize(byte[] bt) {
		if (bt.length < 11) {
			return -1;
		}
		int b4 = UtilMath.getInt(bt[4]);
		b4 = b4 << 24;
		int b5 = UtilMath.getInt(bt[5]);
		b5 = b5 << 16;
		int b6 = UtilMath.getInt(bt[6]);
		b6 = b6 << 8;
		int b7 = UtilMath.getInt(bt[7]);
		return b7 + b6 + b5 + b4;
	}

	public void setOnReceiveAComListener(
			OnReceiveAComListener onReceiveAComListener) {
		this.onReceiveAComListener = onReceiveAComListener;
	}

	/**
	 * An IOException is treated as a dropped link and starts the reconnect path; other exceptions
	 * are only printed.
	 */
	public void send(byte[] data) {
		try {
			socket.send(data);

		} catch (IOException e) {
			e.printStackTrace();
			connectedListener.connectionBroken();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public boolean isConnect() {

		return isConnected;
	}

	private void heartbeat() {
		heartbeatTask = new TimerTask() {

			@Override
			public void run() {
				// Nothing is sent until setHeartbeatBytes has been called and the link is up. The
				// loss check comes before sending, so after six beats with no data in between, the
				// next tick calls connectionBroken.
				if (isConnected && heartbeatBytes != null && !m_isQuit) {
					if (lose >= MAX_LOSE_COUNT) {
						connectedListener.connectionBroken();
						lose = 0;
					}
					send(heartbeatBytes);
					lose++;
					
					if(getSSIDBytes != null){
						send(getSSIDBytes);
					}

				}
			}
		};
		timer = new Timer();
		// Runs the first beat immediately and then every HEARTBEAT ms, on the Timer's own thread
		// rather than the Handler's.
		timer.schedule(heartbeatTask, 0, HEARTBEAT);
	}

	private byte[] heartbeatBytes;
	private byte[] getSSIDBytes;

	public void setHeartbeatBytes(byte[] heartbeatBytes) {
		this.heartbeatBytes = heartbeatBytes;
	}

	public void setGetSSIDBytes(byte[] getSSIDBytes) {
		this.getSSIDBytes = getSSIDBytes;
	}

}
