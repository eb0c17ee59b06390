/*
 * Holds a broker strategy and gives it game access: setOptions must come before init, because init
 * passes the stored options to the strategy, and activate then forwards each timeslot pair to it.
 */
package nl.qualaria.is.powertac;

import joptsimple.OptionSet;

import org.powertac.common.Timeslot;
import org.powertac.samplebroker.PortfolioManagerService;
import org.powertac.samplebroker.core.PowerTacBroker;

/**
 * 
 * Basic instance of the CWI broker.
 *
 */
public class BrokerInstance {
	// hook into the game
	public CWILogger cwiLogger;
	GameInterface gi;
	public ModularBrokerStrategy strategy;
	OptionSet options;
	
	/**
	 * This runs from the constructor, so an override still sees its subclass fields unset.
	 */
	protected ModularBrokerStrategy createBrokerStrategy() {
		return new CompetitionBrokerStrategy();
	}
	
	public BrokerInstance() {
		strategy = createBrokerStrategy();
	}
	
	public void setOptions(OptionSet options2) {
		options = options2;
	}
	
	public void init(PowerTacBroker sampleBroker, PortfolioManagerService pms) {
		gi = new GameInterface(sampleBroker, pms);
		cwiLogger = new CWILogger(gi);	
		strategy.init(gi, options);
	}

	/**
	 * Main timeslot activation method.
	 */
	public void activate(Timeslot t, Timeslot n) {
		strategy.activate(t, n);
	}
}
