/*
 * Stand-in backend server: its whole state in memory, seeded from seed.json (cities, hospitals
 * and their params, departments, doctors, schedule templates, banners, expert answers, images).
 * Schedule dates are computed from today when the seed is loaded.
 */
package server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class ServerState {
    public final List<JSONObject> cities = new ArrayList<JSONObject>();
    public final List<JSONObject> hospitals = new ArrayList<JSONObject>();
    /** hospitalCode (or "default") -> {paramCode: paramValue}. */
    public final Map<String, JSONObject> params = new HashMap<String, JSONObject>();
    public final List<JSONObject> departments = new ArrayList<JSONObject>();
    public final List<JSONObject> doctors = new ArrayList<JSONObject>();
    /** Schedule rows (Schedule fields plus expertId), one per template day; remainCount is live. */
    public final List<JSONObject> schedules = new ArrayList<JSONObject>();
    public final List<JSONObject> banners = new ArrayList<JSONObject>();
    public final List<JSONObject> expertAnswers = new ArrayList<JSONObject>();
    /** Seeded and uploaded images by id. */
    public final Map<String, byte[]> images = new HashMap<String, byte[]>();

    public final List<Account> accounts = new ArrayList<Account>();
    public final Map<String, Account> sessions = new HashMap<String, Account>();
    /** phone + "#" + businessType -> code not yet used. */
    public final Map<String, String> checkCodes = new HashMap<String, String>();
    /** phone -> the last code made for it, whatever its type. */
    public final Map<String, String> lastCodes = new HashMap<String, String>();
    /** Phones whose code was checked by canUserRegisterByPlt and not yet registered. */
    public final Set<String> verifiedPhones = new HashSet<String>();
    /** Registrations and reservations: Reservation fields, owner account idNo in "oprUserId". */
    public final List<JSONObject> registrations = new ArrayList<JSONObject>();
    /** Health insurance products (HealthInsurance.Body fields). */
    public final List<JSONObject> insurances = new ArrayList<JSONObject>();
    /** Collected articles: NewsCollections fields, owner account idNo in "oprUserId". */
    public final List<JSONObject> collections = new ArrayList<JSONObject>();
    /** Referral campaign sign-ups: {refereeId, actvId, phoneNumber, userName}. */
    public final List<JSONObject> referees = new ArrayList<JSONObject>();
    /** Health centre profiles by account idNo: {nickName, userPortraitUri, height("172cm"), weight("65kg")}. */
    public final Map<String, JSONObject> stepProfiles = new HashMap<String, JSONObject>();
    /** Daily step records, one per (idNo, date): addUserStepInfo fields. */
    public final List<JSONObject> stepRecords = new ArrayList<JSONObject>();

    private int nextId = 1;

    /** Reads the seed file; "${base}" in it becomes the server's base URL. */
    public static ServerState load(String seedPath, String base) throws IOException {
        String text = new String(Files.readAllBytes(new File(seedPath).toPath()), StandardCharsets.UTF_8);
        return new ServerState(JSON.parseObject(text.replace("${base}", base)));
    }

    public ServerState(JSONObject seed) {
        addAll(cities, seed.getJSONArray("cities"));
        addAll(hospitals, seed.getJSONArray("hospitals"));
        addAll(departments, seed.getJSONArray("departments"));
        addAll(doctors, seed.getJSONArray("doctors"));
        addAll(banners, seed.getJSONArray("banners"));
        addAll(expertAnswers, seed.getJSONArray("expertAnswers"));
        addAll(insurances, seed.getJSONArray("insurances"));
        for (JSONObject hos : hospitals) {
            JSONObject city = city(hos.getString("areaCode"));
            hos.put("areaName", city == null ? "" : city.getString("areaName"));
        }
        JSONObject seedParams = seed.getJSONObject("params");
        for (String code : seedParams.keySet()) {
            params.put(code, seedParams.getJSONObject(code));
        }
        JSONObject seedImages = seed.getJSONObject("images");
        for (String id : seedImages.keySet()) {
            images.put(id, Base64.getDecoder().decode(seedImages.getString(id)));
        }
        JSONArray templates = seed.getJSONArray("schedules");
        for (int i = 0; i < templates.size(); i++) {
            addSchedules(templates.getJSONObject(i));
        }
    }

    private static void addAll(List<JSONObject> list, JSONArray array) {
        for (int i = 0; i < array.size(); i++) {
            list.add(array.getJSONObject(i));
        }
    }

    private void addSchedules(JSONObject t) {
        JSONObject dep = department(t.getString("hospitalCode"), t.getString("departmentId"));
        double total = t.getDoubleValue("registerFee") + t.getDoubleValue("diagnoseFee") + t.getDoubleValue("additionalFee");
        JSONArray days = t.getJSONArray("days");
        for (int i = 0; i < days.size(); i++) {
            JSONObject s = new JSONObject();
            s.put("scheduFlow", newId("S"));
            s.put("sectionId", t.getString("seeTime"));
            s.put("clinicDate", date(days.getIntValue(i)));
            s.put("seeTime", t.getString("seeTime"));
            s.put("registerFlag", "1");
            s.put("registerCount", t.getString("registerCount"));
            s.put("remainCount", t.getString("registerCount"));
            s.put("totalFee", String.format(Locale.US, "%.2f", total));
            s.put("registerFee", t.getString("registerFee"));
            s.put("diagnoseFee", t.getString("diagnoseFee"));
            s.put("additionalFee", t.getString("additionalFee"));
            s.put("stopFlag", "0");
            s.put("waitNo", "");
            s.put("hospitalCode", t.getString("hospitalCode"));
            s.put("departmentId", t.getString("departmentId"));
            s.put("depName", dep == null ? "" : dep.getString("departmentName"));
            s.put("expertId", t.getString("expertId"));
            schedules.add(s);
        }
    }

    /** A new id unique in this server, e.g. "S12". */
    public String newId(String prefix) {
        return prefix + (nextId++);
    }

    /** yyyy-MM-dd of today plus the given number of days. */
    public static String date(int dayOffset) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, dayOffset);
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(c.getTime());
    }

    public JSONObject city(String areaCode) {
        for (JSONObject c : cities) {
            if (c.getString("areaCode").equals(areaCode)) {
                return c;
            }
        }
        return null;
    }

    public JSONObject hospital(String hospitalCode) {
        for (JSONObject h : hospitals) {
            if (h.getString("hospitalCode").equals(hospitalCode)) {
                return h;
            }
        }
        return null;
    }

    public JSONObject department(String hospitalCode, String departmentId) {
        for (JSONObject d : departments) {
            if (d.getString("hospitalCode").equals(hospitalCode) && d.getString("departmentId").equals(departmentId)) {
                return d;
            }
        }
        return null;
    }

    public Account accountByIdNo(String idNo) {
        for (Account a : accounts) {
            if (a.idNo.equalsIgnoreCase(idNo)) {
                return a;
            }
        }
        return null;
    }

    public Account accountByPhone(String phone) {
        for (Account a : accounts) {
            if (a.phone.equals(phone)) {
                return a;
            }
        }
        return null;
    }

    /** The account a login name names: its phone, account number or ID number. */
    public Account accountByLogin(String userId) {
        for (Account a : accounts) {
            if (a.phone.equals(userId) || a.accountNo.equals(userId) || a.idNo.equalsIgnoreCase(userId)) {
                return a;
            }
        }
        return null;
    }

    /** Stores a new verify code for the phone and business type, and returns it. */
    public String makeCheckCode(String phone, int businessType) {
        String code = String.format(Locale.US, "%06d", (int) (Math.random() * 1000000));
        checkCodes.put(phone + "#" + businessType, code);
        lastCodes.put(phone, code);
        return code;
    }

    /** True when the code is the one stored for the phone and type; a matched code is used up. */
    public boolean takeCheckCode(String phone, int businessType, String code) {
        String key = phone + "#" + businessType;
        if (code != null && code.length() > 0 && code.equals(checkCodes.get(key))) {
            checkCodes.remove(key);
            return true;
        }
        return false;
    }
}
