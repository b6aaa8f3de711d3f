/*
 * Stand-in backend server: my registrations — cancelling a reservation (preRegisterCancel). The list
 * itself is searchUserRegisterInfo of MedicalServer; the schedules to book again are ScheduleMethods'
 * searchSchedue.
 */
package server;

import com.alibaba.fastjson.JSONObject;

public class MyRegistrationsMethods {
    private final MedicalServer server;

    public MyRegistrationsMethods(MedicalServer server) {
        this.server = server;
        server.methods.put("preRegisterCancel", this::preRegisterCancel);
    }

    /** Cancels the account's active reservation; the card (and password) when the hospital's 2005 asks. */
    private JSONObject preRegisterCancel(JSONObject p) throws MedicalServer.Failure {
        Account account = server.user(p);
        ServerState state = server.getState();
        String flow = MedicalServer.str(p, "preRegisterFlow");
        JSONObject row = null;
        for (JSONObject r : state.registrations) {
            if (r.getString("registerFlow").equals(flow) && account.idNo.equalsIgnoreCase(r.getString("oprUserId"))) {
                row = r;
            }
        }
        if (row == null || !"-1".equals(row.getString("status"))) {
            throw new MedicalServer.Failure(0, "预约记录不存在或已取消");
        }
        if (!"1".equals(row.getString("cancelFlag")) || row.getString("clinicDate").compareTo(ServerState.date(0)) <= 0) {
            throw new MedicalServer.Failure(0, "已过退号时间，无法取消");
        }
        JSONObject own = state.params.get(row.getString("hospitalCode"));
        String cardMode = own != null && own.containsKey("2005") ? own.getString("2005")
                : state.params.get("default").getString("2005");
        if (("1".equals(cardMode) || "2".equals(cardMode)) && !MedicalServer.str(p, "cardNo").equals(row.getString("cardNo"))) {
            throw new MedicalServer.Failure(0, "就诊卡号不正确");
        }
        row.put("status", "1");
        row.put("cancelFlag", "0");
        for (JSONObject s : state.schedules) {
            if (s.getString("scheduFlow").equals(row.getString("scheduFlow"))) {
                s.put("remainCount", String.valueOf(s.getIntValue("remainCount") + 1));
            }
        }
        return new JSONObject();
    }
}
