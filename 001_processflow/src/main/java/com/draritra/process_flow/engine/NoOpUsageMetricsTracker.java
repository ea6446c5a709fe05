/*
 * Usage-metrics tracker that records nothing: it drops the tracking location and both kinds of
 * analytics source, and getMetrics always returns null.
 */
package com.draritra.process_flow.engine;

import com.draritra.process_flow.feature_tracking.FeatureUsageAnalyticsSource;
import com.draritra.process_flow.outbound_tracking.IUsageMetricsTracker;
import com.draritra.process_flow.outbound_tracking.OutboundUsageAnalyticsSource;

public class NoOpUsageMetricsTracker implements IUsageMetricsTracker {
    @Override
    public void setTrackingInfo(String execLocation) {}

    @Override
    public void collect(OutboundUsageAnalyticsSource uaSource) {}

    @Override
    public String getMetrics() {
        return null;
    }

    /**
     * The target tracker is left untouched because nothing was collected to transfer.
     */
    @Override
    public void moveMetricsTo(IUsageMetricsTracker localUsageMetricsTracker) {}
	
    @Override
    public void collect(FeatureUsageAnalyticsSource fuaSource) {}
}
