/*
 * Stand-in backend server: login and sign-up methods beyond the plain accounts of MedicalServer
 * (Alipay sign, identity, registration and binding; renaming; referrals; push ids).
 */
package server;

import com.alibaba.fastjson.JSONObject;

import java.util.UUID;

public class LoginMethods {
    private final MedicalServer server;

    public LoginMethods(MedicalServer server) {
        this.server = server;
        server.methods.put("getAuthSign", this::getAuthSign);
        server.methods.put("getAuthUser", this::getAuthUser);
        server.methods.put("authRegiste", this::authRegiste);
        server.methods.put("auth", this::auth);
        server.methods.put("modifyUserName", this::modifyUserName);
        server.methods.put("notifyRegisterByReferee", this::notifyRegisterByReferee);
        server.methods.put("getUserBaiduPushId", this::getUserBaiduPushId);
    }

    private static String str(JSONObject p, String key) {
        return MedicalServer.str(p, key);
    }

    /** The authorisation info handed to Alipay's AuthTask. */
    private JSONObject getAuthSign(JSONObject p) throws MedicalServer.Failure {
        String appId = str(p, "appId");
        if (appId.isEmpty()) {
            throw new MedicalServer.Failure(0, "缺少应用编号");
        }
        JSONObject data = new JSONObject();
        data.put("signStr", "apiname=com.alipay.account.auth&app_id=" + appId + "&app_name=mc&auth_type=AUTHACCOUNT"
                + "&biz_type=openservice&channel=" + str(p, "channel") + "&product_id=APP_FAST_LOGIN&scope=kuaijie"
                + "&target_id=" + UUID.randomUUID().toString().replace("-", "") + "&sign_type=RSA");
        return data;
    }

    /** The identity an Alipay auth code stands for; isAccountExist "1" when its ID number has an account. */
    private JSONObject getAuthUser(JSONObject p) throws MedicalServer.Failure {
        JSONObject identity = server.getState().alipayAuths.get(str(p, "authCode"));
        if (identity == null) {
            throw new MedicalServer.Failure(0, "支付宝授权已失效，请重新授权");
        }
        JSONObject data = MedicalServer.pick(identity, "uid", "userIdno", "userName", "phone", "openId", "authUserId");
        data.put("isAccountExist", server.getState().accountByIdNo(identity.getString("userIdno")) != null ? "1" : "0");
        return data;
    }

    private JSONObject identity(String authUserId) {
        for (JSONObject identity : server.getState().alipayAuths.values()) {
            if (authUserId.equals(identity.getString("authUserId"))) {
                return identity;
            }
        }
        return null;
    }

    /** A new account bound to the Alipay identity; needs the phone's verify code (type 1). */
    private JSONObject authRegiste(JSONObject p) throws MedicalServer.Failure {
        ServerState state = server.getState();
        JSONObject identity = identity(str(p, "authUserId"));
        String phone = str(p, "phone");
        if (identity == null || !identity.getString("userIdno").equalsIgnoreCase(str(p, "userIdno"))) {
            throw new MedicalServer.Failure(0, "支付宝身份信息不符");
        }
        if (!state.takeCheckCode(phone, 1, str(p, "checkCode"))) {
            throw new MedicalServer.Failure(0, "验证码错误");
        }
        if (state.accountByIdNo(str(p, "userIdno")) != null || state.accountByPhone(phone) != null) {
            throw new MedicalServer.Failure(0, "该用户已注册");
        }
        Account account = new Account();
        account.name = str(p, "username");
        account.idNo = str(p, "userIdno");
        account.phone = phone;
        account.accountNo = phone;
        account.password = str(p, "passWord");
        account.certified = true;
        state.accounts.add(account);
        JSONObject data = new JSONObject();
        data.put("accountNo", account.accountNo);
        return data;
    }

    /** Binds the Alipay identity to the session's account: 1089 when the names differ. */
    private JSONObject auth(JSONObject p) throws MedicalServer.Failure {
        Account account = server.user(p);
        JSONObject identity = identity(str(p, "authUserId"));
        if (identity == null || !identity.getString("userIdno").equalsIgnoreCase(account.idNo)) {
            throw new MedicalServer.Failure(0, "身份信息不一致");
        }
        if (!identity.getString("userName").equals(account.name)) {
            throw new MedicalServer.Failure(1089, "姓名不一致");
        }
        account.certified = true;
        return new JSONObject();
    }

    private JSONObject modifyUserName(JSONObject p) throws MedicalServer.Failure {
        Account account = server.user(p);
        String name = str(p, "username");
        if (name.isEmpty()) {
            throw new MedicalServer.Failure(0, "姓名不能为空");
        }
        account.name = name;
        return new JSONObject();
    }

    private JSONObject notifyRegisterByReferee(JSONObject p) throws MedicalServer.Failure {
        if (str(p, "refereeId").isEmpty() || server.getState().accountByIdNo(str(p, "userId")) == null) {
            throw new MedicalServer.Failure(0, "推荐码无效");
        }
        server.getState().referrals.add(MedicalServer.pick(p, "refereeId", "userId", "userName", "userPhone"));
        return new JSONObject();
    }

    private JSONObject getUserBaiduPushId(JSONObject p) throws MedicalServer.Failure {
        Account account = server.user(p);
        server.getState().pushIds.put(account.idNo, MedicalServer.pick(p, "baiDuUserId", "baiDuChannelId"));
        return new JSONObject();
    }
}
