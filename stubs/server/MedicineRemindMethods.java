/*
 * Stand-in server methods of the medicine reminders area: the user's medicines whose reminder is
 * on, from which the app rebuilds its local alarms after a login or start-up.
 */
package server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

public class MedicineRemindMethods {
    private final MedicalServer server;

    public MedicineRemindMethods(MedicalServer server) {
        this.server = server;
        server.methods.put("myRecord:getDrugRemind", this::getDrugRemind);
    }

    private JSONObject getDrugRemind(JSONObject p) throws MedicalServer.Failure {
        Account account = server.user(p);
        JSONArray rows = new JSONArray();
        for (JSONObject d : server.getState().drugs) {
            if (account.idNo.equalsIgnoreCase(d.getString("userId")) && "1".equals(d.getString("remindFlag"))) {
                rows.add(MyMedicineMethods.drug(d));
            }
        }
        return MedicalServer.body(rows);
    }
}
