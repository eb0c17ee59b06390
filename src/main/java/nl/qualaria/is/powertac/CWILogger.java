package nl.qualaria.is.powertac;

import java.io.File;
import java.nio.file.FileSystems;

import nl.qualaria.is.powertac.logger.BrokerLogger;
import nl.qualaria.is.powertac.logger.SaveLogger;

public class CWILogger {
	// hook into the game
	GameInterface gi;
	private BrokerLogger brokerLogger;
	private final String logPath;
	
	/**
	 * Initializes the CWI logger
	 * @param gi The game instance.
	 */
	public CWILogger(GameInterface gi) {
		this.gi = gi;
		// Picks the first numbered directory that does not exist yet, so each run logs separately;
		// e.g. with log/0/ and log/1/ present, logPath becomes log/2/.
		int i = 0;
		String sep = FileSystems.getDefault().getSeparator();
		String logPath = "log" + sep + i + sep;
		while(new File(logPath).exists()) {
			++i;
			logPath = "log" + sep + i + sep;
		}
		
		this.logPath = logPath;
		new File(logPath).mkdirs();
		
		// Set before BrokerLogger is built from gi, so gi.cwiLogger already points to this
		// instance then.
		gi.cwiLogger = this;
		brokerLogger = new BrokerLogger(gi, logPath);
		
	}
	
	/**
	 * Returns the log path where all the log files are saved.
	 * @return Log path.
	 */
	public String getLogPath() {
		return logPath;
	}
	
	public void activate(int numberPastTimeslots) {
	}
	
	public void createDirectories(String... dirNames) {
		for(String dirName : dirNames) {
			new File(logPath + dirName).mkdirs();
		}
	}
	
	/**
	 * Creates a logger with the given file name.
	 * @param on Whether the logger should be on yet.
	 * @param fileName File name.
	 * @return Logger object.
	 */
	public SaveLogger createLogger(boolean on, String... fileName) {
		// Joins the parts under logPath with the separator; e.g. ("a", "b") gives log/0/a/b. With
		// no parts the name stays null.
		String strFileName = null;
		String sep = FileSystems.getDefault().getSeparator();
		for(String dirName : fileName) {
			if(strFileName == null) {
				strFileName = logPath + dirName;
			} else {
				strFileName = strFileName + sep + dirName;
			}
		}
		
		return new SaveLogger(strFileName, on);
	}
	
	/**
	 * Creates a logger with the given file name. It is initially turned off.
	 * @param fileName File name.
	 * @return Logger object.
	 */
	public SaveLogger createLogger(String... fileName) {
		return createLogger(false, fileName);
	}
}
