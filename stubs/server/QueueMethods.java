/*
 * Stand-in backend server: the visit day's queues, computed from today's registrations. A
 * registration's queue number is its orderNo; status "2" (visited) has left the queue, "-1" waits.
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
                    && hospitalCode.equals(r.getString("hospitalCode")) && departmentId.equals(r.getString("departmentId"))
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
            if (expertId.equals(r.getString("expertId") == null ? "" : r.getString("expertId"))
                    && "-1".equals(r.getString("status"))) {
                int no = r.getIntValue("orderNo");
                first = first == 0 ? no : Math.min(first, no);
                waiting++;
            }
        }
        return new int[] {first, waiting};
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
            String expertId = r.getString("expertId") == null ? "" : r.getString("expertId");
            List<JSONObject> today = today(r.getString("hospitalCode"), r.getString("departmentId"));
            int[] queue = queue(today, expertId);
            int see = r.getIntValue("seeTime");
            boolean expert = r.getString("expertName") != null && !r.getString("expertName").isEmpty();
            r.put("expertName", expert ? r.getString("expertName") : "普通门诊");
            r.put("doWhat", r.getString("departmentName"));
            r.put("hosName", r.getString("hospitalName"));
            r.put("diaTimeAndData", r.getString("clinicDate") + " " + (see > 0 && see < SEE_TIMES.length ? SEE_TIMES[see]
                    : r.getString("seeTime")));
            String mine = r.getString("orderNo");
            if ("2".equals(r.getString("status"))) {
                r.put("currentClinic", "您已就诊");
            } else {
                int ahead = 0;
                for (JSONObject other : today) {
                    if (expertId.equals(other.getString("expertId") == null ? "" : other.getString("expertId"))
                            && "-1".equals(other.getString("status")) && other.getIntValue("orderNo") < r.getIntValue("orderNo")) {
                        ahead++;
                    }
                }
                r.put("currentClinic", "当前" + queue[0] + "号就诊，您是" + mine + "号，前面还有" + ahead + "人");
            }
        }
        return data;
    }
}
