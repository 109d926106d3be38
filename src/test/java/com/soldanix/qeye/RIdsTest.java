/*
 * Checks that the committed R class holds the same ids that aapt writes into target/aapt-r. Each
 * nested class block and its int fields are found with regular expressions, and each hex value is
 * compared by reflection with the field of the same name. The final count keeps a pattern that
 * matches nothing from passing.
 */
package com.soldanix.qeye;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.junit.Test;

/** The committed R.java is the one compiled: aapt must give every resource res/ defines the same id. */
public class RIdsTest {

	@Test
	public void aaptIdsEqualCommittedR() throws Exception {
		String aapt = new String(Files.readAllBytes(Paths.get("target/aapt-r/com/soldanix/qeye/R.java")), "UTF-8");
		// The body ends at a newline, four spaces and a brace, which is aapt's layout; int[]
		// styleable arrays do not match the field pattern below.
		Matcher type = Pattern.compile("static final class (\\w+) \\{(.*?)\\n    \\}", Pattern.DOTALL).matcher(aapt);
		int count = 0;
		while (type.find()) {
			Matcher value = Pattern.compile("int (\\w+)=(0x[0-9a-f]+);").matcher(type.group(2));
			while (value.find()) {
				Class<?> committed = Class.forName("com.soldanix.qeye.R$" + type.group(1));
				int id = committed.getField(value.group(1)).getInt(null);
				// Long.decode then intValue also takes values of 0x80000000 and above, which
				// Integer.decode would reject as too large.
				assertEquals(type.group(1) + "." + value.group(1), Long.decode(value.group(2)).intValue(), id);
				count++;
			}
		}
		assertTrue(count > 100);
	}
}
