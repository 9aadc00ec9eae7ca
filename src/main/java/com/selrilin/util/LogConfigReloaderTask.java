/*
 * Timer task that reloads log4j properties when the config file's modification time is later than
 * the recorded one. Each run locates the file, requires a file: URL that is newer, then
 * reconfigures and records the new time.
 */
package com.selrilin.util;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Date;
import java.util.TimerTask;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.log4j.PropertyConfigurator;

public class LogConfigReloaderTask extends TimerTask {
	private static final Log log = LogFactory.getLog(LogConfigReloaderTask.class);

	/**
	 * Starts at construction time, so a file last modified earlier is not reloaded until it
	 * changes again.
	 */
	private Date fileLastUpdateTime = new java.util.Date();

	@Override
	public void run() {
		URL location = getConfigFile();

		if (location == null) {
			if (log.isInfoEnabled()) {
				log.info("unable to find logger config");
			}
			
			return;
		}

		if (isProtocolSupported(location) && isConfigChanged(location)) {
			updateConfig(location);
		}
	}

	protected boolean isProtocolSupported(URL location) {
		return location.getProtocol().equals("file");
	}

	protected boolean isConfigChanged(URL location) {
		return new Date(new File(location.getFile()).lastModified())
			.after(this.getFileLastUpdateTime());
	}

	protected void updateConfig(URL location) {
		try {
			PropertyConfigurator.configure(location);
		} catch (Exception e) {
			log.error("error reloading config file", e);
		} finally {
			// Set in finally so a file that fails to load is not retried on every run until it
			// changes.
			setFileLastUpdateTime(new Date(new File(location.getFile()).lastModified()));
		}
	}

	/**
	 * Uses the log4j.configuration property as a URL if set, otherwise a fixed path if that file
	 * exists; a malformed property returns null after a warning.
	 */
	protected URL getConfigFile()  {
		String configLocation = System.getProperty("log4j.configuration");
		try {
			if (!StringUtils.isEmpty(configLocation)) {
				return new URL(configLocation);
			} else {
				try {
					if ( new File( "/prod/web/config/log4j.properties").exists()) {
						return new URL( "file:/prod/web/config/log4j.properties");
					} else { return null; }
				} catch ( Exception e ) {
					throw new RuntimeException(e);
				}
			}
		} catch (MalformedURLException e) {
			log.warn("couldn't reload log4j configuration", e);
		}
		return null;
	}

	protected Date getFileLastUpdateTime() {
		return this.fileLastUpdateTime;
	}

	protected Date setFileLastUpdateTime(Date fileLastUpdateTime) {
		return this.fileLastUpdateTime = fileLastUpdateTime;
	}
}
