/*
 * Holds one reservation as plain string fields, most defaulting to the empty string, plus a list
 * of Tips and a single Tips message, and moves it between Android components through Parcel. The
 * private Parcel constructor and writeToParcel handle every field in one fixed order, so the two
 * have to change together. A few getters derive display values instead of returning the stored
 * string. getFetchTime adds a suffix, getRealSeeTime turns session codes into labels, and getJson
 * packs department, doctor and date into a fastjson string.
 */
package com.prirator.mm.entity;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.prirator.mm.common.util.StringUtils;

import java.util.ArrayList;

/**
 * 预约记录实体
 */
public class Reservation implements Parcelable {
    private String       hospitalCode     = "";                 // 医院编码
    private String       hospitalName     = "";                 // 医院名称
    private String       preRegisterFlow  = "";                 // 门诊类型
    private String       clinicDate       = "";                 // 就诊日期
    private String       seeTime          = "";                 // 就诊时间
    private String       departmentName   = "";                 // 科室名称
    private String       expertName       = "";                 // 专家名称
    private String       expertTitle      = "";                 // 医生职称
    private String       imgUrl           = "";                 // 图标url
    private String       totalFee         = "";                 // 挂号费总计
    private String       registerFee      = "";                 // 挂号费
    private String       diagnoseFee      = "";                 // 诊察费
    private String       additionalFee    = "";                 // 附加费
    private String       verifyCode       = "";                 // 预约就诊码
    private String       cancelFlag       = "";                 // 是否可取消
    private String       registerFlag     = "";                 // 是否可预约
    private String       position         = "";
    private String       cardNo           = "";                 // 就诊者ID NO
    private String       cardNoType       = "";                 // 证件类型
    private String       orderNo          = "";                 // 订单号
    private String       isHistory        = "";                 // 是否历史预约记录
    /**
     * Unlike the other strings this field starts at -1, so a reservation whose status was never
     * set differs from one set to an empty string.
     */
    private String       status           = "-1";               // 预约挂号状态
    private String       registerFlow     = "";                 // 挂号类别
    private String       typeId           = "";                 // 就诊卡类型
    private String       departmentId     = "";                 // 科室号
    private String       expertId         = "";                 // 专家编号
    private String       firstOderNo      = "";                 // 当前号码排在第xx号
    private String       currentNo        = "";                 // 当前取号进度，就诊至第xxx号
    private String       refreshTime      = "";                 // 刷新时间
    private String       expertDesc       = "";                 // 专家简介
    private String       expertSpeciality = "";                 // 专家特长
    private String       needPayStatus      = "";                 // 是否需要支付
    private String       reservationFrom  = "";                 // 区分从首页预约和从电话咨询预约
    private String       idNo             = "";
    private String       name             = "";
    private String       phone            = "";
    private String       registerNo      ="";                 // 预约号
    /**
     * Stored without the suffix that getFetchTime adds; the Parcel methods write and read this raw
     * value.
     */
    private String fetchTime = ""; // 几点开始取号

    /**
     * Starts as an empty list, so getTips does not return null unless setTips was given null.
     */
    private ArrayList<Tips> tips = new ArrayList<Tips>();
    /**
     * Also non-null by default. After unparceling it holds whatever readParcelable returns, which
     * is null if null was written.
     */
    private Tips tipsMessage = new Tips();

    public Tips getTipsMessage() {
        return tipsMessage;
    }

    public void setTipsMessage(Tips tipsMessage) {
        this.tipsMessage = tipsMessage;
    }

    public String getRegisterNo() {
        return registerNo;
    }

    public void setRegisterNo(String registerNo) {
        this.registerNo = registerNo;
    }

    /**
     * Leaves every field at its declared default.
     */
    public Reservation() {
    }

    /**
     * Rebuilds a reservation from a Parcel filled by writeToParcel. readString yields null for a
     * null that was written. A field set to null before parceling therefore stays null here rather
     * than reverting to its empty default.
     */
    private Reservation(Parcel in) {
        hospitalCode = in.readString();
        hospitalName = in.readString();
        preRegisterFlow = in.readString();
        clinicDate = in.readString();
        seeTime = in.readString();
        departmentName = in.readString();
        expertName = in.readString();
        expertTitle = in.readString();
        imgUrl = in.readString();
        totalFee = in.readString();
        registerFee = in.readString();
        diagnoseFee = in.readString();
        additionalFee = in.readString();
        verifyCode = in.readString();
        cancelFlag = in.readString();
        registerFlag = in.readString();
        position = in.readString();
        cardNo = in.readString();
        cardNoType = in.readString();
        orderNo = in.readString();
        isHistory = in.readString();
        status = in.readString();
        registerFlow = in.readString();
        typeId = in.readString();
        departmentId = in.readString();
        expertId = in.readString();
        firstOderNo = in.readString();
        currentNo = in.readString();
        refreshTime = in.readString();
        expertDesc = in.readString();
        expertSpeciality = in.readString();
        needPayStatus = in.readString();
        reservationFrom = in.readString();
        idNo = in.readString();
        name = in.readString();
        phone = in.readString();
        // fetchTime comes before registerNo here and in writeToParcel, the reverse of their
        // declaration order; keep the two sides matched.
        fetchTime = in.readString();
        registerNo = in.readString();
        // readTypedList fills the list it is given, so a fresh list is made first; entries are
        // built through Tips.CREATOR.
        tips = new ArrayList<Tips>();
        in.readTypedList(tips, Tips.CREATOR);
        // Passing the Tips class loader lets the Parcel instantiate the concrete Tips class named
        // in the stream.
        tipsMessage = in.readParcelable(Tips.class.getClassLoader());
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getRegisterFlow() {
        return registerFlow;
    }

    public void setRegisterFlow(String registerFlow) {
        this.registerFlow = registerFlow;
    }

    public String getTypeId() {
        return typeId;
    }

    public void setTypeId(String typeId) {
        this.typeId = typeId;
    }

    public String getDepartmentId() {
        return departmentId;
    }

    public void setDepartmentId(String departmentId) {
        this.departmentId = departmentId;
    }

    public String getExpertId() {
        return expertId;
    }

    public void setExpertId(String expertId) {
        this.expertId = expertId;
    }

    public String getFirstOderNo() {
        return firstOderNo;
    }

    public void setFirstOderNo(String firstOderNo) {
        this.firstOderNo = firstOderNo;
    }

    public String getCurrentNo() {
        return currentNo;
    }

    public void setCurrentNo(String currentNo) {
        this.currentNo = currentNo;
    }

    public String getRefreshTime() {
        return refreshTime;
    }

    public void setRefreshTime(String refreshTime) {
        this.refreshTime = refreshTime;
    }

    public String getNeedPayStatus() {
        return needPayStatus;
    }

    public void setNeedPayStatus(String needPayStatus) {
        this.needPayStatus = needPayStatus;
    }

    public String getExpertTitle() {
        return expertTitle;
    }

    public void setExpertTitle(String expertTitle) {
        this.expertTitle = expertTitle;
    }

    public String getHospitalCode() {
        return hospitalCode;
    }

    public void setHospitalCode(String hospitalCode) {
        this.hospitalCode = hospitalCode;
    }

    public String getHospitalName() {
        return hospitalName;
    }

    public void setHospitalName(String hospitalName) {
        this.hospitalName = hospitalName;
    }

    public String getPreRegisterFlow() {
        return preRegisterFlow;
    }

    public void setPreRegisterFlow(String preRegisterFlow) {
        this.preRegisterFlow = preRegisterFlow;
    }

    public String getClinicDate() {
        return clinicDate;
    }

    public void setClinicDate(String clinicDate) {
        this.clinicDate = clinicDate;
    }

    public String getSeeTime() {
        return seeTime;
    }

    public void setSeeTime(String seeTime) {
        this.seeTime = seeTime;
    }

    public String getDepartmentName() {
        return departmentName;
    }

    public void setDepartmentName(String departmentName) {
        this.departmentName = departmentName;
    }

    public String getExpertName() {
        return expertName;
    }

    public void setExpertName(String expertName) {
        this.expertName = expertName;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getTotalFee() {
        return totalFee;
    }

    public void setTotalFee(String totalFee) {
        this.totalFee = totalFee;
    }

    public String getRegisterFee() {
        return registerFee;
    }

    public void setRegisterFee(String registerFee) {
        this.registerFee = registerFee;
    }

    public String getDiagnoseFee() {
        return diagnoseFee;
    }

    public void setDiagnoseFee(String diagnoseFee) {
        this.diagnoseFee = diagnoseFee;
    }

    public String getAdditionalFee() {
        return additionalFee;
    }

    public void setAdditionalFee(String additionalFee) {
        this.additionalFee = additionalFee;
    }

    public String getVerifyCode() {
        return verifyCode;
    }

    public void setVerifyCode(String verifyCode) {
        this.verifyCode = verifyCode;
    }

    public String getCancelFlag() {
        return cancelFlag;
    }

    public void setCancelFlag(String cancelFlag) {
        this.cancelFlag = cancelFlag;
    }

    public String getRegisterFlag() {
        return registerFlag;
    }

    public void setRegisterFlag(String registerFlag) {
        this.registerFlag = registerFlag;
    }

    public String getPosition() {
        return position;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public String getCardNo() {
        return cardNo;
    }

    public void setCardNo(String cardNo) {
        this.cardNo = cardNo;
    }

    public String getCardNoType() {
        return cardNoType;
    }

    public void setCardNoType(String cardNoType) {
        this.cardNoType = cardNoType;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public String getExpertDesc() {
        return expertDesc;
    }

    public void setExpertDesc(String expertDesc) {
        this.expertDesc = expertDesc;
    }

    public String getExpertSpeciality() {
        return expertSpeciality;
    }

    public void setExpertSpeciality(String expertSpeciality) {
        this.expertSpeciality = expertSpeciality;
    }

    public String getReservationFrom() {
        return reservationFrom;
    }

    public void setReservationFrom(String reservationFrom) {
        this.reservationFrom = reservationFrom;
    }

    public String getIsHistory() {
        return isHistory;
    }

    public void setIsHistory(String isHistory) {
        this.isHistory = isHistory;
    }

    public String getIdNo() {
        return idNo;
    }

    public void setIdNo(String idNo) {
        this.idNo = idNo;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Returns an empty string when StringUtils.isEmpty judges the stored value empty. Otherwise it
     * returns the value followed by 前 (before), so a stored 8:00 reads as 8:00前.
     */
    public String getFetchTime() {
        return StringUtils.isEmpty(fetchTime) ? "" : fetchTime + "前";
    }

    public void setFetchTime(String fetchTime) {
        // Pass the bare time. getFetchTime appends the suffix itself, so a value already ending in
        // it would show the suffix twice.
        this.fetchTime = fetchTime;
    }

    /**
     * Turns the stored seeTime into a session label. A digit code from 1 to 6, or the matching
     * label, maps to a fixed label, and any other text is returned unchanged.
     */
    public String getRealSeeTime() {
        // A null seeTime gives an empty string instead of failing on the comparisons below.
        if (getSeeTime() == null) {
            return "";
        }
        // Codes and labels are compared with String.equals, so a value with surrounding spaces or
        // another spelling falls through to the raw return at the end.
        if ("1".equals(getSeeTime()) || "上午".equals(getSeeTime())){
            return "上午";
        }
        // Code 2 and 中午 (noon) both yield 下午 (afternoon), the same label as code 3, so the result
        // never equals 中午.
        if ("2".equals(getSeeTime()) || "中午".equals(getSeeTime())){
            return "下午";
        }
        if ("3".equals(getSeeTime()) || "下午".equals(getSeeTime())){
            return "下午";
        }
        // Codes 4, 5 and 6 map to 夜晚 (night), 早班 (early shift) and 全天 (whole day), and each also
        // accepts its own label.
        if ("4".equals(getSeeTime()) || "夜晚".equals(getSeeTime())){
            return "夜晚";
        }
        if ("5".equals(getSeeTime()) || "早班".equals(getSeeTime())){
            return "早班";
        }
        if ("6".equals(getSeeTime()) || "全天".equals(getSeeTime())){
            return "全天";
        }
        // Any other non-empty value, such as the code 7, is returned as stored.
        return getSeeTime().length() >0?getSeeTime():"";
    }

    /**
     * Returns the live list, so changes a caller makes to it are included in the next
     * writeToParcel.
     */
    public ArrayList<Tips> getTips() {
        return tips;
    }

    /**
     * Stores the given list itself rather than a copy; passing null makes getTips return null.
     */
    public void setTips(ArrayList<Tips> tips) {
        this.tips = tips;
    }

    /**
     * Builds a JSON object with three keys, deptName, doctorName and medicalDate. The values come
     * from the department name, the doctor name and the clinic date, and the object is returned as
     * a string serialized by fastjson.
     */
    public String getJson() {
        JSONObject json = new JSONObject();
        // TextUtils.isEmpty treats both null and an empty string as empty. Either case falls back
        // to 普通门诊 (general clinic), so doctorName is never empty.
        String expertName1 = !TextUtils.isEmpty(getExpertName()) ? getExpertName() : "普通门诊";
        json.put("deptName", departmentName);
        json.put("doctorName", expertName1);
        json.put("medicalDate", clinicDate);
        return json.toJSONString();
    }

    @Override
    public int describeContents() {
        // Reports no special contents such as file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(hospitalCode);
        dest.writeString(hospitalName);
        dest.writeString(preRegisterFlow);
        dest.writeString(clinicDate);
        dest.writeString(seeTime);
        dest.writeString(departmentName);
        dest.writeString(expertName);
        dest.writeString(expertTitle);
        dest.writeString(imgUrl);
        dest.writeString(totalFee);
        dest.writeString(registerFee);
        dest.writeString(diagnoseFee);
        dest.writeString(additionalFee);
        dest.writeString(verifyCode);
        dest.writeString(cancelFlag);
        dest.writeString(registerFlag);
        dest.writeString(position);
        dest.writeString(cardNo);
        dest.writeString(cardNoType);
        dest.writeString(orderNo);
        dest.writeString(isHistory);
        dest.writeString(status);
        dest.writeString(registerFlow);
        dest.writeString(typeId);
        dest.writeString(departmentId);
        dest.writeString(expertId);
        dest.writeString(firstOderNo);
        dest.writeString(currentNo);
        dest.writeString(refreshTime);
        dest.writeString(expertDesc);
        dest.writeString(expertSpeciality);
        dest.writeString(needPayStatus);
        dest.writeString(reservationFrom);
        dest.writeString(idNo);
        dest.writeString(name);
        dest.writeString(phone);
        dest.writeString(fetchTime);
        dest.writeString(registerNo);
        // writeTypedList writes the element count and then each Tips through its own
        // writeToParcel, matching readTypedList on the reading side.
        dest.writeTypedList(tips);
        dest.writeParcelable(tipsMessage, flags);
    }

    /**
     * Android finds this static CREATOR field by name when unparceling a Reservation or an array
     * of them.
     */
    public static final Parcelable.Creator<Reservation> CREATOR = new Parcelable.Creator<Reservation>() {
        @Override
        public Reservation createFromParcel(Parcel source) {
            return new Reservation(source);
        }

        @Override
        public Reservation[] newArray(int size) {
            return new Reservation[size];
        }
    };
}
