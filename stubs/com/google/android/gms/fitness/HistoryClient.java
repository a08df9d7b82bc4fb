/*
 * Stand-in for Google Fit's HistoryClient (play-services-fitness is not served): the stand-in
 * device's fitness history. insertData records data points, as a phone's sensors would, and
 * readData aggregates the recorded points into one bucket per activity segment.
 */
package com.google.android.gms.fitness;

import com.google.android.gms.fitness.data.Bucket;
import com.google.android.gms.fitness.data.DataPoint;
import com.google.android.gms.fitness.data.DataSet;
import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.fitness.request.DataReadRequest;
import com.google.android.gms.fitness.result.DataReadResponse;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;

public class HistoryClient {

    /** Every point recorded on the device, shared by all clients as the phone's history is. */
    private static final List<DataPoint> RECORDED = new ArrayList<>();

    public Task<Void> insertData(DataSet dataSet) {
        synchronized (RECORDED) {
            RECORDED.addAll(dataSet.getDataPoints());
        }
        return Tasks.forResult(null);
    }

    /**
     * A segment is the time interval of recorded points that lies inside the request's range and
     * lasts at least the request's minimum. Each segment's bucket holds one data set for each
     * aggregate of the request, with one point that sums the input type's values in the segment,
     * or none when nothing of that type was recorded there.
     */
    public Task<DataReadResponse> readData(DataReadRequest request) {
        long start = request.getStartTime(TimeUnit.MILLISECONDS);
        long end = request.getEndTime(TimeUnit.MILLISECONDS);
        List<DataPoint> points;
        synchronized (RECORDED) {
            points = new ArrayList<>(RECORDED);
        }
        TreeMap<Long, Long> segments = new TreeMap<>();
        for (DataPoint point : points) {
            long pointStart = point.getStartTime(TimeUnit.MILLISECONDS);
            long pointEnd = point.getEndTime(TimeUnit.MILLISECONDS);
            if (pointStart >= start && pointEnd <= end
                    && pointEnd - pointStart >= request.getMinimumSegmentMillis()) {
                segments.merge(pointStart, pointEnd, Math::max);
            }
        }
        List<Bucket> buckets = new ArrayList<>();
        for (Map.Entry<Long, Long> segment : segments.entrySet()) {
            List<DataSet> dataSets = new ArrayList<>();
            for (Map.Entry<DataType, DataType> aggregate : request.getAggregates().entrySet()) {
                dataSets.add(sum(points, aggregate.getKey(), aggregate.getValue(), segment.getKey(), segment.getValue()));
            }
            buckets.add(new Bucket(dataSets));
        }
        return Tasks.forResult(new DataReadResponse(buckets, new ArrayList<DataSet>()));
    }

    private static DataSet sum(List<DataPoint> points, DataType input, DataType output, long start, long end) {
        DataSet dataSet = DataSet.create(output);
        DataPoint total = null;
        for (DataPoint point : points) {
            if (point.getDataType() == input && point.getStartTime(TimeUnit.MILLISECONDS) >= start
                    && point.getEndTime(TimeUnit.MILLISECONDS) <= end) {
                if (total == null) {
                    total = DataPoint.create(output).setTimeInterval(start, end, TimeUnit.MILLISECONDS);
                }
                total.addValues(point);
            }
        }
        if (total != null) {
            dataSet.add(total);
        }
        return dataSet;
    }
}
