/*
 * Creates the first unused numbered directory under log/ and, once init has run, passes each
 * timeslot activation to a BrokerLogger writing there; before init, activate does nothing.
 */
package cwi;

import java.io.File;

import nl.qualaria.is.powertac.logger.BrokerLogger;

import org.powertac.samplebroker.core.PowerTacBroker;

/**
 * Creates a unique log directory and logs the broker into it.
 */
public class CWILogger {

	final private PowerTacBroker powerTacBroker;
	private BrokerLogger brokerLogger;
	private final String logPath;

	public CWILogger(PowerTacBroker powerTacBroker){
		this.powerTacBroker = powerTacBroker;


		//Find unique logPath
		int i = 0;
		// Probes log/0/, log/1/ and onward, e.g. if 0 and 1 exist, log/2/ is created.
		String logPath = "log/"+i+"/";
		while(new File(logPath).exists()){
			i++;
			logPath = "log/"+i+"/";
		}
		new File(logPath).mkdir();
		this.logPath = logPath;
	}
	
	public String getLogPath(){
		return this.logPath;
	}
	
	public void init(){
		this.brokerLogger = new BrokerLogger(this.powerTacBroker, this.logPath);
	}
	
	public void activate(int timeslotIndex){
		if (this.brokerLogger == null){
			return;
		}
		this.brokerLogger.activate(timeslotIndex);
	}
}
