/*
 * Bundles a department's schedule data: experts with their own schedules, a list of clinic dates,
 * and general schedules not tied to an expert. getExpertsList reorders the experts so that those
 * with a bookable schedule come first. getClinicDateList builds on that list to collect the dates
 * that actually have schedules, drawing on both expert and general schedules and removing repeats
 * through ClinicDate equality. The three lists travel through a Parcel in a fixed order, and the
 * Parcel constructor must read them in the same sequence.
 */
package com.prirator.mm.entity.depschedule;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * 科室排版
 */
public class DepsScheduleInfo implements Parcelable {
    public static final Creator<DepsScheduleInfo> CREATOR = new Creator<DepsScheduleInfo>() {

        public DepsScheduleInfo createFromParcel(Parcel source) {
            //注意:读取的时候要按大字段存放的规则来读取
            return new DepsScheduleInfo(source);
        }

        public DepsScheduleInfo[] newArray(int size) {
            return new DepsScheduleInfo[size];
        }
    };
    /**
     * 专家级信息
     */
    private ArrayList<Expert> expertBody = new ArrayList<Expert>();
    /**
     * 时间级信息
     */
    private ArrayList<ClinicDate> timeBody = new ArrayList<ClinicDate>();
    /**
     * 号源级信息
     */
    private ArrayList<Schedule> schedules = new ArrayList<Schedule>();

    public DepsScheduleInfo() {
    }

    /**
     * Reads the lists in the order writeToParcel wrote them: experts, then general schedules, then
     * dates. Swapping either side's order would feed one type's creator another type's data.
     */
    private DepsScheduleInfo(Parcel in) {
        // 注意:读取的时候要按大字段存放的规则来读取
        expertBody = new ArrayList<Expert>();
        schedules = new ArrayList<Schedule>();
        timeBody = new ArrayList<ClinicDate>();
        in.readTypedList(expertBody, Expert.CREATOR);
        in.readTypedList(schedules, Schedule.CREATOR);
        in.readTypedList(timeBody, ClinicDate.CREATOR);
    }

    public ArrayList<Expert> getExpertBody() {
        return expertBody;
    }

    public void setExpertBody(ArrayList<Expert> expertBody) {
        this.expertBody = expertBody;
    }

    public ArrayList<ClinicDate> getTimeBody() {
        return timeBody;
    }

    public void setTimeBody(ArrayList<ClinicDate> timeBody) {
        this.timeBody = timeBody;
    }

    public ArrayList<Schedule> getSchedules() {
        return schedules;
    }

    public void setSchedules(ArrayList<Schedule> schedules) {
        this.schedules = schedules;
    }

    /**
     * 专家列表-将有可约号源的专家排在其他专家前面
     */
    public ArrayList<Expert> getExpertsList() {
        ArrayList<Expert> searchList = new ArrayList<Expert>();
        List<Expert> normalList = new ArrayList<Expert>();// 可约专家列表
        List<Expert> stopReserveList = new ArrayList<Expert>();// 停约专家列表
        // Each expert lands in exactly one of the two lists, and the order inside each list
        // follows expertBody.
        for (Expert expert : getExpertBody()) {
            boolean isStopReserve = false;
            for (Schedule schedule : expert.getSchedules()) {
                if (schedule.getStopFlagStatus().equals(Schedule.AVAILABLE)) {
                    normalList.add(expert);
                    // Despite its name, this flag marks that a bookable schedule was found, so the
                    // expert is not also added to the stopped list; the break prevents a second
                    // add for the same expert.
                    isStopReserve = true;
                    break;
                }
            }
            if (!isStopReserve) {
                stopReserveList.add(expert);
            }
        }

        searchList.addAll(normalList);
        searchList.addAll(stopReserveList);
        return searchList;
    }

    /**
     * 获取全部有效的就诊日期(已通过专家自身排版中的时间级信息和通用号源重组)
     */
    public ArrayList<ClinicDate> getClinicDateList() {
        ArrayList<Expert> expertsTmp = getExpertsList();
        ArrayList<ClinicDate> timeBodyTmp = getTimeBody();
        ArrayList<Schedule> schedulesTmp = getSchedules();

        ArrayList<ClinicDate> clinicDateTmpList = new ArrayList<ClinicDate>();
        // step1.遍历专家信息找到所有有放号的时间级信息
        if (expertsTmp != null) {
            for (Expert expert : expertsTmp) {
                for (Schedule schedule : expert.getSchedules()) {
                    // A date is added once per matching schedule, so repeats are expected here and
                    // are removed in step 3. The collected order follows the experts' schedules,
                    // not the order of timeBody.
                    for (ClinicDate clinicDate : timeBodyTmp) {
                        if (clinicDate.getClinicDate().equals(schedule.getClinicDate())) {
                            clinicDateTmpList.add(clinicDate);
                        }
                    }
                }
            }
        }
        // step2.遍历通用号源找到所有有放号的时间级信息
        if (schedulesTmp != null) {
            for (Schedule schedule : schedulesTmp) {
                for (ClinicDate clinicDate : timeBodyTmp) {
                    if (clinicDate.getClinicDate().equals(schedule.getClinicDate())) {
                        clinicDateTmpList.add(clinicDate);
                    }
                }
            }
        }
        // step3.去重
        Set<ClinicDate> set = new LinkedHashSet<ClinicDate>();
        // LinkedHashSet drops duplicates by ClinicDate.equals and hashCode while keeping
        // first-seen order, e.g. collected B, A, A, C becomes B, A, C.
        set.addAll(clinicDateTmpList);
        clinicDateTmpList.clear();
        clinicDateTmpList.addAll(set);

        return clinicDateTmpList;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(expertBody);
        dest.writeTypedList(schedules);
        dest.writeTypedList(timeBody);
    }
}
