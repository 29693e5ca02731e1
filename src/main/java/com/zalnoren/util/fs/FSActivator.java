/*
 * Starts the file-browser bundle by setting up a shared log from system properties, checking that
 * the bundle's persistent data area exists, and registering this object as a service factory for
 * pluggable commands. getService then builds one FSPlugable rooted at that data area the first
 * time it is called and returns that same instance afterwards, so all callers share one working
 * directory. The static log, debug flag and root are set in start and read by FSPlugable, so they
 * must be in place before any command runs. stop unregisters the service and closes and clears the
 * log.
 */
package com.zalnoren.util.fs;

import com.zalnoren.util.pcommands.PluggableCommands;
import com.zalnoren.util.propertiesfile.NLS;
import com.zalnoren.util.ref.Log;

import java.io.File;
import java.util.Hashtable;

import org.osgi.framework.Bundle;
import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;
import org.osgi.framework.BundleException;
import org.osgi.framework.ServiceFactory;
import org.osgi.framework.ServiceRegistration;
import org.osgi.service.log.LogService;

/**
 *
 * The bundle activator class.
 */
public class FSActivator implements BundleActivator, ServiceFactory {

	/**
	 * Set from the mbs.fsbrowser.debug system property in start; FSPlugable checks it before
	 * writing debug log entries.
	 */
	public static boolean LOG_DEBUG = false;
	
	protected static Log log;
	
	/**
	 * Bundle data area, checked to exist in start and handed to the FSPlugable as its home
	 * directory.
	 */
	protected static File root;
	
	private FSPlugable pluggable;

	private ServiceRegistration commandsReg;
	
	private BundleContext bc;
	
	/**
	 * Creates new <code>FSActivator</code> object. 
	 */
	public FSActivator() {
	}

	/* 
	 *  (non-Javadoc)
	 * @see org.osgi.framework.BundleActivator#start(org.osgi.framework.BundleContext)
	 */
	public void start(BundleContext context) throws BundleException {
		bc = context;
		log = new Log(context);
		if (Boolean.getBoolean("mbs.fsbrowser.debug.console")) {
			log.setPrintLevel(LogService.LOG_DEBUG);
		}
		LOG_DEBUG = Boolean.getBoolean("mbs.fsbrowser.debug");
		if(LOG_DEBUG) {
			log.setLogLevel(LogService.LOG_DEBUG);
		}
		
		// the root folder is the bundle persistent storage
		root = context.getDataFile("");
		// A null data file means the framework gives the bundle no file system storage, so the
		// bundle fails to start instead of registering commands without a root.
		if (root == null) {
			throw new BundleException(NLS.fmt("Can not find file {0}",
					root));
		} else if (!root.exists()) {
			throw new BundleException(NLS.fmt("File {0} does not exist",
					root));
		}
		log.info(NLS.fmt("[FS Browser] Root directory: {0}",
				root.getName()) );

		Hashtable reg_props = new Hashtable(3, 1);
		reg_props.put("group", FSPlugable.group);
		reg_props.put("description",
				"Holds the FS pluggable commands");
		commandsReg = context.
			registerService(PluggableCommands.class.getName(),this, reg_props);
	}

	/**
	 * Stops the bundle instance.
	 *
	 * @param context the bundle context
	 * @throws Exception if an error occurs during stopping the bundle instance
	 */
	public void stop(BundleContext context) throws Exception {
		try {
			// Null when start failed before registering, in which case there is nothing to
			// unregister.
			if (commandsReg != null) {
				commandsReg.unregister();
			}
			pluggable = null;
		}catch(Throwable e) {
			log.error("[FS Browser] Error while trying to stop!", e);
		}finally{
			// The log is closed in finally, so it is released even when unregistering throws.
			log.close();
			log = null;
		}
	}

	/**
	 * Returns service object as described in
	 * {@link org.osgi.framework.ServiceFactory}.  
	 *  
	 * @param bundle the bundle using the service
	 * @param registration the <code>ServiceRegistration</code> object for the 
	 *        service
	 * @return service object or <code>null</code> if service object cannot be 
	 * 		   created
	 */
	public Object getService(Bundle bundle, ServiceRegistration registration) {
		// commandsReg is still null while registerService is running, so a request made during
		// registration is served; once it is set, any other registration gets null.
		if (registration!=commandsReg && commandsReg!=null) {
			return null;
		}
		
		if (pluggable == null) {
			pluggable = new FSPlugable(root, bc);
		}
		return pluggable;		
	}

	/**
	 * Releases service object. 
	 * 
	 * @param bundle the bundle using the service
	 * @param registration the <code>ServiceRegistration</code> object for the 
	 *        service
	 * @param service the service object returned by a previous call to the 
	 *        <code>ServiceFactory.getService</code> method  
	 */
	public void ungetService(Bundle bundle, ServiceRegistration registration, 
							 Object service) {
	}
}
