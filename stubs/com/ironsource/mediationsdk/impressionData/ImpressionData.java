/*
 * Stand-in for the ironSource ad service, which these machines can't reach. Not the real SDK.
 */
package com.ironsource.mediationsdk.impressionData;

public class ImpressionData {
    private final String mAdUnit;
    private final String mAdNetwork;
    private final double mRevenue;

    public ImpressionData(String adUnit, String adNetwork, double revenue) {
        mAdUnit = adUnit;
        mAdNetwork = adNetwork;
        mRevenue = revenue;
    }

    public String getAdUnit() {
        return mAdUnit;
    }

    public String getAdNetwork() {
        return mAdNetwork;
    }

    public double getRevenue() {
        return mRevenue;
    }
}
