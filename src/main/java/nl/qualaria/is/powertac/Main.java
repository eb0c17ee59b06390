package nl.qualaria.is.powertac;

import joptsimple.OptionParser;
import joptsimple.OptionSet;

import org.powertac.samplebroker.PortfolioManagerService;
import org.powertac.samplebroker.core.BrokerMain;

/**
 * Starts the CWI broker on the broker framework. The strategy's own options are taken from the
 * command line; the rest goes to the framework, which refuses options it does not know.
 */
public class Main {
	public static void main(String[] args) {
		BrokerInstance instance = new BrokerInstance();
		OptionSet options = parseOptions(instance, args);
		PortfolioManagerService.setBrokerInstance(instance);
		BrokerMain.main(options.nonOptionArguments().toArray(new String[0]));
	}

	/**
	 * Parses the strategy's options, hands them to the instance and returns them; the arguments
	 * the strategy does not know are left as non-option arguments.
	 */
	static OptionSet parseOptions(BrokerInstance instance, String... args) {
		OptionParser parser = new OptionParser();
		parser.allowsUnrecognizedOptions();
		instance.strategy.createParameters(parser);
		OptionSet options = parser.parse(args);
		instance.setOptions(options);
		return options;
	}
}
