/*
 * Stand-in for the dash camera (a device these machines lack). It replaces the camera that the app
 * reaches over the camera's Wi-Fi network: a TCP server on port 2014 speaking the camera protocol
 * (frames 0xEE 0xAA, type, subtype, body length (4, big-endian), 3 unused bytes, body).
 * Its card is a folder: the folder's video files are the ordinary recordings, those of its
 * subfolder emergency/ the read-only emergency recordings, a sibling <name>.h264 is a file's
 * thumbnail frame and a *.bin file is a firmware upgrade. Settings, clock (an offset from this
 * machine's clock), SSID/password, recording state and screen are kept in memory and answered back.
 * The address is the system property qeye.wifi.ip, else 127.0.0.1.
 * Run alone, until killed:
 *   javac -d /tmp/cam stubs/com/soldanix/camera/CameraStandIn.java
 *   java -cp /tmp/cam com.soldanix.camera.CameraStandIn <cardDir> [address]
 */
package com.soldanix.camera;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.DateTimeException;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CameraStandIn {
	public static final int PORT = 2014;
	/** Download chunk size, as the app's Config.BUFFER_SIZE. */
	private static final int CHUNK = 512000;
	/** The camera's wall clock runs 8 h ahead of UTC (the app subtracts 8 h from 0401/0403 times). */
	private static final ZoneOffset ZONE = ZoneOffset.ofHours(8);
	private static final int MAX_BODY = 1 << 20;
	private static final String[] VERSION = {"HW1.0", "2026-01-01", "FW1.0", "2026-06-01"};

	private final File cardDir;
	private final File emergencyDir;
	private final String address;
	private ServerSocket server;
	private Thread acceptThread;
	private final List<Socket> clients = new ArrayList<Socket>();
	/** Path relative to the card ("x.MP4", "emergency/y.MP4") to its id; an id is never reused. */
	private final Map<String, Integer> ids = new HashMap<String, Integer>();
	private int nextId = 1;

	private String ssid;
	private String password;
	private byte sound = 1;
	private byte gsensor = 1;
	private byte fileType = 0;
	private byte fileTypeIndex = 0;
	private byte detect = 1;
	private byte[] lastSettings;
	private long clockOffset;
	private int cardState = 0;
	private int recording = 0;
	private boolean emergency;
	private int screen = 0;
	private int zoomIn;
	private int zoomOut;

	public CameraStandIn(File cardDir) {
		this(cardDir, System.getProperty("qeye.wifi.ip", "127.0.0.1"), "Q_EYE_1234", "12345678");
	}

	public CameraStandIn(File cardDir, String address, String ssid, String password) {
		this.cardDir = cardDir;
		this.emergencyDir = new File(cardDir, "emergency");
		this.address = address;
		this.ssid = ssid;
		this.password = password;
	}

	/** Binds address:2014 and accepts connections, each served on its own thread. */
	public synchronized void start() throws IOException {
		ServerSocket s = new ServerSocket();
		s.setReuseAddress(true);
		s.bind(new InetSocketAddress(address, PORT));
		server = s;
		acceptThread = new Thread("camera-accept") {
			public void run() {
				accept(s);
			}
		};
		acceptThread.setDaemon(true);
		acceptThread.start();
		log("listening on " + address + ":" + PORT + ", card " + cardDir);
	}

	/** Closes the server and every open connection, so the app sees the camera go away. */
	public synchronized void stop() {
		try {
			if (server != null) {
				server.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		server = null;
		synchronized (clients) {
			for (Socket c : clients) {
				try {
					c.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			clients.clear();
		}
		log("stopped");
	}

	/** true: emergency recording (state 2); false: back to the state before it. */
	public synchronized void setEmergency(boolean on) {
		emergency = on;
	}

	public synchronized void setCardState(int state) {
		cardState = state;
	}

	public synchronized void setClockOffsetMillis(long offset) {
		clockOffset = offset;
	}

	/** The camera clock as epoch milliseconds. */
	public synchronized long getClockMillis() {
		return System.currentTimeMillis() + clockOffset;
	}

	/** The body of the last 0201 received, or null. */
	public synchronized byte[] getLastSettings() {
		return lastSettings == null ? null : lastSettings.clone();
	}

	public synchronized int getSound() {
		return sound;
	}

	public synchronized int getGsensor() {
		return gsensor;
	}

	public synchronized int getFileType() {
		return fileType;
	}

	public synchronized int getFileTypeIndex() {
		return fileTypeIndex;
	}

	public synchronized boolean isDetect() {
		return detect != 0;
	}

	public synchronized String getSsid() {
		return ssid;
	}

	public synchronized String getPassword() {
		return password;
	}

	/** 0 not recording, 1 recording, 2 emergency recording. */
	public synchronized int getRecordingState() {
		return emergency ? 2 : recording;
	}

	/** The screen last reported by 0403: 0 video, 1 doc, 2 setting, 3 help. */
	public synchronized int getScreen() {
		return screen;
	}

	public synchronized int getZoomInCount() {
		return zoomIn;
	}

	public synchronized int getZoomOutCount() {
		return zoomOut;
	}

	public static void main(String[] args) throws Exception {
		if (args.length < 1) {
			System.err.println("usage: CameraStandIn <cardDir> [address]");
			System.exit(2);
		}
		String address = args.length > 1 ? args[1] : System.getProperty("qeye.wifi.ip", "127.0.0.1");
		CameraStandIn camera = new CameraStandIn(new File(args[0]), address, "Q_EYE_1234", "12345678");
		camera.start();
		camera.acceptThread.join();
	}

	private void accept(ServerSocket s) {
		while (!s.isClosed()) {
			final Socket c;
			try {
				c = s.accept();
			} catch (IOException e) {
				break;
			}
			synchronized (clients) {
				clients.add(c);
			}
			log("client " + c.getRemoteSocketAddress());
			Thread t = new Thread("camera-client") {
				public void run() {
					serve(c);
				}
			};
			t.setDaemon(true);
			t.start();
		}
	}

	/** Reads frames, which may come split or several in one read, and answers each. */
	private void serve(Socket c) {
		byte[] buf = new byte[0];
		try {
			InputStream in = c.getInputStream();
			OutputStream out = c.getOutputStream();
			byte[] read = new byte[65536];
			int n;
			while ((n = in.read(read)) > 0) {
				byte[] b = Arrays.copyOf(buf, buf.length + n);
				System.arraycopy(read, 0, b, buf.length, n);
				buf = b;
				while (true) {
					int first = 0;
					while (first < buf.length - 1 && !((buf[first] & 0xFF) == 0xEE && (buf[first + 1] & 0xFF) == 0xAA)) {
						first++;
					}
					buf = Arrays.copyOfRange(buf, first, buf.length);
					if (buf.length < 11) {
						break;
					}
					int length = (int) readNumber(buf, 4, 4);
					if (length < 0 || length > MAX_BODY) {
						// not a frame after all: skip this 0xEE 0xAA
						buf = Arrays.copyOfRange(buf, 2, buf.length);
						continue;
					}
					if (buf.length < 11 + length) {
						break;
					}
					byte[] body = Arrays.copyOfRange(buf, 11, 11 + length);
					int type = buf[2];
					int subtype = buf[3];
					buf = Arrays.copyOfRange(buf, 11 + length, buf.length);
					byte[] answer = handle(type, subtype, body);
					if (answer != null) {
						out.write(frame(type, subtype, answer));
						out.flush();
					}
				}
			}
		} catch (IOException e) {
			// connection gone
		} finally {
			try {
				c.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			synchronized (clients) {
				clients.remove(c);
			}
			log("client gone " + c.getRemoteSocketAddress());
		}
	}

	/** Answers one request; null when the command has no answer. */
	private synchronized byte[] handle(int type, int subtype, byte[] body) throws IOException {
		String cmd = String.format("%02d%02d", type, subtype);
		byte[] answer = null;
		switch (cmd) {
		case "0101":
			recording = 1;
			answer = new byte[] {1};
			break;
		case "0102":
			recording = 0;
			answer = new byte[] {1};
			break;
		case "0103":
			zoomIn++;
			break;
		case "0104":
			zoomOut++;
			break;
		case "0201":
			answer = new byte[] {(byte) (saveSettings(body) ? 1 : 0)};
			break;
		case "0202":
			answer = settings();
			break;
		case "0203":
			answer = new byte[100];
			put(answer, 0, 50, ssid.getBytes(StandardCharsets.UTF_8));
			put(answer, 50, 50, password.getBytes(StandardCharsets.UTF_8));
			break;
		case "0204":
			if (body.length >= 100) {
				ssid = string(body, 0, 50);
				password = string(body, 50, 50);
			}
			answer = new byte[] {(byte) (body.length >= 100 ? 1 : 0)};
			break;
		case "0301":
			answer = fileList();
			break;
		case "0302":
			answer = thumbnail(body);
			break;
		case "0303":
			answer = chunk(body);
			break;
		case "0304":
			answer = delete(body);
			break;
		case "0403":
			if (body.length >= 1) {
				screen = body[0];
			}
			answer = status();
			break;
		case "0401":
			answer = status();
			break;
		case "0402":
			answer = new byte[] {(byte) (format() ? 1 : 0)};
			break;
		case "0404":
			answer = new byte[] {(byte) (hasUpgrade() ? 1 : 0)};
			break;
		case "0501":
			answer = new byte[40];
			for (int i = 0; i < 4; i++) {
				put(answer, i * 10, 10, VERSION[i].getBytes(StandardCharsets.UTF_8));
			}
			break;
		default:
			log(cmd + " unknown, ignored");
			return null;
		}
		log(cmd + " body " + body.length + " -> " + (answer == null ? "no answer" : "answer " + answer.length));
		return answer;
	}

	/** 0201: keeps the settings and sets the clock to the given date (camera wall time). */
	private boolean saveSettings(byte[] body) {
		if (body.length < 15) {
			return false;
		}
		LocalDateTime date;
		try {
			date = LocalDateTime.of((int) readNumber(body, 4, 2), (int) readNumber(body, 6, 2),
					(int) readNumber(body, 8, 2), (int) readNumber(body, 10, 2), (int) readNumber(body, 12, 2));
		} catch (DateTimeException e) {
			return false;
		}
		lastSettings = Arrays.copyOf(body, 15);
		sound = body[0];
		gsensor = body[1];
		fileType = body[2];
		fileTypeIndex = body[3];
		detect = body[14];
		// the seconds within the minute run on from this machine's clock
		long now = System.currentTimeMillis();
		clockOffset = date.toInstant(ZONE).toEpochMilli() - (now - now % 60000);
		return true;
	}

	/** 0202: the settings and the camera clock's date, the same 15 bytes as 0201's body. */
	private byte[] settings() {
		LocalDateTime date = LocalDateTime.ofInstant(Instant.ofEpochMilli(getClockMillis()), ZONE);
		byte[] b = new byte[15];
		b[0] = sound;
		b[1] = gsensor;
		b[2] = fileType;
		b[3] = fileTypeIndex;
		writeNumber(b, 4, 2, date.getYear());
		writeNumber(b, 6, 2, date.getMonthValue());
		writeNumber(b, 8, 2, date.getDayOfMonth());
		writeNumber(b, 10, 2, date.getHour());
		writeNumber(b, 12, 2, date.getMinute());
		b[14] = detect;
		return b;
	}

	/** 0401/0403: card, recording, screen, detection, clock seconds in camera wall time. */
	private byte[] status() {
		byte[] b = new byte[8];
		b[0] = (byte) cardState;
		b[1] = (byte) getRecordingState();
		b[2] = (byte) screen;
		b[3] = (byte) (detect != 0 ? 1 : 0);
		writeNumber(b, 4, 4, getClockMillis() / 1000 + ZONE.getTotalSeconds());
		return b;
	}

	/** 0301: 67 bytes a file: id, name, size, year, month, day, hour, 2 unused, read-only. */
	private byte[] fileList() {
		List<String> names = scan();
		byte[] b = new byte[67 * names.size()];
		for (int i = 0; i < names.size(); i++) {
			String name = names.get(i);
			File f = new File(cardDir, name);
			int at = 67 * i;
			writeNumber(b, at, 2, ids.get(name));
			put(b, at + 2, 50, f.getName().getBytes(StandardCharsets.UTF_8));
			writeNumber(b, at + 52, 4, f.length());
			LocalDateTime date = fileDate(f);
			writeNumber(b, at + 56, 2, date.getYear());
			writeNumber(b, at + 58, 2, date.getMonthValue());
			writeNumber(b, at + 60, 2, date.getDayOfMonth());
			writeNumber(b, at + 62, 2, date.getHour());
			b[at + 66] = (byte) (name.startsWith("emergency/") ? 1 : 0);
		}
		return b;
	}

	/** 0302: id, image size, the bytes of the sibling .h264 (none: size 0). */
	private byte[] thumbnail(byte[] body) throws IOException {
		if (body.length < 2) {
			return null;
		}
		int id = (int) readNumber(body, 0, 2);
		File f = fileOf(id);
		byte[] image = new byte[0];
		if (f != null && h264Of(f).isFile()) {
			image = Files.readAllBytes(h264Of(f).toPath());
		}
		byte[] b = new byte[6 + image.length];
		writeNumber(b, 0, 2, id);
		writeNumber(b, 2, 4, image.length);
		System.arraycopy(image, 0, b, 6, image.length);
		return b;
	}

	/**
	 * 0303: id, error, chunk index, chunk bytes; chunk n is bytes n*512000 on, the last one
	 * shorter. An unknown id or an index past the end answers error 1 and no bytes.
	 */
	private byte[] chunk(byte[] body) throws IOException {
		if (body.length < 6) {
			return null;
		}
		int id = (int) readNumber(body, 0, 2);
		long index = readNumber(body, 2, 4);
		File f = fileOf(id);
		long start = index * CHUNK;
		byte[] data = null;
		if (f != null && (start < f.length() || index == 0)) {
			data = new byte[(int) Math.min(CHUNK, f.length() - start)];
			RandomAccessFile r = new RandomAccessFile(f, "r");
			try {
				r.seek(start);
				r.readFully(data);
			} finally {
				r.close();
			}
		}
		byte[] b = new byte[7 + (data == null ? 0 : data.length)];
		writeNumber(b, 0, 2, id);
		b[2] = (byte) (data == null ? 1 : 0);
		writeNumber(b, 3, 4, index);
		if (data != null) {
			System.arraycopy(data, 0, b, 7, data.length);
		}
		return b;
	}

	/** 0304: deletes the file and its .h264; id, error. */
	private byte[] delete(byte[] body) {
		if (body.length < 2) {
			return null;
		}
		int id = (int) readNumber(body, 0, 2);
		File f = fileOf(id);
		boolean ok = f != null && f.delete();
		if (ok) {
			h264Of(f).delete();
		}
		byte[] b = new byte[3];
		writeNumber(b, 0, 2, id);
		b[2] = (byte) (ok ? 0 : 1);
		return b;
	}

	/** 0402: empties the card and its emergency folder. */
	private boolean format() {
		boolean ok = true;
		for (File dir : new File[] {cardDir, emergencyDir}) {
			File[] files = dir.listFiles();
			if (files == null) {
				continue;
			}
			for (File f : files) {
				if (f.isFile() && !f.delete()) {
					ok = false;
				}
			}
		}
		scan();
		return ok;
	}

	/** 0404: an upgrade is there when the card holds a *.bin file. */
	private boolean hasUpgrade() {
		File[] files = cardDir.listFiles();
		if (files != null) {
			for (File f : files) {
				if (f.isFile() && f.getName().endsWith(".bin")) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * The card's video files, ordinary ones then emergency ones, each in name order; new files get
	 * the next id, gone ones lose theirs.
	 */
	private List<String> scan() {
		List<String> names = new ArrayList<String>();
		videos(cardDir, "", names);
		videos(emergencyDir, "emergency/", names);
		ids.keySet().retainAll(names);
		for (String name : names) {
			if (!ids.containsKey(name)) {
				ids.put(name, nextId++);
			}
		}
		return names;
	}

	private void videos(File dir, String prefix, List<String> names) {
		String[] list = dir.list();
		if (list == null) {
			return;
		}
		Arrays.sort(list);
		for (String name : list) {
			if (new File(dir, name).isFile() && !name.endsWith(".h264") && !name.endsWith(".bin")) {
				names.add(prefix + name);
			}
		}
	}

	private File fileOf(int id) {
		for (String name : scan()) {
			if (ids.get(name) == id) {
				return new File(cardDir, name);
			}
		}
		return null;
	}

	private static File h264Of(File f) {
		String name = f.getName();
		int dot = name.lastIndexOf('.');
		return new File(f.getParentFile(), (dot < 0 ? name : name.substring(0, dot)) + ".h264");
	}

	/** From the name's yyMMddHHmm after 4 characters (MOV_2612121530.MP4), else the file's mtime. */
	private static LocalDateTime fileDate(File f) {
		String name = f.getName();
		if (name.length() >= 14 && name.substring(4, 14).chars().allMatch(Character::isDigit)) {
			try {
				return LocalDateTime.of(2000 + Integer.parseInt(name.substring(4, 6)), Integer.parseInt(name.substring(6, 8)),
						Integer.parseInt(name.substring(8, 10)), Integer.parseInt(name.substring(10, 12)),
						Integer.parseInt(name.substring(12, 14)));
			} catch (DateTimeException e) {
				// not a date: use the mtime
			}
		}
		return LocalDateTime.ofInstant(Instant.ofEpochMilli(f.lastModified()), ZONE);
	}

	private static byte[] frame(int type, int subtype, byte[] body) {
		byte[] b = new byte[11 + body.length];
		b[0] = (byte) 0xEE;
		b[1] = (byte) 0xAA;
		b[2] = (byte) type;
		b[3] = (byte) subtype;
		writeNumber(b, 4, 4, body.length);
		System.arraycopy(body, 0, b, 11, body.length);
		return b;
	}

	private static long readNumber(byte[] b, int at, int size) {
		long v = 0;
		for (int i = 0; i < size; i++) {
			v = (v << 8) | (b[at + i] & 0xFF);
		}
		return v;
	}

	private static void writeNumber(byte[] b, int at, int size, long v) {
		for (int i = size - 1; i >= 0; i--) {
			b[at + i] = (byte) v;
			v >>= 8;
		}
	}

	/** Copies src into b[at..at+size), cut to size; the rest stays 0. */
	private static void put(byte[] b, int at, int size, byte[] src) {
		System.arraycopy(src, 0, b, at, Math.min(size, src.length));
	}

	private static String string(byte[] b, int at, int size) {
		int end = at;
		while (end < at + size && b[end] != 0) {
			end++;
		}
		return new String(b, at, end - at, StandardCharsets.UTF_8);
	}

	private static void log(String s) {
		System.out.println("camera stand-in: " + s);
	}
}
