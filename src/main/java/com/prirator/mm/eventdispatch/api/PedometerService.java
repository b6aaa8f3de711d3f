package com.prirator.mm.eventdispatch.api;

import android.content.Context;

import com.prirator.mm.entity.pedometer.PedometerInfo;

import java.util.HashMap;
import java.util.Map;

/*
 * 计步器服务
 */
public interface PedometerService {
	public void setEnabled(boolean enable);
	public boolean isRunning();
	
	/**
	 * start and stop need a Context; enabling, resetting and setting the step target do not.
	 */
	public void start(Context context);
	
	public void stop(Context context);
	
	public void reset();

	public void setTargetSteps(int sum);
	public int getStepTarget();
	public Map<String, Object> getExtras();
	
	public PedometerInfo getPedometerInfo();

	public void updateSteps(int lastDateStep,int date2);

	public HashMap<String,Integer> getStepCounts();
}
