/*
 * Stand-in server methods of the medical records area: my case records (list, detail, save,
 * delete), the health file and the drug names of my prescriptions. My past reports to link to a
 * case come from searchHistoryReport of PayReportMethods (ServerState.reports).
 */
package server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.LinkedHashSet;
import java.util.Set;

public class MedicalRecordMethods {
    private static final String[] LIST_FIELDS = {"recordId", "hosCode", "hosName", "deptName", "docName",
            "treatmentTime", "doctorSug"};
    private static final String[] RECORD_FIELDS = {"recordId", "userId", "hosCode", "hosName", "deptName",
            "docName", "treatmentFlow", "treatmentTime", "diagContent", "doctorSug", "imageCode", "doctorAdvice",
            "illnessComplain"};
    private static final String[] FILE_FIELDS = {"userId", "fileId", "sex", "birthday", "height", "weight",
            "weightPercent", "bloodType", "maritalStatus", "bearingStatus", "smoking", "drink", "workIntensity",
            "regularDiet", "regularSleep", "takingDrugs", "medicalHistory", "familyHistory", "allergyHistory",
            "operationHistory"};

    private final MedicalServer server;

    public MedicalRecordMethods(MedicalServer server) {
        this.server = server;
        server.methods.put("myRecord:recordList", this::recordList);
        server.methods.put("myRecord:recordDetail", this::recordDetail);
        server.methods.put("myRecord:addRecord", this::addRecord);
        server.methods.put("myRecord:delRecord", this::delRecord);
        server.methods.put("recordFileList", this::recordFileList);
        server.methods.put("addRecordFile", this::addRecordFile);
        server.methods.put("getUserPrenoDrugInfo", this::getUserPrenoDrugInfo);
    }

    private ServerState state() {
        return server.getState();
    }

    /** The signed-in user's record of the given id; fails when there is none. */
    private JSONObject record(Account account, String recordId) throws MedicalServer.Failure {
        for (JSONObject r : state().records) {
            if (r.getString("recordId").equals(recordId) && account.idNo.equalsIgnoreCase(r.getString("userId"))) {
                return r;
            }
        }
        throw new MedicalServer.Failure(0, "病历不存在");
    }

    /** Newest treatment time first. */
    private JSONObject recordList(JSONObject p) throws MedicalServer.Failure {
        Account account = server.user(p);
        JSONArray rows = new JSONArray();
        for (JSONObject r : state().records) {
            if (account.idNo.equalsIgnoreCase(r.getString("userId"))) {
                rows.add(MedicalServer.pick(r, LIST_FIELDS));
            }
        }
        rows.sort((a, b) -> ((JSONObject) b).getString("treatmentTime")
                .compareTo(((JSONObject) a).getString("treatmentTime")));
        return MedicalServer.body(rows);
    }

    private JSONObject recordDetail(JSONObject p) throws MedicalServer.Failure {
        return (JSONObject) record(server.user(p), MedicalServer.str(p, "recordId")).clone();
    }

    /** recordId "" adds a record, otherwise the user's record of that id is replaced. */
    private JSONObject addRecord(JSONObject p) throws MedicalServer.Failure {
        Account account = server.user(p);
        if (MedicalServer.str(p, "hosName").isEmpty() || MedicalServer.str(p, "treatmentTime").isEmpty()) {
            throw new MedicalServer.Failure(0, "请填写就诊医院和就诊时间");
        }
        String recordId = MedicalServer.str(p, "recordId");
        JSONObject r = MedicalServer.pick(p, RECORD_FIELDS);
        if (recordId.isEmpty()) {
            recordId = state().newId("MR");
            r.put("imageCode", recordId);
            state().records.add(r);
        } else {
            JSONObject old = record(account, recordId);
            r.put("imageCode", old.getString("imageCode"));
            state().records.set(state().records.indexOf(old), r);
        }
        r.put("recordId", recordId);
        r.put("userId", account.idNo);
        for (String list : new String[] {"drugs", "images", "lisIds"}) {
            r.put(list, p.getJSONArray(list) == null ? new JSONArray() : p.getJSONArray(list));
        }
        return (JSONObject) r.clone();
    }

    private JSONObject delRecord(JSONObject p) throws MedicalServer.Failure {
        state().records.remove(record(server.user(p), MedicalServer.str(p, "recordId")));
        return new JSONObject();
    }

    /** The health file is asked for by userId alone (the app sends no session): an empty list when none. */
    private JSONObject recordFileList(JSONObject p) throws MedicalServer.Failure {
        String userId = MedicalServer.str(p, "userId");
        if (state().accountByIdNo(userId) == null) {
            throw new MedicalServer.Failure(0, "用户不存在");
        }
        JSONArray rows = new JSONArray();
        if (state().recordFiles.containsKey(userId.toUpperCase())) {
            rows.add(state().recordFiles.get(userId.toUpperCase()).clone());
        }
        return MedicalServer.body(rows);
    }

    /** Saves the whole health file; the request carries the birthday as "birthDay". */
    private JSONObject addRecordFile(JSONObject p) throws MedicalServer.Failure {
        String userId = MedicalServer.str(p, "userId");
        if (state().accountByIdNo(userId) == null) {
            throw new MedicalServer.Failure(0, "用户不存在");
        }
        JSONObject file = MedicalServer.pick(p, FILE_FIELDS);
        file.put("birthday", MedicalServer.str(p, "birthDay"));
        JSONObject old = state().recordFiles.get(userId.toUpperCase());
        file.put("fileId", old == null ? state().newId("F") : old.getString("fileId"));
        state().recordFiles.put(userId.toUpperCase(), file);
        return (JSONObject) file.clone();
    }

    /** Distinct drug names of the user's prescriptions; hospitalCode is a hospital code or a name keyword. */
    private JSONObject getUserPrenoDrugInfo(JSONObject p) throws MedicalServer.Failure {
        Account account = server.user(p);
        String key = MedicalServer.str(p, "hospitalCode");
        String date = MedicalServer.str(p, "registerDate");
        Set<String> names = new LinkedHashSet<String>();
        for (JSONObject d : state().prenoDrugs) {
            if (account.idNo.equalsIgnoreCase(d.getString("userId"))
                    && (key.isEmpty() || key.equals(d.getString("hospitalCode")) || d.getString("drugName").contains(key))
                    && (date.isEmpty() || date.equals(d.getString("registerDate")))) {
                names.add(d.getString("drugName"));
            }
        }
        JSONArray rows = new JSONArray();
        for (String name : names) {
            JSONObject row = new JSONObject();
            row.put("drugName", name);
            row.put("checked", false);
            rows.add(row);
        }
        return MedicalServer.body(rows);
    }
}
