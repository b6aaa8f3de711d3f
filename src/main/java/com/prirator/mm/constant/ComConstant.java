/*
 * Holds app-wide constants and mutable static flags: fixed code arrays and Serializable enums used
 * as type selectors. StepSyncState.initialSync is process-wide state that
 * AppPreferences.saveStepRecord reads and clears.
 */
package com.prirator.mm.constant;

import java.io.Serializable;

public class ComConstant {
    /**
     * This is mutable and not final, so any code can change it at run time.
     */
    public static boolean debugMode = false;

    public static class PlatformCodes {
        public static final String[] codes = { "01", "010", "02" };
    }

    public static final class LocalPush {
        public static enum Arg implements Serializable {
            DEFAULT_FLAG, INTENT_REMIND_FLAG, INTENT_BAIDU_FLAG, INTENT_REG_RECORD_FLAG, INTENT_UN_LOGIN_FLAG, INTENT_HOME_PAGE_FLAG, INTENT_HOME_ORDER
        }
    }

    public static final class StepSyncState {
        /**
         * It is true once per process until saveStepRecord clears it. That call adds or keeps the
         * stored step count, depending on which branch it takes.
         */
        public static boolean initialSync = true;
    }

    public static enum DetailType implements Serializable {
        BY_HOS, BY_DEPART
    }

    public static enum ResetPwdType implements Serializable {
        BY_FORGET, BY_EDIT, BY_NEW, BY_OLD
    }

    public static enum ConfirmType implements Serializable {
        REG, RESERVE, SPECIAL
    }
    
    public static enum ResultType implements Serializable {
        SUCCESS, FAILED
    }
    
    public static enum ResOrDiaType implements Serializable {
        RESERVATION, RESERVATION_HISTORY, DIAGNOSE, DIAGNOSE_HISTORY
    }
    
    public static enum ModifyCommonUserType implements Serializable {
        ADD, MODIFY, DELET
    }
    
}
