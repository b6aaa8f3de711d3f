/*
 * Stores and reads the app's settings in one private SharedPreferences file through a lazily
 * created singleton whose constructor opens that file and one shared Editor. Each setter puts its
 * values on that editor and commits at once. Each getter returns a fixed default when its key is
 * absent, and the grouped getters copy related keys into a new HashMap keyed by the same strings
 * used to store them. saveStepRecord merges a reported step count with the stored count and time
 * bounds, reading and clearing ComConstant.StepSyncState.initialSync and writing
 * PedometerListener.stepCount.
 */
package com.prirator.mm.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.prirator.mm.MmApplication;
import com.prirator.mm.common.util.PedometerListener;
import com.prirator.mm.constant.ComConstant;
import com.prirator.mm_baseevent.R;

import java.util.HashMap;

public class AppPreferences {

    /**
     * Created on the first getInstance call; the private constructor keeps other code from making
     * a second instance over the same file.
     */
    private static AppPreferences instance;
    private SharedPreferences prefs;
    /**
     * One editor serves every setter, so any put still pending on it is written by whichever
     * method commits next.
     */
    private SharedPreferences.Editor editor;

    private AppPreferences() {
        // MmApplication.getInstance() must already return the application object before the first
        // getInstance call, because the file is opened here.
        prefs = MmApplication.getInstance().getSharedPreferences("mm_PROVIDE",
                Context.MODE_PRIVATE);
        editor = prefs.edit();
    }

    public SharedPreferences getPrefs() {
        return prefs;
    }

    /**
     * Builds the instance on the first call and hands back that same object on every later call.
     */
    public static AppPreferences getInstance() {
        if (instance == null) {
            instance = new AppPreferences();
        }
        return instance;
    }

    public void setFirstLaunch(boolean isFirst) {
        editor.putBoolean("IS_FIRST", isFirst);
        // commit writes synchronously and returns a success flag, which is ignored here and in the
        // other setters.
        editor.commit();
    }

    public boolean isFirstLaunch() {
        // Defaults to true, so a launch counts as the first until setFirstLaunch(false) has been
        // stored.
        return prefs.getBoolean("IS_FIRST", true);
    }

    public void setLastModifyTime(String lastModifyTime) {
        editor.putString("LAST_MODIFY_TIME", lastModifyTime);
        editor.commit();
    }

    public void saveHospital(String hospitalId, String name) {
        editor.putString("HOSPITAL_CODE", hospitalId);
        editor.putString("HOSPITAL_NAME", name);
        editor.commit();
    }

    /**
     * When nothing is saved, the code comes back as "NULL_DATA" and the name as the text of a
     * string resource, not as empty strings.
     */
    public HashMap<String, String> getHospital() {
        HashMap<String, String> hospitalMap = new HashMap<String, String>();
        hospitalMap.put("HOSPITAL_CODE",
                prefs.getString("HOSPITAL_CODE", "NULL_DATA"));
        hospitalMap.put("HOSPITAL_NAME", prefs.getString("HOSPITAL_NAME", MmApplication.getInstance()
                .getString(R.string.home_hos_select_tx)));
        return hospitalMap;
    }

    public void saveHospitalWebsite(String hospitalId, String name) {
        editor.putString("HOSPITAL_WEBSITE_CODE", hospitalId);
        editor.putString("HOSPITAL_WEBSITE_NAME", name);
        editor.commit();
    }

    /**
     * Both entries are empty strings when nothing has been saved.
     */
    public HashMap<String, String> getHospitalWebsite() {
        HashMap<String, String> hospitalMap = new HashMap<String, String>();
        hospitalMap.put("HOSPITAL_WEBSITE_CODE", prefs.getString("HOSPITAL_WEBSITE_CODE", ""));
        hospitalMap.put("HOSPITAL_WEBSITE_NAME", prefs.getString("HOSPITAL_WEBSITE_NAME", ""));
        return hospitalMap;
    }

    public void saveDepartment(String departmentId, String name) {
        editor.putString("DEPARTMENT_ID", departmentId);
        editor.putString("DEPARTMENT_NAME", name);
        editor.commit();
    }

    public void saveLoginUser(String userId, String patientName, String patientId,
            String phoneNum) {
        editor.putString("LOGIN_USER_ID", userId);
        editor.putString("SP_PATIENT_NAME", patientName);
        editor.putString("SP_PATIENT_ID", patientId);
        editor.putString("SP_PHONE_NUMBER", phoneNum);
        editor.commit();
    }

    /**
     * All four entries default to empty strings, so an empty LOGIN_USER_ID means no user has been
     * saved.
     */
    public HashMap<String, String> getLoginUser() {
        HashMap<String, String> loginUserMap = new HashMap<String, String>();
        loginUserMap.put("LOGIN_USER_ID", prefs.getString("LOGIN_USER_ID", ""));
        loginUserMap.put("SP_PATIENT_NAME", prefs.getString("SP_PATIENT_NAME", ""));
        loginUserMap.put("SP_PATIENT_ID", prefs.getString("SP_PATIENT_ID", ""));
        loginUserMap.put("SP_PHONE_NUMBER", prefs.getString("SP_PHONE_NUMBER", ""));
        return loginUserMap;
    }

    public void setNeedPushFunc(boolean is) {
        editor.putBoolean("IS_NEED_PUSH_FUNC", is);
        editor.commit();
    }

    public boolean isNeedPushFunc() {
        // Defaults to true, so the feature counts as on until it is set to false.
        return prefs.getBoolean("IS_NEED_PUSH_FUNC", true);
    }

    public void setNeedPushFuncRemind(boolean is) {
        editor.putBoolean("IS_NEED_PUSH_FUNC_REMIND", is);
        editor.commit();
    }

    public boolean isNeedPushFuncRemind() {
        // Also defaults to true when never set.
        return prefs.getBoolean("IS_NEED_PUSH_FUNC_REMIND", true);
    }

    public void setShakeSnapshotStatus(boolean flag) {
        editor.putBoolean("SP_SHAKE_SNAPSHOT_STATUS", flag);
        editor.commit();
    }

    public boolean isShakeSnapshotStatus() {
        // Defaults to false, unlike the two push flags above.
        return prefs.getBoolean("SP_SHAKE_SNAPSHOT_STATUS", false);
    }

    public void saveBaiduIds(String userId, String channelId) {
        editor.putString("BAIDU_USER_ID", userId);
        editor.putString("BAIDU_CHANNEL_ID", channelId);
        editor.commit();
    }

    public HashMap<String, String> getBaiduIds() {
        HashMap<String, String> baiduMap = new HashMap<String, String>();
        baiduMap.put("BAIDU_USER_ID", prefs.getString("BAIDU_USER_ID", ""));
        baiduMap.put("BAIDU_CHANNEL_ID", prefs.getString("BAIDU_CHANNEL_ID", ""));
        return baiduMap;
    }

    public void setHspsService(String service) {
        editor.putString("SP_HSPS_SERVICE", service);
        editor.commit();
    }

    public String getHspsService() {
        return prefs.getString("SP_HSPS_SERVICE", "");
    }

    public int getRemindStyle() {
        // Returns 0 when no style has been stored.
        return prefs.getInt("SP_REMIND_STYLE", 0);
    }

    public void setRemindStyle(int remindStyle) {
        editor.putInt("SP_REMIND_STYLE", remindStyle);
        editor.commit();
    }

    /**
     * Values come back boxed as Float (default 6.66F) and Integer (default 70) in an Object map,
     * so callers must cast to exactly those types.
     */
    public HashMap<String, Object> getStepSettings() {
        HashMap<String, Object> settingsMap = new HashMap<String, Object>();
        settingsMap.put("sensitivity_value",
                prefs.getFloat("sensitivity_value", 6.66F));
        settingsMap.put("step_length_value",
                prefs.getInt("step_length_value", 70));
        return settingsMap;
    }

    /**
     * Merges a reported step count with the stored period. When the new bounds fall inside the
     * stored ones, it keeps the count, adding the stored count on the first sync. When they fall
     * outside, it subtracts the stored count (except on the first sync), clamps it at 0 and
     * replaces the bounds. All writes go out in one commit at the end.
     */
    public void saveStepRecord(int stepPeriod, long stepPeriodStart, long stepPeriodEnd) {
        long stepPeriodStartTimeSp = (Long) (getStepPeriod().get("step_period_start_timestamp"));
        long stepPeriodEndTimeSp = (Long) (getStepPeriod().get("step_period_end_timestamp"));
        int lastStepPeriod = (Integer) getStepPeriod().get("step_period");

        // Both stored bounds at 0 means no period has been saved. The new bounds are queued, but
        // the local copies stay 0, so with an end above 0 the first save takes the else branch
        // below.
        if (stepPeriodStartTimeSp == 0 && stepPeriodEndTimeSp == 0) {
            Log.d("pedometer", "fist save time!!!!");
            editor.putLong("step_period_start_timestamp", stepPeriodStart);
            editor.putLong("step_period_end_timestamp", stepPeriodEnd);
        }

        Log.d("pedometer", "last local step:" + lastStepPeriod + "; cur step: " + stepPeriod);
        Log.w("pedometer", "startTimeSp:" + stepPeriodStartTimeSp + "; startTimestamp:" + stepPeriodStart);
        Log.w("pedometer", "endTimeSp:" + stepPeriodEndTimeSp + "; endTimestamp:" + stepPeriodEnd);

        // update current day pedometer info
        if (stepPeriodStart >= stepPeriodStartTimeSp
                && stepPeriodEndTimeSp >= stepPeriodEnd) {
            // Taken when the new period lies within the stored one, for example stored 1000 to
            // 2000 and passed 1500 to 1800.
            Log.d("pedometer", "update today pedometer info");
            
            // On the first sync the stored count is added: stored 500 plus passed 120 gives 620,
            // which is saved and pushed to the listener. Clearing the flag makes later calls store
            // the passed count unchanged, without updating the listener.
            if (ComConstant.StepSyncState.initialSync) {
                stepPeriod += lastStepPeriod;
                ComConstant.StepSyncState.initialSync = false;
                PedometerListener.stepCount = stepPeriod;
            }
            
            editor.putInt("step_period", stepPeriod);
            
            Log.d("pedometer", "now step:" + stepPeriod);
        } else {
            // Taken when the new period is not inside the stored bounds, which includes the first
            // save and any later period.
            Log.d("pedometer", "cover yesterday pedometer info");
            
            if (!ComConstant.StepSyncState.initialSync) {
                // After the first sync the stored count is subtracted: passed 900 minus stored 700
                // gives 200. On the first sync the passed value is kept and the flag is cleared
                // instead.
                stepPeriod = (stepPeriod - getPrefs().getInt("step_period", 0));
            } else {
                ComConstant.StepSyncState.initialSync = false;
            }
            
            // A negative count is clamped to 0, both for the listener and for the value saved below.
            if (stepPeriod < 0) {
                stepPeriod = 0;
            }
            PedometerListener.stepCount = stepPeriod;
       
            // Replacing the bounds makes later calls inside this new period take the update
            // branch.
            editor.putLong("step_period_start_timestamp", stepPeriodStart);
            editor.putLong("step_period_end_timestamp", stepPeriodEnd);
            editor.putInt("step_period", stepPeriod);
            
            Log.d("pedometer", "now step:" + stepPeriod);
        }
        
        // This single commit also writes the first-save bounds queued above.
        editor.commit();
    }

    /**
     * The counts are stored boxed as Integer and Long, which matches the casts in saveStepRecord;
     * 0 for every entry means nothing has been saved yet.
     */
    public HashMap<String, Object> getStepPeriod() {
        HashMap<String, Object> periodMap = new HashMap<String, Object>();
        periodMap.put("step_period", prefs.getInt("step_period", 0));
        periodMap.put("step_period_start_timestamp", prefs.getLong("step_period_start_timestamp", 0));
        periodMap.put("step_period_end_timestamp", prefs.getLong("step_period_end_timestamp", 0));
        return periodMap;
    }

    public void saveBodyMetrics(int weight, int height) {
        // A negative value skips its key and keeps the stored one, for example saveBodyMetrics(-1,
        // 175) changes only the height. The commit runs either way.
        if (weight >= 0) {
            editor.putInt("weight", weight);
        }
        if (height >= 0) {
            editor.putInt("height", height);
        }
        editor.commit();
    }

    public HashMap<String, Integer> getBodyMetrics() {
        HashMap<String, Integer> bodyMetricsMap = new HashMap<String, Integer>();
        bodyMetricsMap.put("weight", prefs.getInt("weight", 0));
        bodyMetricsMap.put("height", prefs.getInt("height", 0));
        return bodyMetricsMap;
    }

    public void setTargetStep(int targetStep) {
        editor.putInt("target_step", targetStep);
        editor.commit();
    }

    public int getTargetStep() {
        // Returns 8000 when no target has been set.
        return prefs.getInt("target_step", 8000);
    }

    public void setNeedPedometer(boolean is) {
        editor.putBoolean("is_need_pedometer", is);
        editor.commit();
    }

    public boolean isNeedPedometer() {
        // Defaults to true, so the pedometer counts as wanted until it is disabled.
        return prefs.getBoolean("is_need_pedometer", true);
    }
    /*
     * 保存定位城市
     */
    public void saveCurrentCity(String cityCode,String city){
    	// Both values must be non-empty; otherwise nothing is put or committed and the previous
    	// city stays.
    	if (!TextUtils.isEmpty(cityCode)&&!TextUtils.isEmpty(city)) {
			editor.putString("currentCityCode", cityCode);
			editor.putString("currentCity", city);
			editor.commit();
		}
    }
    
    public String getCurrentCity(){
    	// Returns a fixed default city name when no city has been saved.
    	String currentCity=prefs.getString("currentCity", "南京");
		return currentCity;
    	
    }
    public String getCurrentCityCode(){
    	// Returns a fixed default code when no code has been saved; it is separate from the name
    	// default above.
    	String currentCityCode=prefs.getString("currentCityCode", "3201");
		return currentCityCode;
    	
    }
    
    //保存支付宝授权
    public void saveAlipayAuth(String alipayUserId, boolean isAuth){
    	   	
		// Unlike saveCurrentCity, this writes both values without any check.
		editor.putString("alipayId", alipayUserId);
		editor.putBoolean("isAuth", isAuth);
		editor.commit();
    }
    
    /**
     * The id defaults to an empty string and the flag to false. They come back boxed as String and
     * Boolean in an Object map.
     */
    public HashMap<String, Object> getAlipayAuth() {
        HashMap<String, Object> settingsMap = new HashMap<String, Object>();
        settingsMap.put("alipayId",
                prefs.getString("alipayId", ""));
        settingsMap.put("isAuth",
                prefs.getBoolean("isAuth", false));
        return settingsMap;
    }
}
