package com.velneza.valentinesdaycountdown2013;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

/** R.java is kept by hand: every id that aapt gives the resources must match it. */
public class ResourceIdsTest {
	private static final Pattern TYPE = Pattern.compile("static final class (\\w+) \\{(.*?)\\n    \\}", Pattern.DOTALL);
	private static final Pattern ENTRY = Pattern.compile("int (\\w+)\\s*=\\s*(0x[0-9a-f]+);");

	private static Map<String, String> ids(String path) throws Exception {
		Map<String, String> ids = new HashMap<String, String>();
		Matcher type = TYPE.matcher(new String(Files.readAllBytes(Paths.get(path)), "UTF-8"));
		while (type.find()) {
			Matcher entry = ENTRY.matcher(type.group(2));
			while (entry.find()) {
				ids.put(type.group(1) + "." + entry.group(1), entry.group(2));
			}
		}
		return ids;
	}

	@Test
	public void aaptGivesEachResourceItsHandKeptId() throws Exception {
		String pkg = "com/velneza/valentinesdaycountdown2013/R.java";
		Map<String, String> kept = ids("src/main/java/" + pkg);
		Map<String, String> built = ids("target/generated-r/" + pkg);
		assertTrue(built.size() > 200);
		for (Map.Entry<String, String> id : built.entrySet()) {
			assertEquals(id.getKey(), kept.get(id.getKey()), id.getValue());
		}
	}
}
