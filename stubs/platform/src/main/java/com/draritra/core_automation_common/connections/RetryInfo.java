// Stand-in for the shared library's retry policy (com.draritra.core_automation_common.connections); a value readable from JSON.
package com.draritra.core_automation_common.connections;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * A retry policy: strategy, number of retries, first interval in seconds, and the conditions
 * (a condition string) under which a response is retried. Any field may be null.
 */
public class RetryInfo {

    /**
     * How the interval between retries is chosen.
     */
    public enum RetryStrategy {
        FIXED_TIME_INTERVAL
    }

    private final RetryStrategy fRetryStrategy;
    private final Integer fRetryCount;
    private final Integer fStartingInterval;
    private final String fConditions;

    /**
     * Built by the host, or by Jackson from the getters' property names.
     */
    @JsonCreator
    public RetryInfo(@JsonProperty("retryStrategy") RetryStrategy retryStrategy,
            @JsonProperty("retryCount") Integer retryCount, @JsonProperty("startingInterval") Integer startingInterval,
            @JsonProperty("conditions") String conditions) {
        fRetryStrategy = retryStrategy;
        fRetryCount = retryCount;
        fStartingInterval = startingInterval;
        fConditions = conditions;
    }

    public RetryStrategy getRetryStrategy() {
        return fRetryStrategy;
    }

    public Integer getRetryCount() {
        return fRetryCount;
    }

    /**
     * @return seconds
     */
    public Integer getStartingInterval() {
        return fStartingInterval;
    }

    public String getConditions() {
        return fConditions;
    }
}
