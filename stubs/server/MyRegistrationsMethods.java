/*
 * Stand-in backend server: my registrations — cancelling a reservation (preRegisterCancel) and the
 * schedules of a doctor or department to book again (searchSchedue). The list itself is
 * searchUserRegisterInfo of MedicalServer.
 */
package server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

public class MyRegistrationsMethods {
    private final MedicalServer server;

    public MyRegistrationsMethods(MedicalServer server) {
        this.server = server;
        server.methods.put("preRegisterCancel", this::preRegisterCancel);
        server.methods.put("searchSchedue", this::searchSchedue);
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

    /** Open schedules from today on: experts with theirs, the general clinic's, and the dates. */
    private JSONObject searchSchedue(JSONObject p) {
        ServerState state = server.getState();
        String hospitalCode = MedicalServer.str(p, "hospitalCode");
        String departmentId = MedicalServer.str(p, "departmentId");
        String expertId = MedicalServer.str(p, "expertId");
        String today = ServerState.date(0);
        JSONArray experts = new JSONArray();
        JSONArray general = new JSONArray();
        JSONArray dates = new JSONArray();
        for (JSONObject d : state.doctors) {
            if (d.getString("hospitalCode").equals(hospitalCode) && d.getString("departmentId").equals(departmentId)
                    && (expertId.isEmpty() || expertId.equals(d.getString("expertId")))) {
                JSONObject expert = MedicalServer.pick(d, "expertId", "expertName", "expertDesc", "imgUrl", "expertTitle",
                        "expertSpeciality", "ordinaryFlag");
                expert.put("focusFlag", "0");
                expert.put("schedules", new JSONArray());
                experts.add(expert);
            }
        }
        for (JSONObject s : state.schedules) {
            if (!s.getString("hospitalCode").equals(hospitalCode) || !s.getString("departmentId").equals(departmentId)
                    || s.getString("clinicDate").compareTo(today) < 0) {
                continue;
            }
            JSONObject row = (JSONObject) s.clone();
            row.remove("expertId");
            if (s.getString("expertId").isEmpty()) {
                general.add(row);
            } else {
                for (int i = 0; i < experts.size(); i++) {
                    if (experts.getJSONObject(i).getString("expertId").equals(s.getString("expertId"))) {
                        experts.getJSONObject(i).getJSONArray("schedules").add(row);
                    }
                }
            }
            JSONObject date = new JSONObject();
            date.put("clinicDate", s.getString("clinicDate"));
            if (!dates.contains(date)) {
                dates.add(date);
            }
        }
        JSONObject data = new JSONObject();
        data.put("expertBody", experts);
        data.put("timeBody", dates);
        data.put("schedules", expertId.isEmpty() ? general : new JSONArray());
        return data;
    }
}
