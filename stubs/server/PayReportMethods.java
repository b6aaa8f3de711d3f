/*
 * Stand-in backend server: outpatient bills and their payment, and reports with their
 * favourites. The patient and card pickers of the bill query are served by
 * PatientMethods (searchCommonlyUsers, getRegisterCardList); the registration payment orders
 * (getMyOrderInfo) by RegisterPayMethods. Everything is
 * answered from ServerState: bills, payOrders, reports, reportCollections.
 */
package server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;

public class PayReportMethods {
    private final MedicalServer server;

    public PayReportMethods(MedicalServer server) {
        this.server = server;
        server.methods.put("getPrenosInfo", p -> bills(p, false));
        server.methods.put("getHasPayPrenos", p -> bills(p, true));
        server.methods.put("prenoPreOrder", this::prenoPreOrder);
        final MedicalServer.Method prior = server.methods.get("preparePay");
        server.methods.put("preparePay", p -> order(MedicalServer.str(p, "orderId")) == null && prior != null
                ? prior.call(p) : preparePay(p));
        server.methods.put("jknjOrderDetail", this::jknjOrderDetail);
        server.methods.put("searchHistoryReport", this::searchHistoryReport);
        server.methods.put("searchReportByBarCode", this::searchReportByBarCode);
        server.methods.put("getMyCollectReportInfo", this::getMyCollectReportInfo);
        server.methods.put("collectReport", this::collectReport);
        server.methods.put("cancleCollectReport", this::cancleCollectReport);
        server.methods.put("delHistoryReport", this::delHistoryReport);
    }

    private ServerState state() {
        return server.getState();
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }

    // ---- bills ----

    /** A bill is paid when it came so, or when an order for it was paid. */
    private boolean paid(JSONObject bill) {
        if ("1".equals(bill.getString("paid"))) {
            return true;
        }
        for (JSONObject order : state().payOrders) {
            if (bill.getString("preNo").equals(order.getString("preNo")) && "1".equals(order.getString("tradeStatus"))) {
                return true;
            }
        }
        return false;
    }

    /** getPrenosInfo (unpaid) and getHasPayPrenos (paid): the patient's bills at the hospital, by card. */
    private JSONObject bills(JSONObject p, boolean wantPaid) throws MedicalServer.Failure {
        server.user(p);
        String hospitalCode = MedicalServer.str(p, "hospitalCode");
        String userId = MedicalServer.str(p, "userId");
        String cardNo = MedicalServer.str(p, "cardNo");
        String patientId = MedicalServer.str(p, "patientId");
        JSONArray rows = new JSONArray();
        for (JSONObject bill : state().bills) {
            if ((!hospitalCode.isEmpty() && !hospitalCode.equals(bill.getString("hospitalCode"))) || !userId.equalsIgnoreCase(bill.getString("userId"))
                    || (!cardNo.isEmpty() && !cardNo.equals(bill.getString("cardNo")))
                    || (!patientId.isEmpty() && !patientId.equals(bill.getString("patientId")))
                    || paid(bill) != wantPaid) {
                continue;
            }
            JSONObject row = MedicalServer.pick(bill, "preNo", "userId", "patientId", "patientName", "cardNo",
                    "cardNoType", "openSiFlag", "verifyFlag", "hospitalCode", "departmentName", "expertName",
                    "invoiceNo", "totalFee", "transDate", "detailList");
            JSONObject hos = state().hospital(bill.getString("hospitalCode"));
            row.put("hospitalName", hos == null ? "" : hos.getString("hospitalName"));
            rows.add(row);
        }
        JSONObject data = new JSONObject();
        data.put(wantPaid ? "paymentBody" : "unPaymentBody", rows);
        return data;
    }

    private JSONObject bill(String hospitalCode, String preNo) {
        for (JSONObject bill : state().bills) {
            if (hospitalCode.equals(bill.getString("hospitalCode")) && preNo.equals(bill.getString("preNo"))) {
                return bill;
            }
        }
        return null;
    }

    private JSONObject order(String orderId) {
        for (JSONObject order : state().payOrders) {
            if (orderId.equals(order.getString("orderId")) && order.containsKey("preNo")) {
                return order;
            }
        }
        return null;
    }

    /** A pending order for an unpaid bill (flow = preNo); the whole fee is paid through Alipay. */
    private JSONObject prenoPreOrder(JSONObject p) throws MedicalServer.Failure {
        Account account = server.user(p);
        JSONObject bill = bill(MedicalServer.str(p, "hospitalCode"), MedicalServer.str(p, "flow"));
        if (bill == null || !MedicalServer.str(p, "cardNo").equals(bill.getString("cardNo"))) {
            throw new MedicalServer.Failure(0, "未找到该处方");
        }
        if (paid(bill)) {
            throw new MedicalServer.Failure(0, "该处方已缴费");
        }
        if ("1".equals(bill.getString("openSiFlag")) && "1".equals(bill.getString("verifyFlag"))
                && !state().takeCheckCode(account.phone, 8, MedicalServer.str(p, "checkCode"))) {
            throw new MedicalServer.Failure(0, "验证码错误");
        }
        String cents = String.valueOf(Math.round(bill.getDoubleValue("totalFee") * 100));
        JSONObject order = new JSONObject();
        order.put("orderId", state().newId("PO"));
        order.put("preNo", bill.getString("preNo"));
        order.put("oprUserId", account.idNo);
        order.put("tradeStatus", "");
        order.put("totalFee", bill.getString("totalFee"));
        state().payOrders.add(order);

        JSONObject config = new JSONObject();
        config.put("payCode", "02");
        JSONObject body = new JSONObject();
        body.put("orderId", order.getString("orderId"));
        body.put("orderPayconfigs", new JSONArray(java.util.Collections.<Object>singletonList(config)));
        body.put("orderPaydetails", new JSONArray());
        body.put("thirdPayFee", cents);
        JSONObject data = new JSONObject();
        data.put("body", body);
        return data;
    }

    /** An order not yet paid goes to Alipay (a sign string); a paid one needs no third party. */
    private JSONObject preparePay(JSONObject p) throws MedicalServer.Failure {
        JSONObject order = order(MedicalServer.str(p, "orderId"));
        if (order == null) {
            throw new MedicalServer.Failure(0, "订单不存在");
        }
        JSONObject info = new JSONObject();
        info.put("signStr", "1".equals(order.getString("tradeStatus")) ? ""
                : "out_trade_no=\"" + order.getString("orderId") + "\"&total_fee=\"" + order.getString("totalFee") + "\"");
        info.put("body", "门诊缴费");
        info.put("total_fee", order.getString("totalFee"));
        JSONObject data = new JSONObject();
        data.put("body", info);
        return data;
    }

    private JSONObject jknjOrderDetail(JSONObject p) throws MedicalServer.Failure {
        server.user(p);
        JSONObject order = order(MedicalServer.str(p, "orderId"));
        if (order == null) {
            throw new MedicalServer.Failure(0, "订单不存在");
        }
        JSONObject bill = null;
        for (JSONObject b : state().bills) {
            if (b.getString("preNo").equals(order.getString("preNo"))) {
                bill = b;
            }
        }
        if ("1".equals(order.getString("tradeStatus")) && !order.containsKey("tradeTime")) {
            order.put("tradeTime", now());
            bill.put("transDate", order.getString("tradeTime"));
        }
        JSONObject detail = new JSONObject();
        detail.put("tradeStatus", order.getString("tradeStatus"));
        detail.put("tradeTime", order.getString("tradeTime") == null ? "" : order.getString("tradeTime"));
        detail.put("name", bill.getString("patientName"));
        detail.put("departmentName", bill.getString("departmentName"));
        detail.put("totalFee", bill.getString("totalFee"));
        detail.put("tips", new JSONArray());
        JSONObject data = new JSONObject();
        data.put("orderOrderDetail", detail.toJSONString());
        return data;
    }

    // ---- reports ----

    private static final String[] REPORT_FIELDS = { "reportId", "hospitalCode", "hospitalName", "patientName", "name",
            "reportDate", "reportType", "flow", "reportFlow", "queryType", "printFlag", "showUrl" };

    private JSONObject report(String hospitalCode, String reportId) {
        for (JSONObject r : state().reports) {
            if (hospitalCode.equals(r.getString("hospitalCode")) && reportId.equals(r.getString("reportId"))) {
                return r;
            }
        }
        return null;
    }

    /** The user's own reports not deleted, by hospital and month (yyyy-MM) when given. */
    private JSONObject searchHistoryReport(JSONObject p) throws MedicalServer.Failure {
        Account account = server.user(p);
        String hospitalCode = MedicalServer.str(p, "hospitalCode");
        String month = MedicalServer.str(p, "month");
        JSONArray rows = new JSONArray();
        for (JSONObject r : state().reports) {
            if (account.idNo.equalsIgnoreCase(r.getString("userId")) && !"1".equals(r.getString("deleted"))
                    && (hospitalCode.isEmpty() || hospitalCode.equals(r.getString("hospitalCode")))
                    && r.getString("reportDate").startsWith(month)) {
                rows.add(MedicalServer.pick(r, REPORT_FIELDS));
            }
        }
        return MedicalServer.body(rows);
    }

    /** Reports of the hospital with the bar code, for the patient named. */
    private JSONObject searchReportByBarCode(JSONObject p) throws MedicalServer.Failure {
        server.user(p);
        String hospitalCode = MedicalServer.str(p, "hospitalCode");
        String barCode = MedicalServer.str(p, "barCodeNo");
        String patientName = MedicalServer.str(p, "patientName");
        JSONArray rows = new JSONArray();
        for (JSONObject r : state().reports) {
            if (hospitalCode.equals(r.getString("hospitalCode")) && barCode.equalsIgnoreCase(r.getString("barCode"))
                    && patientName.equals(r.getString("patientName"))) {
                rows.add(MedicalServer.pick(r, REPORT_FIELDS));
            }
        }
        return MedicalServer.body(rows);
    }

    private JSONObject getMyCollectReportInfo(JSONObject p) throws MedicalServer.Failure {
        Account account = server.user(p);
        String hospitalCode = MedicalServer.str(p, "hospitalCode");
        JSONArray rows = new JSONArray();
        for (JSONObject c : state().reportCollections) {
            JSONObject r = report(c.getString("hospitalCode"), c.getString("reportId"));
            if (r != null && account.idNo.equalsIgnoreCase(c.getString("oprUserId"))
                    && (hospitalCode.isEmpty() || hospitalCode.equals(r.getString("hospitalCode")))) {
                JSONObject row = MedicalServer.pick(r, REPORT_FIELDS);
                row.put("flow", c.getString("flow"));
                rows.add(row);
            }
        }
        return MedicalServer.body(rows);
    }

    /** flow is the report's flow (from its page); answers the collection's flow. */
    private JSONObject collectReport(JSONObject p) throws MedicalServer.Failure {
        Account account = server.user(p);
        String flow = MedicalServer.str(p, "flow");
        JSONObject report = null;
        for (JSONObject r : state().reports) {
            if (flow.equals(r.getString("reportFlow"))) {
                report = r;
            }
        }
        if (report == null) {
            throw new MedicalServer.Failure(0, "报告单不存在");
        }
        for (JSONObject c : state().reportCollections) {
            if (account.idNo.equalsIgnoreCase(c.getString("oprUserId")) && report.getString("reportId").equals(c.getString("reportId"))) {
                throw new MedicalServer.Failure(0, "该报告单已收藏");
            }
        }
        JSONObject c = new JSONObject();
        c.put("flow", state().newId("RC"));
        c.put("oprUserId", account.idNo);
        c.put("hospitalCode", report.getString("hospitalCode"));
        c.put("reportId", report.getString("reportId"));
        state().reportCollections.add(c);
        JSONObject body = new JSONObject();
        body.put("flow", c.getString("flow"));
        JSONObject data = new JSONObject();
        data.put("body", body);
        return data;
    }

    private JSONObject cancleCollectReport(JSONObject p) throws MedicalServer.Failure {
        Account account = server.user(p);
        for (Iterator<JSONObject> it = state().reportCollections.iterator(); it.hasNext();) {
            JSONObject c = it.next();
            if (account.idNo.equalsIgnoreCase(c.getString("oprUserId"))
                    && MedicalServer.str(p, "hosCode").equals(c.getString("hospitalCode"))
                    && MedicalServer.str(p, "reportId").equals(c.getString("reportId"))) {
                it.remove();
                return new JSONObject();
            }
        }
        throw new MedicalServer.Failure(0, "该报告单未收藏");
    }

    private JSONObject delHistoryReport(JSONObject p) throws MedicalServer.Failure {
        JSONObject r = report(MedicalServer.str(p, "hospitalCode"), MedicalServer.str(p, "reportId"));
        if (r == null || "1".equals(r.getString("deleted"))) {
            throw new MedicalServer.Failure(0, "报告单不存在");
        }
        r.put("deleted", "1");
        return new JSONObject();
    }
}
