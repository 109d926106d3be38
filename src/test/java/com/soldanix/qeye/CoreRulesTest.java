/*
 * Unit checks of lower-level pieces, where each test builds its own objects. They cover a
 * StateMachine notifying listeners through the main looper, the ThreadQueue singleton chaining
 * downloaders, reply parsing in the command classes, FileDetection comparing a chunk with a file's
 * tail, and a SocketConnector talking to a loopback ServerSocket. The tests share no fields. The
 * queue is the one piece of process-wide state, so its test finishes the downloader it left
 * running.
 */
package com.soldanix.qeye;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.soldanix.datacenter.Downloader;
import com.soldanix.datacenter.ThreadQueue;
import com.soldanix.qeye.commandlib.Cmd_0203;
import com.soldanix.qeye.commandlib.Cmd_0303;
import com.soldanix.qeye.commandlib.Cmd_0304;
import com.soldanix.socket.SocketConnector;
import com.soldanix.statemachine.StateMachine;
import com.soldanix.statemachine.StateMachineListenerInterface;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.concurrent.atomic.AtomicInteger;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules under the jobs: state notices, the thumbnail queue, camera replies, the link, the chunk check. */
@RunWith(RobolectricTestRunner.class)
public class CoreRulesTest {

	@Test
	public void listenerThatRemovesItselfLeavesTheNextOneNotified() {
		StateMachine machine = new StateMachine();
		List<String> heard = new ArrayList<String>();
		machine.addListener("STATE_RECORD", new StateMachineListenerInterface() {
			@Override
			public void onStateMachineChanged(String key, Object value) {
				heard.add("first");
				// A listener removes itself while it is being notified; that must not skip or
				// break the notice of the other listener registered on the same key.
				machine.removeListener(this);
			}
		});
		machine.addListener("STATE_RECORD", (key, value) -> heard.add("second"));
		machine.setStateMachineValue("STATE_RECORD", true);
		// Idling the main looper runs any notices posted to it, so the check only holds after
		// this.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList("first", "second"), heard);
	}

	/** A queued thumbnail found on the phone finishes inside its start; the next one still starts. */
	@Test
	public void queueStartsTheNextDownloadAfterOneThatFinishesAtOnce() {
		ThreadQueue queue = ThreadQueue.instance();
		// This downloader finishes inside downloading(): downloaded removes it from the queue
		// while the queue is still in the middle of starting it.
		Downloader onPhone = new Downloader() {
			@Override
			public void downloading() {
				downloaded(true);
			}

			@Override
			public void downloaded(boolean succeed) {
				queue.removeDownloader(this);
			}
		};
		Downloader next = new Downloader() {
			@Override
			public void downloading() {
			}

			@Override
			public void downloaded(boolean succeed) {
				queue.removeDownloader(this);
			}
		};
		queue.download(onPhone);
		queue.download(next);
		// If the nested removal upset the queue's bookkeeping, the second downloader would never
		// be started.
		assertTrue(next.isStart());
		// Finishing it makes it call removeDownloader, so it does not stay queued in the singleton
		// for later tests.
		next.downloaded(true);
	}

	@Test
	public void cameraRepliesTellFailuresAndUtf8Names() {
		Cmd_0304 delete = new Cmd_0304();
		// This is a three-byte reply that the delete command must read as an error.
		delete.updateByData(new byte[] {0, 5, 1});
		assertTrue(delete.isError());
		Cmd_0303 chunk = new Cmd_0303();
		chunk.updateByData(new byte[] {0, 5, 1, 0, 0, 0, 0});
		assertTrue(chunk.isError());

		// The 100-byte reply holds the UTF-8 SSID at offset 0 and the password at offset 50, with
		// zeros elsewhere. Both contain non-ASCII characters, so the parser must decode UTF-8 and
		// stop each field at its zero padding to give back the exact strings.
		byte[] data = new byte[100];
		byte[] ssid = "Q_EYE_家".getBytes(StandardCharsets.UTF_8);
		byte[] pwd = "pässwort".getBytes(StandardCharsets.UTF_8);
		System.arraycopy(ssid, 0, data, 0, ssid.length);
		System.arraycopy(pwd, 0, data, 50, pwd.length);
		Cmd_0203 reply = new Cmd_0203();
		reply.updateByData(data);
		assertEquals("Q_EYE_家", reply.getSsid());
		assertEquals("pässwort", reply.getPwd());
	}

	/** A download's last chunk is checked against the end of a file longer than one chunk. */
	@Test
	public void chunkCheckReadsTheEndOfTheFile() throws Exception {
		// The file is BUFFER_SIZE + 10 bytes long, so it exceeds one chunk and its last
		// BUFFER_SIZE bytes start at offset 10.
		byte[] data = new byte[Config.BUFFER_SIZE + 10];
		// A fixed seed gives the same bytes on every run.
		new Random(1).nextBytes(data);
		File part = File.createTempFile("MOV_", ".MP4");
		Files.write(part.toPath(), data);
		// Bytes 10 to the end are exactly BUFFER_SIZE long and match the tail. The first
		// BUFFER_SIZE bytes must not match, which shows the check reads the end of the file and
		// not its start.
		assertTrue(FileDetection.isFileRight(part.getPath(), Arrays.copyOfRange(data, 10, data.length)));
		assertFalse(FileDetection.isFileRight(part.getPath(), Arrays.copyOf(data, Config.BUFFER_SIZE)));
	}

	/** The camera closes the link: one break is told, and later writes fail to the caller. */
	@Test
	public void closedLinkBreaksOnceAndWritesFail() throws Exception {
		// Port 0 lets the system pick a free port; the socket listens only on loopback, with a
		// backlog of 1.
		try (ServerSocket camera = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			AtomicInteger broken = new AtomicInteger();
			// Received data is ignored; only the connection listener matters here.
			SocketConnector link = new SocketConnector(data -> { });
			link.setConnectedListener(new SocketConnector.ConnectedListener() {
				@Override
				public void connected() {
				}

				@Override
				public void connectionBroken() {
					broken.incrementAndGet();
				}
			});
			link.connect("127.0.0.1", camera.getLocalPort());
			// Accepting and then closing at once acts as the camera dropping the link.
			camera.accept().close();
			// This gives the connector's reader time to see the close. Exactly one break must be
			// reported, not one per failed read.
			Thread.sleep(500);
			assertEquals(1, broken.get());

			IOException failed = null;
			// The first writes after a peer closes can still succeed until the reset comes back.
			// Up to 20 tries, 50 ms apart, therefore wait for an IOException to reach the caller.
			for (int i = 0; i < 20 && failed == null; i++) {
				try {
					link.send(new byte[11]);
					Thread.sleep(50);
				} catch (IOException e) {
					failed = e;
				}
			}
			assertNotNull(failed);
			link.close();
		}
	}
}
