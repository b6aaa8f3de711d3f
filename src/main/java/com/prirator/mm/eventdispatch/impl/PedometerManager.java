/*
 * Records and reports daily step data. startCounting launches PedometerCounterService and a Timer
 * that, every REFRESH_INTERVAL_MS, builds today's snapshot from the step period kept in
 * AppPreferences, saves it through PedometerDao and dispatches event 7. getNowPedometerInfo sums
 * today's stored records, uploadPedometerInfo sends that sum and dispatches 8 on code 1 or 9
 * otherwise, and getStatistics summarizes all stored records. Body metrics, the target step count
 * and the counting flag live in the shared AppPreferences instance.
 */
package com.prirator.mm.eventdispatch.impl;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.prirator.mm.MmApplication;
import com.prirator.mm.event.base.HandlerBroadcaster;
import com.prirator.mm.common.util.DateUtil;
import com.prirator.mm.common.util.StepCalcUtil;
import com.prirator.mm.common.util.Validator;
import com.prirator.mm.config.AppPreferences;
import com.prirator.mm.db.dao.PedometerDao;
import com.prirator.mm.entity.NullResult;
import com.prirator.mm.entity.pedometer.PedometerInfo;
import com.prirator.mm.eventdispatch.api.EventCallback;
import com.prirator.mm.eventdispatch.api.PedometerService;
import com.prirator.mm.eventdispatch.api.RequestSender;
import com.prirator.mm.module.service.PedometerCounterService;
import com.prirator.mm.net.ApiRequests;
import com.prirator.mm.net.LoginStatusCallback;
import com.lidroid.xutils.exception.HttpException;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * dispatchEmpty from HandlerBroadcaster signals a saved snapshot (7), an accepted upload (8) and a
 * failed upload (9).
 */
public class PedometerManager extends HandlerBroadcaster implements PedometerService {
    private Context context;
    /**
     * 1 * 60 * 1000 = 60000 ms; it is public and non-final, and a change affects only timers
     * scheduled afterwards.
     */
    public static long REFRESH_INTERVAL_MS = 1 * 60 * 1000L;

    /**
     * Null until startCounting runs, which stopCounting checks before stopping the same service.
     */
    private Intent serviceIntent;
    private Timer timer;
    private TimerTask timerTask;
    private PedometerDao pedometerDao;
    private UserSessionManager cache;
    private EventCallback sampler;
    private RequestSender recorder;
    private AppPreferences config;

    public PedometerManager(Context context) {
        this.context = context;
        pedometerDao = new PedometerDao(context);
        cache = new UserSessionManager(context);
        sampler = new TimerDispatcher(context);
        recorder = new HttpEventHandler(context);
        config = AppPreferences.getInstance();
    }

    @Override
    public PedometerInfo getNowPedometerInfo() {
        PedometerInfo curPedometerInfo = new PedometerInfo();

        // Today's start and end timestamps bound the records that are summed.
        long curTodayStartTimestamp = DateUtil.getTodayRange()[0];
        long curTodayEndTimestamp = DateUtil.getTodayRange()[1];
        java.util.List<PedometerInfo> pInfoList =
                pedometerDao.getPedometerInfos(curTodayStartTimestamp, curTodayEndTimestamp, "");
        int curTotalStep = 0;
        double totalDistance = 0;
        double totalCalorie = 0;
        double totalFat = 0;

        if (pInfoList != null && pInfoList.size() > 0) {

            Log.d("pedometer", "getNowMyPedometerInfo pInfoList size:" + pInfoList.size());

            // A NumberFormatException skips only the rest of that record: its steps are already
            // added, and a bad distance also skips its calorie and fat.
            for (int i = 0; i < pInfoList.size(); i++) {
                try {
                    curTotalStep += pInfoList.get(i).getCurStep();
                    totalDistance += Double.parseDouble(pInfoList.get(i).getDistance());
                    totalCalorie += Double.parseDouble(pInfoList.get(i).getCalorie());
                    totalFat += Double.parseDouble(pInfoList.get(i).getFat());
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }

            }

            curPedometerInfo.setUserId("");
            // Gender, height, weight and target come from the last record in the list, not from a
            // sum.
            curPedometerInfo.setGender(pInfoList.get(pInfoList.size() - 1).getGender());
            curPedometerInfo.setHeight(pInfoList.get(pInfoList.size() - 1).getHeight());
            curPedometerInfo.setWeight(pInfoList.get(pInfoList.size() - 1).getWeight());

            Log.i("pedometer", "getNowMyPedometerInfo curTotalStep:" + curTotalStep);
            curPedometerInfo.setCurStep(curTotalStep);

            curPedometerInfo.setTargetStep(pInfoList.get(pInfoList.size() - 1).getTargetStep());
            // Example: distances "1.5" and "0.9" sum to 2.4 before formatDecimal and string
            // concatenation.
            curPedometerInfo.setDistance("" + StepCalcUtil.formatDecimal(totalDistance));
            curPedometerInfo.setCalorie("" + StepCalcUtil.formatDecimal(totalCalorie));
            curPedometerInfo.setFat("" + StepCalcUtil.formatDecimal(totalFat));

            curPedometerInfo.setStartTimestamp(curTodayStartTimestamp);
            curPedometerInfo.setEndTimestamp(curTodayEndTimestamp);
        }

        // With a null or empty list the PedometerInfo comes back with none of these fields set.
        return curPedometerInfo;
    }

    public void savePedometerInfo(PedometerInfo pedometerInfo) {
        pedometerDao.save(pedometerInfo);
    }

    @Override
    public void uploadPedometerInfo() {
        // The uploaded values are today's sum, so with no records they are a fresh PedometerInfo's
        // unset fields.
        PedometerInfo curPedometerInfo = getNowPedometerInfo();

        recorder.send(
                new ApiRequests().addUserStepInfo(
                        cache.getCurrentUser().getIdNo(),
                        curPedometerInfo.getGender(),
                        curPedometerInfo.getHeight(),
                        curPedometerInfo.getWeight(),
                        curPedometerInfo.getCurStep() + "",
                        curPedometerInfo.getTargetStep(),
                        curPedometerInfo.getDistance(),
                        curPedometerInfo.getCalorie(),
                        curPedometerInfo.getFat(),
                        com.ab.c.b.a(curPedometerInfo.getStartTimestamp(), "yyyy-MM-dd")
                ), NullResult.class, new LoginStatusCallback() {
                    @Override
                    protected void onOtherSuccess(Object result, int code, String message) {
                        // Code 1 dispatches 8; any other code dispatches 9 and passes the server
                        // message on.
                        if (code == 1)
                            dispatchEmpty(8);
                        else {
                            dispatchEmpty(9);
                            com.ab.c.d.a(MmApplication.getInstance(), message);
                        }
                    }

                    @Override
                    protected void onOtherFailure(HttpException e, String message) {
                        // A network failure dispatches the same 9 as a rejected upload.
                        dispatchEmpty(9);
                        com.ab.c.d.a(MmApplication.getInstance(), "网络异常,请稍后再试");
                    }
                });
    }

    /**
     * 启动计步功能
     */
    @Override
    public void startCounting(Context context) {
        // A null context does nothing, which leaves serviceIntent unset and makes a later
        // stopCounting a no-op.
        if (context != null) {
            serviceIntent = new Intent(context, PedometerCounterService.class);
            context.startService(serviceIntent);
            scheduleSampling();
        }
    }

    private void scheduleSampling() {
        timerTask = new TimerTask() {
            @Override
            public void run() {
                // Runs on the Timer thread; the snapshot is saved before 7 is dispatched, so a
                // listener reading the DAO sees it.
                savePedometerInfo(buildCurrentInfo());
                dispatchEmpty(7);
            }
        };
        timer = new Timer();
        // First run 50 ms after scheduling, then every REFRESH_INTERVAL_MS; the fields keep only
        // the latest Timer and task, which stopCounting cancels.
        timer.schedule(timerTask, 50, REFRESH_INTERVAL_MS);
    }

    private PedometerInfo buildCurrentInfo() {
        // The step-period map must hold both timestamp keys, because a missing value would unbox
        // null and throw.
        long todayStepPeriodStartTimestamp =
                (Long) this.config.getStepPeriod().get("step_period_start_timestamp");
        long todayStepPeriodEndTimestamp =
                (Long) this.config.getStepPeriod().get("step_period_end_timestamp");

        int curStep = 0;
        // The stored count is used only when its period equals today's range; a period saved on
        // another day gives 0 steps.
        if (todayStepPeriodStartTimestamp == DateUtil.getTodayRange()[0]
                && todayStepPeriodEndTimestamp == DateUtil.getTodayRange()[1]) {
            curStep = (Integer) this.config.getStepPeriod().get("step_period");
        }

        int defaultWeight = 0;
        // A stored weight of 0 becomes 60 and a height of 0 becomes 160; e.g. weight 0 and height
        // 175 give 60 and 175.
        if ((Integer) getUserInfoMap().get("weight") == 0) {
            defaultWeight = 60;
        } else {
            defaultWeight = (Integer) getUserInfoMap().get("weight");
        }

        int defaultHeight = 0;
        if ((Integer) getUserInfoMap().get("height") == 0) {
            defaultHeight = 160;
        } else {
            defaultHeight = (Integer) getUserInfoMap().get("height");
        }

        PedometerInfo pedometerInfo = new PedometerInfo();
        pedometerInfo.setUserId("");

        // A result of 0 from Validator.isFemaleIdNo maps to "男", and any other value maps to "女".
        pedometerInfo
                .setGender(Validator.isFemaleIdNo(cache.getCurrentUser().getIdNo()) == 0 ? "男"
                        : "女");
        pedometerInfo.setWeight(defaultWeight + "");
        pedometerInfo.setHeight(defaultHeight + "");
        pedometerInfo.setCurStep(curStep);
        pedometerInfo.setTargetStep(getTargetStep() + "");

        // Distance depends on steps alone, while calorie and fat also use the weight chosen above.
        pedometerInfo
                .setDistance(StepCalcUtil.formatDecimal(StepCalcUtil.stepsToKm(curStep)));
        pedometerInfo.setCalorie(StepCalcUtil.formatDecimal(StepCalcUtil.calories(curStep,
                defaultWeight)));
        pedometerInfo.setFat(StepCalcUtil
                .formatDecimal(StepCalcUtil.fatConsumed(curStep, defaultWeight)));

        pedometerInfo.setStartTimestamp(DateUtil.getTodayRange()[0]);
        pedometerInfo.setEndTimestamp(DateUtil.getTodayRange()[1]);
        Log.d("pedometer", "update getUserCurPedometerInfo curStep:" + curStep);

        return pedometerInfo;
    }

    /**
     * 停止计步功能
     */
    @Override
    public void stopCounting(Context context) {
        // Both checks are needed: serviceIntent is null unless startCounting ran with a non-null
        // context.
        if (context != null && serviceIntent != null) {
            context.stopService(serviceIntent);
            timer.cancel();
        }
    }

    @Override
    public void saveStepPeriod(int weight, int height) {
        // Despite the method name, only weight and height are stored, as body metrics.
        this.config.saveBodyMetrics(weight, height);
    }

    @Override
    public HashMap<String, Integer> getUserInfoMap() {
        // The same map buildCurrentInfo reads for its weight and height defaults.
        return this.config.getBodyMetrics();
    }

    @Override
    public int getTargetStep() {
        return this.config.getTargetStep();
    }

    @Override
    public void setTargetStep(int targetStep) {
        this.config.setTargetStep(targetStep);
    }

    @Override
    public Map<String, Object> getStatistics() {
        Map<String, Object> statMap = new HashMap<>();
        // Reads every stored record, not only today's.
        List<PedometerInfo> pInfoList = pedometerDao.getPedometerInfos("");

        int totalDays = 0;
        int bestScore = 0;
        double totalDistance = 0;
        double totalCalorie = 0;

        if (pInfoList != null && pInfoList.size() > 0) {
            // totalDays is the record count, so each record counts as one day.
            totalDays = pInfoList.size();
            for (int i = 0; i < pInfoList.size(); i++) {
                PedometerInfo p = pInfoList.get(i);

                // bestScore is the largest curStep; e.g. records of 3000, 5000 and 4000 steps give
                // 5000 with totalDays 3.
                if (p.getCurStep() > bestScore) {
                    bestScore = p.getCurStep();
                }

                try {
                    totalDistance += Double.parseDouble(p.getDistance());
                    totalCalorie += Double.parseDouble(p.getCalorie());
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }

            }
        }

        // bestScore and totalDays are boxed as Integer and the two totals as Double.
        statMap.put("bestScore", bestScore);
        statMap.put("totalDays", totalDays);
        statMap.put("totalDistance", totalDistance);
        statMap.put("totalCalorie", totalCalorie);

        return statMap;
    }

    @Override
    public boolean isCounting() {
        // Reads the stored preference flag, which is independent of whether a Timer is running.
        return this.config.isNeedPedometer();
    }

    @Override
    public void setCounting(boolean isCounting) {
        this.config.setNeedPedometer(isCounting);
    }

}
