/*
 * Declares, without implementing them, the services the hospital schedule screens call. They cover
 * dictionary and location lookups for hospitals, grouped website items, the confirm and submit
 * steps of expert and department appointments, login checks, and assorted settings, analytics and
 * feature flags. BasicActivity obtains an instance through getEvent in its initEvent and uses
 * isAdShown and setDebugMode to drive its shake-to-feedback screenshots.
 */
package com.prirator.mm.eventdispatch.api;

import android.app.Activity;
import android.content.Context;

import com.prirator.mm.common.view.CalendarPickerView2;
import com.prirator.mm.constant.ComConstant;
import com.prirator.mm.entity.HosWebsiteItem;
import com.prirator.mm.entity.depschedule.ClinicDate;
import com.prirator.mm.entity.depschedule.Expert;
import com.prirator.mm.entity.depschedule.Schedule;
import com.prirator.mm.entity.hosdata.Hos;
import com.prirator.mm.entity.hosloc.HosLocation;
import com.prirator.mm.entity.thirdparty.UmengFAQModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/*
 * 医院排班模块相关服务
 */
public interface ScheduleService {
    //====医院有关的服务==
	HashMap<String, String> getDictMap();

	HosLocation.HosLoc getHosLocation(Hos hos);

	/*
	 * 获取医院的网站项目的信息，按照分组
	 */
	Map<Integer,List<HosWebsiteItem>> getWebsiteItems(String key);

	void openWebPage(Activity activity, String title, String url);

	//=======预约挂号流程有关的服务====
    void confirmExpertAppointment(
            Context context,
            Expert expert,
            int time_section_id,
            ComConstant.ConfirmType confirmType,
            String expId,
            String depId,
            String hosId,
            String selectDate);

    /**
     * Repeats the arguments of confirmExpertAppointment, with selectDate named clinicDate, and
     * adds the card number, payment type and contact fields.
     */
    void submitExpertAppointment(
            Context context,
            Expert expert,
            int time_section_id,
            ComConstant.ConfirmType confirmType,
            String expId,
            String depId,
            String hosId,
            String clinicDate,
            String clinicCardNo,
            String payType,
            String contactId,
            String contactPhone,
            String contactName);

    void confirmScheduleBooking(
                                   Context context,
                                   Schedule schedule,
                                   ComConstant.ConfirmType confirmType,
                                   String hosId,
                                   String deptId,
                                   String selectDate);

    /**
     * Repeats the arguments of confirmScheduleBooking, with selectDate named clinicDate, and adds
     * the member, patient, payment, card and contact fields.
     */
    void submitScheduleBooking(
            Context context,
            Schedule schedule,
            ComConstant.ConfirmType confirmType,
            String hosId,
            String deptId,
            String memberId,
            String patientId,
            String payType,
            String cardType,
            String clinicDate,
            String telePhone,
            String contact);

    void updateSwitches(Context context,boolean isPopupOpen,boolean isNationalOption);

    /**
     * Overload of redirectToLoginIfNeeded(Context) declared below that also takes an int code;
     * both return a boolean for the caller to act on.
     */
    boolean redirectToLoginIfNeeded(Context context,int code );

    boolean startLoginIfNeeded(Context context);

 	/* 预约挂号，顶部日历控件的接口
 	 */
    void fillCalendar(CalendarPickerView2 cpv, ArrayList<ClinicDate> dates, String scheduleDate);

    /* 保存设置键值对
     */
    void saveSetting(String key,String value);

    void logEvent(String key,String value,String value2,String value3);

    public void setPushEnabled(boolean enabled);

    public boolean isFirstLaunch();

    public boolean redirectToLoginIfNeeded(Context context);

    public boolean isValidCode(String src);

    public void saveUserData(String key, String userData);

    /**
     * BasicActivity passes false here when the user picks the option that turns off shake
     * feedback, and then stops its screenshot listener.
     */
    public void setDebugMode(boolean enable);
    /**
     * BasicActivity.initScreenshot starts shake screenshot detection only when this returns true.
     */
    public boolean isAdShown();

    UmengFAQModel getFaqModel(Context context);

    public void setAutoUpdate(boolean autoUpdate);
    public boolean isReady();
}
