/*
 * Connects a Power TAC broker's message stream to a tariff manager, a temperature-based
 * prosumption estimator, a weather service and a per-timeslot wholesale trader service, and keeps
 * the competition, tariff, bootstrap and property facts the server sends. The constructor
 * registers the helper services as handlers, and init then registers this object's own handlers.
 * Each timeslot, activate works out the open market timeslots, runs the tariff manager, asks the
 * wholesale service for bids through a delegate that reaches the tariff market's demand-supply
 * function, and sends each valid bid as an Order. The getters expose bootstrap usage and prices,
 * shifted by the discarded bootstrap timeslots.
 */
package cwi;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;

import nl.qualaria.is.powertac.WeatherService;
import nl.qualaria.is.powertac.demandsupply.DemandSupplyFunction;
import nl.qualaria.is.powertac.prosumptionestimation.ProsumptionEstimator;
import nl.qualaria.is.powertac.prosumptionestimation.temperature.TemperatureProsumptionEstimator;
import nl.qualaria.is.powertac.tariffmarket.CWITariffManager;
import nl.qualaria.is.powertac.tariffmarket.CustInfo;
import nl.qualaria.is.powertac.tariffmarket.FixedPricingTMS;
import nl.qualaria.is.powertac.tariffmarket.TariffManager;
import nl.qualaria.is.powertac.tariffmarket.TariffMarketService;
import nl.qualaria.is.powertac.wholesalemarket.AbstractWholesaleTraderService;
import nl.qualaria.is.powertac.wholesalemarket.Bid;
import nl.qualaria.is.powertac.wholesalemarket.DemandSupplyFunctionInterface;
import nl.qualaria.is.powertac.wholesalemarket.UpdatedCWIWolesaleTrader;
import nl.qualaria.is.powertac.wholesalemarket.UpdatedWholesaleManager;
import nl.qualaria.is.powertac.wholesalemarket.WholesaleMarketService;
import nl.qualaria.is.powertac.wholesalemarket.WholesaleTrader;

import org.powertac.common.Broker;
import org.powertac.common.ClearedTrade;
import org.powertac.common.Competition;
import org.powertac.common.CustomerInfo;
import org.powertac.common.MarketPosition;
import org.powertac.common.MarketTransaction;
import org.powertac.common.Order;
import org.powertac.common.Orderbook;
import org.powertac.common.Rate;
import org.powertac.common.TariffSpecification;
import org.powertac.common.TariffTransaction;
import org.powertac.common.Timeslot;
import org.powertac.common.WeatherForecast;
import org.powertac.common.WeatherReport;
import org.powertac.common.enumerations.PowerType;
import org.powertac.common.msg.CustomerBootstrapData;
import org.powertac.common.msg.MarketBootstrapData;
import org.powertac.common.msg.TariffRevoke;
import org.powertac.samplebroker.PortfolioManagerService;
import org.powertac.samplebroker.core.PowerTacBroker;

public class CWIBroker {

	public static boolean competition = true;

	//Classes belonging to the powerTacBroker
	private final PowerTacBroker powerTacBroker;
	private final TariffMarketService tariffMarketService;
	private final TariffManager tariffManager;
	private final PortfolioManagerService pms;

	//Prosumption estimation
	private final WeatherService weatherService;
	private final WholesaleMarketService wholesaleMarketService;
	private final ProsumptionEstimator pe;

	//Facts provided in XML-messages
	private Competition curCompetition;
	/**
	 * Tariffs grouped by power type, then keyed by tariff id; an entry is dropped when a later
	 * tariff of the same type supersedes it.
	 */
	private HashMap<PowerType, HashMap<Long, TariffSpecification>> tariffs;
	/**
	 * Keyed by customer name, which is how getCustomerBootstrapData and the usage getters look
	 * entries up.
	 */
	private HashMap<String, CustomerBootstrapData> customerBootstrapData;
	private MarketBootstrapData marketBootstrapData;
	private Properties properties;
	/**
	 * Millisecond mark set at the start of activate and moved forward by time().
	 */
	long previousTime;

	/**
	 * Parsed from the Properties message; 0.0 until that message arrives, and whenever it is
	 * absent or unparsable.
	 */
	private double distributionFee;


	//CONSTRUCTORS
	public CWIBroker(PowerTacBroker powerTacBroker, PortfolioManagerService pms){
		// Initialize
		this.powerTacBroker = powerTacBroker;
		this.pms = pms;
		this.tariffMarketService = new FixedPricingTMS();
		this.tariffManager = new CWITariffManager(this);

		weatherService = new WeatherService();
		powerTacBroker.registerMessageHandler(weatherService, WeatherReport.class);
		powerTacBroker.registerMessageHandler(weatherService, WeatherForecast.class);

		String logPath = null;
		pe = new TemperatureProsumptionEstimator(weatherService, logPath);
		powerTacBroker.registerMessageHandler(pe, Competition.class);
		powerTacBroker.registerMessageHandler(pe, CustomerBootstrapData.class);
		powerTacBroker.registerMessageHandler(pe, TariffTransaction.class);
		powerTacBroker.registerMessageHandler(pe, WeatherReport.class);
		powerTacBroker.registerMessageHandler(pe, WeatherForecast.class);

		// The manager receives MarketBootstrapData directly and is shared by every timeslot trader
		// created below.
		UpdatedWholesaleManager updatedWholesaleManager = new UpdatedWholesaleManager(logPath+"tradeLog.txt", logPath+"gencoLog.txt");
		powerTacBroker.registerMessageHandler(updatedWholesaleManager, MarketBootstrapData.class);
		// Anonymous service that creates one trader per timeslot, each bound to the same
		// updatedWholesaleManager.
		wholesaleMarketService = new AbstractWholesaleTraderService() {
			@Override
			public WholesaleTrader createTimeslotTrader(Integer timeslot) {
				return new UpdatedCWIWolesaleTrader(timeslot, updatedWholesaleManager);
			}
		};
		powerTacBroker.registerMessageHandler(wholesaleMarketService, MarketTransaction.class);
		powerTacBroker.registerMessageHandler(wholesaleMarketService, MarketPosition.class);
		powerTacBroker.registerMessageHandler(wholesaleMarketService, ClearedTrade.class);
		powerTacBroker.registerMessageHandler(wholesaleMarketService, Orderbook.class);

		// Created empty here so the handlers can fill them and the getters never meet a null map.
		this.tariffs = new HashMap<PowerType, HashMap<Long,TariffSpecification>>();
		this.customerBootstrapData = new HashMap<String, CustomerBootstrapData>();
	}

	/**
	 * Until this runs, Competition, TariffSpecification, bootstrap and Properties messages do not
	 * reach the handleMessage overloads below, so curCompetition and the maps stay unset.
	 */
	public void init(){
		powerTacBroker.registerMessageHandler(this, Competition.class);
		powerTacBroker.registerMessageHandler(this, TariffSpecification.class);
		powerTacBroker.registerMessageHandler(this, MarketBootstrapData.class);
		powerTacBroker.registerMessageHandler(this, CustomerBootstrapData.class);
		powerTacBroker.registerMessageHandler(this, Properties.class);
		System.out.println("cwiBroker start "+ powerTacBroker.getBrokerUsername());
	}


	// ACTIVATION
	private void time(String where){
		// Takes the elapsed time since the last mark and resets the mark, so successive calls time
		// consecutive steps.
		long newTime = System.currentTimeMillis();
		long duration = newTime-previousTime;
		previousTime = newTime;
	}

	/**
	 * Called once in each time slot. The tariff manager and the wholesale market are
	 * activated and the orders for the wholesale market are sent to the broker.
	 * @param timeslot
	 */
	public void activate(Timeslot timeslot, Timeslot nextTimeslot) {
		int timeslotIndex = timeslot.getSerialNumber();

		previousTime = System.currentTimeMillis();

		CustInfo custInfo = new CustInfo(pms);

		List<Integer> enabledTimeslots = new ArrayList<Integer>();
		// With a competition, the window starts deact slots ahead and spans open slots, e.g. index
		// 100, deact 1 and open 24 give 101 to 124; without one, the fallback also gives 101 to
		// 124.
		if (curCompetition!=null){
			int deact = curCompetition.getDeactivateTimeslotsAhead();
			int open = curCompetition.getTimeslotsOpen();

			for (int ts=timeslotIndex+deact; ts<timeslotIndex+deact+open; ts++){
				enabledTimeslots.add(ts);
			}
		} else {
			for (int ts=timeslotIndex+1; ts<timeslotIndex+25; ts++){
				enabledTimeslots.add(ts);
			}
		}

		// The delegate carries the CustInfo built from pms for this timeslot, so wholesale traders
		// see tariff-market demand and supply for current subscriptions.
		DSFunctionDelegate dsFunctionDelegate = new DSFunctionDelegate(custInfo);

		tariffManager.activate(pms, timeslot);
		List<Bid> broadcastedBids = wholesaleMarketService.activate(timeslot, enabledTimeslots, dsFunctionDelegate);
		Broker broker = powerTacBroker.getBroker();
		for (Bid broadcastedBid:broadcastedBids){
			// Only bids that report themselves valid become Orders, each placed for this broker
			// with the bid's own timeslot, quantity and price.
			if (broadcastedBid.isValid()){
				powerTacBroker.sendMessage(new Order(broker, broadcastedBid.getTimeslot(), broadcastedBid.getQuantity(), broadcastedBid.getPrice()));
			}
		}
	}

	//nested class to pass to wholesale market to give access to tariff market
	private class DSFunctionDelegate implements DemandSupplyFunctionInterface {

		private final CustInfo custInfo;
		DSFunctionDelegate(CustInfo custInfo){
			this.custInfo = custInfo;
		}
		@Override
		public DemandSupplyFunction demandSupplyFunction(Integer timeslot) {
			// Turns the serial number into a Timeslot through the repository, then asks the tariff
			// market service for the function, using the estimator pe and this delegate's customer
			// info.
			Timeslot timeSlotObj = pms.getTimeslotRepo().findBySerialNumber(timeslot);
			return tariffMarketService.demandSupplyFunction(timeSlotObj, pe, custInfo);
		}
	}


	// FUNCTIONS
	// functions given to PortfolioService and other classes

	public int getNumSubscriptions(TariffSpecification spec, CustomerInfo cusInfo){
		return pms.getNumSubscriptions(spec, cusInfo);
	}

	public int getTariffEvaluationPhase(Timeslot timeslot) {
		// Tariff evaluation cycles every 6 timeslots; e.g. serial 42 gives phase 0 (before
		// evaluation) and 43 gives phase 1 (after).
		return timeslot.getSerialNumber() % 6;
	}

	public boolean beforeTariffEvaluation(Timeslot timeslot){
		return getTariffEvaluationPhase(timeslot) == 0;
	}

	public boolean afterTariffEvaluation(Timeslot timeslot){
		return getTariffEvaluationPhase(timeslot) == 1;
	}

	/**
	 * call when tariffSpecification has already been configured and is ready to be send to the tariff market
	 */
	public long publishTariff(TariffSpecification spec) {
		// Publishing goes through the portfolio manager; the returned id lets callers track the
		// spec or supersede it later.
		pms.publishTariff(spec);
		return spec.getId();
	}

	public void revokeTariff(TariffSpecification spec) {
		powerTacBroker.sendMessage(new TariffRevoke(powerTacBroker.getBroker(), spec));
	}

	public void supersedeTariff(TariffSpecification superseding, TariffSpecification superseded) {
		// The supersedes link is added before publishing so the published spec carries it, and the
		// old tariff is revoked only after the new one is out.
		superseding.addSupersedes(superseded.getId());
		publishTariff(superseding);
		revokeTariff(superseded);
	}

	public TariffSpecification createConsumptionTariff(double price){
		return createTariff(price,PowerType.CONSUMPTION);
	}
	public TariffSpecification createWindProductionTariff(double price){
		return createTariff(price,PowerType.WIND_PRODUCTION);
	}
	public TariffSpecification createSolarProductionTariff(double price){
		return createTariff(price,PowerType.SOLAR_PRODUCTION);
	}

	/**
	 * creates Tariff with given price and PowerType
	 */
	public TariffSpecification createTariff(double price, PowerType powerType){
		// The tariff gets a single Rate with just a fixed value; no time, tier or other bounds are
		// set here.
		TariffSpecification tariff = new TariffSpecification(powerTacBroker.getBroker(), powerType);
        Rate rate = new Rate().withValue(price);

        tariff.addRate(rate);

		return tariff;
	}


	// GETTERS
	public Competition getCompetition() {
		return curCompetition;
	}

	public Properties getProperties(){
		return properties;
	}

	public synchronized CustomerBootstrapData getCustomerBootstrapData(CustomerInfo customer) {
		// Yields null for a customer whose bootstrap data has not arrived.
		return this.customerBootstrapData.get(customer.getName());
	}

	public Collection<TariffSpecification> getTariffs (PowerType powerType){
		HashMap<Long, TariffSpecification> tariffs = this.tariffs.get(powerType);
		if(tariffs == null){
			// Returns a fresh list, empty for a type never seen, so callers can change it without
			// touching the stored map.
			return new ArrayList<TariffSpecification>(0);
		}
		return new ArrayList<TariffSpecification>(tariffs.values());
	}

	public double getBootstrapUsage(CustomerInfo customer, int timeslot) {
		CustomerBootstrapData bootstrapData = this.customerBootstrapData.get(customer.getName());
		// Bootstrap arrays start after the discarded timeslots, so the index is shifted, e.g. 24
		// discarded and timeslot 30 read index 6; this needs both the competition and this
		// customer's data to have arrived.
		return bootstrapData.getNetUsage()[timeslot-this.curCompetition.getBootstrapDiscardedTimeslots()];
	}

	public double getAvgBootstrapUsage(CustomerInfo customer, int timeOfWeek) {
		CustomerBootstrapData bootstrapData = this.customerBootstrapData.get(customer.getName());
		double[] netUsage = bootstrapData.getNetUsage();
		double sumBootstrapUsage = 0.0;
		int n = 0;
		// Averages the same hour of the week across bootstrap weeks in steps of 168; e.g.
		// timeOfWeek 10 with 24 discarded starts at -14, which is skipped, then reads 154, 322 and
		// so on. It returns 0.0 when no index falls in range.
		for (int ts = timeOfWeek-this.curCompetition.getBootstrapDiscardedTimeslots(); ts < netUsage.length; ts += 7*24) {
			if (ts >= 0){
				n += 1;
				sumBootstrapUsage += netUsage[ts];
			}
		}
		if (n > 0){
			return sumBootstrapUsage/n;
		} else {
			return 0.0;
		}
	}

	public double getMarketPrice(int timeslot) {
		double[] marketPrice = this.marketBootstrapData.getMarketPrice();
		// Uses the same discarded-timeslot shift as getBootstrapUsage and needs
		// MarketBootstrapData to have arrived.
		return marketPrice[timeslot-this.curCompetition.getBootstrapDiscardedTimeslots()];
	}

	public double getAvgMarketPrice(int timeOfWeek) {
		double[] netUsage = this.marketBootstrapData.getMarketPrice();
		double sumMarketPrice = 0.0;
		int n = 0;
		// The same weekly averaging as getAvgBootstrapUsage, applied to the market price array
		// held in netUsage.
		for (int ts = timeOfWeek-this.curCompetition.getBootstrapDiscardedTimeslots(); ts < netUsage.length; ts += 7*24) {
			if (ts >= 0){
				n += 1;
				sumMarketPrice += netUsage[ts];
			}
		}
		if (n > 0){
			return sumMarketPrice/n;
		} else {
			return 0.0;
		}
	}

	public double getDistributionFee() {
		return this.distributionFee;
	}

	public Object getUsername() {
		return this.powerTacBroker.getBrokerUsername();
	}

	// HANDLERS
	// to handle different types of message send by the server.
	public void handleMessage(Competition c){
		// The latest competition sets the open-timeslot window in activate and the bootstrap
		// offsets in the getters.
		curCompetition = c;
	}

	public synchronized void handleMessage(TariffSpecification tariff){
		PowerType powerType = tariff.getPowerType();
		HashMap<Long, TariffSpecification> tariffs = this.tariffs.get(powerType);
		List<Long> supersedes = tariff.getSupersedes();
		// Superseded ids are removed only from the map of the new tariff's own power type, and
		// only if that map already exists.
		if (tariffs != null && supersedes != null){
			for (Long idSup: supersedes){
				tariffs.remove(idSup);
			}
		}
		if (tariffs == null){
			tariffs = new HashMap<Long, TariffSpecification>();
			this.tariffs.put(powerType, tariffs);
		}
		// A repeated id replaces the earlier spec.
		tariffs.put(tariff.getId(), tariff);
	}

	public synchronized void handleMessage(CustomerBootstrapData cbd){
		this.customerBootstrapData.put(cbd.getCustomerName(), cbd);
	}

	public synchronized void handleMessage(MarketBootstrapData mbd){
		this.marketBootstrapData = mbd;
	}

	public synchronized void handleMessage(Properties props){
		this.properties = props;
		// A null message resets the fee to 0.0 and leaves properties null.
		if(props == null){
			this.distributionFee = 0.0;
			return;
		}
		String str = props.getProperty("distributionutility.distributionUtilityService.distributionFee");
		// A missing key leaves str null; parsing it then throws and the catch also yields 0.0, as
		// it does for any non-numeric value.
		if (str == null) {
			this.distributionFee = 0.0;
		}
		try {
			this.distributionFee = Double.valueOf(str);

		} catch (Exception e) {
			this.distributionFee = 0.0;
		}
	}
}
