/*
 * Collects every R.type.name reference in the src/main/java and stubs/sdk trees. It then checks
 * each reference's compiled constant against the id that the running app resolves for the same
 * type and name.
 */
package com.zalrelia.yunma;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import org.junit.Test;

/** Every R.java value that the app's code uses names the same resource in the built apk. */
public class ResourceValuesTest extends AppTestCase {

	@Test
	public void everyResourceTheCodeUsesHasItsRJavaValueInTheApk() throws Exception {
		Set<String> used = new TreeSet<String>();
		// Group 1 is the type and group 2 the name, so R.string.app_name is recorded as
		// string/app_name.
		Pattern reference = Pattern.compile("\\bR\\.(\\w+)\\.(\\w+)");
		for (String root : new String[] {"src/main/java", "stubs/sdk"}) {
			try (Stream<Path> files = Files.walk(Paths.get(root))) {
				// Path.endsWith compares whole name elements, so only files named exactly R.java
				// are left out.
				files.filter(p -> p.toString().endsWith(".java") && !p.endsWith("R.java"))
						.forEach(p -> {
							try {
								Matcher m = reference.matcher(new String(Files.readAllBytes(p)));
								while (m.find()) {
									used.add(m.group(1) + "/" + m.group(2));
								}
							} catch (IOException e) {
								throw new RuntimeException(e);
							}
						});
			}
		}
		// A walk that finds few or no references cannot pass with nothing checked.
		assertTrue(used.size() > 400);
		for (String resource : used) {
			String[] parts = resource.split("/");
			int value = Class.forName("com.zalrelia.yunma.R$" + parts[0]).getField(parts[1])
					.getInt(null);
			// getIdentifier gives 0 for an unknown type or name, so a missing resource fails as
			// well, with the resource as the message.
			assertEquals(resource, value,
					app.getResources().getIdentifier(parts[1], parts[0], app.getPackageName()));
		}
	}
}
