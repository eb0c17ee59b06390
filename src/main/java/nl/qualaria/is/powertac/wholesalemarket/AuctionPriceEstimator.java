package nl.qualaria.is.powertac.wholesalemarket;

/**
 * Implementers estimate the clearing price for an auction.
 */
public interface AuctionPriceEstimator {
    /**
     * Estimates the clearing price for a timeslot auction.
     * @param timeslot: desired delivery timeslot
     * @param mwh: positive for buy bids, negative selling bids
     * @param auction: index of the auction 
     * @return
     *          estimation of the clearing price
     *          for a timeslot auction
     *          in eur/mwh
     */
    public Double estimateAuctionPrice(int timeslot, double mwh, int auction, Competition2014WholesaleTrader trader);
    
    /**
     * Records auction results for the new auction to be used for estimations.
     * @param auction: index of the auction 
     * @param estimation: the estimated clearing price (null if no estimation was available)
     */
    public void recordAuction(Competition2014WholesaleTrader trader, int auction, Double estimation);
}
