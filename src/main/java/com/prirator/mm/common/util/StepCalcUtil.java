/*
 * Converts a step count to distance, calories and fat figures using a fixed 70 cm step length, and
 * formats doubles with at most two decimals.
 */
package com.prirator.mm.common.util;

import java.text.DecimalFormat;

public class StepCalcUtil {

    /**
     * 步长，单位厘米
     */
    private final static double mStepLength = 70;

    private final static double rate = 0.01;

    private final static double ki = 1.036;

    /**
     * 根据步数，返回公里数
     */
    public static double stepsToKm(int steps) {
        double kmNum = 0.0;
        if (steps % 2 == 0)
            kmNum = (steps / 2 * 3 * mStepLength) * rate;
        else {
            kmNum = (steps / 2 * 3 + 1) * mStepLength * rate;
        }

        return kmNum / 1000;
    }

    /**
     * 根据步数与体重，返回卡路里
     */
    public static double calories(int steps, int weight) {
        return weight * (stepsToKm(steps)) * ki;
    }

    public static double fatConsumed(int steps, int weight) {
        return calories(steps, weight) / 7.7;
    }

    public static String formatDecimal(Double decimal) {
        DecimalFormat df = new DecimalFormat("####.##");
        String ret = df.format(decimal);
        // DecimalFormat drops trailing zeros, so 2.50 prints "2.5" and 0.004 prints "0".
        if (ret.equals("0"))
            return "0";
        return ret;
    }

}
