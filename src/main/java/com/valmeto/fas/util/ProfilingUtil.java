/*
 * Times named tasks one at a time with a Spring StopWatch labelled at construction, and logs the
 * results. start and stop check the watch's running state first and log an error instead of
 * calling through when out of order, so misordered calls never reach StopWatch's
 * IllegalStateException. The print methods log the total time in milliseconds or seconds, or the
 * per-task table, and add a note when a task is still running.
 */
package com.valmeto.fas.util;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.util.StopWatch;

public class ProfilingUtil {
	
	private StopWatch watch;
	
	private String watchLabel;
	
	Log logger = LogFactory.getLog(getClass());
	
	public ProfilingUtil(String watchLabel){
		this.watchLabel = watchLabel;
		watch = new StopWatch(watchLabel);
	}
	
	public void start(String taskName){
		if(!watch.isRunning()){
			watch.start(taskName);
		}else{
			logger.error("Cannot start the watch for this task as another task is presently running.");
		}
	}
	
	public void start(){
		if(!watch.isRunning()){
			watch.start("");
		}else{
			logger.error("Cannot start the watch for this task as another task is presently running");
		}
	}
	
	public void stop(){
		if(watch.isRunning()){
			watch.stop();
		}else{
			logger.error("Cannot stop the watch as no tasks are presently running.");
		}
	}
	
	public void printSumaryMillis(){
		// The total covers only tasks already stopped; a task still running is not counted.
		String str = watchLabel + " : " + "running time (millis) = " + watch.getTotalTimeMillis();
		if(!watch.isRunning()){
			logger.info(str);
		}else{
			str = str.concat("\nNOTE: Watch not stopped. Some tasks are still running");
			logger.info(str);
		}
	}
	
	public void printSummarySeconds(){
		String str = watchLabel + " : " + "running time (seconds) = " + watch.getTotalTimeSeconds();
		if(!watch.isRunning()){
			logger.info(str);
		}else{
			str = str.concat("\nNOTE: Watch not stopped. Some tasks are still running");
			logger.info(str);
		}
		
	}
	
	public void printDetailMillis(){
		String str = watch.prettyPrint();
		if(!watch.isRunning()){
			logger.info(str);
		}else{
			str = str.concat("NOTE: Watch not stopped. Some tasks are still running");
			logger.info(str);
		}
	}
}
