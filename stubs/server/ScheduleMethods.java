/*
 * Stand-in backend, doctor schedules: a department's schedule (doctors with their
 * slots, the general clinic, the clinic dates), product parameters (the famous-expert list of a
 * department) and adding/removing favourite doctors and hospitals.
 */
package server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.TreeSet;

public class ScheduleMethods {
    private final MedicalServer server;

    public ScheduleMethods(MedicalServer server) {
        this.server = server;
        server.methods.put("searchSchedue", this::searchSchedue);
        server.methods.put("getProductParam", this::getProductParam);
        server.methods.put("operateMyFavorite", this::operateMyFavorite);
    }

    private static final String[] SCHEDULE = {"scheduFlow", "sectionId", "clinicDate", "seeTime", "registerFlag",
        "registerCount", "remainCount", "totalFee", "registerFee", "diagnoseFee", "additionalFee", "stopFlag",
        "waitNo", "hospitalCode", "departmentId", "depName"};

    /**
     * Schedules from today on of hospitalCode/departmentId (of expertId only, when given): the
     * doctors with their slots, the general clinic's slots and the dates that have any; focusFlag
     * "1" marks a doctor the user (userId) follows.
     */
    private JSONObject searchSchedue(JSONObject p) throws MedicalServer.Failure {
        String hospitalCode = MedicalServer.str(p, "hospitalCode");
        String departmentId = MedicalServer.str(p, "departmentId");
        String expertId = MedicalServer.str(p, "expertId");
        String userId = MedicalServer.str(p, "userId");
        ServerState state = server.getState();
        if (state.department(hospitalCode, departmentId) == null) {
            throw new MedicalServer.Failure(0, "未找到该科室");
        }
        String today = ServerState.date(0);
        JSONArray experts = new JSONArray();
        JSONArray general = new JSONArray();
        TreeSet<String> dates = new TreeSet<String>();
        for (JSONObject d : state.doctors) {
            if (!hospitalCode.equals(d.getString("hospitalCode")) || !departmentId.equals(d.getString("departmentId"))
                    || (!expertId.isEmpty() && !expertId.equals(d.getString("expertId")))) {
                continue;
            }
            JSONObject expert = MedicalServer.pick(d, "expertId", "expertName", "expertDesc", "imgUrl", "expertTitle",
                    "expertSpeciality", "ordinaryFlag");
            expert.put("focusFlag", favorite(userId, "0", hospitalCode, departmentId, d.getString("expertId")) != null
                    ? "1" : "0");
            JSONArray slots = new JSONArray();
            for (JSONObject s : state.schedules) {
                if (d.getString("expertId").equals(s.getString("expertId")) && s.getString("clinicDate").compareTo(today) >= 0) {
                    slots.add(slot(s, today));
                    dates.add(s.getString("clinicDate"));
                }
            }
            expert.put("schedules", slots);
            if (!slots.isEmpty()) {
                experts.add(expert);
            }
        }
        if (expertId.isEmpty()) {
            for (JSONObject s : state.schedules) {
                if (hospitalCode.equals(s.getString("hospitalCode")) && departmentId.equals(s.getString("departmentId"))
                        && s.getString("expertId").isEmpty() && s.getString("clinicDate").compareTo(today) >= 0) {
                    general.add(slot(s, today));
                    dates.add(s.getString("clinicDate"));
                }
            }
        }
        JSONArray timeBody = new JSONArray();
        for (String date : dates) {
            JSONObject c = new JSONObject();
            c.put("clinicDate", date);
            timeBody.add(c);
        }
        JSONObject data = new JSONObject();
        data.put("expertBody", experts);
        data.put("timeBody", timeBody);
        data.put("schedules", general);
        return data;
    }

    /** A slot as the app reads it: today's are registrations (registerFlag "1"), later ones reservations; none left is "3" 约满. */
    private static JSONObject slot(JSONObject s, String today) {
        JSONObject slot = MedicalServer.pick(s, SCHEDULE);
        slot.put("registerFlag", today.equals(s.getString("clinicDate")) ? "1" : "0");
        if ("0".equals(slot.getString("stopFlag")) && slot.getIntValue("remainCount") <= 0) {
            slot.put("stopFlag", "3");
        }
        return slot;
    }

    /** ProductParam{paramKey, paramValue (JSON text)} of the seeded product parameter paramKey. */
    private JSONObject getProductParam(JSONObject p) throws MedicalServer.Failure {
        String key = MedicalServer.str(p, "paramKey");
        String value = server.getState().productParams.get(key);
        if (value == null) {
            throw new MedicalServer.Failure(0, "无此参数");
        }
        JSONObject data = new JSONObject();
        data.put("paramKey", key);
        data.put("paramValue", value);
        return data;
    }

    /** typeId "0" a doctor, "1" a hospital; operateID "1" adds, "2" removes. */
    private JSONObject operateMyFavorite(JSONObject p) throws MedicalServer.Failure {
        Account account = server.user(p);
        String typeId = MedicalServer.str(p, "typeId");
        String hospitalCode = MedicalServer.str(p, "hospitalCode");
        String departmentId = "1".equals(typeId) ? "" : MedicalServer.str(p, "departmentId");
        String expertId = "1".equals(typeId) ? "" : MedicalServer.str(p, "expertId");
        if (!"0".equals(typeId) && !"1".equals(typeId)) {
            throw new MedicalServer.Failure(0, "收藏类型错误");
        }
        if (server.getState().hospital(hospitalCode) == null || ("0".equals(typeId) && expertId.isEmpty())) {
            throw new MedicalServer.Failure(0, "收藏对象不存在");
        }
        JSONObject existing = favorite(account.idNo, typeId, hospitalCode, departmentId, expertId);
        String operate = MedicalServer.str(p, "operateID");
        if ("1".equals(operate)) {
            if (existing != null) {
                throw new MedicalServer.Failure(0, "已收藏");
            }
            JSONObject f = new JSONObject();
            f.put("oprUserId", account.idNo);
            f.put("typeId", typeId);
            f.put("hospitalCode", hospitalCode);
            f.put("departmentId", departmentId);
            f.put("expertId", expertId);
            server.getState().favorites.add(f);
        } else if ("2".equals(operate)) {
            if (existing == null) {
                throw new MedicalServer.Failure(0, "未收藏");
            }
            server.getState().favorites.remove(existing);
        } else {
            throw new MedicalServer.Failure(0, "操作类型错误");
        }
        return new JSONObject();
    }

    private JSONObject favorite(String userId, String typeId, String hospitalCode, String departmentId, String expertId) {
        for (JSONObject f : server.getState().favorites) {
            if (f.getString("oprUserId").equalsIgnoreCase(userId) && typeId.equals(f.getString("typeId"))
                    && hospitalCode.equals(f.getString("hospitalCode"))
                    && ("1".equals(typeId) || expertId.equals(f.getString("expertId")))) {
                return f;
            }
        }
        return null;
    }
}
