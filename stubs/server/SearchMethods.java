/*
 * Stand-in backend server: search and favourites (keyword search of hospitals and doctors, hot
 * words, favourite doctors and hospitals, collected articles), computed from ServerState.
 */
package server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class SearchMethods {
    private final MedicalServer server;

    public SearchMethods(MedicalServer server) {
        this.server = server;
        server.methods.put("searchHospitalAndDoctors", this::searchHospitalAndDoctors);
        server.methods.put("mostSearchWords", this::mostSearchWords);
        server.methods.put("operateMyFavorite", this::operateMyFavorite);
        server.methods.put("searchMyFavorite", this::searchMyFavorite);
        server.methods.put("searchMyHosFavorite", this::searchMyHosFavorite);
        server.methods.put("findCollections", this::findCollections);
        server.methods.put("cancelCollection", this::cancelCollection);
        // the schedules belong to the doctor-schedule methods; this serves them until those are in
        server.methods.putIfAbsent("searchSchedue", this::searchSchedue);
    }

    private ServerState state() {
        return server.getState();
    }

    /** name (or pyCode) matched in hospital names, or in doctor names, specialities and departments. */
    private JSONObject searchHospitalAndDoctors(JSONObject p) throws MedicalServer.Failure {
        String key = MedicalServer.str(p, "name");
        if (key.isEmpty()) {
            key = MedicalServer.str(p, "pyCode");
        }
        if (key.isEmpty()) {
            throw new MedicalServer.Failure(0, "请输入搜索内容");
        }
        String type = MedicalServer.str(p, "queryType");
        Map<String, Integer> words = state().searchWords.get(type);
        if (words != null) {
            words.put(key, words.containsKey(key) ? words.get(key) + 1 : 1);
        }
        String lower = key.toLowerCase();
        JSONObject data = new JSONObject();
        JSONArray hospitals = new JSONArray();
        JSONArray experts = new JSONArray();
        if (type.equals("0")) {
            for (JSONObject h : state().hospitals) {
                if (h.getString("hospitalName").toLowerCase().contains(lower)) {
                    hospitals.add(MedicalServer.pick(h, "areaCode", "areaName", "hospitalCode", "hospitalName",
                            "hospitalImgUrl", "hospitalDesc", "hospitalAddress", "hospitalLevel"));
                }
            }
        } else {
            for (JSONObject d : state().doctors) {
                JSONObject dep = state().department(d.getString("hospitalCode"), d.getString("departmentId"));
                String depName = dep == null ? "" : dep.getString("departmentName");
                if (d.getString("expertName").contains(key) || d.getString("expertSpeciality").contains(key)
                        || depName.contains(key)) {
                    experts.add(expert(d));
                }
            }
        }
        data.put("hospitalBody", hospitals);
        data.put("expertBody", experts);
        return data;
    }

    /** A doctor as search results and favourites show it. */
    private JSONObject expert(JSONObject d) {
        JSONObject row = MedicalServer.pick(d, "hospitalCode", "departmentId", "expertId", "expertName", "expertDesc",
                "expertSpeciality", "imgUrl", "expertTitle");
        JSONObject h = state().hospital(d.getString("hospitalCode"));
        JSONObject dep = state().department(d.getString("hospitalCode"), d.getString("departmentId"));
        row.put("hospitalName", h == null ? "" : h.getString("hospitalName"));
        row.put("hosName", row.getString("hospitalName"));
        row.put("departmentName", dep == null ? "" : dep.getString("departmentName"));
        row.put("doWhat", d.getString("expertSpeciality"));
        return row;
    }

    /** The most searched words of the query type, most first, at most 10. */
    private JSONObject mostSearchWords(JSONObject p) {
        final Map<String, Integer> words = state().searchWords.get(MedicalServer.str(p, "queryType"));
        List<String> list = new ArrayList<String>();
        if (words != null) {
            list.addAll(words.keySet());
            list.sort((a, b) -> words.get(b) - words.get(a));
        }
        JSONObject data = new JSONObject();
        data.put("wordsAry", new JSONArray(new ArrayList<Object>(list.subList(0, Math.min(10, list.size())))));
        return data;
    }

    /** typeId "0" doctor, "1" hospital; operateID "1" add, "2" remove. */
    private JSONObject operateMyFavorite(JSONObject p) throws MedicalServer.Failure {
        Account account = server.user(p);
        String typeId = MedicalServer.str(p, "typeId");
        String hospitalCode = MedicalServer.str(p, "hospitalCode");
        String expertId = typeId.equals("1") ? "" : MedicalServer.str(p, "expertId");
        if ((!typeId.equals("0") && !typeId.equals("1")) || hospitalCode.isEmpty()
                || (typeId.equals("0") && expertId.isEmpty())) {
            throw new MedicalServer.Failure(0, "收藏参数错误");
        }
        JSONObject found = favorite(account, typeId, hospitalCode, expertId);
        if (MedicalServer.str(p, "operateID").equals("1")) {
            if (found != null) {
                throw new MedicalServer.Failure(0, "已收藏");
            }
            JSONObject row = new JSONObject();
            row.put("owner", account.idNo);
            row.put("typeId", typeId);
            row.put("hospitalCode", hospitalCode);
            row.put("departmentId", MedicalServer.str(p, "departmentId"));
            row.put("expertId", expertId);
            state().favorites.add(row);
        } else if (MedicalServer.str(p, "operateID").equals("2")) {
            if (found == null) {
                throw new MedicalServer.Failure(0, "未收藏");
            }
            state().favorites.remove(found);
        } else {
            throw new MedicalServer.Failure(0, "收藏参数错误");
        }
        return new JSONObject();
    }

    private JSONObject favorite(Account account, String typeId, String hospitalCode, String expertId) {
        for (JSONObject f : state().favorites) {
            if (f.getString("owner").equalsIgnoreCase(account.idNo) && f.getString("typeId").equals(typeId)
                    && f.getString("hospitalCode").equals(hospitalCode) && f.getString("expertId").equals(expertId)) {
                return f;
            }
        }
        return null;
    }

    /** The signed-in user's favourite doctors. */
    private JSONObject searchMyFavorite(JSONObject p) throws MedicalServer.Failure {
        Account account = server.user(p);
        String hospitalCode = MedicalServer.str(p, "hospitalCode");
        JSONArray rows = new JSONArray();
        for (JSONObject f : state().favorites) {
            if (f.getString("owner").equalsIgnoreCase(account.idNo) && f.getString("typeId").equals("0")
                    && (hospitalCode.isEmpty() || hospitalCode.equals(f.getString("hospitalCode")))) {
                for (JSONObject d : state().doctors) {
                    if (d.getString("expertId").equals(f.getString("expertId"))) {
                        rows.add(expert(d));
                    }
                }
            }
        }
        return MedicalServer.body(rows);
    }

    /** The signed-in user's favourite hospitals. */
    private JSONObject searchMyHosFavorite(JSONObject p) throws MedicalServer.Failure {
        Account account = server.user(p);
        JSONArray rows = new JSONArray();
        for (JSONObject f : state().favorites) {
            JSONObject h = state().hospital(f.getString("hospitalCode"));
            if (f.getString("owner").equalsIgnoreCase(account.idNo) && f.getString("typeId").equals("1") && h != null) {
                rows.add(MedicalServer.pick(h, "areaCode", "areaName", "hospitalCode", "hospitalName",
                        "hospitalCoordinate", "hospitalAddress", "hospitalLevel", "hospitalDesc", "orderNo"));
            }
        }
        return MedicalServer.body(rows);
    }

    /** The signed-in user's collected articles (rows of ServerState.collections). */
    private JSONObject findCollections(JSONObject p) throws MedicalServer.Failure {
        Account account = server.user(p);
        JSONArray rows = new JSONArray();
        for (JSONObject c : state().collections) {
            if (account.idNo.equalsIgnoreCase(c.getString("owner"))) {
                rows.add(MedicalServer.pick(c, "articleId", "cltTitle", "cltDesc", "cltTime", "cltTimeStr", "imgUrl",
                        "srcUrl"));
            }
        }
        return MedicalServer.body(rows);
    }

    private JSONObject cancelCollection(JSONObject p) throws MedicalServer.Failure {
        Account account = server.user(p);
        String articleId = MedicalServer.str(p, "articleId");
        for (Iterator<JSONObject> it = state().collections.iterator(); it.hasNext();) {
            JSONObject c = it.next();
            if (account.idNo.equalsIgnoreCase(c.getString("owner")) && articleId.equals(c.getString("articleId"))) {
                it.remove();
                return new JSONObject();
            }
        }
        throw new MedicalServer.Failure(0, "未收藏该资讯");
    }

    /** The schedule of a department, or of one doctor (expertId), with the user's favourite flags. */
    private JSONObject searchSchedue(JSONObject p) {
        String hospitalCode = MedicalServer.str(p, "hospitalCode");
        String departmentId = MedicalServer.str(p, "departmentId");
        String expertId = MedicalServer.str(p, "expertId");
        Account account = state().sessions.get(MedicalServer.str(p, "sessionId"));
        JSONArray experts = new JSONArray();
        JSONArray general = new JSONArray();
        List<String> dates = new ArrayList<String>();
        for (JSONObject d : state().doctors) {
            if (d.getString("hospitalCode").equals(hospitalCode) && d.getString("departmentId").equals(departmentId)
                    && (expertId.isEmpty() || expertId.equals(d.getString("expertId")))) {
                JSONObject row = MedicalServer.pick(d, "expertId", "expertName", "expertDesc", "imgUrl", "expertTitle",
                        "expertSpeciality", "ordinaryFlag");
                row.put("focusFlag", account != null && favorite(account, "0", hospitalCode, d.getString("expertId")) != null
                        ? "1" : "0");
                row.put("schedules", schedules(hospitalCode, departmentId, d.getString("expertId"), dates));
                experts.add(row);
            }
        }
        if (expertId.isEmpty()) {
            general = schedules(hospitalCode, departmentId, "", dates);
        }
        java.util.Collections.sort(dates);
        JSONArray times = new JSONArray();
        for (String date : dates) {
            JSONObject t = new JSONObject();
            t.put("clinicDate", date);
            times.add(t);
        }
        JSONObject data = new JSONObject();
        data.put("expertBody", experts);
        data.put("timeBody", times);
        data.put("schedules", general);
        return data;
    }

    private JSONArray schedules(String hospitalCode, String departmentId, String expertId, List<String> dates) {
        JSONArray rows = new JSONArray();
        for (JSONObject s : state().schedules) {
            if (s.getString("hospitalCode").equals(hospitalCode) && s.getString("departmentId").equals(departmentId)
                    && s.getString("expertId").equals(expertId)) {
                JSONObject row = (JSONObject) s.clone();
                row.remove("expertId");
                rows.add(row);
                if (!dates.contains(s.getString("clinicDate"))) {
                    dates.add(s.getString("clinicDate"));
                }
            }
        }
        return rows;
    }
}
