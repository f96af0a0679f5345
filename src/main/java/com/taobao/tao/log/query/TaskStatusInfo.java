/*
 * Holds one remote-trace task: its trace mode, task id, session, and a Strategy that carries the
 * timing limits. makeInfo reads traceMode and strategy from the nested "data" object, but reads
 * taskId and session from the top-level object. Strategy.makeStrategy turns the relative
 * returnTime into an absolute endTime at parse time, and isStop compares that endTime with the
 * clock.
 */
package com.taobao.tao.log.query;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;

import java.util.Map;

import mtopsdk.mtop.domain.IMTOPDataObject;

public class TaskStatusInfo implements IMTOPDataObject {
	
	private TraceMode traceMode;
	private String taskId;
	private Map<String, Object> extension;
	private String session;
	/** Trace strategy*/
	private Strategy strategy;
	
	public TraceMode getTraceMode() {
		return traceMode;
	}
	public void setTraceMode(TraceMode traceMode) {
		this.traceMode = traceMode;
	}
	public String getTaskId() {
		return taskId;
	}
	public void setTaskId(String taskId) {
		this.taskId = taskId;
	}
	/**
	 * Declared as Object even though the field and its setter use a Map.
	 */
	public Object getExtension() {
		return extension;
	}
	public void setExtension(Map<String, Object> extension) {
		this.extension = extension;
	}
	public Strategy getStrategy() {
		return strategy;
	}
	public void setStrategy(Strategy strategy) {
		this.strategy = strategy;
	}
	public  String getSession(){
		return session;
	}
	
	/** 
	 * If finish remote trace
	 * @return
	 */
	public boolean isStop(){
		// A missing strategy counts as already stopped.
		if(strategy == null){
			return true;
		}
		// An endTime equal to the current time already counts as stopped.
		return strategy.endTime <= System.currentTimeMillis();
	}
	
	/** Translate JSON to an object*/
	public static TaskStatusInfo makeInfo(JSONObject json) {
		if(json == null){
			return null;
		}
		try {
			JSONObject data =  json.getJSONObject("data");
			TaskStatusInfo info = new TaskStatusInfo();
			// The value is upper-cased, so "batch" maps to BATCH; an unknown name makes valueOf
			// throw IllegalArgumentException, which the JSONException handler does not catch.
			info.traceMode = TraceMode.valueOf(data.getString("traceMode").toUpperCase());
			// These two fields come from the outer json, not from data.
			info.taskId = json.getString("taskId");
			info.session = json.getString("session");
			// If makeStrategy fails it returns null, and isStop then reports true.
			info.strategy = Strategy.makeStrategy(data.getJSONObject("strategy"));
			
			return info;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/** Trace modes*/
	public static enum TraceMode {
		REALTIME,

		BATCH,
		
		/** Other modes*/
		OTHERS
	}
	
	/** Strategy for remote-trace*/
	public static class Strategy implements IMTOPDataObject{
		/** The returned-time for strategy updating */
		public long returnTime;
		/** The end-time for strategy updating */
		public long endTime;
		/** How much times , the --Trace should be executed*/
		public int executeTimes;
		/** Query frequency*/
		public int queryFrequency;
		/** Strategy security,*/
		public String security;
		/** Trace type*/
		public TraceMode type;
		/** Reserve-field for expansion*/
		public Object extension;
		
		/** Translate JSON object to the java --object*/
		public static Strategy makeStrategy(JSONObject object){
			try {
				Strategy strategy = new Strategy();
				strategy.returnTime = object.getLong("returnTime");
				// returnTime is taken as seconds: returnTime 60 parsed at 1,000,000 ms gives
				// endTime 1,060,000.
				strategy.endTime = System.currentTimeMillis()+ strategy.returnTime*1000;
				strategy.executeTimes = object.getInteger("executeTimes");
				strategy.queryFrequency = object.getInteger("queryFrequency");
				strategy.security = object.getString("security");
				return strategy;
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return null;
		}
	}
}
