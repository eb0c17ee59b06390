package org.powertac.samplebroker;

import java.util.HashMap;
import java.util.Map;

import nl.qualaria.is.powertac.BrokerInstance;
import nl.qualaria.is.powertac.GameInterface;
import nl.qualaria.is.powertac.Time;

import org.powertac.common.CustomerInfo;
import org.powertac.common.TariffSpecification;
import org.powertac.common.TariffTransaction;
import org.powertac.common.repo.TariffRepo;
import org.powertac.common.repo.TimeslotRepo;
import org.powertac.samplebroker.core.PowerTacBroker;
import org.powertac.samplebroker.interfaces.Activatable;
import org.powertac.samplebroker.interfaces.BrokerContext;
import org.powertac.samplebroker.interfaces.Initializable;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Joins the broker framework to the CWI broker. The framework creates this service, initializes
 * it before login and activates it after every completed timeslot; it hands both on to the
 * BrokerInstance that the main class gave it.
 */
@Service
public class PortfolioManagerService implements Initializable, Activatable
{
  /** Weight of a new observation in a customer's usage per member at an hour of the week. */
  private static final double NEW_USAGE_WEIGHT = 0.3;

  @Autowired
  private TimeslotRepo timeslotRepo;

  @Autowired
  private TariffRepo tariffRepo;

  /** Static, since the framework creates its beans anew for every session. */
  private static BrokerInstance brokerInstance;

  private PowerTacBroker broker;

  /**
   * Net usage per member at each hour of the week, per customer id, signed as the bootstrap data
   * and the transactions are: negative for consumption.
   */
  private final Map<Long, double[]> customerUsage = new HashMap<Long, double[]>();

  public static void setBrokerInstance(BrokerInstance instance)
  {
    brokerInstance = instance;
  }

  @Override
  public void initialize(BrokerContext context)
  {
    broker = (PowerTacBroker) context;
    brokerInstance.init(broker, this);
  }

  @Override
  public void activate(int timeslotIndex)
  {
    brokerInstance.activate(timeslotRepo.findOrCreateBySerialNumber(timeslotIndex),
            timeslotRepo.findOrCreateBySerialNumber(timeslotIndex + 1));
  }

  /**
   * Sends the tariff to the server. It is added to the tariff repository first, so that the
   * server's transactions about it can be read back with their tariff.
   */
  public void publishTariff(TariffSpecification spec)
  {
    tariffRepo.addSpecification(spec);
    broker.sendMessage(spec);
  }

  /**
   * Expected usage of the broker's subscribers in a timeslot, summed over its tariffs. Signed as
   * the prosumption estimators' estimateProsumption(int): positive for consumption.
   */
  public synchronized double collectUsage(int timeslot)
  {
    GameInterface gi = brokerInstance.strategy.gi;
    double usage = 0;
    for (TariffSpecification spec : gi.getBrokerTariffs())
    {
      for (CustomerInfo customer : gi.getCustomers(spec))
      {
        usage += gi.getNumSubscriptions(spec, customer) * getUsage(gi, customer)[Time.tsGetTimeOfWeek(timeslot)];
      }
    }
    return -usage;
  }

  /** Learns each customer's usage per member from the broker's consumption and production. */
  public synchronized void handleMessage(TariffTransaction ttx)
  {
    TariffTransaction.Type type = ttx.getTxType();
    if ((type == TariffTransaction.Type.CONSUME || type == TariffTransaction.Type.PRODUCE)
            && ttx.getCustomerCount() > 0)
    {
      double[] usage = getUsage(brokerInstance.strategy.gi, ttx.getCustomerInfo());
      int hour = Time.tsGetTimeOfWeek(ttx.getPostedTimeslotIndex());
      double observed = ttx.getKWh() / ttx.getCustomerCount();
      usage[hour] = (1 - NEW_USAGE_WEIGHT) * usage[hour] + NEW_USAGE_WEIGHT * observed;
    }
  }

  /** The customer's net usage per member, starting from its bootstrap data. */
  private double[] getUsage(GameInterface gi, CustomerInfo customer)
  {
    double[] usage = customerUsage.get(customer.getId());
    if (usage == null)
    {
      usage = new double[168];
      for (int hour = 0; hour < usage.length; hour++)
      {
        usage[hour] = gi.getAvgBootstrapUsage(customer, hour) / customer.getPopulation();
      }
      customerUsage.put(customer.getId(), usage);
    }
    return usage;
  }
}
