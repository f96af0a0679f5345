// Stand-in for one business error report.
package com.alibaba.ha.bizerrorreporter.module;

public class BizErrorModule {

    public AggregationType aggregationType;
    public String businessType;
    public String exceptionCode;
    public String exceptionId;
    public String exceptionDetail;
    public String exceptionVersion;
    public Thread thread;
    public Throwable throwable;
    public Object exceptionArg1;
}
