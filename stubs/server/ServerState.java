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
    /** Alipay identities an authorisation gave out: auth code -> AuthUser fields (uid, userIdno, userName, phone, openId, authUserId). */
    public final Map<String, JSONObject> alipayAuths = new HashMap<String, JSONObject>();
    /** Account idNo -> {baiDuUserId, baiDuChannelId} of its device. */
    public final Map<String, JSONObject> pushIds = new HashMap<String, JSONObject>();
    /** Referrals: refereeId, userId, userName, userPhone. */
    public final List<JSONObject> referrals = new ArrayList<JSONObject>();
    /** Account idNo -> YiBao (medical insurance) card number of an activated card. */
    public final Map<String, String> yibaoCards = new HashMap<String, String>();
    /** Account appeals: userId, idNo, userName, contactPhone, usPicUrl, stateContent. */
    public final List<JSONObject> appeals = new ArrayList<JSONObject>();

    /** Patients an account keeps (PatientInfo fields), owner account idNo in "oprUserId". */
    public final List<JSONObject> patients = new ArrayList<JSONObject>();
    /**
     * Visit cards: flow, owner account idNo in "operUserId", patient idNo in "userId", patientId,
     * sbNo, cardNo, cardNoType, cardName, isDefault, openSiFlag, siFlag, verifyFlag, canInput, and
     * the hospitals it is bound to in "hosList" ([{hosCode, hosName}]); see {@link #boundAt}.
     */
    public final List<JSONObject> cards = new ArrayList<JSONObject>();
    /** Pay orders of registrations: orderId, typeId, flow, tranceStatus ("1" paid, "0" unpaid), fee, card, patient. */
    public final List<JSONObject> orders = new ArrayList<JSONObject>();
    /** Product parameters by paramKey (getProductParam). */
    public final Map<String, String> productParams = new HashMap<String, String>();
    /** Visit insurance bought (buyci): buyUserId, ciId, ciName, account idNo. */
    public final List<JSONObject> insurances = new ArrayList<JSONObject>();
    /** Outpatient bills (PayCostDetailForDisplay fields, "paid" "1" when paid outside the app). */
    public final List<JSONObject> bills = new ArrayList<JSONObject>();
    /** Payment orders of bills: preNo, tradeStatus "1" paid (a registration's pay orders are in {@link #orders}). */
    public final List<JSONObject> payOrders = new ArrayList<JSONObject>();
    /** Reports (ReportInfo fields, "userId" owner idNo, "barCode", "reportFlow", "deleted" "1"). */
    public final List<JSONObject> reports = new ArrayList<JSONObject>();
    /** Favourite reports: flow, oprUserId, hospitalCode, reportId. */
    public final List<JSONObject> reportCollections = new ArrayList<JSONObject>();
    /** Card types (CardResult.Card fields) a hospital takes; hospitalCode "" = every hospital. */
    public final List<JSONObject> cardTypes = new ArrayList<JSONObject>();
    /** queryType ("0" hospitals, "1" doctors) -> searched word -> times searched. */
    public final Map<String, Map<String, Integer>> searchWords = new HashMap<String, Map<String, Integer>>();
    /** Favourites: owner account idNo in "oprUserId", typeId ("0" doctor, "1" hospital), hospitalCode, departmentId, expertId. */
    public final List<JSONObject> favorites = new ArrayList<JSONObject>();
    /** Collected articles: owner account idNo in "oprUserId", articleId, cltTitle, cltDesc, cltTime, cltTimeStr, imgUrl, srcUrl. */
    public final List<JSONObject> collections = new ArrayList<JSONObject>();
    /** Symptom-guide (Baidu) department id -> department name. */
    public final JSONObject baiduDepts = new JSONObject();

    /** Case records (MyRecordDetail fields), owner idNo in "userId". */
    public final List<JSONObject> records = new ArrayList<JSONObject>();
    /** Health files (MyFile fields) by owner idNo. */
    public final Map<String, JSONObject> recordFiles = new HashMap<String, JSONObject>();
    /** Drugs taken from prescriptions: {userId, hospitalCode, registerDate, drugName}. */
    public final List<JSONObject> prenoDrugs = new ArrayList<JSONObject>();
    /** My medicines (Drug fields), owner idNo in "userId". */
    public final List<JSONObject> drugs = new ArrayList<JSONObject>();
    /** Health insurance products (HealthInsurance.Body fields). */
    public final List<JSONObject> insuranceProducts = new ArrayList<JSONObject>();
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
        addAll(patients, seed.getJSONArray("patients"));
        addAll(cards, seed.getJSONArray("cards"));
        addAll(bills, seed.getJSONArray("bills"));
        addAll(reports, seed.getJSONArray("reports"));
        addAll(cardTypes, seed.getJSONArray("cardTypes"));
        searchWords.put("0", new HashMap<String, Integer>());
        searchWords.put("1", new HashMap<String, Integer>());
        baiduDepts.putAll(seed.getJSONObject("baiduDepts"));
        addAll(insuranceProducts, seed.getJSONArray("insuranceProducts"));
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
        if (seed.containsKey("productParams")) {
            JSONObject seedProducts = seed.getJSONObject("productParams");
            for (String key : seedProducts.keySet()) {
                productParams.put(key, seedProducts.getString(key));
            }
        }
        JSONArray templates = seed.getJSONArray("schedules");
        for (int i = 0; i < templates.size(); i++) {
            addSchedules(templates.getJSONObject(i));
        }
        addAll(prenoDrugs, seed.containsKey("prenoDrugs") ? seed.getJSONArray("prenoDrugs") : new JSONArray());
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
    /** Whether the card is bound to the hospital (one of its hosList entries). */
    public static boolean boundAt(JSONObject card, String hospitalCode) {
        JSONArray hosList = card.getJSONArray("hosList");
        for (int i = 0; hosList != null && i < hosList.size(); i++) {
            if (hosList.getJSONObject(i).getString("hosCode").equals(hospitalCode)) {
                return true;
            }
        }
        return false;
    }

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
