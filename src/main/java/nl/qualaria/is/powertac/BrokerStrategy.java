package nl.qualaria.is.powertac;

import joptsimple.OptionParser;
import joptsimple.OptionSet;

import org.powertac.common.Timeslot;

/**
 * 
 * Interface for broker strategies.
 *
 */

public interface BrokerStrategy {
	/**
	 * Lets a strategy register its command-line options on the shared parser.
	 */
	void createParameters(OptionParser parser);
	/**
	 * Initializes the broker strategy.
	 * @param gi
	 */
	void init(GameInterface gi, OptionSet options);
	void activate(Timeslot current, Timeslot next);

}
