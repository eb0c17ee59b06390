/*
 * Serves as the base of the file loggers: it builds the target File from the given name and gives
 * each instance its own single-thread executor.
 */
package nl.qualaria.is.powertac.logger;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.powertac.samplebroker.interfaces.Activatable;

public abstract class AbstractLogger implements Activatable
{
	/**
	 * Public so subclasses can open the file themselves.
	 */
	public File logFile;
	
	private ExecutorService service;
	
	public AbstractLogger(String logFileName)
	{
		logFile = new File(logFileName);
		service = Executors.newSingleThreadExecutor();
	}
	
	// Output is disabled; lines are discarded
	protected void println(final String line)
	{
	}
}
