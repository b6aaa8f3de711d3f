/*
 * Stand-in backend server: the message centre (getUserMsgInfo, also called queryUserMessages).
 * Messages are the signed-in account's UserMsgInfo rows (Account.messages), grouped by
 * msgGroupType "1".."6"; oper 1 lists, 2 deletes, 3 marks read.
 */
package server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class MessageMethods {
    private final MedicalServer server;

    public MessageMethods(MedicalServer server) {
        this.server = server;
        server.methods.put("getUserMsgInfo", this::getUserMsgInfo);
        server.methods.put("queryUserMessages", this::getUserMsgInfo);
    }

    private JSONObject getUserMsgInfo(JSONObject p) throws MedicalServer.Failure {
        Account account = server.user(p);
        String group = MedicalServer.str(p, "msgGroupType");
        String oper = MedicalServer.str(p, "oper");
        String msgId = MedicalServer.str(p, "msgId");
        JSONArray rows = new JSONArray();
        if ("1".equals(oper) && ("0".equals(group) || group.isEmpty())) {
            // one summary row a group: its latest message and its unread count; health tips always
            for (int g = 1; g <= 6; g++) {
                JSONObject latest = null;
                int unread = 0;
                for (JSONObject m : account.messages) {
                    if (String.valueOf(g).equals(m.getString("msgGroupType"))) {
                        if (latest == null || latest.getString("crtTime").compareTo(m.getString("crtTime")) < 0) {
                            latest = m;
                        }
                        if (!"1".equals(m.getString("readFlag"))) {
                            unread++;
                        }
                    }
                }
                if (latest == null && g != 1) {
                    continue;
                }
                JSONObject row = row(latest == null ? new JSONObject() : latest);
                row.put("msgGroupType", String.valueOf(g));
                row.put("userId", account.idNo);
                row.put("unReadNum", String.valueOf(unread));
                rows.add(row);
            }
        } else if ("1".equals(oper)) {
            for (JSONObject m : account.messages) {
                if (group.equals(m.getString("msgGroupType"))) {
                    rows.add(row(m));
                }
            }
        } else if ("2".equals(oper)) {
            List<String> ids = Arrays.asList(msgId.split("\\|"));
            if (msgId.isEmpty()) {
                throw new MedicalServer.Failure(0, "请选择要删除的消息");
            }
            for (Iterator<JSONObject> it = account.messages.iterator(); it.hasNext(); ) {
                JSONObject m = it.next();
                if (group.equals(m.getString("msgGroupType")) && ("all".equals(msgId) || ids.contains(m.getString("msgId")))) {
                    it.remove();
                }
            }
        } else if ("3".equals(oper)) {
            for (JSONObject m : account.messages) {
                if (group.equals(m.getString("msgGroupType"))) {
                    m.put("readFlag", "1");
                }
            }
        } else {
            throw new MedicalServer.Failure(0, "未知的操作: " + oper);
        }
        return MedicalServer.body(rows);
    }

    /** Adds an unread message of the group to the account (what the server's events would send). */
    public static JSONObject addMessage(ServerState state, Account account, int group, String title, String content,
            String flow, String hospitalCode) {
        JSONObject m = new JSONObject();
        m.put("msgId", state.newId("M"));
        m.put("userId", account.idNo);
        m.put("msgGroupType", String.valueOf(group));
        m.put("msgTitle", title);
        m.put("msgContent", content);
        m.put("msgDes", content);
        m.put("crtTime", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss", java.util.Locale.US).format(new java.util.Date()));
        m.put("updTime", m.getString("crtTime"));
        m.put("readFlag", "0");
        m.put("msgTitlePicUrl", "");
        m.put("flow", flow);
        m.put("hospitalCode", hospitalCode);
        account.messages.add(m);
        return m;
    }

    private static JSONObject row(JSONObject m) {
        JSONObject row = MedicalServer.pick(m, "userId", "msgId", "msgTitle", "msgContent", "msgDes", "msgGroupType",
                "crtTime", "readFlag", "msgTitlePicUrl", "updTime", "flow", "hospitalCode");
        row.put("unReadNum", "1".equals(m.getString("readFlag")) ? "0" : "1");
        return row;
    }
}
