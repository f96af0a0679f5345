package com.bravadex.tmreader.common.log.statistics.b;

/**
 * An end-of-stat summary. Unlike StatSpan, arm defaults to false here.
 */
public class StatSummary {
    public long endTime;
    public boolean arm;
    public String source;
}
