/*
 * Connects the broker's strategy code to the PowerTAC sample broker. The constructor registers
 * this object for eight message types, and the handleMessage overloads fold each incoming message
 * into maps keyed by power type, tariff id, customer id or timeslot index. The getters answer
 * strategy queries from those maps. Outgoing actions (publishing, revoking or superseding tariffs,
 * and wholesale orders) go through the PortfolioManagerService or sendMessage. Many queries need
 * the Competition, Properties and bootstrap messages to have arrived, since until then
 * curCompetition, properties and marketBootstrapData are null. Every handler except the
 * Competition one is synchronized; most readers are not.
 */
package nl.qualaria.is.powertac;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.FileSystems;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import nl.qualaria.is.powertac.logger.SaveLogger;
import nl.qualaria.is.powertac.wholesalemarket.Bid;

import org.eclipse.jgit.api.Git;
import org.eclipse.jgit.api.errors.GitAPIException;
import org.eclipse.jgit.api.errors.NoHeadException;
import org.eclipse.jgit.revwalk.RevCommit;
import org.eclipse.jgit.storage.file.FileRepository;
import org.eclipse.jgit.storage.file.FileRepositoryBuilder;
import org.powertac.common.Broker;
import org.powertac.common.CashPosition;
import org.powertac.common.Competition;
import org.powertac.common.CustomerInfo;
import org.powertac.common.MarketTransaction;
import org.powertac.common.Order;
import org.powertac.common.Rate;
import org.powertac.common.TariffSpecification;
import org.powertac.common.TariffTransaction;
import org.powertac.common.Timeslot;
import org.powertac.common.enumerations.PowerType;
import org.powertac.common.msg.CustomerBootstrapData;
import org.powertac.common.msg.MarketBootstrapData;
import org.powertac.common.msg.TariffRevoke;
import org.powertac.samplebroker.PortfolioManagerService;
import org.powertac.samplebroker.core.PowerTacBroker;

/**
 * Interface to the PowerTAC broker platform
 */
public class GameInterface
{
  public static boolean competition = true;

  private final PowerTacBroker powerTacBroker;
  private final PortfolioManagerService pms;
  /**
   * Package-visible and not assigned in this class; handleMessage(Competition) calls it, so it
   * must be set before the Competition message arrives.
   */
  CWILogger cwiLogger;
  /**
   * Filled by loadBrokerProperties from the cwibroker.properties resource as raw key/value
   * strings.
   */
  private Map<String, String> brokerProperties;
  WeatherService weatherService;

  private Competition curCompetition;
  /**
   * Every TariffSpecification message seen, grouped by power type and then by tariff id; ids
   * listed as superseded by a later specification of the same power type are dropped.
   */
  private HashMap<PowerType, HashMap<Long, TariffSpecification>> tariffs;
  /**
   * Filled only from PUBLISH tariff transactions, so getTariff and getBrokerTariffs see only those
   * tariffs.
   */
  private HashMap<Long, TariffSpecification> brokerTariffs;
  /**
   * Tariff id to customer id to subscriber count. SIGNUP adds to a count and WITHDRAW subtracts;
   * an entry reaching exactly zero is removed, and so is a tariff map left empty.
   */
  private Map<Long, Map<Long, Integer>> tariffsSubscriptions;
  /**
   * Keyed by customer name, not id; a later message for the same name replaces the earlier one.
   */
  private HashMap<String, CustomerBootstrapData> customerBootstrapData;
  private MarketBootstrapData marketBootstrapData;
  private Properties properties;
  /** Wholesale quantity and revenue per timeslot */
  private HashMap<Integer, double[]> wholesaleData;
  /**
   * Per posted timeslot index: element 0 sums CONSUME kWh, element 1 sums PRODUCE kWh.
   */
  private HashMap<Integer, double[]> prosumptionData;
  /**
   * Per posted timeslot index, the balance from the latest CashPosition for that index.
   */
  private HashMap<Integer, Double> cashData;
  long previousTime;
  /**
   * Parsed from the server Properties message; falls back to 0 when the map or the key is missing,
   * or the value does not parse.
   */
  private double distributionFee;

  public GameInterface(PowerTacBroker powerTacBroker,
                       PortfolioManagerService portfolioManagerService)
  {
    this.powerTacBroker = powerTacBroker;
    this.pms = portfolioManagerService;
    tariffs = new HashMap<PowerType, HashMap<Long, TariffSpecification>>();
    brokerTariffs = new HashMap<Long, TariffSpecification>();
    tariffsSubscriptions = new HashMap<Long, Map<Long, Integer>>();
    customerBootstrapData = new HashMap<String, CustomerBootstrapData>();
    weatherService = new WeatherService(this);
    wholesaleData = new HashMap<Integer, double[]>();
    prosumptionData = new HashMap<Integer, double[]>();
    cashData = new HashMap<Integer, Double>();
    loadBrokerProperties();

    // Registering with the sample broker lets messages of each class reach the matching
    // handleMessage overload below.
    registerMessageHandler(this, Competition.class);
    registerMessageHandler(this, TariffSpecification.class);
    registerMessageHandler(this, TariffTransaction.class);
    registerMessageHandler(this, MarketTransaction.class);
    registerMessageHandler(this, MarketBootstrapData.class);
    registerMessageHandler(this, CustomerBootstrapData.class);
    registerMessageHandler(this, Properties.class);
    registerMessageHandler(this, CashPosition.class);
  }

  private void loadBrokerProperties()
  {
    brokerProperties = new HashMap<String, String>();
    // Without a leading slash, the name is resolved relative to this class's package.
    InputStream is = getClass().getResourceAsStream("cwibroker.properties");
    // Closing the reader also closes the resource stream.
    try (BufferedReader br = new BufferedReader(new InputStreamReader(is)))
    {
      String line = br.readLine();
      while (line != null)
      {
        // Splits at the first '=' and trims nothing: "k=v=w" gives key "k" and value "v=w". Lines
        // without '=' are skipped.
        int idxEq = line.indexOf('=');
        if (idxEq > -1)
        {
          String propName = line.substring(0, idxEq);
          String propValue = line.substring(idxEq + 1);
          brokerProperties.put(propName, propValue);
        }
        line = br.readLine();
      }
    }
    catch (IOException e)
    {
      // On a read error, the properties read before the failure stay in the map.
      e.printStackTrace();
    }
  }

  public void registerMessageHandler(Object handler, Class<?> messageType)
  {
    powerTacBroker.registerMessageHandler(handler, messageType);
  }

  public void sendMessage(Object message)
  {
    powerTacBroker.sendMessage(message);
  }

  private Broker getPowerTacBroker()
  {
    return powerTacBroker.getBroker();
  }

  public PortfolioManagerService getPortfolioManagerService()
  {
    return pms;
  }

  /** Get a <code>CWILogger</code> for logging data to a file. */
  public CWILogger getLogger()
  {
    return cwiLogger;
  }

  /** Get the <code>WeatherService</code>. */
  public WeatherService getWeatherService()
  {
    return weatherService;
  }

  /** Get path to where the data files used by the broker can be found. */
  public String getDataPath()
  {
    // Null when the properties resource has no such key.
    return brokerProperties.get("cwibroker.datapath");
  }

  public Competition getCompetition()
  {
    return curCompetition;
  }

  public Properties getProperties()
  {
    return properties;
  }

  /** Fee for distributing energy. */
  public double getDistributionFee()
  {
    return distributionFee;
  }

  public String getUsername()
  {
    return getPowerTacBroker().getUsername();
  }

  public Collection<CustomerInfo> getCustomers()
  {
    // Reads from the last Competition message, so it needs that message to have arrived.
    return getCompetition().getCustomers();
  }

  public Collection<CustomerInfo> getCustomersByName(String... names)
  {
    // The names go into a set, so duplicate arguments collapse. The result follows the
    // competition's customer order, not the argument order.
    Set<String> nameSet = new HashSet<String>(Arrays.asList(names));
    Collection<CustomerInfo> customers = new ArrayList<CustomerInfo>();
    for (CustomerInfo customer : getCustomers())
    {
      if (nameSet.contains(customer.getName()))
      {
        customers.add(customer);
      }
    }
    return customers;
  }

  /** Gets the {@link CustomerInfo} with the specified <code>id</code>. */
  public CustomerInfo getCustomer(long id)
  {
    // Linear scan over all customers; null when no id matches.
    for (CustomerInfo customer : getCustomers())
    {
      if (customer.getId() == id)
      {
        return customer;
      }
    }
    return null;
  }

  /** Gets the first {@link CustomerInfo} with the specified <code>name</code>. */
  public CustomerInfo getCustomer(String name)
  {
    for (CustomerInfo customer : getCustomers())
    {
      if (name.equals(customer.getName()))
      {
        return customer;
      }
    }
    return null;
  }

  /** Gets the cash position for a timeslot. */
  public double getCash(int timeslot)
  {
    Double cp = cashData.get(timeslot);
    // 0 for timeslots with no CashPosition recorded.
    return cp == null ? 0d : cp;
  }

  /** Get the <code>TariffSpecification</code> with <code>id</code>. */
  public TariffSpecification getTariff(long id)
  {
    // Only tariffs seen in a PUBLISH transaction are found; any other id gives null.
    return brokerTariffs.get(id);
  }

  /**
   * Gets the <code>Map</code> with the tariff subscriptions accepted by <code>tariffFilter</code>.
   * 
   * @return a <code>Map&lt;TariffSpecification, Map&lt;CustomerInfo, Integer&gt;&gt;</code> from
   *         tariff to the number of subscriptions per customer.
   */
  public Map<TariffSpecification, Map<CustomerInfo, Integer>> getTariffsSubscriptions(Filter<TariffSpecification> tariffFilter)
  {
    // Converts the id-keyed field into object keys. It resolves each tariff id through getTariff
    // and each customer id through getCustomer, which scans every customer per entry.
    Map<TariffSpecification, Map<CustomerInfo, Integer>> tariffsSubscriptions = new HashMap<TariffSpecification, Map<CustomerInfo, Integer>>();
    for (Map.Entry<Long, Map<Long, Integer>> e : this.tariffsSubscriptions.entrySet())
    {
      TariffSpecification tariff = getTariff(e.getKey());
      if (tariffFilter.accept(tariff))
      {
        HashMap<CustomerInfo, Integer> tss = new HashMap<CustomerInfo, Integer>();
        for (Map.Entry<Long, Integer> e2 : e.getValue().entrySet())
        {
          tss.put(getCustomer(e2.getKey()), e2.getValue());
        }
        tariffsSubscriptions.put(tariff, tss);
      }
    }
    return tariffsSubscriptions;
  }

  /**
   * Gets a <code>Map</code> with all tariff subscriptions.
   * 
   * @return a <code>Map&lt;TariffSpecification, Map&lt;CustomerInfo, Integer&gt;&gt;</code> from
   *         tariff to the number of subscriptions per customer.
   */
  public Map<TariffSpecification, Map<CustomerInfo, Integer>> getTariffsSubscriptions()
  {
    // Filter that accepts every tariff.
    return getTariffsSubscriptions(new Filter<TariffSpecification>()
    {
      public boolean accept(TariffSpecification e)
      {
        return true;
      }
    });
  }

  /**
   * Gets a <code>Map</code> with all tariff subscriptions for consumption.
   * 
   * @return a <code>Map&lt;TariffSpecification, Map&lt;CustomerInfo, Integer&gt;&gt;</code> from
   *         tariff to the number of subscriptions per customer.
   */
  public Map<TariffSpecification, Map<CustomerInfo, Integer>> getConsumptionTariffsSubscriptions()
  {
    return getTariffsSubscriptions(new Filter<TariffSpecification>()
    {
      public boolean accept(TariffSpecification e)
      {
        return e.getPowerType().isConsumption();
      }
    });
  }

  /**
   * Gets a <code>Map</code> with all tariff subscriptions for production.
   * 
   * @return a <code>Map&lt;TariffSpecification, Map&lt;CustomerInfo, Integer&gt;&gt;</code> from
   *         tariff to the number of subscriptions per customer.
   */
  public Map<TariffSpecification, Map<CustomerInfo, Integer>> getProductionTariffsSubscriptions()
  {
    return getTariffsSubscriptions(new Filter<TariffSpecification>()
    {
      public boolean accept(TariffSpecification e)
      {
        return e.getPowerType().isProduction();
      }
    });
  }

  /**
   * Gets the number of subscriptions for a given <code>TariffSpecification</code> and
   * <code>CustomerInfo</code>.
   */
  public int getNumSubscriptions(TariffSpecification spec, CustomerInfo cust)
  {
    // Two-level lookup, giving 0 when either the tariff or the customer has no entry.
    long tariffID = spec.getId();
    Map<Long, Integer> tariffsSubscriptions = this.tariffsSubscriptions.get(tariffID);
    if (tariffsSubscriptions == null)
    {
      return 0;
    }
    long customerID = cust.getId();
    Integer n = tariffsSubscriptions.get(customerID);
    return n == null ? 0 : n;
  }

  /** Gets the sum of all subscriptions. */
  public int getNumSubscriptions()
  {
    // Despite its name, this counts subscriptions, not population. It covers only published broker
    // tariffs and customers in the current competition, adding one getNumSubscriptions lookup for
    // each pair.
    int numCustomers = 0;
    for (TariffSpecification tariff : getBrokerTariffs())
    {
      for (CustomerInfo customer : getCustomers())
      {
        numCustomers += getNumSubscriptions(tariff, customer);
      }
    }
    return numCustomers;
  }

  public int getTariffEvaluationPhase(Timeslot timeslot)
  {
    // The serial number modulo 6; for example, serial 36 gives 0 (before evaluation) and serial 37
    // gives 1 (after evaluation).
    return timeslot.getSerialNumber() % 6;
  }

  /** Returns true if the timeslot is before tariff evaluation. */
  public boolean beforeTariffEvaluation(Timeslot timeslot)
  {
    return getTariffEvaluationPhase(timeslot) == 0;
  }

  /** Returns true if the timeslot is after tariff evaluation. */
  public boolean afterTariffEvaluation(Timeslot timeslot)
  {
    return getTariffEvaluationPhase(timeslot) == 1;
  }

  /** Gets the collection with the broker's published tariffs. */
  public Collection<TariffSpecification> getBrokerTariffs()
  {
    // Returns a copy, so callers can change the list without touching brokerTariffs.
    return new ArrayList<TariffSpecification>(brokerTariffs.values());
  }

  /** Gets the collection with the customers of a tariff. */
  public Collection<CustomerInfo> getCustomers(TariffSpecification spec)
  {
    long tariffID = spec.getId();
    Map<Long, Integer> tariffsSubscriptions = this.tariffsSubscriptions.get(tariffID);
    if (tariffsSubscriptions == null)
    {
      // Collections.emptyList is immutable, unlike the ArrayList returned on the other path.
      return Collections.emptyList();
    }
    Collection<CustomerInfo> customers = new ArrayList<CustomerInfo>();
    // Customer ids that are not in the competition's customer list are left out of the result.
    Set<Long> customerIDs = new HashSet<Long>(tariffsSubscriptions.keySet());
    for (CustomerInfo customer : getCustomers())
    {
      if (customerIDs.contains(customer.getId()))
      {
        customers.add(customer);
      }
    }
    return customers;
  }

  /** Gets the collection with the tariffs a customer is subscribed to. */
  public Collection<TariffSpecification> getTariffs(CustomerInfo customer)
  {
    Collection<TariffSpecification> tariffs = new ArrayList<TariffSpecification>();
    for (Map.Entry<Long, Map<Long, Integer>> e : tariffsSubscriptions.entrySet())
    {
      // A key is present only while its count is nonzero, because WITHDRAW removes entries that
      // reach exactly zero.
      if (e.getValue().containsKey(customer.getId()))
      {
        tariffs.add(getTariff(e.getKey()));
      }
    }
    return tariffs;
  }

  /** Gets the total population of all customers. */
  public int getNumCustomers()
  {
    // Sums customer populations, not subscriptions.
    int numCustomers = 0;
    for (CustomerInfo customer : getCustomers())
    {
      numCustomers += customer.getPopulation();
    }
    return numCustomers;
  }

  /** Gets the total consumption at a timeslot across all tariffs. */
  public double getConsumption(int timeslot)
  {
    double[] x = prosumptionData.get(timeslot);
    return x == null ? 0d : x[0];
  }

  /** Gets the total production at a timeslot across all tariffs. */
  public double getProduction(int timeslot)
  {
    double[] x = prosumptionData.get(timeslot);
    return x == null ? 0d : x[1];
  }

  public double getProsumption(int timeslot)
  {
    double[] x = prosumptionData.get(timeslot);
    // Consumption plus production in the same timeslot, each read from its slot in the array.
    return x == null ? 0d : x[0] + x[1];
  }

  /** Gets the tariff publication fee. */
  public double getPublicationFee()
  {
    // Parses the server property on every call. It throws if Properties has not arrived or lacks
    // the key.
    return Double.valueOf(getProperties().getProperty(
            "tariffmarket.tariffMarketService.publicationFee"));
  }

  /** Fetch broker's tariffs by power type. */
  @Deprecated
  public Collection<TariffSpecification> getTariffs(String broker, PowerType powerType)
  {
    // Uses the deprecated all-broker tariff map and keeps the specifications whose broker username
    // equals the argument.
    HashMap<Long, TariffSpecification> tariffsPT = tariffs.get(powerType);

    Collection<TariffSpecification> tariffs = new ArrayList<TariffSpecification>();
    // No tariff of this power type has been seen yet.
    if (tariffsPT == null)
    {
      return tariffs;
    }
    for (TariffSpecification tariff : tariffsPT.values())
    {
      if (tariff.getBroker().getUsername().equals(broker))
      {
        tariffs.add(tariff);
      }
    }
    return tariffs;
  }

  /** Publishes <code>TariffSpecification</code> and returns its id. */
  public long publishTariff(TariffSpecification spec)
  {
    getPortfolioManagerService().publishTariff(spec);
    // The id belongs to the specification from construction, so it is available right after the
    // hand-off.
    return spec.getId();
  }

  /** Revokes a tariff. */
  public void revokeTariff(TariffSpecification spec)
  {
    sendMessage(new TariffRevoke(getPowerTacBroker(), spec));
  }

  /** Supersedes <code>superseded</code> with <code>superseding</code>. */
  public void supersedeTariff(TariffSpecification superseding, TariffSpecification superseded)
  {
    // The supersedes link must be added before publishTariff, because the specification is handed
    // over at publication. The old tariff is revoked only after the new one is sent.
    superseding.addSupersedes(superseded.getId());
    publishTariff(superseding);
    revokeTariff(superseded);
  }

  public TariffSpecification createConsumptionTariff(double price)
  {
    return createTariff(price, PowerType.CONSUMPTION);
  }

  public TariffSpecification createWindProductionTariff(double price)
  {
    return createTariff(price, PowerType.WIND_PRODUCTION);
  }

  public TariffSpecification createSolarProductionTariff(double price)
  {
    return createTariff(price, PowerType.SOLAR_PRODUCTION);
  }

  public TariffSpecification createTariff(double price, PowerType powerType)
  {
    TariffSpecification tariff = new TariffSpecification(getPowerTacBroker(), powerType);
    // A single Rate with only a value set, so the tariff has one flat price and no tiers.
    Rate rate = new Rate().withValue(price);
    tariff.addRate(rate);
    return tariff;
  }

  /** Creates a new tariff specification with <code>powerType</code>. No Rates nor tiers. */
  public TariffSpecification createTariff(PowerType powerType)
  {
    return new TariffSpecification(getPowerTacBroker(), powerType);
  }

  // information about the unobservable parts of the environment.
  public synchronized CustomerBootstrapData getCustomerBootstrapData(CustomerInfo customer)
  {
    return customerBootstrapData.get(customer.getName());
  }

  /** Gets the <code>TariffSpecification</code>s by <code>PowerType</code>. */
  @Deprecated
  public Collection<TariffSpecification> getTariffs(PowerType powerType)
  {
    HashMap<Long, TariffSpecification> tariffs = this.tariffs.get(powerType);
    if (tariffs == null)
    {
      return new ArrayList<TariffSpecification>(0);
    }
    return new ArrayList<TariffSpecification>(tariffs.values());
  }

  public double getBootstrapUsage(CustomerInfo customer, int timeslot)
  {
    // Bootstrap arrays start at the first timeslot that is not discarded. With 24 discarded slots,
    // timeslot 30 reads element 6. An unknown customer or an out-of-range index throws.
    return customerBootstrapData.get(customer.getName()).getNetUsage()[timeslot
            - curCompetition.getBootstrapDiscardedTimeslots()];
  }

  public double getAvgBootstrapUsage(CustomerInfo customer, int timeOfWeek)
  {
    double netUsage[] = customerBootstrapData.get(customer.getName()).getNetUsage();
    double sumBootstrapUsage = 0;
    int n = 0;
    // Steps one week (7 * 24 slots) at a time, starting from timeOfWeek shifted by the discarded
    // count, and skips negative indices. With timeOfWeek 10 and 24 discarded, it starts at -14
    // (skipped) and then reads 154, 322 and so on while the index is inside the array.
    for (int ts = timeOfWeek - curCompetition.getBootstrapDiscardedTimeslots(); ts < netUsage.length; ts += 7 * 24)
    {
      if (ts >= 0)
      {
        n++;
        sumBootstrapUsage += netUsage[ts];
      }
    }
    // 0 when no week position falls inside the bootstrap array.
    if (n > 0)
    {
      return sumBootstrapUsage / n;
    }
    return 0d;
  }

  public MarketBootstrapData getMarketBootstrapData()
  {
    return marketBootstrapData;
  }

  public double getMarketPrice(int timeslot)
  {
    // Same index shift as getBootstrapUsage: the timeslot minus the discarded bootstrap timeslots.
    return marketBootstrapData.getMarketPrice()[timeslot
            - curCompetition.getBootstrapDiscardedTimeslots()];
  }

  public double getAvgMarketPrice(int timeOfWeek)
  {
    // The array holds market prices; it is averaged with the same weekly stride and negative-index
    // skipping as getAvgBootstrapUsage.
    double netUsage[] = marketBootstrapData.getMarketPrice();
    double sumMarketPrice = 0;
    int n = 0;
    for (int ts = timeOfWeek - curCompetition.getBootstrapDiscardedTimeslots(); ts < netUsage.length; ts += 7 * 24)
    {
      if (ts >= 0)
      {
        n++;
        sumMarketPrice += netUsage[ts];
      }
    }
    if (n > 0)
    {
      return sumMarketPrice / n;
    }
    return 0d;
  }

  /** Gets the cleared quantity at <code>timeslot</code>. */
  public double getWholesaleMWh(int timeslot)
  {
    double[] x = wholesaleData.get(timeslot);
    if (x == null)
    {
      return 0d;
    }
    // Element 0 is the signed sum of MWh from every MarketTransaction for this timeslot.
    return x[0];
  }

  /** Gets the wholesale revenue (income plus cost) at a timeslot. */
  public double getWholesaleRevenue(int timeslot)
  {
    double[] x = wholesaleData.get(timeslot);
    if (x == null)
    {
      return 0d;
    }
    return x[1];
  }

  /** Gets the wholesale revenue per cleared MWh at a timeslot. */
  public double getAvgWholesalePrice(int timeslot)
  {
    double[] x = wholesaleData.get(timeslot);
    if (x == null)
    {
      return 0d;
    }
    // Zero net MWh gives 0 instead of a division by zero. Because MWh are summed with their sign,
    // buying and selling in the same slot can make the divisor small.
    return x[0] == 0d ? 0d : x[1] / x[0];
  }

  /**
   * Places a bid in the wholesale market with up to the maximum quantity and limit price.
   */
  public void bid(Bid bid)
  {
    // Invalid bids are dropped without notice; valid ones become an Order with the bid's timeslot,
    // quantity and limit price.
    if (bid.isValid())
    {
      sendMessage(new Order(getPowerTacBroker(), bid.getTimeslot(), bid.getQuantity(),
              bid.getPrice()));
    }
  }

  public void handleMessage(final Competition c)
  {
    // The competition is stored before logging, so queries made after this handler returns can use
    // it.
    curCompetition = c;
    SaveLogger logger = cwiLogger.createLogger(true, "game.txt");
    logger.println("ID = " + c.getId());
    logger.println("Name = " + c.getName());
    // getGitCommitID may return null, which is then written as "null".
    logger.println("GitCommitID = " + getGitCommitID());
  }

  /** Returns the last git commit id, or null if this is not possible. */
  public String getGitCommitID()
  {
    String sep = FileSystems.getDefault().getSeparator();
    // Climbs four levels from this class's package directory to the class-path root. Resource
    // names are separated by '/' on every platform; in a jar there is no such directory.
    URL url = GameInterface.class.getResource("../../../..");
    if (url == null)
    {
      return null;
    }
    try
    {
      // Goes up two directories from the class-path root and appends ".git"; for a root of
      // /p/target/classes this resolves to /p/.git.
      File file = new File(url.toURI().getPath() + sep + ".." + sep + ".." + sep + ".git");
      FileRepositoryBuilder builder = new FileRepositoryBuilder();
      try
      {
        FileRepository repo = builder.setGitDir(file).readEnvironment().findGitDir().build();
        try
        {
          Git git = new Git(repo);
          // A log limited to one commit yields the newest commit reachable from HEAD; getName
          // gives its hash as hex text.
          Iterator<RevCommit> iterator = git.log().setMaxCount(1).call().iterator();
          if (iterator.hasNext())
          {
            RevCommit rc = iterator.next();
            return rc.getName();
          }
          return null;
        }
        finally
        {
          // Closes the repository on every path, including the early returns above.
          repo.close();
        }
      }
      catch (IOException e)
      {
        // Every failure to open or read the repository is reported as null rather than thrown.
        return null;
      }
      catch (NoHeadException e)
      {
        return null;
      }
      catch (GitAPIException e)
      {
        return null;
      }
    }
    catch (URISyntaxException e)
    {
      return null;
    }
  }

  /**
   * Keeps each tariff specification by id under its power type, and drops the ids that it
   * supersedes there.
   */
  public synchronized void handleMessage(TariffSpecification tariff)
  {
    PowerType powerType = tariff.getPowerType();
    HashMap<Long, TariffSpecification> tariffs = this.tariffs.get(powerType);
    if (tariffs == null)
    {
      tariffs = new HashMap<Long, TariffSpecification>();
      this.tariffs.put(powerType, tariffs);
    }
    // Supersedes are removed only within this power type's map. Putting the new id after the
    // removals keeps it even if it lists itself: spec 7 superseding [3] turns {3, 5} into {5, 7}.
    List<Long> supersedes = tariff.getSupersedes();
    if (supersedes != null)
    {
      for (Long idSup : supersedes)
      {
        tariffs.remove(idSup);
      }
    }
    tariffs.put(tariff.getId(), tariff);
  }

  /** Process a single tariff transaction. */
  public synchronized void handleMessage(TariffTransaction ttx)
  {
    // PUBLISH is checked in its own if statement, so a PUBLISH transaction also runs through the
    // else-if chain below without matching any branch.
    TariffTransaction.Type type = ttx.getTxType();
    if (type == TariffTransaction.Type.PUBLISH)
    {
      TariffSpecification tariff = ttx.getTariffSpec();
      brokerTariffs.put(tariff.getId(), tariff);
    }
    if (type == TariffTransaction.Type.SIGNUP)
    {
      long tariffID = ttx.getTariffSpec().getId();
      long customerID = ttx.getCustomerInfo().getId();
      Map<Long, Integer> tariffsSubscriptions = this.tariffsSubscriptions.get(tariffID);
      if (tariffsSubscriptions == null)
      {
        tariffsSubscriptions = new HashMap<Long, Integer>();
        this.tariffsSubscriptions.put(tariffID, tariffsSubscriptions);
      }
      Integer oldNumCustomers = tariffsSubscriptions.get(customerID);
      int count = ttx.getCustomerCount();
      // Counts accumulate per customer: 3 subscribers plus a signup of 2 stores 5.
      tariffsSubscriptions.put(customerID, oldNumCustomers == null ? count : oldNumCustomers + count);
    }
    else if (type == TariffTransaction.Type.WITHDRAW)
    {
      long tariffID = ttx.getTariffSpec().getId();
      long customerID = ttx.getCustomerInfo().getId();
      Map<Long, Integer> tariffsSubscriptions = this.tariffsSubscriptions.get(tariffID);
      if (tariffsSubscriptions == null)
      {
        System.out.println("GameInterface: tariffsSubscriptions == null");
        return;
      }
      Integer oldNumCustomers = tariffsSubscriptions.get(customerID);
      // Subtracts the withdrawn count: 5 - 2 stores 3, while 3 - 3 removes the customer, and the
      // tariff too if no customers remain.
      int numCustomers = oldNumCustomers - ttx.getCustomerCount();
      if (numCustomers == 0)
      {
        tariffsSubscriptions.remove(customerID);
        if (tariffsSubscriptions.isEmpty())
        {
          this.tariffsSubscriptions.remove(tariffID);
        }
      }
      else
      {
        tariffsSubscriptions.put(customerID, numCustomers);
      }
    }
    else if (type == TariffTransaction.Type.CONSUME)
    {
      int ts = ttx.getPostedTimeslotIndex();
      double[] x = prosumptionData.get(ts);
      if (x == null)
      {
        // A new array starts with the other element at 0, so getProduction returns 0 for a slot
        // with consumption only.
        x = new double[] { ttx.getKWh(), 0d };
        prosumptionData.put(ts, x);
      }
      else
      {
        x[0] += ttx.getKWh();
      }
    }
    else if (type == TariffTransaction.Type.PRODUCE)
    {
      int ts = ttx.getPostedTimeslotIndex();
      double[] x = prosumptionData.get(ts);
      if (x == null)
      {
        x = new double[] { 0d, ttx.getKWh() };
        prosumptionData.put(ts, x);
      }
      else
      {
        x[1] += ttx.getKWh();
      }
    }
  }

  public synchronized void handleMessage(MarketTransaction mtx)
  {
    int ts = mtx.getTimeslotIndex();
    double mwh = mtx.getMWh();
    // Revenue adds price times the absolute MWh, while quantity keeps its sign. Example: 2 MWh at
    // 30 and then -1 MWh at 40 give {1, 100}, so getAvgWholesalePrice returns 100.
    double price = mtx.getPrice() * Math.abs(mtx.getMWh());
    double[] x = wholesaleData.get(ts);
    if (x == null)
    {
      x = new double[] { mwh, price };
      wholesaleData.put(ts, x);
    }
    else
    {
      x[0] += mwh;
      x[1] += price;
    }
  }

  public synchronized void handleMessage(CustomerBootstrapData cbd)
  {
    customerBootstrapData.put(cbd.getCustomerName(), cbd);
  }

  public synchronized void handleMessage(MarketBootstrapData mbd)
  {
    marketBootstrapData = mbd;
  }

  public synchronized void handleMessage(Properties props)
  {
    // Stored even when null; getProperties then returns null and getPublicationFee throws.
    properties = props;

    if (props == null)
    {
      System.out.println("Warning props==null");
      distributionFee = 0d;
      return;
    }
    String str = props
            .getProperty("distributionutility.distributionUtilityService.distributionFee");
    if (str == null)
    {
      System.out.println("Warning distrFee==null");
      distributionFee = 0d;
      return;
    }
    try
    {
      distributionFee = Double.valueOf(str);
    }
    catch (Exception e)
    {
      System.out.println("Warning num form exc: " + str);
      distributionFee = 0d;
    }
  }

  public synchronized void handleMessage(CashPosition cp)
  {
    // A later CashPosition for the same posted timeslot overwrites the earlier balance.
    cashData.put(cp.getPostedTimeslotIndex(), cp.getBalance());
  }
}
