package nl.qualaria.is.powertac;

import nl.qualaria.is.powertac.logger.SaveLogger;

import org.powertac.samplebroker.interfaces.Activatable;

/**
 * Logs, one line per id, the actual value followed by each estimator's estimate, in array order
 * under a matching header.
 */
public abstract class Estimation<E extends Activatable> {

	E[] estimators;
	SaveLogger logger;
	
	public Estimation(CWILogger logger, String logFileName, E... estimators) {
		this.estimators = estimators;
		this.logger = logger.createLogger(logFileName);
		
		// logFileHeader is overridable and runs inside the constructor, so an override sees only
		// estimators and not subclass fields.
		String line = "#" + logFileHeader();
		
		this.logger.println(line);
	}

	public void activate(int i) {
		// Logging happens before the estimators are activated for i.
		activateTimeslot(i);
		for(E estimator : estimators) {
			estimator.activate(i);
		}
	}

	/**
	 * Gets called when a timeslot is activated. Should be overridden.
	 * @param i The timeslot index.
	 */
	public void activateTimeslot(int i) {
		logEstimations(i);
	}
	
	/**
	 * Logs all estimations for the given timeslot.
	 * @param id
	 */
	public void logEstimations(Object id) {
		// print the timeslot and the actual value
		String line = idValue(id) + " " + actual(id);
		for(E estimator : estimators) {
			// Column order follows the estimators array, matching the header.
			line += " " + estimate(estimator, id);
		}
		logger.println(line);
	}
	
	/**
	 * Gets the estimated KWh for the given estimator and ID.
	 * @param e
	 * @param id
	 * @return KWh.
	 */
	public abstract double estimate(E e, Object id); 
	
	/**
	 * Gets the actual KWh for the given ID.
	 * @param id
	 * @return KWh.
	 */
	public abstract double actual(Object id);
	
	/**
	 * Returns a string value for the ID.
	 * @param id
	 * @return String value of the ID.
	 */
	public String idValue(Object id) {
		return id.toString();
	}
	
	public String logFileHeader() {
		// print the header
		String logFileHeader = logFileIDFields() + " actual";
		for(E t : estimators) {
			logFileHeader += " " + t.toString();
		}
		return logFileHeader;
	}
	
	/**
	 * Returns a list of the ID fields.
	 * @return ID fields.
	 */
	protected String logFileIDFields() {
		return "Timeslot";
	}
	
	/**
	 * Returns the first estimator; an empty estimators array makes this throw.
	 */
	public E getActivateEstimator() {
		return estimators[0];
	}
}
