package com.taobao.tao.log.query;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A composition of execute-task
 *
 */
public class TaskInfo {

	/** Session ID*/
	public  String session;
	/** Strategy about sending the log-task to clients*/
	public TaskStatusInfo.Strategy strategy;
	/** log-task to clients*/
	public Task task;
	
	/**
	 * Parse JSON to TaskInfo object
	 * @param content
	 * @return
	 */
	public static TaskInfo makeTaskInfo(String content){
		// Only JSONException is caught. Any other exception propagates to the caller.
		try {

			TaskInfo info = new TaskInfo();
			JSONObject data = JSON.parseObject(content);
			// session is read from a nested object, as {"session":{"session":...}}. A missing key
			// leaves it null.
			if(data.containsKey("session")){
				JSONObject sessionString = data.getJSONObject("session");
				info.session = sessionString.getString("session");
			}
			else{
				info.session = null;
			}
			
			JSONObject strategy = data.getJSONObject("strategy");
			info.strategy = TaskStatusInfo.Strategy.makeStrategy(strategy);
			
			JSONObject task = data.getJSONObject("task");
			info.task = Task.makeTask(task);
			
			return info;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/** A task to clients*/
	public static class Task {
		/** Task ID*/
		public String taskID;
		/** Command set*/
		public List<Command> commands = new ArrayList<Command>(); 
		/** Extension fields*/
		public String extension;
		
		public static Task makeTask(JSONObject obj){
			try {
				Task task = new Task();
				// Commands are added in array order. A command that fails to parse is added as
				// null.
				task.taskID = obj.getString("taskId");
				JSONArray array = obj.getJSONArray("commands");
				for (int i = 0; i < array.size(); i++) {
					JSONObject json = array.getJSONObject(i);
					Command command = Command.makeCommand(json);
					task.commands.add(command);
				}
				return task;
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return null;
		}
	}
	
	/** A command in one task*/
	public static class Command{
		/** Command ID*/
		public String commandId;
		/** Executor of the command*/
		public String executeStrategy;
		/** A dictionary for the command execution*/
		public JSONObject content;
		/** Expire time*/
		public int expireTime;
		/** The order of the command in the task*/
		public int runOrder;
		
		/**
		 * Filled from the command's own "taskId" key, not from the enclosing task.
		 */
		public String taskId;
		/** Extension field*/
		public String extension;
		
		public static Command makeCommand(JSONObject obj){
			try {
				Command command = new Command();
				command.content = obj.getJSONObject("executeCommand");
				command.commandId = obj.getString("commandId");
				command.taskId = obj.getString("taskId");
				// getInteger returns null for a missing key, and unboxing it here throws
				// NullPointerException, which is not caught.
				command.runOrder = obj.getInteger("runOrder");
				command.expireTime = obj.getInteger("expireTime");
				return command;
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return null;
		}
	}
	
}
