/*
 * Stand-in backend server: the pedometer and health centre (daily step records, the health
 * profile set by modifyUserByPlt, totals and rankings computed from the records).
 */
package server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class PedometerMethods {
    private final MedicalServer server;

    public PedometerMethods(MedicalServer server) {
        this.server = server;
        server.methods.put("addUserStepInfo", this::addUserStepInfo);
        server.methods.put("modifyUserByPlt", this::modifyUserByPlt);
        server.methods.put("queryUserStepInfo", this::queryUserStepInfo);
        server.methods.put("queryStepRankList", this::queryStepRankList);
    }

    private Account account(String idNo) throws MedicalServer.Failure {
        Account account = idNo.isEmpty() ? null : server.getState().accountByIdNo(idNo);
        if (account == null) {
            throw new MedicalServer.Failure(0, "用户不存在");
        }
        return account;
    }

    private JSONObject profile(Account account) {
        JSONObject profile = server.getState().stepProfiles.get(account.idNo);
        if (profile == null) {
            profile = MedicalServer.pick(new JSONObject(), "nickName", "userPortraitUri", "height", "weight");
            server.getState().stepProfiles.put(account.idNo, profile);
        }
        return profile;
    }

    private JSONObject addUserStepInfo(JSONObject p) throws MedicalServer.Failure {
        Account account = account(MedicalServer.str(p, "idNo"));
        String date = MedicalServer.str(p, "date");
        if (!date.matches("\\d{4}-\\d{2}-\\d{2}")) {
            throw new MedicalServer.Failure(0, "日期格式错误");
        }
        JSONObject record = MedicalServer.pick(p, "gender", "height", "weight", "curStep", "targetStep", "distance",
                "calorie", "fat", "date");
        record.put("idNo", account.idNo);
        List<JSONObject> records = server.getState().stepRecords;
        for (int i = 0; i < records.size(); i++) {
            if (account.idNo.equals(records.get(i).getString("idNo")) && date.equals(records.get(i).getString("date"))) {
                records.set(i, record);
                return new JSONObject();
            }
        }
        records.add(record);
        return new JSONObject();
    }

    private JSONObject modifyUserByPlt(JSONObject p) throws MedicalServer.Failure {
        Account account = server.user(p);
        String nick = MedicalServer.str(p, "userNick");
        if (nick.isEmpty()) {
            throw new MedicalServer.Failure(0, "昵称不能为空");
        }
        JSONObject profile = profile(account);
        profile.put("nickName", nick);
        if (!MedicalServer.str(p, "userPortraitUri").isEmpty()) {
            profile.put("userPortraitUri", MedicalServer.str(p, "userPortraitUri"));
        }
        profile.put("height", MedicalServer.str(p, "height"));
        profile.put("weight", MedicalServer.str(p, "weight"));
        return new JSONObject();
    }

    private static double num(JSONObject record, String key) {
        try {
            return Double.parseDouble(record.getString(key));
        } catch (Exception e) {
            return 0;
        }
    }

    private static String fmt(double value) {
        return String.format(Locale.US, "%.2f", value);
    }

    private JSONObject queryUserStepInfo(JSONObject p) throws MedicalServer.Failure {
        Account account = account(MedicalServer.str(p, "idNo"));
        JSONObject info = MedicalServer.pick(profile(account), "nickName", "userPortraitUri", "height", "weight");
        int best = 0;
        int days = 0;
        double distance = 0;
        double calorie = 0;
        double fat = 0;
        for (JSONObject r : server.getState().stepRecords) {
            if (account.idNo.equals(r.getString("idNo"))) {
                days++;
                best = Math.max(best, (int) num(r, "curStep"));
                distance += num(r, "distance");
                calorie += num(r, "calorie");
                fat += num(r, "fat");
            }
        }
        info.put("idNo", account.idNo);
        info.put("userName", account.name);
        info.put("oneDayBest", String.valueOf(best));
        info.put("totalDays", String.valueOf(days));
        info.put("totalDistance", fmt(distance));
        info.put("totalCalorie", fmt(calorie));
        info.put("totalFat", fmt(fat));
        return info;
    }

    /** D: today; W: the last 7 days; M: this month. Steps summed per user, most first. */
    private JSONObject queryStepRankList(JSONObject p) throws MedicalServer.Failure {
        String period = MedicalServer.str(p, "periodType");
        String from;
        if ("D".equals(period)) {
            from = ServerState.date(0);
        } else if ("W".equals(period)) {
            from = ServerState.date(-6);
        } else if ("M".equals(period)) {
            from = ServerState.date(0).substring(0, 8) + "01";
        } else {
            throw new MedicalServer.Failure(0, "统计周期错误");
        }
        String to = ServerState.date(0);
        Map<String, double[]> totals = new LinkedHashMap<String, double[]>();
        for (JSONObject r : server.getState().stepRecords) {
            String date = r.getString("date");
            if (date.compareTo(from) >= 0 && date.compareTo(to) <= 0) {
                double[] t = totals.get(r.getString("idNo"));
                if (t == null) {
                    t = new double[2];
                    totals.put(r.getString("idNo"), t);
                }
                t[0] += num(r, "curStep");
                t[1] += num(r, "distance");
            }
        }
        List<Map.Entry<String, double[]>> ranked = new ArrayList<Map.Entry<String, double[]>>(totals.entrySet());
        Collections.sort(ranked, (a, b) -> Double.compare(b.getValue()[0], a.getValue()[0]));
        int rows = p.getIntValue("pageRows") > 0 ? p.getIntValue("pageRows") : 100;
        JSONArray body = new JSONArray();
        for (int i = 0; i < ranked.size() && i < rows; i++) {
            Account account = server.getState().accountByIdNo(ranked.get(i).getKey());
            JSONObject profile = account == null ? new JSONObject() : profile(account);
            JSONObject row = MedicalServer.pick(profile, "nickName", "userPortraitUri");
            row.put("orderNo", String.valueOf(i + 1));
            row.put("idNo", ranked.get(i).getKey());
            row.put("userName", account == null ? "" : account.name);
            row.put("totalSteps", String.valueOf((int) ranked.get(i).getValue()[0]));
            row.put("totalDistance", fmt(ranked.get(i).getValue()[1]));
            body.add(row);
        }
        return MedicalServer.body(body);
    }
}
