/*
 * Holds two tests. The first drives CameraStandIn through stop and start and watches Device's
 * socket and heartbeat states and the video tab's Wi-Fi prompt. The second binds a plain
 * ServerSocket at Config.WIFI_IP:2014 and plays the camera itself. It checks that a frame split
 * across writes and two frames in one write both reach Device intact.
 */
package com.soldanix.qeye;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.soldanix.camera.CameraStandIn;
import com.soldanix.qeye.ui.MainActivity;

import java.io.DataInputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 2: the link to the camera, its break and return; frames as the socket hands them over. */
@RunWith(RobolectricTestRunner.class)
public class CameraLinkTest {

	@Test
	public void linkBeatsBreaksToWifiPromptAndComesBack() throws Exception {
		CameraStandIn camera = AppHost.startCamera(null);
		AppHost.connectWifi(AppHost.SSID, AppHost.NET_ID);
		try {
			MainActivity main = AppHost.launch();
			Activity video = main.getLocalActivityManager().getActivity("video");
			Device device = Device.instance();
			// A heartbeat time shows that the link has exchanged data. The wait is up to 6 s,
			// checked every 50 ms.
			assertTrue(AppHost.runUntil(6000, () -> device.getStateValue("STATE_HEARTBEAT_TIME") != null));
			assertEquals(Boolean.TRUE, device.getStateValue("STATE_SOCKET_CONNECTED"));
			assertEquals(View.GONE, video.findViewById(R.id.wifi_stae).getVisibility());

			camera.stop();
			// Using Boolean.FALSE.equals treats a missing value as not yet disconnected.
			assertTrue(AppHost.runUntil(3000, () -> Boolean.FALSE.equals(device.getStateValue("STATE_SOCKET_CONNECTED"))));
			assertFalse(device.isNetConnected());
			assertEquals(View.VISIBLE, video.findViewById(R.id.wifi_stae).getVisibility());

			camera.start();
			// Reconnecting is allowed up to 12 s, and the extra 300 ms lets the posted UI update
			// hide the prompt.
			assertTrue(AppHost.runUntil(12000, () -> Boolean.TRUE.equals(device.getStateValue("STATE_SOCKET_CONNECTED"))));
			AppHost.run(300);
			assertEquals(View.GONE, video.findViewById(R.id.wifi_stae).getVisibility());
		} finally {
			// The camera is stopped and Device reset even when an assertion fails.
			AppHost.stop(camera);
		}
	}

	/** A camera on the real socket: asked 0401 on connect, answers one frame in two writes, then two in one. */
	@Test
	public void splitAndPackedFramesReachDeviceWhole() throws Exception {
		try (ServerSocket server = new ServerSocket()) {
			// Address reuse lets the port be bound again soon after a previous run closed it.
			server.setReuseAddress(true);
			server.bind(new InetSocketAddress(Config.WIFI_IP, 2014));
			// accept gives up after 10 s if nothing connects.
			server.setSoTimeout(10000);
			Device device = Device.instance();
			String oldSsid = device.getSSid();
			try (Socket camera = server.accept()) {
				camera.setSoTimeout(10000);
				DataInputStream in = new DataInputStream(camera.getInputStream());
				// The header uses the same 11-byte layout that frame() builds. Bytes 2 and 3 hold
				// type and subtype, so type 4 with subtype 1 prints as "0401".
				byte[] head = new byte[11];
				in.readFully(head);
				assertEquals("0401", String.format("%02d%02d", head[2], head[3]));
				AppHost.run(100);
				assertEquals(Boolean.TRUE, device.getStateValue("STATE_SOCKET_CONNECTED"));

				OutputStream out = camera.getOutputStream();
				byte[] ssid = frame(2, 3, ssidBody("SPLIT_CAM"));
				// Only 7 of the 11 header bytes are sent first, so the reader must wait for the
				// rest before it parses anything.
				out.write(ssid, 0, 7);
				out.flush();
				AppHost.run(300);
				out.write(ssid, 7, ssid.length - 7);
				out.flush();
				assertTrue(AppHost.runUntil(2000, () -> "SPLIT_CAM".equals(device.getSSid())));

				// This is a 15-byte settings body; the assertions below check how it is parsed.
				byte[] settings = {1, 2, 0, 1, 0x07, (byte) 0xEA, 0, 3, 0, 4, 0, 5, 0, 6, 0};
				// 11+15+11+100 = 137 bytes, exactly the two frames, so array() carries no trailing
				// zeros.
				ByteBuffer both = ByteBuffer.allocate(11 + 15 + 11 + 100);
				both.put(frame(2, 2, settings)).put(frame(2, 3, ssidBody("PACKED_CAM")));
				out.write(both.array());
				out.flush();
				assertTrue(AppHost.runUntil(2000, () -> "PACKED_CAM".equals(device.getSSid())));
				// These values show that the first frame of the packed pair was parsed too, and
				// not only the last one.
				assertEquals(2, device.getGSensor());
				assertEquals(1, device.getFileSaveModeItemIndex());
				assertFalse(device.isDetectOpen());
			} finally {
				// Restoring the SSID and disabling Device keeps this test's values out of later
				// tests.
				device.setSsid(oldSsid);
				device.setDisable();
			}
		}
	}

	private static byte[] ssidBody(String ssid) {
		byte[] body = new byte[100];
		// The name is copied into a zero-filled 100-byte body, so zeros follow it. length() equals
		// the byte count only for single-byte names like the ones used here.
		System.arraycopy(ssid.getBytes(), 0, body, 0, ssid.length());
		return body;
	}

	/**
	 * The layout is 0xEE 0xAA, type, subtype, the body length as a big-endian int, three zero
	 * bytes, then the body. For example, a 100-byte body gives 111 bytes.
	 */
	private static byte[] frame(int type, int subtype, byte[] body) {
		return ByteBuffer.allocate(11 + body.length).put((byte) 0xEE).put((byte) 0xAA).put((byte) type)
				.put((byte) subtype).putInt(body.length).put(new byte[3]).put(body).array();
	}
}
