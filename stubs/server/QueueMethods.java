/*
 * Stand-in backend server: the visit day's queues, computed from today's registrations. A
 * registration's queue number is its orderNo (a row may lack any field but owner, typeId, status, clinicDate); status "2" (visited) has left the queue, "-1" waits.
 * The number now seen at a doctor is the lowest waiting number there ("0" when nobody waits).
 * searchUserRegisterInfo rows of today's registrations (typeId "1") also carry the SequenceItem
 * fields the queue screen shows.
 */
package server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class QueueMethods {
    private static final String[] SEE_TIMES = {"", "上午", "中午", "下午", "夜晚", "早班", "全天"};
    private final MedicalServer server;

    public QueueMethods(MedicalServer server) {
        this.server = server;
        final MedicalServer.Method registrations = server.methods.get("searchUserRegisterInfo");
        server.methods.put("searchUserRegisterInfo", p -> withSequence(p, registrations.call(p)));
        server.methods.put("searchDeptQueuingInfo", this::searchDeptQueuingInfo);
    }

    private ServerState state() {
        return server.getState();
    }

    /** Today's registrations of a hospital department, waiting or visited. */
    private List<JSONObject> today(String hospitalCode, String departmentId) {
        List<JSONObject> rows = new ArrayList<JSONObject>();
        String today = ServerState.date(0);
        for (JSONObject r : state().registrations) {
            String status = r.getString("status");
            if ("1".equals(r.getString("typeId")) && today.equals(r.getString("clinicDate"))
                    && hospitalCode.equals(MedicalServer.str(r, "hospitalCode"))
                    && departmentId.equals(MedicalServer.str(r, "departmentId"))
                    && ("-1".equals(status) || "2".equals(status))) {
                rows.add(r);
            }
        }
        return rows;
    }

    /** {firstOderNo, waitNo} of a doctor's queue ("" expertId = the general clinic). */
    private int[] queue(List<JSONObject> rows, String expertId) {
        int first = 0;
        int waiting = 0;
        for (JSONObject r : rows) {
            if (expertId.equals(MedicalServer.str(r, "expertId")) && "-1".equals(r.getString("status"))) {
                int no = number(r);
                first = first == 0 ? no : Math.min(first, no);
                waiting++;
            }
        }
        return new int[] {first, waiting};
    }

    /** The row's queue number (orderNo), 0 when it has none. */
    private static int number(JSONObject r) {
        String no = MedicalServer.str(r, "orderNo");
        return no.matches("\\d{1,9}") ? Integer.parseInt(no) : 0;
    }

    private JSONObject searchDeptQueuingInfo(JSONObject p) throws MedicalServer.Failure {
        String hospitalCode = MedicalServer.str(p, "hospitalCode");
        String departmentId = MedicalServer.str(p, "departmentId");
        if (state().department(hospitalCode, departmentId) == null) {
            throw new MedicalServer.Failure(0, "请先选择科室");
        }
        JSONObject params = state().params.get(hospitalCode);
        if (params != null && "0".equals(params.getString("2008"))) {
            throw new MedicalServer.Failure(0, "该医院暂不支持排队查询");
        }
        List<JSONObject> rows = today(hospitalCode, departmentId);
        Map<String, JSONObject> doctors = new LinkedHashMap<String, JSONObject>();
        for (JSONObject r : rows) {
            String expertId = r.getString("expertId") == null ? "" : r.getString("expertId");
            if (!doctors.containsKey(expertId)) {
                doctors.put(expertId, r);
            }
        }
        String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
        JSONArray body = new JSONArray();
        for (Map.Entry<String, JSONObject> doctor : doctors.entrySet()) {
            int[] queue = queue(rows, doctor.getKey());
            JSONObject r = doctor.getValue();
            JSONObject item = new JSONObject();
            item.put("expertName", doctor.getKey().isEmpty() ? "普通门诊" : r.getString("expertName"));
            item.put("expertTitle", doctor.getKey().isEmpty() ? "" : r.getString("expertTitle"));
            item.put("imgUrl", r.getString("imgUrl") == null ? "" : r.getString("imgUrl"));
            item.put("firstOderNo", String.valueOf(queue[0]));
            item.put("currentNo", String.valueOf(queue[0]));
            item.put("waitNo", String.valueOf(queue[1]));
            item.put("refreshTime", now);
            item.put("registerData", r.getString("clinicDate"));
            item.put("position", r.getString("departmentName"));
            body.add(item);
        }
        return MedicalServer.body(body);
    }

    /** Adds the SequenceItem fields to the rows of today's registrations. */
    private JSONObject withSequence(JSONObject p, JSONObject data) {
        if (!"1".equals(MedicalServer.str(p, "typeId"))) {
            return data;
        }
        JSONArray rows = data.getJSONArray("body");
        for (int i = 0; i < rows.size(); i++) {
            JSONObject r = rows.getJSONObject(i);
            String expertId = MedicalServer.str(r, "expertId");
            List<JSONObject> today = today(MedicalServer.str(r, "hospitalCode"), MedicalServer.str(r, "departmentId"));
            int[] queue = queue(today, expertId);
            String seeTime = MedicalServer.str(r, "seeTime");
            int see = seeTime.matches("\\d") ? Integer.parseInt(seeTime) : 0;
            boolean expert = r.getString("expertName") != null && !r.getString("expertName").isEmpty();
            r.put("expertName", expert ? r.getString("expertName") : "普通门诊");
            r.put("doWhat", r.getString("departmentName"));
            r.put("hosName", r.getString("hospitalName"));
            r.put("diaTimeAndData", r.getString("clinicDate") + " " + (see > 0 && see < SEE_TIMES.length ? SEE_TIMES[see]
                    : seeTime));
            String mine = MedicalServer.str(r, "orderNo");
            if ("2".equals(r.getString("status"))) {
                r.put("currentClinic", "您已就诊");
            } else {
                int ahead = 0;
                for (JSONObject other : today) {
                    if (expertId.equals(MedicalServer.str(other, "expertId"))
                            && "-1".equals(other.getString("status")) && number(other) < number(r)) {
                        ahead++;
                    }
                }
                r.put("currentClinic", "当前" + queue[0] + "号就诊，您是" + mine + "号，前面还有" + ahead + "人");
            }
        }
        return data;
    }
}
