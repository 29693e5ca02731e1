/*
 * Implements a small shell over the bundle's persistent data area: executeCommand dispatches names
 * such as ls, chdir, cat, tree, pwd, home and find to private handlers that write to the given
 * stream. Each user path is turned into a File by getFile, which rebuilds it relative to storage,
 * resolves '..' segments through getFilePath, and throws IllegalArgumentException when the result
 * would leave the data area; the handlers report that as ACCESS DENIED. checkFile then confirms
 * that the target lies under storage, exists, and is or is not a directory as the command needs.
 * The working directory currentPos is per-instance state kept between commands.
 */
package com.zalnoren.util.fs;

import com.zalnoren.mbs.framework.permissionadmin.PrivilegedThreadsManager;
import com.zalnoren.util.pcommands.CommandInfo;
import com.zalnoren.util.pcommands.PCommandsUtils;
import com.zalnoren.util.pcommands.PluggableCommands;
import com.zalnoren.util.propertiesfile.NLS;

import java.io.File;
import java.io.FileInputStream;
import java.io.PrintStream;
import java.util.Vector;

import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;

/**
 * The pluggable <code>FSPlugable</code> object.
 */
public class FSPlugable implements PluggableCommands {
	
	private BundleContext bc;
	
	private File home;

	/**
	 * Working directory kept between commands; it is changed only by execCD and execGoHome.
	 */
	private File currentPos;
	
	/**
	 * Data-area path with '/' separators and no trailing slash; paths are cut at its last
	 * occurrence to make them relative to the data area.
	 */
	private String storage;
	
	private ServiceReference pTMRef;
	
	/**
	 * Set only when the service was found while this object was built; null turns off thread
	 * marking in executeCommand.
	 */
	private PrivilegedThreadsManager ptm;
	
	final static String group = "fs";
	
	/**
	 * Creates new <code>FSPlugable</code> object.
	 * 
	 * @param file the File object representing the plugin home directory
	 * @param bc the bundle context obtained from the bundle that registers
	 *        the plugin
	 */
	public FSPlugable(File file, BundleContext bc) {
		this.bc = bc;
		home = file;
		currentPos = home;
		storage = bc.getDataFile("").getPath().replace(File.separatorChar, '/');
		if(storage.endsWith("/"))
			storage = storage.substring(0, storage.length() - 1);
		pTMRef = bc.getServiceReference(PrivilegedThreadsManager.class.getName());
		if (pTMRef != null) {
			ptm = (PrivilegedThreadsManager) bc.getService(pTMRef);
		}
	}
	
	/**
	 * Returns <code>CommandInfo</code> array containing information about the 
	 * commands supported by this <code>PluggableCommands</code>.
	 * @return <code>CommandInfo</code> array containing information about 
	 * 		   the supported commands. <code>null</code> if 
	 * 		   no commands supported
	 * @see CommandInfo
	 */
	public CommandInfo[] getCommandsInfo() {
		// Help data only: an alias listed here runs only if executeCommand tests for the same
		// name.
		CommandInfo[] commands = new CommandInfo[7];
		
		commands[0] = new CommandInfo(new String[] {"pwd"},
				"Prints the working directory", null);
		
		commands[1] = new CommandInfo(new String[] {"home"},
				"Changes a directory to the home directory", null);
		
		commands[2] = new CommandInfo(new String[] {"list", "ls", "dir"},
			"Lists files and directories",
			new String[] {"DIRECTORY", "Specifies the directory to be listed",
					"missing", "Specifies that the working directory should " +
					"be listed"
			});
				  
		commands[3] = new CommandInfo(new String[] {"tree"},
				"Lists files and directories as a tree structure",
				new String[] {"DIRECTORY", "Specifies the directory, which" +
						" contents to be printed as a tree", "missing",
						"Specifies that the working directory contents should"
						+ " be printed as a tree"
				});
				
		commands[4] = new CommandInfo(new String[] {"cat"}, 
				"Prints the contents of the specified file. " +
				"This command can not be applied on directories and " +
				"binary files",
				new String[] {"FILE", "Specifies the name of the file, " +
						"which contents must be printed", 
						"[-h], [-H]", "Prints the specified file in "+ 
						" hexadecimal format", 
						"[-d], [-D]", 
						"This oprions is available only if '-h' is used and"+
						" sets the offsets to be printed in decimal format"
		});
		
		commands[5] = new CommandInfo(new String[] {"chdir", "chd", "cdir"}, 
				"Changes directory to the specified one",
				new String[] {"DIRECTORY", "Specifies the specified directory" +
						" to be the current directory"
				});
		
		commands[6] = new CommandInfo(new String[] {"find"}, 
			"Searches for the specified file name in depth in the current " +
			"directory",
			new String[] {"FILE", "Specifies the specified file to be searched"
					+ " for"
			});
		return commands;
	}
	
	/**
	 * Returns a pluggable root group name. Group name is used to invoke 
	 * appropriate command in the
	 * {@link PluggableCommands#executeCommand executeCommand(...)} method.
	 * @return the pluggable root group name
	 */
	public String getGroupName() {
		return group;
	}
	
	/**
	 * Returns short group description with information about the 
	 * PluggableCommands.
	 * @return short description of the PluggableCommands commands
	 */
	public String getGroupHelpMessage() {
		return "Holds the FS pluggable commands";
	}
	
	/**
	 * Executes command with the received <code>params</code> and 
	 * prints the command output to the received <code>PrintStream</code> 
	 * instance - <code>writer</code>.
	 * The <code>writer</code> should not be closed.
	 *
	 * @param command the command to be executed
	 * @param params command parameters
	 * @param writer the <code>PrintStream</code> object to write 
	 * 		   the command output.
	 */
	public void executeCommand(String command, String[] params,
			PrintStream writer) {
		// The thread is marked for the whole command and unmarked in finally, so the mark is
		// released even when a handler throws.
		Thread current = ptm == null ? null : ptm.markCurrent();
		try {
			 // 'list' is matched ignoring case, but the aliases 'ls' and 'dir' must match exactly;
			 // the same holds for chdir and its aliases.
			 if (command.equalsIgnoreCase("list") || command.equals("ls") || command.equals("dir")) {
				execDir(params, writer);
			} else if (command.equalsIgnoreCase("chdir") || command.equals("cdir") 
					|| command.equals("chd")) {
				execCD(params, writer);
			} else if (command.equalsIgnoreCase("cat")) {
				execCat(params, writer);
			} else if (command.equalsIgnoreCase("tree")) {
				execTree(params, writer);
			} else if (command.equalsIgnoreCase("pwd")) {
				execPrintCurrentPos(writer);
			} else if (command.equalsIgnoreCase("home")) {
				execGoHome(writer);
			} else if (command.equalsIgnoreCase("find")) {
				execFind(params, writer);
			} else {
				writer.println(NLS.fmt("No such command: {0}", command));
			}
		} catch (NumberFormatException ex) {
			writer.println("Invalid command parameters! Try 'help' for usage!");
			ex.printStackTrace(writer);
			FSActivator.log.error("Invalid command parameters! " +
					"Try 'help' for usage!", ex);
		} catch (Throwable ex) {
			writer.println("Error executing command");
			ex.printStackTrace(writer);
			FSActivator.log.error("Error executing command", ex);
		} finally {
			if (current != null) {
				ptm.unmark(current);
			}
		}
	}
	
	private void execDir(String[] params, PrintStream writer) {

		File temp = currentPos;
		try {
				// Without a non-empty first argument the working directory is listed; only the
				// first argument is used.
				if (params != null && params.length != 0 && params[0].length() != 0) {
						temp = getFile(currentPos, params[0]);
						if (!checkFile(temp, "ls", true, writer)) {
							return;
						}
				}
				// dir returns null for both an empty and an unlistable directory, and both print
				// the no-files message.
				File []files = dir(temp);
				String path = getPath(temp);
				if (files == null) {
						writer.println(NLS.fmt("No files in the directory: {0}",
								path));
						return;
				}
				writer.println(NLS.fmt("Directory of {0}:", path));
				// The padding target is the longest name plus three, one more than the widest name
				// including its two-space prefix.
				int len = getMaxLength(files);
				for (int i = 0; i < files.length; i++) {
					// A failure on one entry is only logged at debug level, so the rest of the
					// listing still prints.
					try {
			            String name = "  " + files[i].getName();
						writer.print(name);
						PCommandsUtils.printSpaces(writer, len + 2, name.length());
						if (files[i].isDirectory()) {
							writer.println("<DIR>");
						} else {
							writer.println(files[i].length());
						}
					} catch (Exception e) {
						if (FSActivator.LOG_DEBUG) {
							FSActivator.log.debug("Error executing command", e);
						}
					}
				}
		} catch (Exception e) {
			writer.println("ACCESS DENIED!");
		}
	}
	
	/**
	 * Returns the path from the last occurrence of storage onward, with '/' separators; for
	 * example, with storage /x/s the path /m/x/s/a becomes /x/s/a, and callers strip storage from
	 * it to show /a. A path no longer than storage is returned unchanged.
	 */
	private final String getPath(File file) {
		String path = file.getPath().replace(File.separatorChar, '/');
		int len = storage.length();
		int index = path.lastIndexOf(storage);
		if(len < path.length()) {
			path = path.substring(index);
		}
		return path;
	}

	/**
	 * Only resets the working directory; nothing is written.
	 */
	private void execGoHome(PrintStream writer) {
		currentPos = home;
	}
	
	private void execCD(String[] params, PrintStream writer) {
		if (params == null || params.length == 0 || params[0].length() == 0) {
			writer.println("Invalid command parameters! Try 'help' for usage!");
			return;
		}
		File temp = null;
		// A lone '/' or '\' means the home directory, not the file system root.
		if (params[0].equals("\\") || params[0].equals("/")) {
			currentPos = home;
			return;
		}
		try {
			temp = getFile(currentPos, params[0]);
		} catch (IllegalArgumentException e) {
			writer.println("ACCESS DENIED!");
			return;
		}
		//check weather the file exists and if it is a directory
		if (!checkFile(temp, "chdir", true, writer)) {
			return;
		}
		// Reached only for an existing directory inside the data area.
		currentPos = temp;
	}

	private void execPrintCurrentPos(PrintStream writer) {
		// Strips storage and ensures a leading '/'; for example, a working directory at
		// storage/a/b prints /a/b.
		String tmp = getPath(currentPos).substring(storage.length());
		if(!tmp.startsWith("/")) {
			tmp = "/" + tmp;
		}
		writer.println(tmp);
	}
	
	private void execCat(String[] params, PrintStream writer) {
		if(params == null || params.length == 0 ) {
			writer.println("Invalid command parameters! Try 'help' for usage!");
			return;
		}
		boolean isHex = false;
		int offsetType = 16;
		String name = null;
		// '-h' or '-H' selects hex output and '-d' or '-D' decimal offsets; the first other token is
		// the file name, and a second one is rejected.
		for(int i = 0; i < params.length; i++) {
			if(params[i].equalsIgnoreCase("-h")) {
				isHex = true;
			}else if (params[i].equalsIgnoreCase("-d")){
				offsetType = 10;
			}else if(name != null) {
				writer.println("Invalid command parameters! Try 'help' for usage!");
				return;
			}else if(name == null) {
				name = params[i];
			}
		}
		try {
			File temp = getFile(currentPos, name);
			//check weather temp exists
			if(!checkFile(temp, "cat", false, writer)) {
				return;
			}
			
			long size = temp.length();
			// The file is read in chunks of at most 512 bytes; a 100-byte file uses a 100-byte
			// buffer, and a zero-length file stops here.
			int n = (int)Math.min(512, size);
			if(n == 0) {
				writer.println("File empty.");
				return;
			}
			FileInputStream stream = new FileInputStream(temp);
			byte []buffer =new byte[n];
			int c = stream.read(buffer);
			int line = 0;
			// The column header is written once, before the first chunk.
			if(c > -1 && isHex) {
				writer.print("Offset");
				PCommandsUtils.printChars(writer, ' ', 3, false);
				writer.print("Hex");
				PCommandsUtils.printChars(writer, ' ', 37, false);
				writer.println("Text");
				PCommandsUtils.printChars(writer, '-', 65, true);
			}
			while(c != -1) {
				if(!isHex) {
					for(int i = 0; i < c; i++) {
						// Tab, LF and CR are allowed; bytes 128 to 255 are negative as Java bytes
						// and so fail the below-32 test. Chunks that were already written stay on
						// the stream when a later chunk is rejected.
						if(buffer[i] < 32 && buffer[i] != 9 
								&& buffer[i] != 10 && buffer[i] != 13
								|| buffer[i] > 126) {
							writer.println(
								"Command 'cat' can not be used for"
									+ " binary files.");
							stream.close();
							return;
						}
					}
					writer.write(buffer, 0, c);
				}else {
					printFileLine(offsetType, line, buffer, writer, c);
					// line counts 16-byte rows so that the next chunk's offsets continue where
					// this one ended; a 512-byte chunk adds 32.
					line += c / 16;
				}
				c = stream.read(buffer);
			}
			stream.close();
		}catch(IllegalArgumentException e) {
			writer.println("ACCESS DENIED!");
		} catch (Exception ioe) {
			writer.println("Error executing command");
			ioe.printStackTrace(writer);
			FSActivator.log.error("Error executing command", ioe);
		}
	}
	
	/**
	 * Prints bCount bytes as rows of up to 16, each made of an offset, a hex column and a text
	 * column; line is the number of the first row, so that row's offset is line * 16.
	 */
	private final static void printFileLine(int offsetType, int line, byte[] source, 
										PrintStream stream, int bCount)
	throws Exception {
		for(int i = 0; i < bCount; ) {
			printOffset(line, offsetType, stream);
			printHexString(i, bCount, source, stream);
			printText(i, bCount, source, stream);
			i += 16;
			line++;
		}
	}
	
	/**
	 * Writes the offset as an 8-character field: getLineLength gives the number of digits of line
	 * * 16 in the radix, and the rest is padded with '0'. For example, row 1 in hex gives count 16
	 * and length 2, so six zeros then '10' are printed; row 0 prints eight zeros and no digits.
	 */
	private final static void printOffset(int line, int offsetType, PrintStream stream) {
		//chars needed for offset string
		int count = line * 16;
		int length = getLineLength(count, offsetType);
		//print leading 0 chars
		PCommandsUtils.printChars(stream, '0', 8 - length, false );
		//print offset
		if(count > 0) {
			stream.print(Integer.toString(count,offsetType).toUpperCase());
		}
	}
	
	/**
	 * Fills a fixed 40-character column with a space before each even index and two hex digits per
	 * byte, so a full row is 8 spaces plus 32 digits and a short last row is padded with spaces.
	 * current is a multiple of 16, so the bytes are grouped in pairs.
	 */
	private final static void printHexString(int current, int end, byte[] source, 
										 		PrintStream stream){
		int endPos = current + 16;
		if(endPos > end) {
			endPos = end;
		}
		char[] toWrite = new char[40];
		int index = 0;
		for(int i = current; i < endPos; i++) {
			if(i % 2 == 0) {
				toWrite[index++] = ' ';
			} 
			index = getHexChars(source[i], toWrite, index);
		}
		while(index < 40) {
			toWrite[index++] = ' '; 
		}
		stream.print(toWrite);
	}
	
	/**
	 * Writes the byte as two uppercase hex digits, high nibble first, and returns the next free
	 * index; for example, -1 becomes 255 and is written as 'FF', and 58 is written as '3A'.
	 */
	private final static int getHexChars(byte aByte, char[] toWrite, int index) {
		int real = aByte & 255;
		int tmp = real / 16;
		toWrite[index++] = tmp > 9 ? (char)('A' +(tmp - 10)) : (char)('0' + tmp);
		tmp = real % 16;
		toWrite[index++] = tmp > 9 ? (char)('A' + (tmp - 10)) : (char)('0' + tmp);
		return index;
	}
	
	/**
	 * Prints a space, then one character per byte; a byte below 32 is shown as '.', and this
	 * includes every negative byte.
	 */
	private final static void printText(int current, int end, byte[] source, 
									PrintStream stream) {
		int endPos = current + 16;
		if(endPos > end) {
			endPos = end;
		}
		char[] toWrite = new char[endPos - current + 1];
		toWrite[0] = ' ';
		for(int i = current; i < endPos; i++) {
			toWrite[i - current + 1] = source[i] < 32 ? '.' : (char)source[i];
		}
		stream.println(toWrite);
	}
	
	/**
	 * Counts the digits of count in the given radix by repeated division. For example, 256 in
	 * radix 16 goes 16, 1, 0, giving 2, and the added 1 makes 3, the width of '100'. Zero yields
	 * 0, so printOffset writes only zeros.
	 */
	private final static int getLineLength(int count, int radix) {
		int size = 0;
		int org = count / radix;
		while(org > 0) {
			org /= radix;
			size++;
		}
		if(size > 0)
			size++;// offset identifier
		return size;
	}
	
	private void execFind(String[] params, PrintStream writer) {
		if(params == null || params.length == 0 || params[0].length() == 0) {
			writer.println("Invalid command parameters! Try 'help' for usage!");
			return;
		}
		// Matches every name that contains the argument as a substring, anywhere below the working
		// directory.
		writer.println("Found files: ");
		searchFor(currentPos, params[0], writer);
	}
	
	/**
	 * Searches depth first: each match is printed in its getPath form, and a directory is searched
	 * after it is checked for a match. A directory that cannot be listed returns null and is
	 * skipped.
	 */
	private void searchFor(File dir, String str, PrintStream writer) {
		String []listed = dir.list();
		if(listed ==  null) 
			return;
		for(int i = 0; i < listed.length; i++) {
			File f = getFile(dir, listed[i]);
			if(listed[i].indexOf(str) >= 0) {
				writer.println(getPath(f));
			}
			if(f.isDirectory()) {
				searchFor(f, str, writer);
			}
		}
	}
	
	private void execTree(String[] params, PrintStream writer) {

		try {
			File temp = currentPos;
			if(params != null && params.length != 0 && params[0].length() != 0) {
				temp = getFile(currentPos, params[0]);
				//check weather the directory exists
				if(!checkFile(temp, "tree", true, writer)) {
					return;
				}
			}
			// The header shows the directory relative to the data area with a leading '/', in the
			// same form as pwd.
			String tmp = getPath(temp).substring(storage.length());
			if(!tmp.startsWith("/")) {
				tmp = "/" + tmp;
			}
			writer.println(tmp);
			tree(temp, 0, writer);
		}catch(IllegalArgumentException ex) {
			writer.println("ACCESS DENIED!");
		}catch(SecurityException e) {
			writer.println("ACCESS DENIED!");
			e.printStackTrace(writer);
		}
	}
	
	/**
	 * level is raised before each child and restored after it, so all children of a node print at
	 * the same depth and their own children one level deeper.
	 */
	private void tree(File temp, int level, PrintStream writer) {
		File []listed = dirDirectories(temp);
		if(listed != null) {
			for(int i = 0; i < listed.length; i++) {
				++level;
				String name = listed[i].getName();
				// The prefix has 1 + level * 2 characters; level 1 gives ' |-' and level 2 gives '
				// | |-'.
				printHandlers(writer, 1 + level * 2);
				writer.println(name);
				File file = getFile(temp, name);
				tree(file, level, writer);
				--level;
			}
		}
	}
	
	/**
	 * Builds a prefix of size characters: a leading space, then alternating '|' and space, then a
	 * final '-'. Callers pass at least 3.
	 */
	private void printHandlers(PrintStream writer, int size) {
		char[] chars = new char[size];
		chars[0] = ' ';
		for(int i = 1; i < size - 1; i++) {
			chars[i] = (i % 2 == 0) ? ' '  : '|';
		}
		chars[size - 1] = '-';
		writer.print(chars);
	}
	
	/**
	 * Returns the longest name length plus one; when the array is not null it must be non-empty,
	 * which dir guarantees.
	 */
	private int getMaxLength(File [] names) {
		if(names == null) {
			return 0;
		}
		int len = names[0].getName().length();
		for(int i = 1; i < names.length; i++) {
			int nameLength = names[i].getName().length();
			len = nameLength > len ? nameLength : len;
		}
		return len + 1;
	}
	
	/**
	 * Directories are placed from the front in listing order and files from the back, so files
	 * come out in reverse order; for example, the listing [f1, d1, f2] gives [d1, f2, f1]. An
	 * empty or unlistable directory gives null.
	 */
	private File []dir(File directory) {
		String []listed = directory.list();
		File []toReturn = null;
		int l;
		if(listed != null) {
			if((l = listed.length) == 0) {
				return null;
			}
			toReturn = new File[l];
		} else {
			return null;
		}
		for(int i = 0, first = 0, last = l - 1; i < l; i++) {
			File f = getFile(directory, listed[i]);
			if(f.isDirectory()) {
				toReturn[first] = f;
				first++;
			}else {
				toReturn[last] = f;
				last--;
			}
		}
		return toReturn;
	}
	
	/**
	 * Keeps only subdirectories; returns null when there are none or the directory cannot be
	 * listed.
	 */
	private File []dirDirectories(File directory) {
		String []listed =  directory.list();
		File []toReturn = null;
		if(listed == null || listed.length == 0) {
			return null;
		}
		Vector tmp = new Vector(listed.length);
		for(int i = 0; i < listed.length; i++) {
			File f = getFile(directory, listed[i]);
			if(f.isDirectory()) {
				tmp.addElement(f);
			}
		}
		int size = tmp.size();
		if(size != 0) {
			toReturn = new File[size];
			for(int i = 0; i < size; i++) {
				toReturn[i] = (File)tmp.elementAt(i);
			}
		}
		return toReturn;
	}
	
	/**
	 * Each File returned is built by getDataFile from a path relative to storage: the joined path
	 * is cut at storage, then its '..' segments are resolved and the result is fetched again.
	 * Throws IllegalArgumentException when storage is missing from the path or when '..' would
	 * climb above it.
	 */
	private File getFile(File parent, String name) {
		String fp = getFilePath(
			parent.getPath().replace(File.separatorChar, '/') + "/" + name);
		File file = bc.getDataFile(fp);
		// The framework gives null for a path that leaves the data area.
		if(file == null) {
			throw new IllegalArgumentException("ACCESS DENIED!");
		}
		fp = getFilePath(file);
		file = bc.getDataFile(fp);
		return file;
	}
	
	/**
	 * Drops the last '/' segment and maps the rest back into the data area; a path without '/'
	 * throws.
	 */
	private File getParentFile(File file) {
		String par = file.getPath().replace(File.separatorChar, '/');
		int index = par.lastIndexOf("/");
		if(index < 0) {
			throw new IllegalArgumentException("ACCESS DENIED!");
		}
		par = par.substring(0, index);
		par = getFilePath(par);
		return bc.getDataFile(par);
	}
	
	/**
	 * Each pass removes the first '..' segment: the part before it is made relative to storage, its
	 * parent is taken, and the rest is appended through getFile, which resolves any further '..'
	 * recursively. For example, with storage /s, /s/a/b/../c becomes the data file for a and then
	 * for a/c, while /s/../x throws because nothing lies between storage and '..'.
	 */
	private String getFilePath(File file) {
		String path = file.getPath().replace(File.separatorChar, '/');
		// A bare separator stands for the data area itself.
		if(path.trim().equals("\\") || path.trim().equals("/")) {
			return "";
		}
		// Only a whole '..' segment is a parent reference; a name such as a..b is kept.
		for(int index = (path + "/").indexOf("/../") + 1;
							index > 0; index = (path + "/").indexOf("/../") + 1) {
			String parentPath = path.substring(0, index - 1);
			String remainder = path.substring(index + 2);
			int found = parentPath.lastIndexOf(storage);
			if(found == -1) {
				throw new IllegalArgumentException("ACCESS DENIED!");
			}
			parentPath = parentPath.substring(found + storage.length());
			//add access denied check
			if( parentPath == null || parentPath.equals(""))
				throw new IllegalArgumentException("ACCESS DENIED!");
			file = bc.getDataFile(parentPath);
			file = getParentFile(file);
			if(remainder != null && !remainder.equals("")) {
				file = getFile(file, remainder);
			}
			path = file.getPath().replace(File.separatorChar, '/');
			if(path.endsWith("/")) {
				path = path.substring(0, path.length() - 1);
			}
			found = path.lastIndexOf(storage);
		}
		return getFilePath(path);
	}
	
	/**
	 * Cuts the path at the last occurrence of storage and strips leading slashes; for example,
	 * with storage /s, /s/a/b gives a/b.
	 */
	private String getFilePath(String path) {
		int index = path.lastIndexOf(storage);
		if(index == -1) {
			throw new IllegalArgumentException("ACCESS DENIED!");
		}
		path = path.substring(index + storage.length());
		while(path.startsWith("/")) {
			path = path.substring(1);
		}
		return path;
	}
	
	private boolean checkRoot(File file) {
		//checks weather this file is under the root folder of this plugin
		String path = getPath(file);
		if(path.startsWith(storage)) {
			return true;
		}
		return false;
	}
	
	/**
	 * Checks in order that the file is inside the data area, that it exists, and that it has the
	 * right kind; dir true requires a directory and false a non-directory. Each failure prints its
	 * own message and returns false.
	 */
	private boolean checkFile(File temp, String command, boolean dir, PrintStream writer) {
		//check weather temp is under the plugin's root
		if(!checkRoot(temp)) {
			 writer.println("ACCESS DENIED!");
			 return false; 
		}
		if(!temp.exists()) {
			writer.println(NLS.fmt("File {0} not found", 
					getPath(temp)));
			return false;
		}
		if(!temp.isDirectory() && dir) {
			writer.println(NLS.fmt("Command '{0}' can not be used for non-directories.", 
					command));
			return false;
		}
		if(temp.isDirectory() && !dir) {
			writer.println(NLS.fmt("Command '{0}' can not be used for directories.", 
					command));
			return false;			
		}
		return true;
	}
}
