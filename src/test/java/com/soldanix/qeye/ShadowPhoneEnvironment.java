package com.soldanix.qeye;

import android.os.Environment;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * The phone's card stays one folder for the whole run, as Config's paths, fixed when the class
 * loads, expect; Robolectric would give each test a new one.
 */
@Implements(Environment.class)
public class ShadowPhoneEnvironment extends ShadowEnvironment {
	private static File card;

	@Implementation
	protected static File getExternalStorageDirectory() {
		// The folder is created on first call and kept in a static field, so every later call in
		// this JVM gets the same one.
		if (card == null) {
			try {
				card = Files.createTempDirectory("phone-card").toFile();
			} catch (IOException e) {
				// Wrapped as unchecked because the method it shadows declares no IOException.
				throw new IllegalStateException(e);
			}
		}
		return card;
	}
}
