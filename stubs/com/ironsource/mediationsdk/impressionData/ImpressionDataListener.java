/*
 * Stand-in for the ironSource ad service, which these machines can't reach. Not the real SDK.
 */
package com.ironsource.mediationsdk.impressionData;

public interface ImpressionDataListener {
    void onImpressionSuccess(ImpressionData impressionData);
}
