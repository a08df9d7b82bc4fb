/*
 * Stand-in for Google Fit's DataReadRequest (play-services-fitness is not served): which types to
 * aggregate, over which time range, bucketed by activity segment.
 */
package com.google.android.gms.fitness.request;

import com.google.android.gms.fitness.data.DataSource;
import com.google.android.gms.fitness.data.DataType;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Copies the builder's aggregates, segment length and time range, held in milliseconds, when
 * build() is called.
 */
public final class DataReadRequest {

    private final Map<DataType, DataType> aggregates;
    private final long minimumSegmentMillis;
    private final long startMillis;
    private final long endMillis;

    private DataReadRequest(Builder builder) {
        aggregates = new LinkedHashMap<>(builder.aggregates);
        minimumSegmentMillis = builder.minimumSegmentMillis;
        startMillis = builder.startMillis;
        endMillis = builder.endMillis;
    }

    /** Input type to the aggregate type it is summed into. */
    public Map<DataType, DataType> getAggregates() {
        return aggregates;
    }

    public long getMinimumSegmentMillis() {
        return minimumSegmentMillis;
    }

    public long getStartTime(TimeUnit timeUnit) {
        return timeUnit.convert(startMillis, TimeUnit.MILLISECONDS);
    }

    public long getEndTime(TimeUnit timeUnit) {
        return timeUnit.convert(endMillis, TimeUnit.MILLISECONDS);
    }

    public static class Builder {

        private final Map<DataType, DataType> aggregates = new LinkedHashMap<>();
        private long minimumSegmentMillis;
        private long startMillis;
        private long endMillis;

        public Builder aggregate(DataSource dataSource, DataType outputDataType) {
            return aggregate(dataSource.getDataType(), outputDataType);
        }

        public Builder aggregate(DataType inputDataType, DataType outputDataType) {
            aggregates.put(inputDataType, outputDataType);
            return this;
        }

        public Builder bucketByActivitySegment(int minDuration, TimeUnit timeUnit) {
            minimumSegmentMillis = timeUnit.toMillis(minDuration);
            return this;
        }

        public Builder setTimeRange(long start, long end, TimeUnit timeUnit) {
            startMillis = timeUnit.toMillis(start);
            endMillis = timeUnit.toMillis(end);
            return this;
        }

        /**
         * Builds even with no time range or no aggregate set, unlike Google Fit, whose build()
         * throws IllegalStateException.
         */
        public DataReadRequest build() {
            return new DataReadRequest(this);
        }
    }
}
