/*
 * Contract for gathering usage metrics: a tracker is given an operation name, takes outbound or
 * feature usage sources, reports what it holds as a string, and can hand its metrics to another
 * tracker.
 */
package com.draritra.process_flow.outbound_tracking;

import com.draritra.process_flow.feature_tracking.FeatureUsageAnalyticsSource;

/**
 * Collects usage metrics from outbound and feature usage sources.
 */
public interface IUsageMetricsTracker {

    public void setTrackingInfo(String operationName);

    public void collect(OutboundUsageAnalyticsSource source);

    public void collect(FeatureUsageAnalyticsSource source);

    public String getMetrics();

    public void moveMetricsTo(IUsageMetricsTracker toTracker);

}
