/*
 * A group of commands that a command shell of the framework finds in the service registry under
 * this interface's name and calls by the group name: the shell lists getCommandsInfo in its help
 * and hands each typed command of the group, with its parameters, to executeCommand.
 */
package com.zalnoren.util.pcommands;

import java.io.PrintStream;

/**
 * A group of shell commands registered as a service.
 */
public interface PluggableCommands {

	/**
	 * Returns information about the supported commands, or <code>null</code>
	 * if none are supported.
	 */
	public CommandInfo[] getCommandsInfo();

	/**
	 * Returns the group name that the shell uses to invoke the commands.
	 */
	public String getGroupName();

	/**
	 * Returns a short description of the group.
	 */
	public String getGroupHelpMessage();

	/**
	 * Executes the command with its parameters and prints its output to
	 * <code>writer</code>, which is not closed.
	 */
	public void executeCommand(String command, String[] params, PrintStream writer);
}
