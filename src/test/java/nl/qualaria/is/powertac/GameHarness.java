package nl.qualaria.is.powertac;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.powertac.common.Broker;
import org.powertac.common.Competition;
import org.powertac.common.TimeService;
import org.powertac.common.CustomerInfo;
import org.powertac.common.TariffSpecification;
import org.powertac.common.TariffTransaction;
import org.powertac.common.enumerations.PowerType;
import org.powertac.common.msg.CustomerBootstrapData;
import org.powertac.common.msg.MarketBootstrapData;
import org.powertac.common.repo.TariffRepo;
import org.powertac.common.repo.TimeslotRepo;
import org.powertac.common.spring.SpringApplicationContext;
import org.powertac.samplebroker.PortfolioManagerService;
import org.powertac.samplebroker.core.PowerTacBroker;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

/**
 * Plays the server and the broker framework for one broker in one JVM: a PowerTacBroker whose
 * sending and handler registration are captured, the portfolio manager service as the framework
 * creates and initializes it, and a small game of two consumption customers.
 */
public class GameHarness {
	public static final String USERNAME = "Qualaria";
	public static final int FIRST_TIMESLOT = 360;

	public final Broker broker = new Broker(USERNAME);
	public final Map<Class<?>, Set<Object>> handlers = new HashMap<Class<?>, Set<Object>>();
	public final List<Object> sent = new ArrayList<Object>();
	/** The framework's beans that the broker uses, wired as the framework wires them. */
	final AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext(
			SpringApplicationContext.class, TimeService.class, TimeslotRepo.class, TariffRepo.class,
			PortfolioManagerService.class);
	public final TariffRepo tariffRepo = context.getBean(TariffRepo.class);
	public final PortfolioManagerService pms = context.getBean(PortfolioManagerService.class);
	public final CustomerInfo village = new CustomerInfo("Village", 10000).withPowerType(PowerType.CONSUMPTION);
	public final CustomerInfo offices = new CustomerInfo("Offices", 1000).withPowerType(PowerType.CONSUMPTION);
	public final Competition competition = Competition.newInstance("harness");
	public final BrokerInstance instance;

	public final PowerTacBroker powerTacBroker = new PowerTacBroker() {
		@Override
		public void registerMessageHandler(Object handler, Class<?> messageType) {
			Set<Object> set = handlers.get(messageType);
			if (set == null) {
				set = new LinkedHashSet<Object>();
				handlers.put(messageType, set);
			}
			set.add(handler);
		}

		@Override
		public void sendMessage(Object message) {
			sent.add(message);
		}

		@Override
		public Broker getBroker() {
			return broker;
		}

		@Override
		public String getBrokerUsername() {
			return USERNAME;
		}
	};

	/** Starts the broker as the framework does, and sends it the game's opening messages. */
	public GameHarness(BrokerInstance instance) {
		this.instance = instance;
		new File("data").mkdirs();
		Competition.setCurrent(competition);
		competition.addBroker(USERNAME).addBroker("default broker").addCustomer(village).addCustomer(offices);
		PortfolioManagerService.setBrokerInstance(instance);
		pms.initialize(powerTacBroker);
		// the framework registers the service's own handlers once it is initialized
		powerTacBroker.registerMessageHandler(pms, TariffTransaction.class);

		deliver(competition);
		deliver(new CustomerBootstrapData(village, PowerType.CONSUMPTION, bootstrapUsage(village)));
		deliver(new CustomerBootstrapData(offices, PowerType.CONSUMPTION, bootstrapUsage(offices)));
		double[] mwh = new double[336], price = new double[336];
		for (int i = 0; i < 336; i++) {
			mwh[i] = 20 + i % 24;
			price[i] = -30;
		}
		deliver(new MarketBootstrapData(mwh, price));
	}

	/**
	 * Bootstrap usage, negative for consumption: per member, 1 kWh plus a share that grows over
	 * the hours of the week, so that every hour of the week has its own value.
	 */
	double[] bootstrapUsage(CustomerInfo customer) {
		double[] usage = new double[336];
		for (int i = 0; i < usage.length; i++)
			usage[i] = -customer.getPopulation() * usagePerMember(i + competition.getBootstrapDiscardedTimeslots());
		return usage;
	}

	/** The bootstrap usage per member in a timeslot, positive for consumption. */
	public static double usagePerMember(int timeslot) {
		return 1 + (timeslot % 168) / 168.0;
	}

	/** Routes a message to every handler registered for its class, as the framework does. */
	public void deliver(Object message) {
		Set<Object> set = handlers.get(message.getClass());
		if (set == null)
			return;
		for (Object handler : new ArrayList<Object>(set)) {
			try {
				Method method = handler.getClass().getMethod("handleMessage", message.getClass());
				method.setAccessible(true);
				method.invoke(handler, message);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** Activates the broker for a completed timeslot, as the framework does. */
	public void activate(int timeslot) {
		pms.activate(timeslot);
	}

	/** The messages of a type that the broker sent. */
	@SuppressWarnings("unchecked")
	public <T> List<T> sent(Class<T> type) {
		List<T> result = new ArrayList<T>();
		for (Object message : sent)
			if (type.isInstance(message))
				result.add((T) message);
		return result;
	}

	/** The server's answer to a published tariff, and customers signing up to it. */
	public void subscribe(TariffSpecification spec, int timeslot, int villageMembers, int officeMembers) {
		deliver(new TariffTransaction(broker, timeslot, TariffTransaction.Type.PUBLISH, spec, null, 0, 0, -100));
		deliver(new TariffTransaction(broker, timeslot, TariffTransaction.Type.SIGNUP, spec, village, villageMembers, 0, 0));
		deliver(new TariffTransaction(broker, timeslot, TariffTransaction.Type.SIGNUP, spec, offices, officeMembers, 0, 0));
	}
}
