/*
 * Implements the schedule service used by screens. It stores and reads hospital, department and
 * login selections through the AppPreferences singleton, and builds the hospital home-page menu
 * from resource arrays and per-hospital parameters. It also gates pages behind login and opens the
 * booking confirmation screen with intent extras. Hospital parameters come from a
 * HospitalEventHandler and login state from a UserSessionManager, both created once in the
 * constructor with the same Context. updateNoSupportReg writes the shared static
 * ComConstant.debugMode, and each of the four booking methods reads that flag right after calling
 * it, so those two steps must stay in that order.
 */
package com.prirator.mm.eventdispatch.impl;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.prirator.medical.R;
import com.prirator.mm.common.util.DateUtil;
import com.prirator.mm.common.util.JsonUtil;
import com.prirator.mm.common.util.StringUtils;
import com.prirator.mm.common.view.CalendarPickerView2;
import com.prirator.mm.common.view.dialog.SimpleMessageDialog;
import com.prirator.mm.config.AppPreferences;
import com.prirator.mm.constant.ComConstant;
import com.prirator.mm.constant.ComConstant.ConfirmType;
import com.prirator.mm.entity.HosWebsiteItem;
import com.prirator.mm.entity.depschedule.ClinicDate;
import com.prirator.mm.entity.depschedule.Expert;
import com.prirator.mm.entity.depschedule.Schedule;
import com.prirator.mm.entity.hosdata.Hos;
import com.prirator.mm.entity.hosdata.HosParam;
import com.prirator.mm.entity.hosloc.HosLocation;
import com.prirator.mm.entity.thirdparty.UmengFAQModel;
import com.prirator.mm.event.base.HandlerBroadcaster;
import com.prirator.mm.eventdispatch.api.ScheduleService;
import com.prirator.mm.module.activity.DepartmentSelectorActivity;
import com.prirator.mm.module.activity.LoginByPhoneActivity;
import com.prirator.mm.module.activity.LoginGLockVerifyActivity;
import com.prirator.mm.module.activity.MineHospitalizationActivity;
import com.prirator.mm.module.activity.MyRegisterActivity;
import com.prirator.mm.module.activity.PayQueryCostActivity;
import com.prirator.mm.module.activity.RegOrReserveConfirmActivity;
import com.prirator.mm.module.activity.ReportQueryActivity;
import com.prirator.mm.module.activity.SequenceQueryActivity;
import com.prirator.mm.module.activity.SmartGuideActivity;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UpdateResponse;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EventDispatcher extends HandlerBroadcaster implements ScheduleService {

    /**
     * Context given at construction; it supplies string and array resources and is used for the
     * online parameter lookup in getZyUrl.
     */
    private Context context;
    /**
     * Source of per-hospital parameter lists and of the registration, queue and report flags read
     * from them.
     */
    private HospitalEventHandler hosParamHelper;
    private UserSessionManager userManager;

    public EventDispatcher(Context context) {
        this.context = context;
        hosParamHelper = new HospitalEventHandler(context);
        userManager = new UserSessionManager(context);
    }

    /**
     * 判断用户是不是选择了医院
     */
    private boolean isHospitalUnset(String hospitalName) {
        // Null, the empty string and the placeholder prompt text shown before any choice are all
        // treated as no hospital chosen.
        return hospitalName == null || hospitalName.equals(context.getString(R.string.home_hos_select_tx))
                || hospitalName.equals("");
    }

    @Override
    public void openWebPage(Activity srcActicity, String hospitalName, String hospitalCode) {
            // The check is made on the code, not the name; with no selection a message goes to
            // com.ab.c.d.a and nothing is launched.
            if (isHospitalUnset(hospitalCode)) {
                com.ab.c.d.a(srcActicity, "请先选择医院");
                return;
            }
            Intent intent = new Intent(srcActicity, DepartmentSelectorActivity.class);
            intent.putExtra("NEED_DEPARTINFO ", "NEED_DEPARTINFO ");
            intent.putExtra("HOSPITAL_NAME", hospitalName);
            intent.putExtra("HOSPITAL_CODE", hospitalCode);
            // Opens the department selector for a result with request code 44, so the calling
            // activity must handle that code in onActivityResult.
            srcActicity.startActivityForResult(intent, 44);
    }

    public HashMap<String, String> getConfigMap() {
        return AppPreferences.getInstance().getHospital();
    }

    public void saveConfigValue(String key, String value) {
        AppPreferences.getInstance().saveHospital(key, value);
    }

    @Override
    public void logEvent(String hospitalCode, String hospitalName, String deptCode, String deptName) {
        // Stores all four values together as the login user's selection; getDictMap reads them
        // back as one map.
        AppPreferences.getInstance().saveLoginUser(hospitalCode, hospitalName, deptCode, deptName);
    }

    @Override
    public HashMap<String, String> getDictMap() {
        return AppPreferences.getInstance().getLoginUser();
    }

    @Override
    public void saveSetting(String key, String value) {
        // Writes to the department store, unlike saveConfigValue, which writes to the hospital
        // store.
        AppPreferences.getInstance().saveDepartment(key, value);
    }

    @Override
    public Map<Integer, List<HosWebsiteItem>> getWebsiteItems(String hosCode) {
        // Builds two menus keyed 0 for general modules and 1 for hospitalization modules; each
        // item's type equals the key of its list.
        Map<Integer, List<HosWebsiteItem>> result = new HashMap<Integer, List<HosWebsiteItem>>();
        List<HosWebsiteItem> generalModulelist = new ArrayList<HosWebsiteItem>();
        List<HosWebsiteItem> hospitalizationList = new ArrayList<HosWebsiteItem>();
        List<HosParam> hosParamList = hosParamHelper.getHosParams(hosCode);
        String INQUIRY_TYPE = hosParamHelper.getRegFlag(hosParamList);
        String SERIAL_SHOW = hosParamHelper.getQueueFlag(hosParamList);
        String REPORT_SHOW = hosParamHelper.getReportFlag(hosParamList);
        // Titles, icons, target classes and enable flags are matched by index. The resource array
        // must keep this order and have at most six entries, or the loop reads past
        // generalModuleClasses and isEnables.
        String[] generalModules = context.getResources().getStringArray(R.array.hos_website_general_item_module);
        TypedArray generalIcons = context.getResources().obtainTypedArray(R.array.hos_website_general_item_icon);
        Class<?>[] generalModuleClasses = new Class<?>[] { SmartGuideActivity.class, DepartmentSelectorActivity.class,
                SequenceQueryActivity.class, ReportQueryActivity.class, PayQueryCostActivity.class,
                MyRegisterActivity.class };
        // The sequence query needs queue flag "1", the report query a non-empty report flag, and
        // cost payment registration flag "3"; all three flags must be non-null. For example, flags
        // "3", "0" and "" enable items 0, 1, 4 and 5 only.
        boolean[] isEnables = new boolean[] { true, true, SERIAL_SHOW.equals("1"), !REPORT_SHOW.equals(""),
                INQUIRY_TYPE.equals("3"), true };
        String[] hospitalizations = context.getResources().getStringArray(R.array.hos_website_hospitalization_item_module);
        TypedArray hospitalizationIcons = context.getResources().obtainTypedArray(R.array.hos_website_hospitalization_item_icon);
        // Both hospitalization entries open the same activity and share one URL, so that resource
        // array must have at most two entries.
        Class<?>[] hospitalizationModuleClasses = new Class<?>[] { MineHospitalizationActivity.class,
                MineHospitalizationActivity.class };

        String supportHosUrl = getZyUrl(context, hosCode);
        Log.d("aaa", "getUmengSupportHosUrl:" + supportHosUrl);
        String[] urls = new String[] { supportHosUrl, supportHosUrl };
        // Hospitalization items are enabled only when the online parameter holds a URL for this
        // hospital code.
        boolean haveZyUrl = StringUtils.isEmpty(supportHosUrl) ? false : true;
        boolean[] isEnable = new boolean[] { haveZyUrl, haveZyUrl };
        for (int i = 0; i < generalModules.length; i++) {
            HosWebsiteItem generalItem = new HosWebsiteItem();
            generalItem.setTitle(generalModules[i]);
            generalItem.setIconId(generalIcons.getResourceId(i, 0));
            generalItem.setIntentClass(generalModuleClasses[i]);
            generalItem.setType(0);
            generalItem.setIsEnable(isEnables[i]);
            generalModulelist.add(generalItem);
        }
        for (int i = 0; i < hospitalizations.length; i++) {
            HosWebsiteItem hospitalizationItem = new HosWebsiteItem();
            hospitalizationItem.setTitle(hospitalizations[i]);
            hospitalizationItem.setIconId(hospitalizationIcons.getResourceId(i, 0));
            hospitalizationItem.setIntentClass(hospitalizationModuleClasses[i]);
            hospitalizationItem.setUrl(urls[i]);
            hospitalizationItem.setType(1);
            hospitalizationItem.setIsEnable(isEnable[i]);
            hospitalizationList.add(hospitalizationItem);
        }
        // The TypedArrays are recycled only after both loops have read their resource IDs.
        generalIcons.recycle();
        hospitalizationIcons.recycle();
        result.put(0, generalModulelist);
        result.put(1, hospitalizationList);
        return result;
    }

    @Override
    public boolean startLoginIfNeeded(Context context) {
        // With no active user, opens the lock-verify login if any account is stored locally,
        // otherwise phone login, and returns true so the caller stops. Returns false when a user
        // is already logged in.
        if (!userManager.isUserActive()) {
            Intent intent = new Intent();
            if (userManager.getUserCount() > 0)
                intent.setClass(context, LoginGLockVerifyActivity.class);
            else
                intent.setClass(context, LoginByPhoneActivity.class);
            context.startActivity(intent);
            return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean redirectToLoginIfNeeded(Context context) {
        // Same choice of login screen as startLoginIfNeeded, but started for a result with request
        // code 99. The context must be an Activity or the cast throws.
        if (!userManager.isUserActive()) {
            Intent intent = new Intent();
            if (userManager.getUserCount() > 0)
                intent.setClass(context, LoginGLockVerifyActivity.class);
            else
                intent.setClass(context, LoginByPhoneActivity.class);
            ((Activity) context).startActivityForResult(intent,
                    99);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Lets the caller pick the request code that its onActivityResult will receive once login
     * finishes.
     */
    @Override
    public boolean redirectToLoginIfNeeded(Context context, int requestCode) {
        if (!userManager.isUserActive()) { // 如果没有登录，就需要登录完成后在进页面
            Intent intent = new Intent();
            if (userManager.getUserCount() > 0)
                intent.setClass(context, LoginGLockVerifyActivity.class);
            else
                intent.setClass(context, LoginByPhoneActivity.class);
            ((Activity) context).startActivityForResult(intent, requestCode);
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void fillCalendar(CalendarPickerView2 mCalendarPickerView, ArrayList<ClinicDate> clinicDates, String selectedDate) {
        Calendar nextYear = Calendar.getInstance();
        nextYear.add(Calendar.YEAR, 1);
        Calendar lastYear = Calendar.getInstance();
        lastYear.add(Calendar.YEAR, -1);
        Date today;
        if (clinicDates != null && clinicDates.size() != 0) {
            today = com.ab.c.b.a(DateUtil.formatToday(), "yyyy-MM-dd");
        } else {
            today = com.ab.c.b.a(DateUtil.formatToday(), "yyyy-MM-dd");
        }
        // The selectable range runs from today through 20 days later. Calendar.add rolls into the
        // next month or year when needed, so the span is always 20 days.
        Calendar minDate = Calendar.getInstance();
        minDate.setTime(today);
        Calendar maxDate = Calendar.getInstance();
        maxDate.setTime(today);
        maxDate.add(Calendar.DAY_OF_MONTH, 20);
        // Clinic dates limit which cells can be selected; a null or empty list passes null, which
        // sets no such limit.
        if (clinicDates != null && clinicDates.size() != 0) {
            mCalendarPickerView.setSelectedCellsCondition(toDates(clinicDates));
        } else {
            mCalendarPickerView.setSelectedCellsCondition(null);
        }
        // With no preselected date the picker only gets its range; otherwise the date string,
        // parsed as yyyy-MM-dd, is also selected.
        if (StringUtils.isEmpty(selectedDate)) {
            mCalendarPickerView.init(minDate.getTime(), maxDate.getTime());
        } else {
            Calendar selectedDay = Calendar.getInstance();
            today = com.ab.c.b.a(selectedDate, "yyyy-MM-dd");
            selectedDay.setTime(today);
            mCalendarPickerView.init(minDate.getTime(), maxDate.getTime()).selectDate(selectedDay.getTime());
        }
    }

    /**
     * Parses each clinic date string with the yyyy-MM-dd pattern and keeps list order; a null list
     * yields an empty list.
     */
    private ArrayList<Date> toDates(ArrayList<ClinicDate> clinicDates) {
        ArrayList<Date> dates = new ArrayList<Date>();
        if (clinicDates != null) {
            for (int i = 0; i < clinicDates.size(); i++) {
                Date date = com.ab.c.b.a(clinicDates.get(i).getClinicDate(), "yyyy-MM-dd");
                dates.add(date);
            }
        }
        return dates;
    }

    @Override
    public void setPushEnabled(boolean isOpen) {
        AppPreferences.getInstance().setNeedPushFunc(isOpen);
    }

    /**
     * Returns the push preference written by setPushEnabled.
     */
    @Override
    public boolean isFirstLaunch() {
        return AppPreferences.getInstance().isNeedPushFunc();
    }

    @Override
    public void setDebugMode(boolean isOpen) {
        AppPreferences.getInstance().setShakeSnapshotStatus(isOpen);
    }

    /**
     * Returns the flag written by setDebugMode.
     */
    @Override
    public boolean isAdShown() {
        return AppPreferences.getInstance().isShakeSnapshotStatus();
    }

    @Override
    public void setAutoUpdate(boolean isAutoUpdate) {
        // Stores the negation: setAutoUpdate(true) saves firstLaunch as false, which makes isReady
        // return true.
        AppPreferences.getInstance().setFirstLaunch(!isAutoUpdate);
    }

    @Override
    public HosLocation.HosLoc getHosLocation(Hos hos) {
        // A location object is always returned, holding at least the hospital code when hos is
        // non-null. Coordinates are set only when the string has exactly two comma-separated
        // parts; "30.5,114.3" gives latitude "30.5" and longitude "114.3".
        HosLocation.HosLoc location = new HosLocation.HosLoc();
        if (hos != null) {
            location.setHosCode(hos.getHospitalCode());
            String cooradinate = hos.getHospitalCoordinate();
            if (!TextUtils.isEmpty(cooradinate)) {
                String[] xy = cooradinate.split(",");
                if (xy.length == 2) {
                    location.setLatitude(xy[0]);
                    location.setLongitude(xy[1]);
                }
            }
        }
        return location;
    }

    @Override
    public boolean isReady() {
        // True when the IS_FIRST key was never stored or the stored first-launch flag is false;
        // only a stored true makes it false.
        return !AppPreferences.getInstance().getPrefs().contains("IS_FIRST") || !AppPreferences.getInstance().isFirstLaunch();
    }

    public void showDialog(Context context, boolean viewInBack, String content) {
        new SimpleMessageDialog(context, viewInBack, content);
    }

    @Override
    public void confirmScheduleBooking(Context context, Schedule schedule, ConfirmType confirmType,
            String hospitalCode, String hospitalName, String deptName) {
        // For REG bookings, updateNoSupportReg must run first because it sets the flag checked
        // next. When that flag is true, a dialog with the no-support message is shown and no
        // screen opens; other confirm types skip this check.
        if (confirmType == ConfirmType.REG) {
            updateNoSupportReg(context, hospitalCode);
            if (ComConstant.debugMode) {
                showDialog(context, true, context.getString(R.string.no_support_reg_msg));
                return;
            }
        }
        // These extra keys must match the ones RegOrReserveConfirmActivity reads.
        Intent intent = new Intent(context, RegOrReserveConfirmActivity.class);
        intent.putExtra("GENERAL_DETAIL", schedule);
        intent.putExtra("HOSPITAL_NAME", hospitalName);
        intent.putExtra("HOSPITAL_CODE", hospitalCode);
        intent.putExtra("DEPARTMENT_NAME", deptName);
        intent.putExtra("confrimType", confirmType);
        context.startActivity(intent);
    }

    @Override
    public void submitScheduleBooking(Context context, Schedule schedule, ConfirmType ConfirmType, String hospitalCode,
            String hospitalName, String deptName, String fromTag, String patientId, String patientName, String patientPhone, String idNo,
            String payCheckFrom) {
        // The parameter named ConfirmType obscures the type name, so ConfirmType.REG is a static
        // access through the parameter and still yields the enum constant.
        if (ConfirmType == ConfirmType.REG) {
            updateNoSupportReg(context, hospitalCode);
            if (ComConstant.debugMode) {
                showDialog(context, true, context.getString(R.string.no_support_reg_msg));
                return;
            }
        }
        Intent intent = new Intent(context, RegOrReserveConfirmActivity.class);
        intent.putExtra("GENERAL_DETAIL", schedule);
        intent.putExtra("HOSPITAL_NAME", hospitalName);
        intent.putExtra("HOSPITAL_CODE", hospitalCode);
        intent.putExtra("DEPARTMENT_NAME", deptName);
        intent.putExtra("confrimType", ConfirmType);
        // Adds patient, card, payment-check and source extras on top of the schedule extras that
        // confirmScheduleBooking sends.
        intent.putExtra("INTENT_PATIENT_ID", patientId);
        intent.putExtra("INTENT_PATIENT_NAME", patientName);
        intent.putExtra("INTENT_PATIENT_PHONE", patientPhone);
        intent.putExtra("INTENT_CARD_NO", idNo);
        intent.putExtra("FROM_PAY_CHECK", payCheckFrom);
        intent.putExtra("INTENT_RESERVATION_FROM", fromTag);
        context.startActivity(intent);
    }

    @Override
    public void submitExpertAppointment(Context context, Expert expert, int position, ConfirmType confirmType,
            String hospitalCode, String hospitalName, String deptName, String fromTag, String patientId, String patientName, String patientPhone, String idNo,
            String payCheckFrom) {
        if (confirmType == ConfirmType.REG) {
            updateNoSupportReg(context, hospitalCode);
            if (ComConstant.debugMode) {
                showDialog(context, true, context.getString(R.string.no_support_reg_msg));
                return;
            }
        }
        Intent intent = new Intent(context, RegOrReserveConfirmActivity.class);
        // Expert bookings send the whole expert plus the index of the chosen schedule entry,
        // instead of a single Schedule.
        intent.putExtra("EXPERT_DETAIL", expert);
        intent.putExtra("EXPERT_SCHEDULE_INDEX", position);
        intent.putExtra("HOSPITAL_NAME", hospitalName);
        intent.putExtra("HOSPITAL_CODE", hospitalCode);
        intent.putExtra("DEPARTMENT_NAME", deptName);
        // The confirm type sent here is the confirmType that was passed in.
        intent.putExtra("confrimType", confirmType);
        intent.putExtra("INTENT_PATIENT_ID", patientId);
        intent.putExtra("INTENT_PATIENT_NAME", patientName);
        intent.putExtra("INTENT_PATIENT_PHONE", patientPhone);
        intent.putExtra("INTENT_CARD_NO", idNo);
        intent.putExtra("FROM_PAY_CHECK", payCheckFrom);
        intent.putExtra("INTENT_RESERVATION_FROM", fromTag);
        context.startActivity(intent);
    }

    @Override
    public void confirmExpertAppointment(Context context, Expert expert, int position, ConfirmType confirmType,
            String hospitalCode, String hospitalName, String deptName, String fromTag) {
        if (confirmType == ConfirmType.REG) {
            updateNoSupportReg(context, hospitalCode);
            if (ComConstant.debugMode) {
                showDialog(context, true, context.getString(R.string.no_support_reg_msg));
                return;
            }
        }
        Intent intent = new Intent(context, RegOrReserveConfirmActivity.class);
        intent.putExtra("EXPERT_DETAIL", expert);
        intent.putExtra("EXPERT_SCHEDULE_INDEX", position);
        intent.putExtra("HOSPITAL_NAME", hospitalName);
        intent.putExtra("HOSPITAL_CODE", hospitalCode);
        intent.putExtra("DEPARTMENT_NAME", deptName);
        // Unlike submitExpertAppointment, only the source tag is added here, with no patient or
        // payment extras.
        intent.putExtra("INTENT_RESERVATION_FROM", fromTag);
        intent.putExtra("confrimType", confirmType);
        context.startActivity(intent);
    }
    
    /**
     * Sets the shared ComConstant.debugMode to true for the fixed code 13102. For any other code
     * it is true unless the hospital's registration flag is "3". hospitalCode must be non-null.
     */
    private void updateNoSupportReg(Context context, String hospitalCode) {
        if (hospitalCode.equals("13102")) {
            ComConstant.debugMode = true;
        } else {
            List<HosParam> hosParamList = hosParamHelper.getHosParams(hospitalCode);
            String INQUIRY_TYPE = hosParamHelper.getRegFlag(hosParamList);
            ComConstant.debugMode = INQUIRY_TYPE.equals("3") ? false : true;
        }
    }

    @Override
    public void updateSwitches(final Context context, boolean showNoNewVersion, boolean isDebugMode) {
        com.umeng.update.c.a();
        // With showNoNewVersion true, a listener that reacts to status codes 1, 2 and 3 is
        // registered before the one-argument call with the context. Otherwise only
        // com.umeng.update.c.b receives the context.
        if (showNoNewVersion) {
            Log.d("aaa", "checkUpdateService Manual");
            com.umeng.update.c.a(new com.umeng.update.d() {

                @Override
                public void a(int status, UpdateResponse response) {
                    switch (status) {
                    case 0:
                        break;
                    case 1:
                        com.ab.c.d.a(context, "已经是最新版本了");
                        break;
                    // Statuses 2 and 3 share the network error message; 0 and any other status
                    // produce nothing.
                    case 2:
                        com.ab.c.d.a(context, R.string.net_error_msg);
                        break;
                    case 3:
                        com.ab.c.d.a(context, R.string.net_error_msg);
                        break;
                    default:
                        break;
                    }
                }
            });
            com.umeng.update.c.a(context);
        } else {
            Log.d("aaa", "checkUpdateService Auto");
            com.umeng.update.c.b(context);
        }
    }

    @Override
    public void saveUserData(String hospitalCode, String deptCode) {
        // Needs a stored HOSPITAL_CODE and a non-null hospitalCode. The comparison ignores
        // surrounding spaces, so " 1 " matches "1".
        HashMap<String, String> hospital = getConfigMap();
        String saved = hospital.get("HOSPITAL_CODE");
        if (!hospitalCode.trim().equals(saved.trim())) {
            // When the hospital changes, the saved department is reset to the placeholder prompt
            // text under NULL_DATA before the new values are written.
            saveSetting("NULL_DATA", context.getString(R.string.home_dep_select_tx));
        }
        // The hospital code and department code are passed as saveHospital's key and value
        // arguments.
        saveConfigValue(hospitalCode, deptCode);
    }

    @Override
    public boolean isValidCode(String hospitalCode) {
        // Returns the opposite of what updateNoSupportReg stores for the same code: false for
        // 13102, and true only when the registration flag is "3".
        boolean noregType = false;
        if (hospitalCode.equals("13102")) {
            noregType = false;
        } else {
            List<HosParam> hosParamList = hosParamHelper.getHosParams(hospitalCode);
            noregType = hosParamHelper.getRegFlag(hosParamList).equals("3") ? true : false;
        }
        return noregType;
    }

    @Override
    public UmengFAQModel getFaqModel(Context context) {
        // Reads the jknj_feedback online parameter and parses it as JSON into a UmengFAQModel.
        String configParams = MobclickAgent.getConfigParams(context, "jknj_feedback");
        return (UmengFAQModel) JsonUtil.parseByType(configParams, UmengFAQModel.class, 10);
    }
    
    /**
     * 从在线参数 jknj_zy_url_list 中读取该医院对应的链接
     */
    public String getZyUrl(Context context, String hospitalCode) {
        // Starts empty, so any exception during parsing returns the empty string. A parsed object
        // without this hospital's key yields null from fastjson's getString.
        String supportHosUrl = "";
        String jknj_zy_url_list = MobclickAgent.getConfigParams(context, "jknj_zy_url_list");
        try {
            // The online parameter is parsed as a JSON object and read by hospital code to get
            // that hospital's URL.
            supportHosUrl = JSON.parseObject(jknj_zy_url_list).getString(hospitalCode);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return supportHosUrl;
    }
}
