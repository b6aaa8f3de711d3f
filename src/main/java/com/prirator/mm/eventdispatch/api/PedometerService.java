package com.prirator.mm.eventdispatch.api;

import android.content.Context;

import com.prirator.mm.entity.pedometer.PedometerInfo;

import java.util.HashMap;
import java.util.Map;

/*
 * 计步器服务
 */
public interface PedometerService {
	public void setCounting(boolean isCounting);
	public boolean isCounting();
	
	/**
	 * startCounting and stopCounting need a Context; enabling, uploading and setting the step
	 * target do not.
	 */
	public void startCounting(Context context);
	
	public void stopCounting(Context context);
	
	public void uploadPedometerInfo();

	public void setTargetStep(int targetStep);
	public int getTargetStep();
	public Map<String, Object> getStatistics();
	
	public PedometerInfo getNowPedometerInfo();

	public void saveStepPeriod(int weight,int height);

	public HashMap<String,Integer> getUserInfoMap();
}
