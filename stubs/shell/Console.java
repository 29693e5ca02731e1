/*
 * Stands in for the framework's command shell, which is not part of this project: it starts the
 * Apache Felix framework, registers a plain PrivilegedThreadsManager as the framework that loads
 * the bundle does, installs and starts the bundle jar named by the first argument, and hands the
 * typed lines to the PluggableCommands services in the registry. The storage folder is target/felix
 * unless the system property org.osgi.framework.storage names another.
 */
package shell;

import com.zalnoren.mbs.framework.permissionadmin.PrivilegedThreadsManager;
import com.zalnoren.util.pcommands.CommandInfo;
import com.zalnoren.util.pcommands.PluggableCommands;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.apache.felix.framework.FrameworkFactory;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.Constants;
import org.osgi.framework.ServiceReference;
import org.osgi.framework.launch.Framework;

public class Console {

	public static void main(String[] args) throws Exception {
		Map<String, String> config = new HashMap<>();
		config.put(Constants.FRAMEWORK_STORAGE, new File(
				System.getProperty(Constants.FRAMEWORK_STORAGE, "target/felix")).getAbsolutePath());
		config.put(Constants.FRAMEWORK_SYSTEMPACKAGES_EXTRA, "com.zalnoren.util.pcommands;version=1.0.0,"
				+ "com.zalnoren.mbs.framework.permissionadmin;version=1.0.0");
		Framework framework = new FrameworkFactory().newFramework(config);
		framework.start();
		BundleContext context = framework.getBundleContext();
		context.registerService(PrivilegedThreadsManager.class, new PrivilegedThreadsManager() {
			public Thread markCurrent() {
				return Thread.currentThread();
			}

			public void unmark(Thread thread) {
			}
		}, null);
		// A bundle kept in the storage from an earlier run is updated from the jar.
		Bundle bundle = context.installBundle(new File(args[0]).toURI().toString());
		bundle.update();
		bundle.start();
		System.out.println("Data area: " + bundle.getDataFile(""));
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		for (String line; (line = in.readLine()) != null && !line.trim().equals("exit");) {
			String[] words = line.trim().split("\\s+");
			PluggableCommands found = words.length > 1 ? find(context, words[0]) : null;
			if (words[0].equals("help")) {
				for (PluggableCommands group : groups(context)) {
					help(group);
				}
			} else if (found != null) {
				found.executeCommand(words[1],
						Arrays.copyOfRange(words, 2, words.length), System.out);
			} else if (!words[0].isEmpty()) {
				System.out.println("Unknown group or no command: " + line.trim());
			}
		}
		framework.stop();
		framework.waitForStop(0);
	}

	private static PluggableCommands[] groups(BundleContext context) throws Exception {
		ServiceReference<?>[] refs = context.getServiceReferences(PluggableCommands.class.getName(), null);
		PluggableCommands[] groups = new PluggableCommands[refs == null ? 0 : refs.length];
		for (int i = 0; i < groups.length; i++) {
			groups[i] = (PluggableCommands) context.getService(refs[i]);
		}
		return groups;
	}

	private static PluggableCommands find(BundleContext context, String name) throws Exception {
		for (PluggableCommands group : groups(context)) {
			if (group.getGroupName().equals(name)) {
				return group;
			}
		}
		return null;
	}

	private static void help(PluggableCommands group) {
		System.out.println(group.getGroupName() + " - " + group.getGroupHelpMessage());
		for (CommandInfo info : group.getCommandsInfo()) {
			System.out.println("  " + String.join(", ", info.getNames()) + ": " + info.getHelp());
			String[] params = info.getParams() == null ? new String[0] : info.getParams();
			for (int i = 0; i + 1 < params.length; i += 2) {
				System.out.println("      " + params[i] + ": " + params[i + 1]);
			}
		}
	}
}
