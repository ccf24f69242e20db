/*
 * Build step (run by the pom in generate-resources as `java tools/AaptStep.java <basedir> <build dir>`):
 * pins every resource of src/main/res and of the Mixpanel AAR to its id in the first commit's R.java
 * (values/public.xml, and values/ids.xml declaring the R.id names; a string that only a layout shows
 * is pinned after R.java's last string), compiles them with aapt into
 * <build dir>/motiontennis-res.apk (with the fonts as assets), checks that aapt's R agrees with R.java, and hands on
 * com/mixpanel/android/R.java as a generated source. Any disagreement fails the build.
 */
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class AaptStep {
	static final String FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk";
	static final List<String> errors = new ArrayList<>();
	static final String[][] FONTS = {
		{"Arial.ttf", "DejaVuSansCondensed.ttf"}, {"Arial Bold.ttf", "DejaVuSansCondensed-Bold.ttf"},
		{"Arial Italic.ttf", "DejaVuSansCondensed-Oblique.ttf"}, {"Arial Bold Italic.ttf", "DejaVuSansCondensed-BoldOblique.ttf"},
		{"LiberationSans-Regular.ttf", "DejaVuSans.ttf"}, {"LiberationSans-Bold.ttf", "DejaVuSans-Bold.ttf"},
		{"LiberationSans-Italic.ttf", "DejaVuSans-Oblique.ttf"}, {"LiberationSans-BoldItalic.ttf", "DejaVuSans-BoldOblique.ttf"},
		{"Freshman.ttf", "DejaVuSerifCondensed-Bold.ttf"}, {"KOMIKAX.ttf", "DejaVuSans-BoldOblique.ttf"}};

	public static void main(String[] args) throws Exception {
		Path base = Path.of(args[0]), out = Path.of(args[1]);
		Path java = base.resolve("src/main/java");
		Map<String, String> r = fields(java.resolve("com/dordario/motiontennis/R.java"));
		compare("com/dordario/promocode/R.java", fields(java.resolve("com/dordario/promocode/R.java")), r);

		Path res = base.resolve("src/main/res"), aar = out.resolve("aar/mixpanel/res");
		Map<String, String> defined = new TreeMap<>(); // "type/R name" -> name as written in res
		r.keySet().stream().filter(k -> k.startsWith("id/")).forEach(k -> defined.put(k, k.substring(3)));
		scan(res, defined);
		scan(aar, defined);

		StringBuilder pub = new StringBuilder("<resources>\n"), ids = new StringBuilder("<resources>\n");
		// A string that only layouts show (no code names it) is pinned after R.java's last string.
		int[] nextString = {r.entrySet().stream().filter(e -> e.getKey().startsWith("string/")).mapToInt(e -> Integer.decode(e.getValue())).max().orElse(0)};
		defined.forEach((key, name) -> {
			String type = key.substring(0, key.indexOf('/'));
			String id = r.get(key);
			if (id == null && type.equals("string")) {
				id = String.format("0x%08x", ++nextString[0]);
			} else if (id == null) {
				errors.add("resource " + key + " is not in R.java");
				return;
			}
			pub.append("  <public type=\"" + type + "\" name=\"" + name + "\" id=\"" + id + "\"/>\n");
			if (type.equals("id")) ids.append("  <item type=\"id\" name=\"" + name + "\"/>\n");
		});
		fail();
		Path gen = out.resolve("aapt/res/values"), rOut = out.resolve("aapt/r");
		Files.createDirectories(gen);
		Files.writeString(gen.resolve("public.xml"), pub + "</resources>\n");
		Files.writeString(gen.resolve("ids.xml"), ids + "</resources>\n");
		// The fonts Typefaces loads are copies of the machine's DejaVu fonts under the given names.
		Path fonts = out.resolve("assets/Fonts"), dejavu = Path.of("/usr/share/fonts/truetype/dejavu");
		Files.createDirectories(fonts);
		for (String[] font : FONTS) Files.copy(dejavu.resolve(font[1]), fonts.resolve(font[0]), StandardCopyOption.REPLACE_EXISTING);
		Files.createDirectories(rOut);

		Process aapt = new ProcessBuilder("aapt", "package", "-m", "-f", "--auto-add-overlay",
				"-M", base.resolve("src/main/AndroidManifest.xml").toString(),
				"-S", res.toString(), "-S", gen.getParent().toString(), "-S", aar.toString(),
				"-A", out.resolve("assets").toString(), "-I", FRAMEWORK,
				"--extra-packages", "com.mixpanel.android", "-J", rOut.toString(),
				"-F", out.resolve("motiontennis-res.apk").toString()).inheritIO().start();
		if (aapt.waitFor() != 0) throw new IllegalStateException("aapt failed");

		Map<String, String> aaptR = fields(rOut.resolve("com/dordario/motiontennis/R.java"));
		aaptR.keySet().removeIf(k -> k.startsWith("string/") && !r.containsKey(k));
		compare("aapt's R.java", aaptR, r);
		fail();
		Path mixpanel = out.resolve("generated-sources/mixpanel-r/com/mixpanel/android/R.java");
		Files.createDirectories(mixpanel.getParent());
		Files.copy(rOut.resolve("com/mixpanel/android/R.java"), mixpanel, StandardCopyOption.REPLACE_EXISTING);
	}

	/** Every int field of an R.java as "class/name" -> value. */
	static Map<String, String> fields(Path file) throws Exception {
		Map<String, String> map = new TreeMap<>();
		Matcher m = Pattern.compile("class (\\w+)|int (\\w+)=(\\w+);").matcher(Files.readString(file));
		String type = null;
		while (m.find()) {
			if (m.group(1) != null) type = m.group(1);
			else map.put(type + "/" + m.group(2), m.group(3));
		}
		return map;
	}

	static void compare(String what, Map<String, String> got, Map<String, String> r) {
		got.forEach((k, v) -> {
			if (!v.equals(r.get(k))) errors.add(what + ": " + k + "=" + v + " but R.java has " + r.get(k));
		});
	}

	/** Adds what a res folder defines: files by folder type, values by element, @+id names. */
	static void scan(Path res, Map<String, String> defined) throws Exception {
		if (!Files.isDirectory(res)) return;
		List<Path> files;
		try (Stream<Path> s = Files.walk(res)) {
			files = s.filter(Files::isRegularFile).toList();
		}
		Pattern newId = Pattern.compile("@\\+id/(\\w+)");
		for (Path f : files) {
			String type = f.getParent().getFileName().toString().split("-")[0];
			String file = f.getFileName().toString();
			if (!type.equals("values")) add(defined, type, file.substring(0, file.indexOf('.')));
			if (!file.endsWith(".xml")) continue;
			Matcher m = newId.matcher(Files.readString(f));
			while (m.find()) add(defined, "id", m.group(1));
			if (!type.equals("values")) continue;
			Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(f.toFile()).getDocumentElement();
			for (Node n = root.getFirstChild(); n != null; n = n.getNextSibling()) {
				if (!(n instanceof Element e) || !e.hasAttribute("name")) continue;
				String tag = e.getTagName();
				if (tag.equals("declare-styleable")) {
					for (Node c = e.getFirstChild(); c != null; c = c.getNextSibling())
						if (c instanceof Element a && !a.getAttribute("name").startsWith("android:")) add(defined, "attr", a.getAttribute("name"));
					continue;
				}
				if (tag.equals("item")) tag = e.getAttribute("type");
				else if (tag.endsWith("-array")) tag = "array";
				add(defined, tag, e.getAttribute("name"));
			}
		}
	}

	static void add(Map<String, String> defined, String type, String name) {
		defined.put(type + "/" + name.replace('.', '_'), name);
	}

	static void fail() {
		if (errors.isEmpty()) return;
		errors.forEach(System.err::println);
		System.exit(1);
	}
}
