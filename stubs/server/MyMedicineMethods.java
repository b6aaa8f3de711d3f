/*
 * Stand-in server methods of the my-medicines area: list, add or edit (with reminder settings)
 * and delete the user's medicines.
 */
package server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

public class MyMedicineMethods {
    static final String[] DRUG_FIELDS = {"drugId", "drugName", "drugMethods", "remindFlag", "remindStartTime",
            "repeatTimes", "patientName", "drugNumber", "drugUnit", "eatReason", "eatDesc", "imageUrl"};

    private final MedicalServer server;

    public MyMedicineMethods(MedicalServer server) {
        this.server = server;
        server.methods.put("myDrug:drugList", this::drugList);
        server.methods.put("myDrug:addDrug", this::addDrug);
        server.methods.put("myDrug:delDrug", this::delDrug);
    }

    /** A drug as the app reads it (Drug fields). */
    static JSONObject drug(JSONObject d) {
        JSONObject row = MedicalServer.pick(d, DRUG_FIELDS);
        row.put("remindTimes", d.getJSONArray("remindTimes") == null ? new JSONArray() : d.getJSONArray("remindTimes"));
        return row;
    }

    private JSONObject drugOf(Account account, String drugId) throws MedicalServer.Failure {
        for (JSONObject d : server.getState().drugs) {
            if (d.getString("drugId").equals(drugId) && account.idNo.equalsIgnoreCase(d.getString("userId"))) {
                return d;
            }
        }
        throw new MedicalServer.Failure(0, "药品不存在");
    }

    private JSONObject drugList(JSONObject p) throws MedicalServer.Failure {
        Account account = server.user(p);
        JSONArray rows = new JSONArray();
        for (JSONObject d : server.getState().drugs) {
            if (account.idNo.equalsIgnoreCase(d.getString("userId"))) {
                rows.add(drug(d));
            }
        }
        return MedicalServer.body(rows);
    }

    /** drugId "" adds a drug, otherwise the user's drug of that id is replaced; answers {body: Drug}. */
    private JSONObject addDrug(JSONObject p) throws MedicalServer.Failure {
        Account account = server.user(p);
        if (MedicalServer.str(p, "drugName").isEmpty()) {
            throw new MedicalServer.Failure(0, "请填写药品名称");
        }
        JSONObject d = MedicalServer.pick(p, DRUG_FIELDS);
        d.put("remindTimes", p.getJSONArray("remindTimes") == null ? new JSONArray() : p.getJSONArray("remindTimes"));
        d.put("userId", account.idNo);
        String drugId = MedicalServer.str(p, "drugId");
        if (drugId.isEmpty()) {
            d.put("drugId", server.getState().newId("DR"));
            server.getState().drugs.add(d);
        } else {
            server.getState().drugs.set(server.getState().drugs.indexOf(drugOf(account, drugId)), d);
        }
        JSONObject data = new JSONObject();
        data.put("body", drug(d));
        return data;
    }

    private JSONObject delDrug(JSONObject p) throws MedicalServer.Failure {
        server.getState().drugs.remove(drugOf(server.user(p), MedicalServer.str(p, "drugId")));
        return new JSONObject();
    }
}
