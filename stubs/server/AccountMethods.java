/*
 * Stand-in backend server: account security and profile methods (password reset, phone change,
 * YiBao card, appeal).
 */
package server;

import com.alibaba.fastjson.JSONObject;

public class AccountMethods {
    private final MedicalServer server;

    public AccountMethods(MedicalServer server) {
        this.server = server;
        server.methods.put("passwordReset", this::passwordReset);
        server.methods.put("modifyPhoneNum", this::modifyPhoneNum);
        server.methods.put("modifyPhoneNumByPlt", this::modifyPhoneNum);
        server.methods.put("getUserYbInfo", this::getUserYbInfo);
        server.methods.put("saveUserStat", this::saveUserStat);
    }

    private static String str(JSONObject p, String key) {
        return MedicalServer.str(p, key);
    }

    /** userId is the ID number; the code is the reset code (type 2) sent to the account's phone. */
    private JSONObject passwordReset(JSONObject p) throws MedicalServer.Failure {
        Account account = server.getState().accountByIdNo(str(p, "userId"));
        if (account == null) {
            throw new MedicalServer.Failure(0, "该用户未注册");
        }
        if (!server.getState().takeCheckCode(account.phone, 2, str(p, "verifyCode"))) {
            throw new MedicalServer.Failure(0, "验证码错误");
        }
        if (str(p, "newUserPassword").isEmpty()) {
            throw new MedicalServer.Failure(0, "新密码不能为空");
        }
        account.password = str(p, "newUserPassword");
        return new JSONObject();
    }

    private JSONObject modifyPhoneNum(JSONObject p) throws MedicalServer.Failure {
        Account account = server.user(p);
        String phone = str(p, "phoneNum");
        if (phone.length() != 11) {
            throw new MedicalServer.Failure(0, "手机号码格式不正确");
        }
        Account other = server.getState().accountByPhone(phone);
        if (other != null && other != account) {
            throw new MedicalServer.Failure(0, "该手机号码已被使用");
        }
        account.phone = phone;
        return new JSONObject();
    }

    /** Code 2 when the account has no activated card. */
    private JSONObject getUserYbInfo(JSONObject p) throws MedicalServer.Failure {
        Account account = server.getState().accountByIdNo(str(p, "userIdNo"));
        if (account == null || !account.certified) {
            throw new MedicalServer.Failure(0, "未认证");
        }
        String cardNo = server.getState().yibaoCards.get(account.idNo);
        if (cardNo == null) {
            throw new MedicalServer.Failure(2, "您的医保卡尚未激活");
        }
        JSONObject data = new JSONObject();
        data.put("cardNo", cardNo);
        data.put("userName", account.name);
        data.put("userIdNo", account.idNo);
        return data;
    }

    /** An appeal about the account. */
    private JSONObject saveUserStat(JSONObject p) throws MedicalServer.Failure {
        server.user(p);
        if (str(p, "stateContent").isEmpty()) {
            throw new MedicalServer.Failure(0, "申诉内容不能为空");
        }
        server.getState().appeals.add(MedicalServer.pick(p, "userId", "idNo", "userName", "contactPhone", "usPicUrl",
                "stateContent"));
        return new JSONObject();
    }
}
