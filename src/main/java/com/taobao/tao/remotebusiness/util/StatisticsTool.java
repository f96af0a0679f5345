/*
 * Wraps AppMonitor registration and stat commits, catching any Throwable inside either call and
 * logging it so the failure does not reach the caller. onRegister declares a module and monitor
 * point with their measure and dimension names, and onCommit reports values for such a point. The
 * two constants name the module and a session-invalid monitor point.
 */
package com.taobao.tao.remotebusiness.util;

import com.alibaba.mtl.appmonitor.AppMonitor;
import com.alibaba.mtl.appmonitor.model.DimensionSet;
import com.alibaba.mtl.appmonitor.model.DimensionValueSet;
import com.alibaba.mtl.appmonitor.model.MeasureSet;
import com.alibaba.mtl.appmonitor.model.MeasureValueSet;

import java.util.Map;
import java.util.Set;

import mtopsdk.common.util.TBSdkLog;

/**
 * 监控、统计工具
 * 
 */
public class StatisticsTool {

  private static final String TAG = "mtop.rb-StatisticsTool";

  /** mtop统计AppMonitor模块 */
  public static final String     STATS_MODULE_MTOPRB                = "mtoprb";

  /** session过期AppMonitor监控点 */
  public static final String     STATS_MONITOR_POINT_SESSION_INVALID = "SessionInvalid";

  /**
   * 注册AppMonitor信息
   * 
   * @param module 模组名称
   * @param monitorPoint 监控点
   * @param measureNames 度量列表
   * @param dimensionNames 维度列表
   * @param isShowDetail 是否可以显示实时数据
   */
  public static void onRegister(String module, String monitorPoint, Set<String> measureNames,
                                Set<String> dimensionNames, boolean isShowDetail) {

    try {
      // A null measureNames passes a null MeasureSet, while dimensionNames is always handed to
      // DimensionSet.create.
      AppMonitor.register(module, monitorPoint, measureNames != null ? MeasureSet.create(measureNames) : null,
          DimensionSet.create(dimensionNames), isShowDetail);

      // The debug line is written only after register returns without throwing.
      if (TBSdkLog.isLogEnable(TBSdkLog.LogEnable.DebugEnable)) {
        TBSdkLog.d(TAG, "onRegister called. module=" + module + ",monitorPoint=" + monitorPoint);
      }
    } catch (Throwable e) {
      TBSdkLog.e(TAG, "call appmonitor register failed.", e);
    }
  }

  /**
   * 统计数据提交
   * @param module 模组名称
   * @param monitorPoint 监控点
   * @param measures 度量值map
   * @param dimensions 维度值map
   */
  public static void onCommit(String module, String monitorPoint, Map<String, Double> measures,
                              Map<String, String> dimensions) {
    try {
      DimensionValueSet dimensionSetValue = DimensionValueSet.create();
      // The dimension map is passed through as given.
      dimensionSetValue.setMap(dimensions);
      MeasureValueSet measuresValueSet = null;
      // Without measures, commit gets a null MeasureValueSet; otherwise each entry is copied, so
      // {"time": 12.0} sets 12.0 under "time".
      if (measures != null) {
        measuresValueSet = MeasureValueSet.create();
        for (Map.Entry<String, Double> entry : measures.entrySet()) {
          measuresValueSet.setValue(entry.getKey(), entry.getValue());
        }
      }
      AppMonitor.Stat.commit(module, monitorPoint, dimensionSetValue, measuresValueSet);

      if (TBSdkLog.isLogEnable(TBSdkLog.LogEnable.DebugEnable)) {
        TBSdkLog.d(TAG, "onCommit called. module=" + module + ",monitorPoint=" + monitorPoint);
      }
    } catch (Throwable e) {
      TBSdkLog.e(TAG, "call appmonitor Stat.commit failed.", e);
    }
  }

}
