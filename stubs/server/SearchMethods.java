/*
 * Stand-in backend server: search and favourites (keyword search of hospitals and doctors, hot
 * words, the lists of favourite doctors and collected articles), computed from ServerState.
 * Favourites are added and removed by operateMyFavorite (ScheduleMethods), favourite hospitals
 * listed by searchMyHosFavorite (HospitalMethods), articles collected and uncollected in
 * DiscoveryMethods.
 */
package server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SearchMethods {
    private final MedicalServer server;

    public SearchMethods(MedicalServer server) {
        this.server = server;
        server.methods.put("searchHospitalAndDoctors", this::searchHospitalAndDoctors);
        server.methods.put("mostSearchWords", this::mostSearchWords);
        server.methods.put("searchMyFavorite", this::searchMyFavorite);
        server.methods.put("findCollections", this::findCollections);
    }

    private ServerState state() {
        return server.getState();
    }

    /**
     * name (or pyCode) matched in hospital names, or in doctor names, specialities and departments; pyCode also in
     * their pinyin or its initials, as the hospital tab filters. The keyword counts for mostSearchWords when found.
     */
    private JSONObject searchHospitalAndDoctors(JSONObject p) throws MedicalServer.Failure {
        String key = MedicalServer.str(p, "name");
        if (key.isEmpty()) {
            key = MedicalServer.str(p, "pyCode");
        }
        if (key.isEmpty()) {
            throw new MedicalServer.Failure(0, "请输入搜索内容");
        }
        String type = MedicalServer.str(p, "queryType");
        String lower = key.toLowerCase();
        String py = MedicalServer.str(p, "pyCode").toLowerCase();
        JSONObject data = new JSONObject();
        JSONArray hospitals = new JSONArray();
        JSONArray experts = new JSONArray();
        if (type.equals("0")) {
            for (JSONObject h : state().hospitals) {
                if (h.getString("hospitalName").toLowerCase().contains(lower) || pinyin(h, py)) {
                    hospitals.add(MedicalServer.pick(h, "areaCode", "areaName", "hospitalCode", "hospitalName",
                            "hospitalImgUrl", "hospitalDesc", "hospitalAddress", "hospitalLevel"));
                }
            }
        } else {
            for (JSONObject d : state().doctors) {
                JSONObject dep = state().department(d.getString("hospitalCode"), d.getString("departmentId"));
                String depName = dep == null ? "" : dep.getString("departmentName");
                if (d.getString("expertName").contains(key) || d.getString("expertSpeciality").contains(key)
                        || depName.contains(key) || pinyin(d, py)) {
                    experts.add(expert(d));
                }
            }
        }
        Map<String, Integer> words = state().searchWords.get(type);
        if (words != null && hospitals.size() + experts.size() > 0) {
            words.put(key, words.containsKey(key) ? words.get(key) + 1 : 1);
        }
        data.put("hospitalBody", hospitals);
        data.put("expertBody", experts);
        return data;
    }

    /** The row's pinyin or its initials hold the letters. */
    private static boolean pinyin(JSONObject row, String letters) {
        return !letters.isEmpty() && (row.getString("pinyin").contains(letters)
                || row.getString("pinyinInitials").contains(letters));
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

    /** The signed-in user's favourite doctors. */
    private JSONObject searchMyFavorite(JSONObject p) throws MedicalServer.Failure {
        Account account = server.user(p);
        String hospitalCode = MedicalServer.str(p, "hospitalCode");
        JSONArray rows = new JSONArray();
        for (JSONObject f : state().favorites) {
            if (account.idNo.equalsIgnoreCase(f.getString("oprUserId")) && f.getString("typeId").equals("0")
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

    /** The signed-in user's collected articles (rows of ServerState.collections). */
    private JSONObject findCollections(JSONObject p) throws MedicalServer.Failure {
        Account account = server.user(p);
        JSONArray rows = new JSONArray();
        for (JSONObject c : state().collections) {
            if (account.idNo.equalsIgnoreCase(c.getString("oprUserId"))) {
                rows.add(MedicalServer.pick(c, "articleId", "cltTitle", "cltDesc", "cltTime", "cltTimeStr", "imgUrl",
                        "srcUrl"));
            }
        }
        return MedicalServer.body(rows);
    }
}
