/*
 * Counts steps from accelerometer events by averaging the three scaled axes and finding turning
 * points in that average. Each time the average changes direction, the previous average is stored
 * as a turning point of one of two types. A step counts only if all of these hold: the gap between
 * the two stored turning points exceeds the sensitivity from AppPreferences; the gap is comparable
 * to the previous gap; the turning point is not of the type opposite to the last counted step; and
 * more than 500 ms have passed since the last count. The count, sensitivity and timing fields are
 * static, so every instance shares them, and each event is processed under a lock on the instance.
 */
package com.prirator.mm.common.util;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.util.Log;

import com.prirator.mm.config.AppPreferences;
import com.prirator.mm.constant.ComConstant;

/**
 * <p>两个顶点之间，每一步对应的波峰与波谷，他们之间的序列化步骤分别为1，2，1，2 的序列，分对应的就是波峰与波谷 <p/> 当进行计步的时候，当有数据上来之后，首先，要看一下，当前传感器采集
 * 的数据是否是加速器的数据 <p/> 关键录入数据的计算：首先，需要对采集上来的数据，根据每一次记录的数据进行最简单的计算，来得到当前的x,y,z轴上的值。
 */
public class PedometerListener implements SensorEventListener {

    /**
     * Static and never reset in this class, so it keeps accumulating across instances. The first
     * increment from 0 also sets ComConstant.StepSyncState.initialSync.
     */
    public static int stepCount = 0;

    // threshold between peak and valley

    public static float sensitivity = 0;

    private static long lastTimestamp = 0;

    // last step time

    private static long lastStepTime = 0;

    // store last average

    private float lastAverage[] = new float[6];

    private float sensorScale[] = new float[2];

    // store last slope sequence

    private float lastSlope[] = new float[6];

    // store peak and valley values

    private float peaks[][] = {
            new float[6], new float[6]
    };

    // store peak deviation

    private float lastDelta[] = new float[6];

    // the extremum type of the last counted step, -1 if none

    private int lastDirection = -1;

    // x,y,z轴上的值都加上480*0.5f

    private float center = 480 * 0.5f;

    public PedometerListener(Context ct) {
        // 480*0.5f to let sensor data expand to 0~480

        sensorScale[0] = -(480 * 0.5f * 0.05098581f);

        // Only index 1 (accelerometer) is used. Each axis maps to 240 - value * 12.2366, so a
        // reading of 9.81 becomes about 119.96.
        sensorScale[1] = -(480 * 0.5f * (1 / 60f));

        // The step settings map must hold a Float under "sensitivity_value"; the cast and unboxing
        // throw if it is missing or of another type.
        sensitivity = (Float) AppPreferences.getInstance().getStepSettings().get("sensitivity_value");
        Log.d("pedometer", "step Detector sensitivity:" + sensitivity);
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int arg1) {
    }

    @Override
    public void onSensorChanged(SensorEvent event) {

        Sensor sensor = event.sensor;

        synchronized (this) {

            // 方向传感器的数据不处理，只处理加速度传感器的数据
            if (sensor.getType() == Sensor.TYPE_ORIENTATION) {
            }
            else {

                // Only TYPE_ACCELEROMETER gives j == 1, so all other sensor types fall through
                // without changing any state.
                int j = (sensor.getType() == Sensor.TYPE_ACCELEROMETER) ? 1 : 0;

                if (j == 1) {

                    float vSum = 0;

                    for (int i = 0; i < 3; i++) {

                        // event的value是float[]类型
                        // 通过对float[]类型进行操作，来实现对计算出来的值，进行平均值的计算

                        final float v = center + event.values[i] * sensorScale[j];

                        vSum += v;

                    }

                    // 计算当前的平均值

                    int k = 0;

                    // Direction is +1 when the mean rises above the previous average, -1 when it
                    // falls below and 0 when it is equal.
                    float v = vSum / 3;

                    float direction = (v > lastAverage[k]) ? 1 : ((v < lastAverage[k]) ? -1 : 0);

                    // A reversal means the direction equals the negated previous slope. After +1
                    // comes -1, the previous average was the top of a rise and is stored as type
                    // 1. Flat after flat also matches, because 0 equals -0, and is stored as type
                    // 1.
                    if (direction == -lastSlope[k]) {
                        // 方向发生变化后，记录当前的平均值，并记录变化
                        // 记录序列，第一组是先上升后下降的一组序列，也就数据中的波峰
                        // 第二组是先下降后上升的变化序列，也就是数据中的波谷

                        int extType = (direction > 0) ? 0 : 1;

                        peaks[extType][k] = lastAverage[k];

                        // 再计算波峰与波谷之间的差值

                        float diff = Math.abs(peaks[extType][k] - peaks[1 - extType][k]);

                        // With sensitivity 5, a stored 130 and an opposite stored 120 give diff
                        // 10, which passes. lastDelta below is updated on every reversal, whether
                        // or not this test passes.
                        if (diff > sensitivity) {
                            // 当波峰与波谷之间的差值，大于触发量

                            boolean isPreviousLargeEnough = diff > (lastDelta[k] * 2 / 3);

                            boolean isLastDeltaLargeEnough = lastDelta[k] > diff / 3;

                            boolean isNotContra = (lastDirection != 1 - extType);

                            // 甲、乙、丙三个部分共同决定了波峰与波谷之间在计步的模式下，只有上下变化才会纳入计数之列

                            if (isPreviousLargeEnough && isLastDeltaLargeEnough && isNotContra) {

                                lastTimestamp = System.currentTimeMillis();

                                // A turn within 500 ms of the last counted step is skipped without
                                // touching lastDirection or the count.
                                if (lastTimestamp - lastStepTime > 500) {

                                    // 从最后一次计数，记录的时间和当前的触发的时间差，需要超过500ms

                                    Log.i("pedometer", "CURRENT_SETP:" + stepCount);

                                    if (stepCount == 0)
                                        ComConstant.StepSyncState.initialSync = true;

                                    stepCount++;

                                    lastDirection = extType;

                                    lastStepTime = lastTimestamp;

                                }

                            }

                            else {

                                // A failed shape test clears lastDirection, so the next turning
                                // point of either type can count.
                                lastDirection = -1;

                            }

                        }

                        lastDelta[k] = diff;

                    }

                    lastSlope[k] = direction;

                    lastAverage[k] = v;

                }

            }

        }

    }
}
