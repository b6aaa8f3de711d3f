/*
 * Stand-in backend, hospitals: hospital detail and a user's favourite hospitals
 * (favourites are added and removed by operateMyFavorite, in ScheduleMethods).
 */
package server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

public class HospitalMethods {
    private final MedicalServer server;

    public HospitalMethods(MedicalServer server) {
        this.server = server;
        server.methods.put("searchHospitalDetailNew", this::searchHospitalDetailNew);
        server.methods.put("searchMyHosFavorite", this::searchMyHosFavorite);
    }

    /** body: the HosDetail object of hospitalCode. */
    private JSONObject searchHospitalDetailNew(JSONObject p) throws MedicalServer.Failure {
        JSONObject h = server.getState().hospital(MedicalServer.str(p, "hospitalCode"));
        if (h == null) {
            throw new MedicalServer.Failure(0, "未找到该医院");
        }
        JSONObject data = new JSONObject();
        data.put("body", MedicalServer.pick(h, "areaCode", "areaName", "hospitalCode", "hospitalName",
                "hospitalImgUrl", "hospitalLogoUrl", "hospitalLevel", "hospitalPhone", "hospitalCoordinate",
                "hospitalDesc", "hospitalAddress"));
        return data;
    }

    /** body: the hospitals the session's user keeps as favourites (typeId "1"). */
    private JSONObject searchMyHosFavorite(JSONObject p) throws MedicalServer.Failure {
        Account account = server.user(p);
        JSONArray rows = new JSONArray();
        for (JSONObject f : server.getState().favorites) {
            JSONObject h = server.getState().hospital(f.getString("hospitalCode"));
            if ("1".equals(f.getString("typeId")) && account.idNo.equalsIgnoreCase(f.getString("oprUserId"))
                    && h != null) {
                rows.add(MedicalServer.pick(h, "areaCode", "areaName", "hospitalCode", "hospitalName",
                        "hospitalCoordinate", "hospitalAddress", "orderNo"));
            }
        }
        return MedicalServer.body(rows);
    }
}
