/*
 * Stand-in backend server: departments of a hospital, and the departments of a city that answer
 * a symptom-guide (Baidu) department id, computed from ServerState.
 */
package server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

public class GuideMethods {
    private final MedicalServer server;

    public GuideMethods(MedicalServer server) {
        this.server = server;
        server.methods.put("searchDeptmentInfoNew", this::searchDeptmentInfoNew);
        server.methods.put("searchDeptmentBaidu", this::searchDeptmentBaidu);
    }

    /** The departments of the hospital; schedueFlag "1" when it has a schedule. */
    private JSONObject searchDeptmentInfoNew(JSONObject p) throws MedicalServer.Failure {
        String hospitalCode = MedicalServer.str(p, "hospitalCode");
        if (server.getState().hospital(hospitalCode) == null) {
            throw new MedicalServer.Failure(0, "医院不存在");
        }
        JSONArray rows = new JSONArray();
        for (JSONObject d : server.getState().departments) {
            if (d.getString("hospitalCode").equals(hospitalCode)) {
                rows.add(MedicalServer.pick(d, "departmentId", "departmentName", "parentDeptId", "parentDeptName",
                        "speciality", "schedueFlag"));
            }
        }
        return MedicalServer.body(rows);
    }

    /** Departments named as the guide department baiduDeptId, in hospitals of areaCode (or hospitalCode). */
    private JSONObject searchDeptmentBaidu(JSONObject p) throws MedicalServer.Failure {
        String name = server.getState().baiduDepts.getString(MedicalServer.str(p, "baiduDeptId"));
        if (name == null) {
            throw new MedicalServer.Failure(0, "暂无该科室");
        }
        String areaCode = MedicalServer.str(p, "areaCode");
        String hospitalCode = MedicalServer.str(p, "hospitalCode");
        JSONArray rows = new JSONArray();
        for (JSONObject d : server.getState().departments) {
            JSONObject h = server.getState().hospital(d.getString("hospitalCode"));
            if (d.getString("departmentName").equals(name) && h != null
                    && (areaCode.isEmpty() || areaCode.equals(h.getString("areaCode")))
                    && (hospitalCode.isEmpty() || hospitalCode.equals(h.getString("hospitalCode")))) {
                JSONObject row = MedicalServer.pick(d, "hospitalCode", "departmentId", "departmentName");
                row.put("hospitalName", h.getString("hospitalName"));
                rows.add(row);
            }
        }
        return MedicalServer.body(rows);
    }
}
