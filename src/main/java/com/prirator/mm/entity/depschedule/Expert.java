/*
 * Describes one expert and the schedules offered under that expert, and keeps a derived grouping
 * of those schedules by a display key made of date plus time period. setSchedules rebuilds that
 * grouping: docScheduleMap holds each key's schedules and mapKey keeps the keys in first-seen
 * order. It can also switch schedules to divided-time mode when several share one key. The expert,
 * its schedules and the grouping all go through a Parcel, and the Parcel constructor reads fields
 * in exactly the order writeToParcel writes them.
 */
package com.prirator.mm.entity.depschedule;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Expert implements Parcelable {
    public static final Creator<Expert> CREATOR = new Creator<Expert>() {
        @Override
        public Expert createFromParcel(Parcel source) {
            return new Expert(source);
        }

        @Override
        public Expert[] newArray(int size) {
            return new Expert[size];
        }
    };
    /**
     * 专家ID
     */
    private String expertId = "";
    /**
     * 专家姓名
     */
    private String expertName = "";
    /**
     * 专家简介
     */
    private String expertDesc = "";
    /**
     * 图片地址
     */
    private String imgUrl = "";
    /**
     * 专家职称
     */
    private String expertTitle = "";
    /**
     * 是否普通号诊
     */
    private String ordinaryFlag = "";
    /**
     * 关注标志
     */
    private String focusFlag = "";
    /**
     * 是否特色专家
     */
    private boolean isFamous = false;
    /**
     * 号源信息
     */
    private ArrayList<Schedule> schedules = new ArrayList<Schedule>();
    /**
     * 擅长
     */
    private String expertSpeciality = "";
    /**
     * 添加时间+FMPM后的时间 -》（全部时间）
     */
    private HashMap<String, List<Schedule>> docScheduleMap = new HashMap<String, List<Schedule>>();
    /**
     * 时间（带FMPM）
     */
    private List<String> mapKey = new ArrayList<String>();

    public Expert() {
    }

    /**
     * Copies the scalar fields and points at the same schedules list object as the source.
     * docScheduleMap and mapKey start empty here because setSchedules is not called.
     */
    public Expert(Expert expert) {
        super();
        this.expertId = expert.expertId;
        this.expertName = expert.expertName;
        this.expertDesc = expert.expertDesc;
        this.imgUrl = expert.imgUrl;
        this.expertTitle = expert.expertTitle;
        this.ordinaryFlag = expert.ordinaryFlag;
        this.schedules = expert.schedules;
        this.expertSpeciality = expert.expertSpeciality;
        this.focusFlag = expert.focusFlag;
        this.isFamous = expert.isFamous;
    }

    private Expert(Parcel in) {
        expertDesc = in.readString();
        expertId = in.readString();
        expertName = in.readString();
        expertSpeciality = in.readString();
        expertTitle = in.readString();
        focusFlag = in.readString();
        imgUrl = in.readString();
        ordinaryFlag = in.readString();
        // writeToParcel writes a one-element boolean array, so the array read into must also have
        // length one.
        boolean flag[] = new boolean[] { false };
        in.readBooleanArray(flag);
        isFamous = flag[0];
        schedules = new ArrayList<Schedule>();
        in.readTypedList(schedules, Schedule.CREATOR);

        // The number of keys read decides how many key-and-list pairs follow. This lines up
        // because writeToParcel writes one pair per map entry, and setSchedules adds a key to
        // mapKey exactly when it adds a map entry. Each pair is put under its own key, so the
        // map's iteration order on write does not matter.
        in.readStringList(mapKey);
        for (int i = 0; i < mapKey.size(); i++) {
            ArrayList<Schedule> tempSchedules = new ArrayList<Schedule>();
            String key = in.readString();
            in.readTypedList(tempSchedules, Schedule.CREATOR);
            docScheduleMap.put(key, tempSchedules);
        }

    }

    public String getFocusFlag() {
        return focusFlag;
    }

    public void setFocusFlag(String focusFlag) {
        this.focusFlag = focusFlag;
    }

    public boolean isFamous() {
        return isFamous;
    }

    public void setFamous(boolean isFamous) {
        this.isFamous = isFamous;
    }

    public String getExpertId() {
        return expertId;
    }

    public void setExpertId(String expertId) {
        this.expertId = expertId;
    }

    public String getExpertName() {
        return expertName == null ? "" : expertName;
    }

    public void setExpertName(String expertName) {
        this.expertName = expertName;
    }

    public String getExpertDesc() {
        return expertDesc;
    }

    public void setExpertDesc(String expertDesc) {
        this.expertDesc = expertDesc;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getExpertTitle() {
        return expertTitle;
    }

    public void setExpertTitle(String expertTitle) {
        this.expertTitle = expertTitle;
    }

    public String getOrdinaryFlag() {
        return ordinaryFlag;
    }

    public void setOrdinaryFlag(String ordinaryFlag) {
        this.ordinaryFlag = ordinaryFlag;
    }

    public ArrayList<Schedule> getSchedules() {
        return schedules;
    }

    /**
     * An empty or null date returns the expert's own list object, so changes to the result show in
     * the expert. Otherwise a new list holds only the schedules whose clinic date equals the given
     * string exactly.
     */
    public ArrayList<Schedule> getSchedules(String clickDate) {
        ArrayList<Schedule> result = new ArrayList<Schedule>();
        if (TextUtils.isEmpty(clickDate)) {
            result = getSchedules();
        } else {
            if (schedules != null) {
                for (Schedule schedule : schedules) {
                    if (clickDate.equals(schedule.getClinicDate())) {
                        result.add(schedule);
                    }
                }
            }
        }
        return result;
    }

    public HashMap<String, List<Schedule>> getDocScheduleMap() {
        return docScheduleMap;
    }

    /**
     * Returns null for a key that setSchedules never added.
     */
    public List<Schedule> getDocScheduleMap(String key) {
        return docScheduleMap.get(key);
    }

    public List<String> getMapKey() {
        return mapKey;
    }

    /**
     * Clears and rebuilds docScheduleMap and mapKey from the new list, so the grouping only
     * matches schedules when they are set through here; a null list leaves both empty.
     */
    public void setSchedules(ArrayList<Schedule> schedules) {
        this.schedules = schedules;

        docScheduleMap.clear();
        mapKey.clear();
        if (schedules == null) {
            return;
        }

        String fmPmKey;

        for (Schedule tempSchedule : schedules) {
            // The key comes from Schedule.getClinicDateAddFMPM, so schedules on the same date and
            // period share one group, e.g. two morning schedules on the same non-today date fall
            // under one key.
            fmPmKey = tempSchedule.getClinicDateAddFMPM();

            if (!docScheduleMap.containsKey(fmPmKey)) {
                mapKey.add(fmPmKey);
                docScheduleMap.put(fmPmKey, new ArrayList<Schedule>());
            }

            docScheduleMap.get(fmPmKey).add(tempSchedule);

            // When a schedule without divided time joins a group that already holds another
            // schedule, every schedule in that group is switched to divided time, which changes
            // the Schedule objects themselves. For example, two schedules with seeTime 上午 on one
            // date both become divided-time when the second is added.
            if (!tempSchedule.isSupportDivideTime()) {
                if (docScheduleMap.get(fmPmKey).size() > 1) {
                    for (Schedule s : docScheduleMap.get(fmPmKey)) {
                        s.setSupportDivideTime(true);
                    }
                }
            }
        }

    }

    public String getExpertSpeciality() {
        return expertSpeciality;
    }

    public void setExpertSpeciality(String expertSpeciality) {
        this.expertSpeciality = expertSpeciality;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(expertDesc);
        dest.writeString(expertId);
        dest.writeString(expertName);
        dest.writeString(expertSpeciality);
        dest.writeString(expertTitle);
        dest.writeString(focusFlag);
        dest.writeString(imgUrl);
        dest.writeString(ordinaryFlag);

        boolean flag[] = new boolean[] { isFamous };
        dest.writeBooleanArray(flag);
        dest.writeTypedList(schedules);

        dest.writeStringList(mapKey);
        for (Map.Entry<String, List<Schedule>> entry : docScheduleMap.entrySet()) {
            dest.writeString(entry.getKey());
            dest.writeTypedList(entry.getValue());
        }
    }
}
