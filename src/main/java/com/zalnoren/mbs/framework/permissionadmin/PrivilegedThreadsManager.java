/*
 * A service of the framework that loads the bundle: a thread that is marked runs privileged until
 * it is unmarked.
 */
package com.zalnoren.mbs.framework.permissionadmin;

/**
 * Marks and releases privileged threads.
 */
public interface PrivilegedThreadsManager {

	/**
	 * Marks the calling thread and returns it.
	 */
	public Thread markCurrent();

	/**
	 * Releases a thread that markCurrent returned.
	 */
	public void unmark(Thread thread);
}
