/*
 * Stand-in backend server: one user account of the in-memory state (see MedicalServer).
 */
package server;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class Account {
    public String name = "";
    public String idNo = "";
    public String phone = "";
    /** Platform accounts use the phone number as their account number. */
    public String accountNo = "";
    public String address = "";
    public String guarderIdNo = "";
    /** Lowercase hex MD5 of the password or gesture, as the app sends it. */
    public String password = "";
    /** The current session; "" when never logged in. A new login replaces it. */
    public String sessionId = "";
    /** Bound to a third-party (Alipay) identity. */
    public boolean certified = false;
    /** UserMsgInfo rows (readFlag "1" = read). */
    public final List<JSONObject> messages = new ArrayList<JSONObject>();
}
