package com.bravadex.tmreader.common.log.statistics.b;

/**
 * A timing span with public fields. arm starts as true here.
 */
public class StatSpan {
    public String category;
    public String name;
    public long startTime;
    public long endTime;
    public boolean arm = true;
}
