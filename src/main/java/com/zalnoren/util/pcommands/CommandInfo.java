/*
 * Help data of one pluggable command: its names (the first one and its aliases), a help text, and
 * null or pairs of a parameter and its description.
 */
package com.zalnoren.util.pcommands;

/**
 * Describes a command of a {@link PluggableCommands} group.
 */
public class CommandInfo {

	private String[] names;

	private String help;

	/**
	 * Parameters and their descriptions in turn; <code>null</code> for a command without
	 * parameters.
	 */
	private String[] params;

	/**
	 * Creates new <code>CommandInfo</code> object.
	 */
	public CommandInfo(String[] names, String help, String[] params) {
		this.names = names;
		this.help = help;
		this.params = params;
	}

	public String[] getNames() {
		return names;
	}

	public String getHelp() {
		return help;
	}

	public String[] getParams() {
		return params;
	}
}
