/*
 * Stand-in backend server: discovery and health content (insurance products, article
 * collections, referral campaigns).
 */
package server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

public class DiscoveryMethods {
    private final MedicalServer server;

    public DiscoveryMethods(MedicalServer server) {
        this.server = server;
        server.methods.put("getHealthInsuranceList", this::getHealthInsuranceList);
        server.methods.put("addCollection", this::addCollection);
        server.methods.put("hasCollection", this::hasCollection);
        server.methods.put("cancelCollection", this::cancelCollection);
        server.methods.put("refereeRegister", this::refereeRegister);
    }

    private JSONObject getHealthInsuranceList(JSONObject p) {
        ServerState state = server.getState();
        int page = Math.max(1, p.getIntValue("pageNo"));
        int size = p.getIntValue("pageSize") > 0 ? p.getIntValue("pageSize") : 10;
        JSONArray rows = new JSONArray();
        for (int i = (page - 1) * size; i < state.insuranceProducts.size() && i < page * size; i++) {
            rows.add(MedicalServer.pick(state.insuranceProducts.get(i), "mainTitle", "subTitle", "insuranceUrl", "insuranceImg"));
        }
        return MedicalServer.body(rows);
    }

    private JSONObject collection(Account account, String articleId) {
        for (JSONObject c : server.getState().collections) {
            if (account.idNo.equals(c.getString("oprUserId")) && articleId.equals(c.getString("articleId"))) {
                return c;
            }
        }
        return null;
    }

    private JSONObject addCollection(JSONObject p) throws MedicalServer.Failure {
        Account account = server.user(p);
        String articleId = MedicalServer.str(p, "articleId");
        if (articleId.isEmpty()) {
            throw new MedicalServer.Failure(0, "文章编号为空");
        }
        if (collection(account, articleId) != null) {
            throw new MedicalServer.Failure(0, "已收藏过该文章");
        }
        JSONObject c = MedicalServer.pick(p, "articleId", "cltTitle", "cltDesc", "cltTime", "imgUrl", "srcUrl");
        c.put("cltTimeStr", MedicalServer.str(p, "cltTime"));
        c.put("oprUserId", account.idNo);
        server.getState().collections.add(c);
        return new JSONObject();
    }

    private JSONObject hasCollection(JSONObject p) throws MedicalServer.Failure {
        Account account = server.user(p);
        JSONObject flag = new JSONObject();
        flag.put("collectFlag", String.valueOf(collection(account, MedicalServer.str(p, "articleId")) != null));
        return flag;
    }

    private JSONObject cancelCollection(JSONObject p) throws MedicalServer.Failure {
        JSONObject c = collection(server.user(p), MedicalServer.str(p, "articleId"));
        if (c == null) {
            throw new MedicalServer.Failure(0, "未收藏该文章");
        }
        server.getState().collections.remove(c);
        return new JSONObject();
    }

    private JSONObject refereeRegister(JSONObject p) throws MedicalServer.Failure {
        String phone = MedicalServer.str(p, "phoneNumber");
        String actvId = MedicalServer.str(p, "actvId");
        if (phone.isEmpty() || actvId.isEmpty()) {
            throw new MedicalServer.Failure(0, "手机号或活动编号为空");
        }
        JSONObject referee = null;
        for (JSONObject r : server.getState().referees) {
            if (phone.equals(r.getString("phoneNumber")) && actvId.equals(r.getString("actvId"))) {
                referee = r;
            }
        }
        if (referee == null) {
            referee = MedicalServer.pick(p, "phoneNumber", "userName", "actvId");
            referee.put("refereeId", server.getState().newId("R"));
            server.getState().referees.add(referee);
        }
        JSONObject answer = new JSONObject();
        answer.put("refereeId", referee.getString("refereeId"));
        return answer;
    }
}
