/*
 * Runs the built bundle jar in an embedded Felix framework and calls the fs commands through the
 * PluggableCommands service found in the registry, checking the printed text.
 */
package com.zalnoren.util.fs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.zalnoren.util.pcommands.PluggableCommands;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import org.apache.felix.framework.FrameworkFactory;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.Constants;
import org.osgi.framework.ServiceReference;
import org.osgi.framework.launch.Framework;

public class FSPlugableIT {

	/**
	 * Started once for the whole class; each test sees the same framework, bundle and fixture
	 * files.
	 */
	private static Framework framework;

	private static Bundle bundle;

	/**
	 * Root of the bundle's data area, which the fs commands treat as home; the fixtures are
	 * written into it.
	 */
	private static File data;

	@BeforeClass
	public static void startBundle() throws Exception {
		Map<String, String> config = new HashMap<>();
		config.put(Constants.FRAMEWORK_STORAGE, new File("target/felix-test").getAbsolutePath());
		// The storage is emptied on the first init, so a bundle left from an earlier run is not
		// reused.
		config.put(Constants.FRAMEWORK_STORAGE_CLEAN, Constants.FRAMEWORK_STORAGE_CLEAN_ONFIRSTINIT);
		// The system bundle exports the commands package, so the bundle and this test share one
		// PluggableCommands class and the cast in run works.
		config.put(Constants.FRAMEWORK_SYSTEMPACKAGES_EXTRA, "com.zalnoren.util.pcommands;version=1.0.0");
		framework = new FrameworkFactory().newFramework(config);
		framework.start();
		// The jar path comes from the bundle.jar system property; without it new File(null) throws
		// NullPointerException.
		bundle = framework.getBundleContext().installBundle(
				new File(System.getProperty("bundle.jar")).toURI().toString());
		bundle.start();
		// getDataFile("") only works once the bundle has a context, so it must follow start.
		data = bundle.getDataFile("");
		new File(data, "docs/sub/deep").mkdirs();
		new File(data, "empty").mkdir();
		Files.writeString(new File(data, "docs/notes.txt").toPath(), "hello\nworld\n");
		Files.writeString(new File(data, "docs/sub/deep/report.txt").toPath(), "r");
		Files.writeString(new File(data, "blank.txt").toPath(), "");
		// A name with ".." inside it that is not a parent reference; ls is expected to list it
		// with size 3.
		Files.writeString(new File(data, "v1..2.txt").toPath(), "abc");
		// The 20 bytes 0 to 19 are not text, and they fill one 16-byte hex row plus a 4-byte row.
		byte[] bytes = new byte[20];
		for (int i = 0; i < bytes.length; i++) {
			bytes[i] = (byte) i;
		}
		Files.write(new File(data, "data.bin").toPath(), bytes);
	}

	@AfterClass
	public static void stopFramework() throws Exception {
		framework.stop();
		framework.waitForStop(10000);
	}

	@Before
	public void goHome() throws Exception {
		// The service keeps its current directory between calls, as homeReturnsToTheDataArea
		// shows, so each test starts from the root.
		run("home");
	}

	private static ServiceReference<?>[] fsServices() throws Exception {
		// Returns null, not an empty array, when no fs group is registered.
		return framework.getBundleContext().getServiceReferences(
				PluggableCommands.class.getName(), "(group=fs)");
	}

	private static String run(String command, String... params) throws Exception {
		BundleContext context = framework.getBundleContext();
		// Takes the first match and throws NullPointerException if the bundle is stopped.
		PluggableCommands fs = (PluggableCommands) context.getService(fsServices()[0]);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		fs.executeCommand(command, params, new PrintStream(out, true));
		return out.toString();
	}

	@Test
	public void startRegistersAndStopUnregisters() throws Exception {
		assertEquals("fs", ((PluggableCommands) framework.getBundleContext()
				.getService(fsServices()[0])).getGroupName());
		bundle.stop();
		// Stopping the bundle must unregister its fs service.
		assertNull(fsServices());
		bundle.start();
		assertEquals(1, fsServices().length);
	}

	@Test
	public void lsPadsNamesAndShowsSizes() throws Exception {
		String out = run("ls");
		assertTrue(out, out.startsWith("Directory of " + data.getPath() + ":\n"));
		// Names are padded to the longest one plus a space: "blank.txt" has 9 characters, so
		// "docs" gets 6 spaces and "data.bin" 2, giving 10 columns before the size.
		assertTrue(out, out.contains("\n  docs      <DIR>\n"));
		assertTrue(out, out.contains("\n  data.bin  20\n"));
		assertTrue(out, out.contains("\n  blank.txt 0\n"));
		assertTrue(out, out.contains("\n  v1..2.txt 3\n"));
		assertEquals("No files in the directory: " + data.getPath() + "/empty\n", run("dir", "empty"));
	}

	@Test
	public void chdirMovesInsideTheDataAreaOnly() throws Exception {
		assertEquals("", run("chdir", "docs"));
		assertEquals("/docs\n", run("pwd"));
		// "chd" and "cdir" are accepted as aliases of chdir; going above the root is refused.
		run("chd", "..");
		assertEquals("/\n", run("pwd"));
		assertEquals("ACCESS DENIED!\n", run("cdir", ".."));
		assertEquals("Command 'chdir' can not be used for non-directories.\n", run("chdir", "blank.txt"));
		assertEquals("/\n", run("pwd"));
	}

	@Test
	public void homeReturnsToTheDataArea() throws Exception {
		run("chdir", "docs/sub");
		assertEquals("/docs/sub\n", run("pwd"));
		run("home");
		assertEquals("/\n", run("pwd"));
	}

	@Test
	public void catPrintsTextOnly() throws Exception {
		assertEquals("hello\nworld\n", run("cat", "docs/notes.txt"));
		assertEquals("Command 'cat' can not be used for binary files.\n", run("cat", "data.bin"));
		assertEquals("File empty.\n", run("cat", "blank.txt"));
		assertEquals("Command 'cat' can not be used for directories.\n", run("cat", "docs"));
	}

	@Test
	public void catHexDumpsRows() throws Exception {
		String header = "Offset   Hex" + " ".repeat(37) + "Text\n" + "-".repeat(65) + "\n";
		// notes.txt holds 12 bytes, six 2-byte groups; the two missing groups of 5 characters give
		// 10 spaces, and the newlines show as '.' in the text column.
		assertEquals(header + "00000000 6865 6C6C 6F0A 776F 726C 640A" + " ".repeat(10)
				+ " hello.world.\n", run("cat", "-h", "docs/notes.txt"));
		String rows = run("cat", "-h", "data.bin").substring(header.length());
		assertTrue(rows, rows.startsWith("00000000 0001 0203 0405 0607 0809 0A0B 0C0D 0E0F"));
		// The second row has 2 of 8 groups, so 6 missing groups give 30 spaces of padding.
		assertTrue(rows, rows.contains("\n00000010 1011 1213" + " ".repeat(30) + " ....\n"));
		// With -d the offset is decimal, so the second row starts at 00000016 instead of 00000010.
		assertTrue(run("cat", "-h", "-d", "data.bin").contains("\n00000016 1011 1213"));
	}

	@Test
	public void treeIndentsNestedFolders() throws Exception {
		// Only folders are listed, each level indented by " |"; report.txt does not appear.
		assertEquals("/docs\n |-sub\n | |-deep\n", run("tree", "docs"));
	}

	@Test
	public void findSearchesNestedFolders() throws Exception {
		// Matches part of a file name at any depth and prints the full path.
		assertEquals("Found files: \n" + data.getPath() + "/docs/sub/deep/report.txt\n",
				run("find", "port"));
	}

	@Test
	public void unknownCommandIsNamed() throws Exception {
		assertEquals("No such command: frob\n", run("frob"));
	}
}
