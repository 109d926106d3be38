package com.soldanix.qeye;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import javax.inject.Named;
import org.robolectric.internal.AndroidSandbox;
import org.robolectric.internal.bytecode.ClassInstrumentor;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.pluginapi.Sdk;

/**
 * Robolectric's sandbox class loader, registered in META-INF/services: a JVM loads a native
 * library file into one class loader only and each sandbox has its own loader, so each loader
 * gets its own copy of the file (System.loadLibrary asks findLibrary first).
 */
public class NativeLibSandboxClassLoader extends AndroidSandbox.SdkSandboxClassLoader {
	public NativeLibSandboxClassLoader(InstrumentationConfiguration config,
			@Named("runtimeSdk") Sdk runtimeSdk, ClassInstrumentor classInstrumentor) {
		super(config, runtimeSdk, classInstrumentor);
	}

	@Override
	protected String findLibrary(String name) {
		// The platform file name, e.g. "foo" becomes "libfoo.so" on Linux.
		String file = System.mapLibraryName(name);
		for (String dir : System.getProperty("java.library.path").split(File.pathSeparator)) {
			File lib = new File(dir, file);
			if (lib.isFile()) {
				try {
					// A new temporary name on each call, so every sandbox loader gets a file no
					// other loader has loaded.
					File copy = File.createTempFile(name, file);
					copy.deleteOnExit();
					Files.copy(lib.toPath(), copy.toPath(), StandardCopyOption.REPLACE_EXISTING);
					return copy.getAbsolutePath();
				} catch (IOException e) {
					// Null hands the lookup back to the JVM's own library path.
					return null;
				}
			}
		}
		return null;
	}
}
