/*
 * Carries one registration or payment record as thirty strings (fees, hospital, department,
 * doctor, clinic date and session, patient, queue numbers and order numbers) plus a list of Tips.
 * The strings start as empty strings, and getRealSeeTime turns the stored session value into a
 * display label. The object crosses Android components as a Parcel. writeToParcel writes the
 * thirty strings and then the list, and the private constructor reads them in the same order;
 * CREATOR calls that constructor.
 */
package com.prirator.mm.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class Payment implements Parcelable{
    
    private String payMethod = "";
    private String typeId = "";
    private String tranceStatus = "";
    private String rcptStreamNo = "";
    private String totalFee = "";
    private String originalPrice = "";
    private String additionalFee = "";
    private String hospitalCode = "";
    private String hospitalName = "";
    private String departmentId = "";
    private String departmentName = "";
    private String doctorId = "";
    private String doctorName = "";
    private String doctorTitle = "";
    private String doctorImgUrl = "";
    private String clinicDate = "";
    private String seeTime = "";
    private String name = "";
    private String cardNo = "";
    private String remaindCount = "";
    private String registerCount = "";
    private String orderNo = "";
    private String registerNo = "";
    private String registerFlow = "";
    private String firstOderNo = "";
    private String currentNo = "";
    // 身份证号
    private String idNo = "";
    // 等待人数
    private String waitNo = "";
    // 当前待排位置
    private String position = "";
    private String reservationFrom = "";
    /**
     * The only non-string field. setTips can set it to null, which getTips undoes.
     */
    private ArrayList<Tips> tips = new ArrayList<Tips>();

    public String getReservationFrom() {
        return reservationFrom;
    }

    public void setReservationFrom(String reservationFrom) {
        this.reservationFrom = reservationFrom;
    }

    public String getWaitNo() {
        return waitNo;
    }

    public void setWaitNo(String waitNo) {
        this.waitNo = waitNo;
    }

    public String getIdNo() {
        return idNo;
    }

    public void setIdNo(String idNo) {
        this.idNo = idNo;
    }
    
    public String getPayMethod() {
        return payMethod;
    }

    public void setPayMethod(String payMethod) {
        this.payMethod = payMethod;
    }

    public String getTypeId() {
        return typeId;
    }

    public void setTypeId(String typeId) {
        this.typeId = typeId;
    }

    public String getTranceStatus() {
        return tranceStatus;
    }

    public void setTranceStatus(String tranceStatus) {
        this.tranceStatus = tranceStatus;
    }

    public String getRcptStreamNo() {
        return rcptStreamNo;
    }

    public void setRcptStreamNo(String rcptStreamNo) {
        this.rcptStreamNo = rcptStreamNo;
    }

    public String getTotalFee() {
        return totalFee;
    }

    public void setTotalFee(String totalFee) {
        this.totalFee = totalFee;
    }

    public String getOriginalPrice() {
        return originalPrice;
    }

    public void setOriginalPrice(String originalPrice) {
        this.originalPrice = originalPrice;
    }

    public String getAdditionalFee() {
        return additionalFee;
    }

    public void setAdditionalFee(String additionalFee) {
        this.additionalFee = additionalFee;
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

    public String getDepartmentId() {
        return departmentId;
    }

    public void setDepartmentId(String departmentId) {
        this.departmentId = departmentId;
    }

    public String getDepartmentName() {
        return departmentName;
    }

    public void setDepartmentName(String departmentName) {
        this.departmentName = departmentName;
    }

    public String getDoctorId() {
        return doctorId;
    }

    public void setDoctorId(String doctorId) {
        this.doctorId = doctorId;
    }

    public String getDoctorName() {
        return doctorName;
    }

    public void setDoctorName(String doctorName) {
        this.doctorName = doctorName;
    }

    public String getDoctorTitle() {
        return doctorTitle;
    }

    public void setDoctorTitle(String doctorTitle) {
        this.doctorTitle = doctorTitle;
    }

    public String getDoctorImgUrl() {
        return doctorImgUrl;
    }

    public void setDoctorImgUrl(String doctorImgUrl) {
        this.doctorImgUrl = doctorImgUrl;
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
    
    /**
     * Maps the session value to a label by checking each known numeric code or its text label in
     * turn. For example "1" or "上午" gives "上午" and "6" gives "全天", while "2" gives "下午", the same
     * label as "3". Any other non-empty value, such as "7", is returned unchanged, and an empty
     * string gives "".
     */
    public String getRealSeeTime() {
        // Null must be handled first: the later literal equals calls are null-safe, but the
        // fallback branch calls seeTime.length().
        if (seeTime == null) {
            return "";
        } else if ("1".equals(seeTime) || "上午".equals(seeTime)) {
            return "上午";
        } else if ("2".equals(seeTime) || "中午".equals(seeTime)) {
            return "下午";
        } else if ("3".equals(seeTime) || "下午".equals(seeTime)) {
            return "下午";
        } else if ("4".equals(seeTime) || "夜晚".equals(seeTime)) {
            return "夜晚";
        } else if ("5".equals(seeTime) || "早班".equals(seeTime)) {
            return "早班";
        } else if ("6".equals(seeTime) || "全天".equals(seeTime)) {
            return "全天";
        } else {
            if (seeTime.length() > 0) {
                return seeTime;
            } else {
                return "";
            }
        }
    }

    public void setSeeTime(String seeTime) {
        this.seeTime = seeTime;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCardNo() {
        return cardNo;
    }

    public void setCardNo(String cardNo) {
        this.cardNo = cardNo;
    }

    public String getRemaindCount() {
        return remaindCount;
    }

    public void setRemaindCount(String remaindCount) {
        this.remaindCount = remaindCount;
    }

    public String getRegisterCount() {
        return registerCount;
    }

    public void setRegisterCount(String registerCount) {
        this.registerCount = registerCount;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public String getRegisterNo() {
        return registerNo;
    }

    public void setRegisterNo(String registerNo) {
        this.registerNo = registerNo;
    }
    
    public String getRegisterFlow() {
        return registerFlow;
    }

    public void setRegisterFlow(String registerFlow) {
        this.registerFlow = registerFlow;
    }

    public String getFirstOderNo() {
        return firstOderNo;
    }

    public void setFirstOderNo(String firstOderNo) {
        this.firstOderNo = firstOderNo;
    }
    
    public String getPosition() {
        return position;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public String getCurrentNo() {
        return currentNo;
    }

    public void setCurrentNo(String currentNo) {
        this.currentNo = currentNo;
    }

    public ArrayList<Tips> getTips() {
        // Replaces a null list, left by setTips(null), with a new empty one, so callers can always
        // iterate the result. The replacement is stored, so later calls return the same list.
        if(null == tips) {
            tips = new ArrayList<Tips>();
        }
        return tips;
    }

    public void setTips(ArrayList<Tips> tips) {
        this.tips = tips;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order of these thirty strings and then tips is the wire format the Parcel
        // constructor reads back. Inserting, removing or reordering a field on only one side
        // shifts every later value into the wrong field.
        dest.writeString(payMethod);
        dest.writeString(typeId);
        dest.writeString(tranceStatus);
        dest.writeString(rcptStreamNo);
        dest.writeString(totalFee);
        dest.writeString(originalPrice);
        dest.writeString(additionalFee);
        dest.writeString(hospitalCode);
        dest.writeString(hospitalName);
        dest.writeString(departmentId);
        dest.writeString(departmentName);
        dest.writeString(doctorId);
        dest.writeString(doctorName);
        dest.writeString(doctorTitle);
        dest.writeString(doctorImgUrl);
        dest.writeString(clinicDate);
        dest.writeString(seeTime);
        dest.writeString(name);
        dest.writeString(cardNo);
        dest.writeString(remaindCount);
        dest.writeString(registerCount);
        dest.writeString(orderNo);
        dest.writeString(registerNo);
        dest.writeString(registerFlow);
        dest.writeString(firstOderNo);
        dest.writeString(currentNo);
        dest.writeString(idNo);
        dest.writeString(waitNo);
        dest.writeString(position);
        dest.writeString(reservationFrom);
        // writeTypedList flattens each Tips through its own writeToParcel, so Tips must be
        // Parcelable.
        dest.writeTypedList(tips);
    }
    
    public Payment () {}
    
    /**
     * Each field takes whatever the Parcel holds, so a field that was null when written comes back
     * null rather than as the empty-string default.
     */
    private Payment(Parcel in) {
        payMethod = in.readString();
        typeId = in.readString();
        tranceStatus = in.readString();
        rcptStreamNo = in.readString();
        totalFee = in.readString();
        originalPrice = in.readString();
        additionalFee = in.readString();
        hospitalCode = in.readString();
        hospitalName = in.readString();
        departmentId = in.readString();
        departmentName = in.readString();
        doctorId = in.readString();
        doctorName = in.readString();
        doctorTitle = in.readString();
        doctorImgUrl = in.readString();
        clinicDate = in.readString();
        seeTime = in.readString();
        name = in.readString();
        cardNo = in.readString();
        remaindCount = in.readString();
        registerCount = in.readString();
        orderNo = in.readString();
        registerNo = in.readString();
        registerFlow = in.readString();
        firstOderNo = in.readString();
        currentNo = in.readString();
        idNo = in.readString();
        waitNo = in.readString();
        position = in.readString();
        reservationFrom = in.readString();
        // Starts from a fresh list for readTypedList to fill, using Tips.CREATOR to rebuild each
        // element.
        tips = new ArrayList<Tips>();
        in.readTypedList(tips, Tips.CREATOR);
    }

    /**
     * Android calls createFromParcel to rebuild a payment on the receiving side and newArray when
     * it needs a typed array.
     */
    public final static Parcelable.Creator<Payment> CREATOR = new Parcelable.Creator<Payment>() {
        public Payment createFromParcel(Parcel in) {
            return new Payment(in);
        }
        public Payment[] newArray(int size) {
            return new Payment[size];
        }
    };
    
}
