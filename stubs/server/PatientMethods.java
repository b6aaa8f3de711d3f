/*
 * Stand-in backend server: patients (family members) of an account and their visit cards. The
 * account holder is always the first patient; up to four more may be added. A card belongs to one
 * patient and is bound to one or more hospitals (hosList); one card of a patient is the default.
 * The screens that pick a card for a hospital (register confirm, bill query) read the same cards
 * through getRegisterCardList; searchCommonlyUsers serves every patient picker.
 */
package server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class PatientMethods {
    private static final int MAX_PATIENTS = 5;
    private final MedicalServer server;

    public PatientMethods(MedicalServer server) {
        this.server = server;
        server.methods.put("searchCommonlyUsers", this::searchCommonlyUsers);
        server.methods.put("modifyCommonlyUser", this::modifyCommonlyUser);
        // the patient's cards (card management) and those valid at a hospital (card pickers)
        server.methods.put("getUserRegisterCardNewList", this::cardList);
        server.methods.put("getRegisterCardList", this::cardList);
        server.methods.put("addUserRegisterCardNew", this::addUserRegisterCardNew);
        server.methods.put("setUserRegisterCardIsDefault", this::setUserRegisterCardIsDefault);
        server.methods.put("delUserRegisterCardNew", this::delUserRegisterCardNew);
        server.methods.put("getHosCardTypeList", this::getHosCardTypeList);
        server.methods.put("searchCardNoByConfig", this::searchCardNoByConfig);
        server.methods.put("getRegisterCardHosList", this::getRegisterCardHosList);
    }

    private ServerState state() {
        return server.getState();
    }

    /** The account holder first, then the added patients; cardFlag "1" when the patient has a card. */
    private JSONObject searchCommonlyUsers(JSONObject p) throws MedicalServer.Failure {
        Account account = server.user(p);
        JSONArray rows = new JSONArray();
        JSONObject self = new JSONObject();
        self.put("patientName", account.name);
        self.put("patientID", account.idNo);
        self.put("patientPhoneNum", account.phone);
        self.put("guarderIdNo", account.guarderIdNo);
        rows.add(self);
        for (JSONObject patient : state().patients) {
            if (account.idNo.equalsIgnoreCase(patient.getString("oprUserId"))) {
                rows.add(MedicalServer.pick(patient, "patientName", "patientID", "patientPhoneNum", "guarderIdNo"));
            }
        }
        for (int i = 0; i < rows.size(); i++) {
            JSONObject row = rows.getJSONObject(i);
            row.put("cardFlag", cardsOf(account.idNo, row.getString("patientID")).size() > 0 ? "1" : "0");
        }
        return MedicalServer.body(rows);
    }

    /** typeId 1 adds, 2 changes the phone, 3 deletes a patient (and the patient's cards). */
    private JSONObject modifyCommonlyUser(JSONObject p) throws MedicalServer.Failure {
        Account account = server.user(p);
        String idNo = MedicalServer.str(p, "patientID");
        JSONObject patient = patient(account, idNo);
        int typeId = p.getIntValue("typeId");
        if (typeId == 1) {
            String name = MedicalServer.str(p, "patientName");
            String phone = MedicalServer.str(p, "patientPhoneNum");
            if (name.isEmpty() || idNo.isEmpty() || phone.isEmpty()) {
                throw new MedicalServer.Failure(0, "就诊人信息不完整");
            }
            if (patient != null || account.idNo.equalsIgnoreCase(idNo)) {
                throw new MedicalServer.Failure(0, "该就诊人已存在");
            }
            int count = 1;
            for (JSONObject row : state().patients) {
                if (account.idNo.equalsIgnoreCase(row.getString("oprUserId"))) {
                    count++;
                }
            }
            if (count >= MAX_PATIENTS) {
                throw new MedicalServer.Failure(0, "已超过可添加人数");
            }
            JSONObject row = new JSONObject();
            row.put("oprUserId", account.idNo);
            row.put("patientName", name);
            row.put("patientID", idNo);
            row.put("patientPhoneNum", phone);
            row.put("guarderIdNo", MedicalServer.str(p, "guarderIdNo"));
            state().patients.add(row);
        } else if (typeId == 2 || typeId == 3) {
            if (patient == null) {
                throw new MedicalServer.Failure(0, account.idNo.equalsIgnoreCase(idNo) ? "不能修改或删除本人" : "就诊人不存在");
            }
            if (typeId == 2) {
                String phone = MedicalServer.str(p, "patientPhoneNum");
                if (phone.length() != 11) {
                    throw new MedicalServer.Failure(0, "手机号码格式不正确");
                }
                patient.put("patientPhoneNum", phone);
            } else {
                state().patients.remove(patient);
                state().cards.removeAll(cardsOf(account.idNo, idNo));
            }
        } else {
            throw new MedicalServer.Failure(0, "操作类型错误");
        }
        return new JSONObject();
    }

    /**
     * The patient's cards of the owner (operUserId), all or those bound to hospitalCode when given;
     * hosCode/hosName name the hospital asked for, else the card's first.
     */
    private JSONObject cardList(JSONObject p) {
        String hospitalCode = MedicalServer.str(p, "hospitalCode");
        JSONArray rows = new JSONArray();
        for (JSONObject card : cardsOf(MedicalServer.str(p, "operUserId"), MedicalServer.str(p, "userId"))) {
            JSONArray hosList = card.getJSONArray("hosList");
            if (!hospitalCode.isEmpty() && !ServerState.boundAt(card, hospitalCode)) {
                continue;
            }
            JSONObject row = MedicalServer.pick(card, "flow", "patientId", "cardNo", "cardNoType", "cardName", "userId",
                    "sbNo", "isDefault", "verifyFlag", "openSiFlag", "siFlag", "canInput");
            JSONObject hos = hosList.getJSONObject(0);
            for (int i = 0; i < hosList.size(); i++) {
                if (hosList.getJSONObject(i).getString("hosCode").equals(hospitalCode)) {
                    hos = hosList.getJSONObject(i);
                }
            }
            row.put("hosList", hosList);
            row.put("hosNum", String.valueOf(hosList.size()));
            row.put("hosCode", hos.getString("hosCode"));
            row.put("hosName", hos.getString("hosName"));
            row.put("blh", card.getString("patientId"));
            row.put("canRelation", "1");
            row.put("filterCondition", "");
            rows.add(row);
        }
        return MedicalServer.body(rows);
    }

    /** A new card, or the hospital added to the patient's card of the same type and number. */
    private JSONObject addUserRegisterCardNew(JSONObject p) throws MedicalServer.Failure {
        Account account = server.user(p);
        String userId = MedicalServer.str(p, "userId");
        String hospitalCode = MedicalServer.str(p, "hospitalCode");
        String type = MedicalServer.str(p, "cardNoType");
        String cardNo = MedicalServer.str(p, "cardNo");
        String caseNo = MedicalServer.str(p, "patientId");
        JSONObject hos = state().hospital(hospitalCode);
        if (hos == null) {
            throw new MedicalServer.Failure(0, "请先选择医院");
        }
        if (!account.idNo.equalsIgnoreCase(userId) && patient(account, userId) == null) {
            throw new MedicalServer.Failure(0, "就诊人不存在");
        }
        JSONObject cardType = cardType(hospitalCode, type);
        if (cardType == null) {
            throw new MedicalServer.Failure(0, "该医院不支持此类就诊卡");
        }
        if ("5009".equals(type) ? caseNo.isEmpty() : cardNo.isEmpty()) {
            throw new MedicalServer.Failure(0, "请输入卡号");
        }
        JSONObject hosRow = new JSONObject();
        hosRow.put("hosCode", hospitalCode);
        hosRow.put("hosName", hos.getString("hospitalName"));
        JSONObject card = card(account.idNo, userId, caseNo, MedicalServer.str(p, "sbNo"), cardNo, type);
        if (card != null) {
            if (ServerState.boundAt(card, hospitalCode)) {
                throw new MedicalServer.Failure(0, "该卡已绑定此医院");
            }
            card.getJSONArray("hosList").add(hosRow);
            return new JSONObject();
        }
        card = new JSONObject();
        card.put("flow", state().newId("C"));
        card.put("operUserId", account.idNo);
        card.put("userId", userId);
        card.put("patientId", caseNo);
        card.put("sbNo", MedicalServer.str(p, "sbNo"));
        card.put("cardNo", cardNo);
        card.put("cardNoType", type);
        card.put("cardName", MedicalServer.str(p, "cardName"));
        card.put("isDefault", cardsOf(account.idNo, userId).isEmpty() ? "1" : "0");
        card.put("verifyFlag", "0");
        card.put("openSiFlag", cardType.getString("openSiFlag"));
        card.put("siFlag", cardType.getString("siFlag"));
        card.put("canInput", cardType.getString("canInput"));
        JSONArray hosList = new JSONArray();
        hosList.add(hosRow);
        card.put("hosList", hosList);
        state().cards.add(card);
        return new JSONObject();
    }

    private JSONObject setUserRegisterCardIsDefault(JSONObject p) throws MedicalServer.Failure {
        String owner = MedicalServer.str(p, "operUserId");
        String userId = MedicalServer.str(p, "userId");
        JSONObject card = requestedCard(p);
        for (JSONObject row : cardsOf(owner, userId)) {
            row.put("isDefault", row == card ? "1" : "0");
        }
        return new JSONObject();
    }

    /** Deleting the default card makes the patient's first remaining card the default. */
    private JSONObject delUserRegisterCardNew(JSONObject p) throws MedicalServer.Failure {
        String owner = MedicalServer.str(p, "operUserId");
        String userId = MedicalServer.str(p, "userId");
        JSONObject card = requestedCard(p);
        state().cards.remove(card);
        List<JSONObject> left = cardsOf(owner, userId);
        if ("1".equals(card.getString("isDefault")) && !left.isEmpty()) {
            left.get(0).put("isDefault", "1");
        }
        return new JSONObject();
    }

    private JSONObject getHosCardTypeList(JSONObject p) {
        String hospitalCode = MedicalServer.str(p, "hospitalCode");
        JSONArray rows = new JSONArray();
        for (JSONObject type : state().cardTypes) {
            String code = type.getString("hospitalCode");
            if (code.isEmpty() || code.equals(hospitalCode)) {
                rows.add(MedicalServer.pick(type, "cardName", "cardNoType", "canInput", "rangeValue", "openSiFlag",
                        "siFlag", "verifyFlag"));
            }
        }
        return MedicalServer.body(rows);
    }

    /** The patient's cards of the types the hospital takes, not yet bound to it. */
    private JSONObject searchCardNoByConfig(JSONObject p) {
        String hospitalCode = MedicalServer.str(p, "hospitalCode");
        String userId = MedicalServer.str(p, "userId");
        JSONArray rows = new JSONArray();
        for (JSONObject card : state().cards) {
            if (userId.equalsIgnoreCase(card.getString("userId")) && !ServerState.boundAt(card, hospitalCode)
                    && cardType(hospitalCode, card.getString("cardNoType")) != null) {
                JSONObject row = MedicalServer.pick(card, "cardNo", "cardNoType", "cardName", "patientId");
                row.put("rangeValue", "1");
                rows.add(row);
            }
        }
        return MedicalServer.body(rows);
    }

    /** Hospitals that take the card type. */
    private JSONObject getRegisterCardHosList(JSONObject p) {
        String type = MedicalServer.str(p, "cardNoType");
        JSONArray rows = new JSONArray();
        for (JSONObject hos : state().hospitals) {
            if (cardType(hos.getString("hospitalCode"), type) != null) {
                JSONObject row = new JSONObject();
                row.put("hosCode", hos.getString("hospitalCode"));
                rows.add(row);
            }
        }
        return MedicalServer.body(rows);
    }

    // ---- helpers ----

    private JSONObject patient(Account account, String idNo) {
        for (JSONObject row : state().patients) {
            if (account.idNo.equalsIgnoreCase(row.getString("oprUserId")) && idNo.equalsIgnoreCase(row.getString("patientID"))) {
                return row;
            }
        }
        return null;
    }

    private List<JSONObject> cardsOf(String owner, String userId) {
        List<JSONObject> rows = new ArrayList<JSONObject>();
        for (JSONObject card : state().cards) {
            if (owner.equalsIgnoreCase(card.getString("operUserId")) && userId.equalsIgnoreCase(card.getString("userId"))) {
                rows.add(card);
            }
        }
        return rows;
    }

    private JSONObject card(String owner, String userId, String caseNo, String sbNo, String cardNo, String type) {
        for (JSONObject card : cardsOf(owner, userId)) {
            if (type.equals(card.getString("cardNoType")) && caseNo.equals(card.getString("patientId"))
                    && sbNo.equals(card.getString("sbNo")) && cardNo.equals(card.getString("cardNo"))) {
                return card;
            }
        }
        return null;
    }

    private JSONObject requestedCard(JSONObject p) throws MedicalServer.Failure {
        JSONObject card = card(MedicalServer.str(p, "operUserId"), MedicalServer.str(p, "userId"),
                MedicalServer.str(p, "patientId"), MedicalServer.str(p, "sbNo"), MedicalServer.str(p, "cardNo"),
                MedicalServer.str(p, "cardType"));
        if (card == null) {
            throw new MedicalServer.Failure(0, "就诊卡不存在");
        }
        return card;
    }

    private JSONObject cardType(String hospitalCode, String type) {
        for (JSONObject row : state().cardTypes) {
            String code = row.getString("hospitalCode");
            if ((code.isEmpty() || code.equals(hospitalCode)) && row.getString("cardNoType").equals(type)) {
                return row;
            }
        }
        return null;
    }
}
