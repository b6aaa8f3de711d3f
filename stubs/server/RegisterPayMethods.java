/*
 * Stand-in backend server: the register/reserve confirmation and the registration payment
 * (visit insurance, preRegisterConfirm, registerPreOrder,
 * preparePay, getOrderPayResult) and the user's registration pay orders (getMyOrderInfo).
 * Payment goes to Alipay, which can't be reached: preparePay answers a sign string for the fee
 * still to pay and the order stays unpaid. An order already marked paid in the state (tranceStatus
 * "1") needs no sign string and is settled: a same-day registration is written, or the
 * reservation's number is taken.
 */
package server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.Locale;

public class RegisterPayMethods {
    private final MedicalServer server;

    public RegisterPayMethods(MedicalServer server) {
        this.server = server;
        server.methods.put("buyci", this::buyci);
        server.methods.put("preRegisterConfirm", this::preRegisterConfirm);
        server.methods.put("registerPreOrder", this::registerPreOrder);
        server.methods.put("preparePay", this::preparePay);
        server.methods.put("getOrderPayResult", this::getOrderPayResult);
        server.methods.put("getMyOrderInfo", this::getMyOrderInfo);
    }

    private ServerState state() {
        return server.getState();
    }

    private JSONObject buyci(JSONObject p) throws MedicalServer.Failure {
        Account account = server.user(p);
        if (MedicalServer.str(p, "ciId").isEmpty() || MedicalServer.str(p, "buyUserId").isEmpty()) {
            throw new MedicalServer.Failure(0, "保险信息不完整");
        }
        JSONObject row = MedicalServer.pick(p, "buyUserId", "ciId", "ciName");
        row.put("oprUserId", account.idNo);
        state().insurances.add(row);
        return new JSONObject();
    }

    /** A reservation of a later day: needs the card (and password) when the hospital's 2005 asks. */
    private JSONObject preRegisterConfirm(JSONObject p) throws MedicalServer.Failure {
        Account account = server.user(p);
        String hospitalCode = MedicalServer.str(p, "hospitalCode");
        String cardNo = MedicalServer.str(p, "cardNo");
        String patientIdNo = MedicalServer.str(p, "userId");
        String cardMode = param(hospitalCode, "2005");
        if ((cardMode.equals("1") || cardMode.equals("2")) && cardNo.isEmpty()) {
            throw new MedicalServer.Failure(0, "请填写就诊卡号");
        }
        if (cardMode.equals("1") && MedicalServer.str(p, "cardPassword").isEmpty()) {
            throw new MedicalServer.Failure(0, "请填写就诊卡密码");
        }
        if (!cardNo.isEmpty() && card(patientIdNo, hospitalCode, cardNo) == null) {
            throw new MedicalServer.Failure(0, "就诊卡号不存在");
        }
        JSONObject schedule = openSchedule(MedicalServer.str(p, "scheduFlow"));
        if (active(patientIdNo, schedule.getString("scheduFlow")) != null) {
            throw new MedicalServer.Failure(0, "该就诊人已预约此时段，请勿重复预约");
        }
        JSONObject row = registration(account, patientIdNo, schedule, "2");
        row.put("cardNo", cardNo);
        row.put("verifyCode", String.format(Locale.US, "%06d", (int) (Math.random() * 1000000)));
        row.put("registerNo", String.valueOf(Integer.parseInt(schedule.getString("registerCount"))
                - Integer.parseInt(schedule.getString("remainCount")) + 1));
        // the fee is paid on the visit day, when the number is taken
        row.put("needPayStatus", schedule.getString("clinicDate").equals(ServerState.date(0)) ? "1" : "0");
        take(schedule);
        state().registrations.add(row);
        JSONObject data = new JSONObject();
        data.put("preRegisterFlow", row.getString("registerFlow"));
        data.put("registerAddress", row.getString("departmentName"));
        data.put("verifyCode", row.getString("verifyCode"));
        data.put("yyNO", row.getString("registerNo"));
        data.put("tips", tips("预约成功", "就诊日", row.getString("clinicDate"), "预约码", row.getString("verifyCode")));
        return data;
    }

    /**
     * typeId "1": a same-day registration of schedule flow; "2": taking the number of the
     * reservation registerFlow flow. The card is the patient's; an insurance card needs the
     * account's insurance certification (1090) and, when it asks, the pay verify code (type 8).
     */
    private JSONObject registerPreOrder(JSONObject p) throws MedicalServer.Failure {
        Account account = server.user(p);
        String hospitalCode = MedicalServer.str(p, "hospitalCode");
        String typeId = MedicalServer.str(p, "typeId");
        String patientIdNo = MedicalServer.str(p, "userId");
        String cardNo = MedicalServer.str(p, "cardNo");
        String flow = MedicalServer.str(p, "flow");
        JSONObject card = card(patientIdNo, hospitalCode, cardNo.isEmpty() ? MedicalServer.str(p, "patientId") : cardNo);
        if (card == null) {
            throw new MedicalServer.Failure(0, "请选择就诊卡");
        }
        if ("1".equals(card.getString("openSiFlag"))) {
            if (!account.certified) {
                throw new MedicalServer.Failure(1090, "使用医保卡挂号需先完成医保认证");
            }
            if ("1".equals(card.getString("verifyFlag"))
                    && !state().takeCheckCode(account.phone, 8, MedicalServer.str(p, "checkCode"))) {
                throw new MedicalServer.Failure(0, "验证码错误");
            }
        }
        String fee;
        if (typeId.equals("1")) {
            JSONObject schedule = openSchedule(flow);
            if (!schedule.getString("clinicDate").equals(ServerState.date(0))) {
                throw new MedicalServer.Failure(0, "只能挂当日号");
            }
            if (active(patientIdNo, flow) != null) {
                throw new MedicalServer.Failure(0, "该就诊人已挂此号，请勿重复挂号");
            }
            fee = schedule.getString("totalFee");
        } else if (typeId.equals("2")) {
            JSONObject reservation = reservation(account, flow);
            if (!"1".equals(reservation.getString("needPayStatus"))) {
                throw new MedicalServer.Failure(0, "该预约无需缴费");
            }
            fee = reservation.getString("totalFee");
        } else {
            throw new MedicalServer.Failure(0, "支付类型错误");
        }
        int cents = Math.round(Float.parseFloat(fee) * 100);
        JSONObject order = new JSONObject();
        order.put("orderId", state().newId("O"));
        order.put("typeId", typeId);
        order.put("flow", flow);
        order.put("hospitalCode", hospitalCode);
        order.put("userId", patientIdNo);
        order.put("oprUserId", account.idNo);
        order.put("cardNo", card.getString("cardNo"));
        order.put("cardNoType", card.getString("cardNoType"));
        order.put("thirdPayFee", String.valueOf(cents));
        order.put("tranceStatus", "0");
        state().orders.add(order);
        JSONObject body = new JSONObject();
        body.put("orderId", order.getString("orderId"));
        JSONArray configs = new JSONArray();
        JSONObject alipay = new JSONObject();
        alipay.put("payCode", "02");
        configs.add(alipay);
        body.put("orderPayconfigs", configs);
        body.put("orderPaydetails", new JSONArray());
        body.put("thirdPayFee", String.valueOf(cents));
        JSONObject data = new JSONObject();
        data.put("body", body);
        return data;
    }

    /** A paid order needs no third party; an unpaid one gets an Alipay sign string and stays unpaid. */
    private JSONObject preparePay(JSONObject p) throws MedicalServer.Failure {
        JSONObject order = order(MedicalServer.str(p, "orderId"));
        JSONObject info = new JSONObject();
        info.put("body", "挂号费");
        info.put("total_fee", String.format(Locale.US, "%.2f", order.getIntValue("thirdPayFee") / 100f));
        if ("1".equals(order.getString("tranceStatus"))) {
            settle(order);
            info.put("signStr", "");
        } else {
            info.put("signStr", "partner=\"stand-in\"&out_trade_no=\"" + order.getString("orderId") + "\"&total_fee=\""
                    + info.getString("total_fee") + "\"&sign_type=\"RSA\"");
        }
        JSONObject data = new JSONObject();
        data.put("body", info);
        return data;
    }

    /** orderOrderDetail: the Payment of the order as JSON text; tranceStatus "1" paid, "0" not paid. */
    private JSONObject getOrderPayResult(JSONObject p) throws MedicalServer.Failure {
        server.user(p);
        JSONObject order = order(MedicalServer.str(p, "orderId"));
        JSONObject row = "1".equals(order.getString("tranceStatus")) ? settle(order) : null;
        JSONObject payment = payment(order, row);
        if (row != null) {
            payment.put("tips", tips("挂号成功", "就诊日", row.getString("clinicDate"), "就诊号", row.getString("registerNo")));
        }
        JSONObject data = new JSONObject();
        data.put("orderOrderDetail", payment.toJSONString());
        return data;
    }

    /** The user's registration pay orders, queryType "0" unpaid, "1" paid, as Payments of the visits they are for. */
    private JSONObject getMyOrderInfo(JSONObject p) throws MedicalServer.Failure {
        Account account = server.user(p);
        boolean wantPaid = "1".equals(MedicalServer.str(p, "queryType"));
        String hospitalCode = MedicalServer.str(p, "hospitalCode");
        JSONArray rows = new JSONArray();
        for (JSONObject order : state().orders) {
            if (!account.idNo.equalsIgnoreCase(order.getString("oprUserId"))
                    || (!hospitalCode.isEmpty() && !hospitalCode.equals(order.getString("hospitalCode")))
                    || "1".equals(order.getString("tranceStatus")) != wantPaid) {
                continue;
            }
            rows.add(payment(order, visit(account, order)));
        }
        return MedicalServer.body(rows);
    }

    // ---- helpers ----

    /** The Payment of an order: its fee and status, and the visit's fields when row is given. */
    private static JSONObject payment(JSONObject order, JSONObject row) {
        JSONObject payment = new JSONObject();
        payment.put("payMethod", "02");
        payment.put("typeId", order.getString("typeId"));
        payment.put("tranceStatus", "1".equals(order.getString("tranceStatus")) ? "1" : "0");
        payment.put("rcptStreamNo", order.getString("orderId"));
        payment.put("orderNo", order.getString("orderId"));
        payment.put("totalFee", String.format(Locale.US, "%.2f", order.getIntValue("thirdPayFee") / 100f));
        payment.put("cardNo", order.getString("cardNo"));
        if (row != null) {
            for (String key : new String[] {"hospitalCode", "hospitalName", "departmentId", "departmentName", "clinicDate",
                    "seeTime", "name", "idNo", "registerNo", "registerFlow", "reservationFrom"}) {
                payment.put(key, row.getString(key));
            }
            payment.put("doctorId", row.getString("expertId"));
            payment.put("doctorName", row.getString("expertName"));
            payment.put("doctorTitle", row.getString("expertTitle"));
        }
        return payment;
    }

    /**
     * The visit an order is for, without settling it: its registration once written, the
     * reservation whose number it takes, or else a row of the schedule slot it registers
     * (registerFlow then is the order's flow).
     */
    private JSONObject visit(Account account, JSONObject order) {
        String flow = order.containsKey("registerFlow") ? order.getString("registerFlow") : order.getString("flow");
        for (JSONObject r : state().registrations) {
            if (r.getString("registerFlow").equals(flow)) {
                return r;
            }
        }
        for (JSONObject s : state().schedules) {
            if (s.getString("scheduFlow").equals(flow)) {
                JSONObject row = registration(account, order.getString("userId"), s, order.getString("typeId"));
                row.put("registerFlow", flow);
                return row;
            }
        }
        return null;
    }

    /** The registration a paid order stands for: written once (typeId 1) or its number taken (typeId 2). */
    private JSONObject settle(JSONObject order) throws MedicalServer.Failure {
        Account account = state().accountByIdNo(order.getString("oprUserId"));
        if (order.containsKey("registerFlow")) {
            for (JSONObject r : state().registrations) {
                if (r.getString("registerFlow").equals(order.getString("registerFlow"))) {
                    return r;
                }
            }
        }
        JSONObject row;
        if ("1".equals(order.getString("typeId"))) {
            JSONObject schedule = openSchedule(order.getString("flow"));
            row = registration(account, order.getString("userId"), schedule, "1");
            row.put("registerNo", String.valueOf(Integer.parseInt(schedule.getString("registerCount"))
                    - Integer.parseInt(schedule.getString("remainCount")) + 1));
            row.put("cancelFlag", "0");
            take(schedule);
            state().registrations.add(row);
        } else {
            row = reservation(account, order.getString("flow"));
        }
        row.put("cardNo", order.getString("cardNo"));
        row.put("cardNoType", order.getString("cardNoType"));
        // the queue number the visit-day screens read (QueueMethods)
        row.put("orderNo", row.getString("registerNo"));
        row.put("needPayStatus", "0");
        order.put("registerFlow", row.getString("registerFlow"));
        return row;
    }

    private String param(String hospitalCode, String code) {
        JSONObject own = state().params.get(hospitalCode);
        if (own != null && own.containsKey(code)) {
            return own.getString(code);
        }
        JSONObject all = state().params.get("default");
        return all != null && all.containsKey(code) ? all.getString(code) : "";
    }

    private JSONObject card(String patientIdNo, String hospitalCode, String cardNoOrPatientId) {
        for (JSONObject card : state().cards) {
            if (patientIdNo.equalsIgnoreCase(card.getString("userId")) && ServerState.boundAt(card, hospitalCode)
                    && (cardNoOrPatientId.equals(card.getString("cardNo")) || cardNoOrPatientId.equals(card.getString("patientId")))) {
                return card;
            }
        }
        return null;
    }

    private JSONObject openSchedule(String scheduFlow) throws MedicalServer.Failure {
        for (JSONObject s : state().schedules) {
            if (s.getString("scheduFlow").equals(scheduFlow)) {
                if (!"0".equals(s.getString("stopFlag"))) {
                    throw new MedicalServer.Failure(0, "该时段已停诊");
                }
                if (s.getIntValue("remainCount") <= 0) {
                    throw new MedicalServer.Failure(0, "该时段号源已满");
                }
                return s;
            }
        }
        throw new MedicalServer.Failure(0, "排班不存在");
    }

    private static void take(JSONObject schedule) {
        schedule.put("remainCount", String.valueOf(schedule.getIntValue("remainCount") - 1));
    }

    /** The patient's active registration or reservation of the schedule, or null. */
    private JSONObject active(String patientIdNo, String scheduFlow) {
        for (JSONObject r : state().registrations) {
            if (patientIdNo.equalsIgnoreCase(r.getString("idNo")) && scheduFlow.equals(r.getString("scheduFlow"))
                    && "-1".equals(r.getString("status"))) {
                return r;
            }
        }
        return null;
    }

    private JSONObject reservation(Account account, String registerFlow) throws MedicalServer.Failure {
        for (JSONObject r : state().registrations) {
            if (r.getString("registerFlow").equals(registerFlow) && account.idNo.equalsIgnoreCase(r.getString("oprUserId"))
                    && "-1".equals(r.getString("status"))) {
                return r;
            }
        }
        throw new MedicalServer.Failure(0, "预约记录不存在或已取消");
    }

    private JSONObject order(String orderId) throws MedicalServer.Failure {
        for (JSONObject o : state().orders) {
            if (o.getString("orderId").equals(orderId)) {
                return o;
            }
        }
        throw new MedicalServer.Failure(0, "订单不存在");
    }

    /** A Reservation row of the schedule for the patient (one of the account's patients or the holder). */
    private JSONObject registration(Account account, String patientIdNo, JSONObject schedule, String typeId) {
        JSONObject hos = state().hospital(schedule.getString("hospitalCode"));
        JSONObject doctor = null;
        for (JSONObject d : state().doctors) {
            if (d.getString("expertId").equals(schedule.getString("expertId"))) {
                doctor = d;
            }
        }
        String name = account.name;
        String phone = account.phone;
        for (JSONObject patient : state().patients) {
            if (patientIdNo.equalsIgnoreCase(patient.getString("patientID"))) {
                name = patient.getString("patientName");
                phone = patient.getString("patientPhoneNum");
            }
        }
        JSONObject row = new JSONObject();
        row.put("hospitalCode", schedule.getString("hospitalCode"));
        row.put("hospitalName", hos == null ? "" : hos.getString("hospitalName"));
        row.put("departmentId", schedule.getString("departmentId"));
        row.put("departmentName", schedule.getString("depName"));
        row.put("scheduFlow", schedule.getString("scheduFlow"));
        row.put("clinicDate", schedule.getString("clinicDate"));
        row.put("seeTime", schedule.getString("seeTime"));
        for (String key : new String[] {"expertId", "expertName", "expertTitle", "expertDesc", "expertSpeciality", "imgUrl"}) {
            row.put(key, doctor == null ? "" : doctor.getString(key));
        }
        for (String key : new String[] {"totalFee", "registerFee", "diagnoseFee", "additionalFee"}) {
            row.put(key, schedule.getString(key));
        }
        String flow = state().newId("R");
        row.put("registerFlow", flow);
        row.put("preRegisterFlow", flow);
        row.put("typeId", typeId);
        row.put("status", "-1");
        row.put("cancelFlag", "1");
        row.put("registerFlag", typeId);
        row.put("verifyCode", "");
        row.put("position", "");
        row.put("cardNo", "");
        row.put("cardNoType", "");
        row.put("orderNo", "");
        row.put("firstOderNo", "");
        row.put("currentNo", "");
        row.put("refreshTime", "");
        row.put("needPayStatus", "0");
        row.put("reservationFrom", "");
        row.put("idNo", patientIdNo);
        row.put("name", name);
        row.put("phone", phone);
        row.put("registerNo", "");
        row.put("fetchTime", param(schedule.getString("hospitalCode"), "1".equals(schedule.getString("seeTime")) ? "2003" : "2004"));
        row.put("oprUserId", account.idNo);
        row.put("tips", new JSONArray());
        return row;
    }

    /** One tip of type "1" (shown on the success page) with two lines. */
    private static JSONArray tips(String title, String sub1, String content1, String sub2, String content2) {
        JSONArray contents = new JSONArray();
        JSONObject c1 = new JSONObject();
        c1.put("subTitle", sub1);
        c1.put("content", content1);
        contents.add(c1);
        JSONObject c2 = new JSONObject();
        c2.put("subTitle", sub2);
        c2.put("content", content2);
        contents.add(c2);
        JSONObject tip = new JSONObject();
        tip.put("tipType", "1");
        tip.put("tipTitle", title);
        tip.put("contents", contents);
        JSONArray tips = new JSONArray();
        tips.add(tip);
        return tips;
    }
}
