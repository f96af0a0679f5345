/*
 * Measures how many seconds a config or the index took to take effect, counted from its creation
 * time, and reports the result to AppMonitor under the OrangeConfig module. The static register()
 * declares the two monitor points. Each instance then reports at most once through commit(). The
 * caller sets config_name before commit() when reporting a single config.
 */
package com.taobao.orange.statis;

import com.alibaba.mtl.appmonitor.AppMonitor;
import com.alibaba.mtl.appmonitor.model.DimensionSet;
import com.alibaba.mtl.appmonitor.model.DimensionValueSet;
import com.alibaba.mtl.appmonitor.model.Measure;
import com.alibaba.mtl.appmonitor.model.MeasureSet;
import com.alibaba.mtl.appmonitor.model.MeasureValueSet;
import com.taobao.orange.util.OLog;

/**
 * 配置生效时长监控
 */
public class TimeMonitor {
    private static final String TAG = "TimeMonitor";
    public static final String APP_MONITOR_POINT_INDEX_TIME = "index_effective_time";
    public static final String APP_MONITOR_POINT_CONFIG_TIME = "config_effective_time";

    /**
     * Set before the report is sent, so a later commit() on this instance returns early even if
     * the first report threw.
     */
    private boolean isCommitted = false;//是否已上报
    public String config_name = "";
    public long effective_time = 0;

    public static void register(){
        //统计指标
        DimensionSet dimensionSet = DimensionSet.create();
        dimensionSet.addDimension("config_name");//配置名称
        //统计值
        MeasureSet indexMeasureSet = MeasureSet.create();
        // 2592000 seconds equals 30 days.
        indexMeasureSet.addMeasure(new Measure("effective_time", 0D, 0D, 2592000D));//生效耗时
        MeasureSet configMeasureSet = MeasureSet.create();
        configMeasureSet.addMeasure(new Measure("effective_time", 0D, 0D, 2592000D));//生效耗时
        // The index point takes no dimension; only the config point is split by config_name.
        AppMonitor.register("OrangeConfig", APP_MONITOR_POINT_INDEX_TIME,
                indexMeasureSet, null, true);
        AppMonitor.register("OrangeConfig", APP_MONITOR_POINT_CONFIG_TIME,
                configMeasureSet, dimensionSet, true);
    }

    public void commit(boolean isIndex, long createTime){
        if(isCommitted){
            return;
        }
        // A zero or negative creation time would give a meaningless duration, so it is logged and
        // not reported, and isCommitted stays false.
        if(createTime <= 0){
            OLog.e(TAG, "commit fail createTime is 0");
            return;
        }
        isCommitted = true;
        try{
            // Whole seconds, truncated: a config created 2500 ms ago gives 2.
            effective_time = (System.currentTimeMillis() - createTime) / 1000;
            MeasureValueSet measureSet = MeasureValueSet.create();
            measureSet.setValue("effective_time", effective_time);
            if(isIndex){
                AppMonitor.Stat.commit("OrangeConfig", APP_MONITOR_POINT_INDEX_TIME, null, measureSet);
            }else{
                // config_name must be set before commit(); otherwise the empty default is reported
                // as the dimension.
                DimensionValueSet dimensionSet = DimensionValueSet.create();
                dimensionSet.setValue("config_name", config_name);
                AppMonitor.Stat.commit("OrangeConfig", APP_MONITOR_POINT_CONFIG_TIME, dimensionSet, measureSet);
            }
            OLog.d(TAG, "commit", "isIndex", isIndex, "effective_time", effective_time, "config_name", config_name);
        }catch (Throwable e){
            OLog.e(TAG, "commit", e);
        }
    }
}
