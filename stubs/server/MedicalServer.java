/*
 * Stand-in for the app's backend (the HSPS service), which can't be had: a small HTTP server on
 * 127.0.0.1 speaking the app's protocol. GET /downloadMainifest answers the plain service
 * configuration pointing back at this server; POST /HSPS/svc3Request takes the AES-encrypted
 * "productId=..&paramMethod=..&paramContent=<json>" body, dispatches on paramMethod and answers
 * the encrypted envelope {rspCode, rspMsg, rspData, oprTime}; POST /upload stores a multipart
 * file and answers its imageId; GET /image/<id> and /imageview?imageId=<id> serve images back.
 * State lives in memory (ServerState), seeded from seed.json.
 *
 * Start: java -cp <classes and fastjson> -Dserver.port=8089 server.MedicalServer, then run the
 * app with -Dhsps.host=127.0.0.1:8089.
 */
package server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class MedicalServer {

    /** One server method: takes paramContent, returns rspData of a success, or throws Failure. */
    public interface Method {
        JSONObject call(JSONObject params) throws Failure;
    }

    /** An answer other than success: its rspCode, rspMsg and (for codes 0 and 2) rspData. */
    public static class Failure extends Exception {
        public final int code;
        public final JSONObject data;

        public Failure(int code, String message) {
            this(code, message, new JSONObject());
        }

        public Failure(int code, String message, JSONObject data) {
            super(message);
            this.code = code;
            this.data = data;
        }
    }

    /** The app's AesCipher key: AES-128, ECB, PKCS5/7 padding, Base64. */
    private static final byte[] KEY = "AES_KEY_16_CHARS".getBytes(StandardCharsets.US_ASCII);
    public static final int SESSION_INVALID = 9004;

    /** paramMethod -> handler. Later methods are added here. */
    protected final Map<String, Method> methods = new HashMap<String, Method>();
    private HttpServer http;
    private ServerState state;
    private String timestamp = "";

    public MedicalServer() {
        // start
        methods.put("terminalSignIn", this::terminalSignIn);
        methods.put("searchHospitalInfoNew", this::searchHospitalInfoNew);
        methods.put("searchHospitalParam", this::searchHospitalParam);
        methods.put("getAreaByProduct", this::getAreaByProduct);
        methods.put("getAreaByThirdParty", this::getAreaByThirdParty);
        methods.put("getProductBannerNew", this::getProductBannerNew);
        methods.put("getExpertsAnswerList", this::getExpertsAnswerList);
        methods.put("getUserNoReadNum", this::getUserNoReadNum);
        methods.put("isCert", this::isCert);
        methods.put("searchUserRegisterInfo", this::searchUserRegisterInfo);
        // accounts
        methods.put("getCheckCode", this::getCheckCode);
        methods.put("getCheckCodeByPlt", this::getCheckCode);
        methods.put("canUserRegisterByPlt", this::canUserRegisterByPlt);
        methods.put("userRegisterByPlt", this::userRegisterByPlt);
        methods.put("userLogin", this::userLogin);
        new LoginMethods(this);
        new AccountMethods(this);
        new RegisterPayMethods(this);
        new MyRegistrationsMethods(this);
        new PayReportMethods(this);
        new PatientMethods(this);
        new QueueMethods(this);
        new SearchMethods(this);
        new GuideMethods(this);
        new MedicalRecordMethods(this);
        new MyMedicineMethods(this);
        new MedicineRemindMethods(this);
        new HospitalMethods(this);
        new ScheduleMethods(this);
        new MessageMethods(this);
        new DiscoveryMethods(this);
        new PedometerMethods(this);
    }

    public static void main(String[] args) throws Exception {
        MedicalServer server = new MedicalServer();
        server.start(Integer.parseInt(System.getProperty("server.port", "8089")));
        System.out.println("[server] listening on " + server.getBaseUrl() + "; run the app with -Dhsps.host="
                + server.getHost());
        Thread.currentThread().join();
    }

    /** Starts on 127.0.0.1; port 0 takes a free port (see getPort). Seeds from server.seed. */
    public void start(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        state = ServerState.load(System.getProperty("server.seed", "stubs/server/seed.json"), getBaseUrl());
        timestamp = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date());
        http.createContext("/downloadMainifest", this::serveConfig);
        http.createContext("/HSPS/svc3Request", this::serveApi);
        http.createContext("/upload", this::serveUpload);
        http.createContext("/image/", this::serveImage);
        http.createContext("/imageview", this::serveImage);
        http.start();
    }

    public void stop() {
        if (http != null) {
            http.stop(0);
            http = null;
        }
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    /** "127.0.0.1:port", the value of the app's hsps.host property. */
    public String getHost() {
        return "127.0.0.1:" + getPort();
    }

    public String getBaseUrl() {
        return "http://" + getHost();
    }

    public ServerState getState() {
        return state;
    }

    /** The last verify code made for the phone, or null. */
    public String lastCheckCode(String phone) {
        synchronized (state) {
            return state.lastCodes.get(phone);
        }
    }

    // ---- HTTP ----

    private void serveConfig(HttpExchange ex) throws IOException {
        String base = getBaseUrl();
        JSONObject config = new JSONObject();
        config.put("serverurl", base + "/HSPS/svc3Request");
        config.put("coreservice", "{}");
        config.put("timestamp", timestamp);
        config.put("mhos", base + "/");
        config.put("showreport", base + "/wx12320/report_detail");
        config.put("imageview", base + "/imageview");
        config.put("commonimageview", base + "/image/");
        config.put("imgupload", base + "/upload");
        config.put("commonimgupload", base + "/upload");
        send(ex, 200, "application/json; charset=UTF-8", config.toJSONString().getBytes(StandardCharsets.UTF_8));
    }

    private void serveApi(HttpExchange ex) throws IOException {
        String plain;
        try {
            plain = decrypt(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8));
        } catch (Exception e) {
            send(ex, 400, "text/plain; charset=UTF-8", "undecryptable request".getBytes(StandardCharsets.UTF_8));
            return;
        }
        int at = plain.indexOf("&paramContent=");
        String method = "";
        for (String pair : (at < 0 ? plain : plain.substring(0, at)).split("&")) {
            if (pair.startsWith("paramMethod=")) {
                method = pair.substring("paramMethod=".length());
            }
        }
        JSONObject params = null;
        try {
            String content = at < 0 ? "{}" : plain.substring(at + "&paramContent=".length());
            params = JSON.parseObject(content.startsWith("{") ? content : URLDecoder.decode(content, "UTF-8"));
        } catch (Exception e) {
            // answered below as a failure
        }
        JSONObject answer;
        synchronized (state) {
            try {
                Method handler = methods.get(method);
                if (handler == null) {
                    throw new Failure(0, "不支持的接口: " + method);
                }
                if (params == null) {
                    throw new Failure(0, "请求参数错误");
                }
                answer = envelope(1, "成功", handler.call(params));
            } catch (Failure f) {
                answer = envelope(f.code, f.getMessage(), f.data);
            }
        }
        System.out.println("[server] " + method + " -> " + answer.getIntValue("rspCode"));
        sendEnvelope(ex, answer);
    }

    private void serveUpload(HttpExchange ex) throws IOException {
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        byte[] body = readAll(ex.getRequestBody());
        JSONObject fields = new JSONObject();
        byte[] file = null;
        int b = type == null ? -1 : type.indexOf("boundary=");
        if (b >= 0) {
            String boundary = type.substring(b + "boundary=".length()).split(";")[0].replace("\"", "").trim();
            byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
            byte[] headEnd = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
            Pattern namePattern = Pattern.compile("[;\\s]name=\"([^\"]*)\"");
            int pos = indexOf(body, delimiter, 0);
            while (pos >= 0) {
                int start = pos + delimiter.length + 2;
                int next = indexOf(body, delimiter, start);
                int head = indexOf(body, headEnd, start);
                if (next < 0 || head < 0 || head > next) {
                    break;
                }
                String headers = new String(body, start, head - start, StandardCharsets.UTF_8);
                byte[] content = Arrays.copyOfRange(body, head + 4, Math.max(head + 4, next - 2));
                Matcher name = namePattern.matcher(headers);
                String field = name.find() ? name.group(1) : "";
                if (headers.contains("filename=") || field.equals("file")) {
                    file = content;
                } else {
                    fields.put(field, new String(content, StandardCharsets.UTF_8));
                }
                pos = next;
            }
        }
        JSONObject answer;
        synchronized (state) {
            try {
                user(fields);
                if (file == null || file.length == 0) {
                    throw new Failure(0, "没有收到文件");
                }
                String id = state.newId("img");
                state.images.put(id, file);
                JSONObject data = new JSONObject();
                data.put("imageId", id);
                answer = envelope(1, "成功", data);
            } catch (Failure f) {
                answer = envelope(f.code, f.getMessage(), f.data);
            }
        }
        sendEnvelope(ex, answer);
    }

    private void serveImage(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String id = null;
        if (path.startsWith("/image/")) {
            id = path.substring("/image/".length());
        } else if (ex.getRequestURI().getRawQuery() != null) {
            for (String pair : ex.getRequestURI().getRawQuery().split("&")) {
                if (pair.startsWith("imageId=")) {
                    id = URLDecoder.decode(pair.substring("imageId=".length()), "UTF-8");
                }
            }
        }
        byte[] image;
        synchronized (state) {
            image = id == null ? null : state.images.get(id);
        }
        if (image == null) {
            send(ex, 404, "text/plain; charset=UTF-8", "no such image".getBytes(StandardCharsets.UTF_8));
        } else if (image.length > 1 && (image[0] & 0xff) == 0xff && (image[1] & 0xff) == 0xd8) {
            send(ex, 200, "image/jpeg", image);
        } else {
            send(ex, 200, "image/png", image);
        }
    }

    private void sendEnvelope(HttpExchange ex, JSONObject answer) throws IOException {
        try {
            send(ex, 200, "text/plain; charset=UTF-8", encrypt(answer.toJSONString()).getBytes(StandardCharsets.UTF_8));
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
    }

    private static void send(HttpExchange ex, int status, String contentType, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", contentType);
        ex.sendResponseHeaders(status, body.length);
        OutputStream out = ex.getResponseBody();
        out.write(body);
        out.close();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
            int j = 0;
            while (j < pattern.length && data[i + j] == pattern[j]) {
                j++;
            }
            if (j == pattern.length) {
                return i;
            }
        }
        return -1;
    }

    public static String encrypt(String text) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY, "AES"));
        return Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
    }

    public static String decrypt(String text) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(KEY, "AES"));
        byte[] data = Base64.getDecoder().decode(text.replaceAll("\\s", ""));
        return new String(cipher.doFinal(data), StandardCharsets.UTF_8);
    }

    // ---- helpers for the methods ----

    private static JSONObject envelope(int code, String message, JSONObject data) {
        JSONObject answer = new JSONObject();
        answer.put("rspCode", code);
        answer.put("rspMsg", message);
        answer.put("rspData", data == null ? new JSONObject() : data);
        answer.put("oprTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()));
        return answer;
    }

    /** A request value as text; "" when absent. */
    protected static String str(JSONObject params, String key) {
        String value = params.getString(key);
        return value == null ? "" : value.trim();
    }

    /** The account whose session the request carries; 9004 when the session is unknown or stale. */
    protected Account user(JSONObject params) throws Failure {
        Account account = state.sessions.get(str(params, "sessionId"));
        if (account == null) {
            throw new Failure(SESSION_INVALID, "登录已失效，请重新登录");
        }
        return account;
    }

    /** The given keys of a row, "" for those it lacks. */
    protected static JSONObject pick(JSONObject row, String... keys) {
        JSONObject out = new JSONObject();
        for (String key : keys) {
            Object value = row.get(key);
            out.put(key, value == null ? "" : value);
        }
        return out;
    }

    /** rspData of a list: {"body": [...]}. */
    protected static JSONObject body(JSONArray rows) {
        JSONObject data = new JSONObject();
        data.put("body", rows);
        return data;
    }

    // ---- start ----

    private JSONObject terminalSignIn(JSONObject p) {
        System.out.println("[server] terminal signed in, user \"" + str(p, "userId") + "\"");
        return new JSONObject();
    }

    private JSONObject searchHospitalInfoNew(JSONObject p) {
        String areaCode = str(p, "areaCode");
        String hospitalCode = str(p, "hospitalCode");
        JSONArray rows = new JSONArray();
        for (JSONObject h : state.hospitals) {
            if ((areaCode.isEmpty() || areaCode.equals(h.getString("areaCode")))
                    && (hospitalCode.isEmpty() || hospitalCode.equals(h.getString("hospitalCode")))) {
                rows.add(pick(h, "areaCode", "areaName", "hospitalCode", "hospitalName", "hospitalCoordinate",
                        "hospitalAddress", "orderNo"));
            }
        }
        return body(rows);
    }

    private JSONObject searchHospitalParam(JSONObject p) {
        String areaCode = str(p, "areaCode");
        String hospitalCode = str(p, "hospitalCode");
        JSONArray rows = new JSONArray();
        for (Map.Entry<String, JSONObject> entry : state.params.entrySet()) {
            String code = entry.getKey();
            if (!code.equals("default")) {
                JSONObject h = state.hospital(code);
                if (h == null || (!areaCode.isEmpty() && !areaCode.equals(h.getString("areaCode")))
                        || (!hospitalCode.isEmpty() && !hospitalCode.equals(code))) {
                    continue;
                }
            }
            JSONArray list = new JSONArray();
            for (String paramCode : entry.getValue().keySet()) {
                JSONObject param = new JSONObject();
                param.put("paramCode", paramCode);
                param.put("paramValue", entry.getValue().getString(paramCode));
                list.add(param);
            }
            JSONObject row = new JSONObject();
            row.put("hospitalCode", code);
            row.put("hospitalParamList", list);
            rows.add(row);
        }
        return body(rows);
    }

    private JSONObject getAreaByProduct(JSONObject p) {
        JSONArray rows = new JSONArray();
        for (JSONObject c : state.cities) {
            rows.add(pick(c, "areaName", "areaCode"));
        }
        return body(rows);
    }

    private JSONObject getAreaByThirdParty(JSONObject p) throws Failure {
        String code = str(p, "tpCityCode");
        for (JSONObject c : state.cities) {
            if (code.equals(c.getString("tpCityCode"))) {
                return pick(c, "areaName", "areaCode");
            }
        }
        throw new Failure(0, "当前城市暂未开通服务");
    }

    private JSONObject getProductBannerNew(JSONObject p) {
        String type = str(p, "bannerType");
        JSONArray rows = new JSONArray();
        for (JSONObject b : state.banners) {
            if (type.isEmpty() || type.equals(b.getString("bannerType"))) {
                rows.add(pick(b, "title", "bannerDesc", "bannerLink", "bannerOrder", "bannerUrl", "shareImgUrl",
                        "bannerType"));
            }
        }
        return body(rows);
    }

    private JSONObject getExpertsAnswerList(JSONObject p) {
        int page = Math.max(1, p.getIntValue("pageNo"));
        int size = p.getIntValue("pageSize") > 0 ? p.getIntValue("pageSize") : 10;
        JSONArray rows = new JSONArray();
        for (int i = (page - 1) * size; i < state.expertAnswers.size() && i < page * size; i++) {
            JSONObject a = state.expertAnswers.get(i);
            JSONObject row = pick(a, "title", "docName", "professionalTitle", "hosName", "deptName", "headImg", "url");
            row.put("interviewTimeStr", ServerState.date(a.getIntValue("dayOffset")) + " " + a.getString("time"));
            row.put("today", a.getIntValue("dayOffset") == 0);
            rows.add(row);
        }
        return body(rows);
    }

    private JSONObject getUserNoReadNum(JSONObject p) throws Failure {
        int unread = 0;
        for (JSONObject m : user(p).messages) {
            if (!"1".equals(m.getString("readFlag"))) {
                unread++;
            }
        }
        JSONObject count = new JSONObject();
        count.put("msgContent", String.valueOf(unread));
        JSONArray rows = new JSONArray();
        rows.add(count);
        return body(rows);
    }

    private JSONObject isCert(JSONObject p) throws Failure {
        if (!user(p).certified) {
            throw new Failure(0, "未认证");
        }
        return new JSONObject();
    }

    /** typeId as in UrlConstant.ReqUserRegisterType; status "-1" active, "0" defaulted, "1" cancelled, "2" visited. */
    private JSONObject searchUserRegisterInfo(JSONObject p) throws Failure {
        Account account = user(p);
        String typeId = str(p, "typeId");
        String hospitalCode = str(p, "hospitalCode");
        String today = ServerState.date(0);
        JSONArray rows = new JSONArray();
        for (JSONObject r : state.registrations) {
            if (!account.idNo.equalsIgnoreCase(r.getString("oprUserId"))
                    || (!hospitalCode.isEmpty() && !hospitalCode.equals(r.getString("hospitalCode")))) {
                continue;
            }
            String status = r.getString("status");
            boolean active = "-1".equals(status);
            boolean history = !active || r.getString("clinicDate").compareTo(today) < 0;
            boolean registration = "1".equals(r.getString("typeId"));
            boolean keep;
            if (typeId.equals("0")) {
                keep = str(p, "flow").equals(r.getString("registerFlow"));
            } else if (typeId.equals("1")) {
                keep = registration && active && today.equals(r.getString("clinicDate"));
            } else if (typeId.equals("2")) {
                keep = !registration && !history;
            } else if (typeId.equals("3")) {
                keep = registration && history;
            } else if (typeId.equals("4")) {
                keep = "0".equals(status) || "1".equals(status);
            } else if (typeId.equals("5")) {
                keep = !registration && history;
            } else if (typeId.equals("6")) {
                keep = history;
            } else if (typeId.equals("7")) {
                keep = !history;
            } else {
                throw new Failure(0, "查询类型错误");
            }
            if (keep) {
                JSONObject row = (JSONObject) r.clone();
                row.put("isHistory", history ? "1" : "0");
                rows.add(row);
            }
        }
        return body(rows);
    }

    // ---- accounts ----

    /** getCheckCode and getCheckCodeByPlt: a code for phoneNumber, or for the phone of account userId. */
    private JSONObject getCheckCode(JSONObject p) throws Failure {
        int type = p.getIntValue("businessType");
        String phone = str(p, "phoneNumber");
        if (phone.isEmpty()) {
            Account account = state.accountByIdNo(str(p, "userId"));
            if (account == null) {
                throw new Failure(0, "该用户未注册");
            }
            phone = account.phone;
        }
        if (phone.length() != 11) {
            throw new Failure(0, "手机号码格式不正确");
        }
        if (type == 2 && state.accountByPhone(phone) == null) {
            throw new Failure(0, "该用户未注册");
        }
        String code = state.makeCheckCode(phone, type);
        System.out.println("[server] verify code for " + phone + " (type " + type + "): " + code);
        return new JSONObject();
    }

    private JSONObject canUserRegisterByPlt(JSONObject p) throws Failure {
        String phone = str(p, "phoneNumber");
        if (!state.takeCheckCode(phone, 1, str(p, "verifyCode"))) {
            throw new Failure(0, "验证码错误");
        }
        state.verifiedPhones.add(phone);
        JSONObject data = new JSONObject();
        data.put("isAccountExist", state.accountByPhone(phone) != null);
        return data;
    }

    /** Needs the phone verified by canUserRegisterByPlt first. */
    private JSONObject userRegisterByPlt(JSONObject p) throws Failure {
        String name = str(p, "name");
        String idNo = str(p, "idNo");
        String phone = str(p, "phoneNumber");
        String password = str(p, "userPassword");
        if (name.isEmpty() || idNo.isEmpty() || phone.isEmpty() || password.isEmpty()) {
            throw new Failure(0, "注册信息不完整");
        }
        if (!state.verifiedPhones.contains(phone)) {
            throw new Failure(0, "请先验证手机号码");
        }
        if (state.accountByIdNo(idNo) != null) {
            throw new Failure(0, "该身份证号已注册");
        }
        if (state.accountByPhone(phone) != null) {
            throw new Failure(0, "该手机号码已注册");
        }
        Account account = new Account();
        account.name = name;
        account.idNo = idNo;
        account.phone = phone;
        account.accountNo = phone;
        account.address = str(p, "address");
        account.guarderIdNo = str(p, "guarderIdNo");
        account.password = password;
        state.accounts.add(account);
        state.verifiedPhones.remove(phone);
        JSONObject data = new JSONObject();
        data.put("accountNo", account.accountNo);
        return data;
    }

    /** userId is the phone, account number or ID number; a new session replaces the old one. */
    private JSONObject userLogin(JSONObject p) throws Failure {
        Account account = state.accountByLogin(str(p, "userId"));
        if (account == null || !account.password.equalsIgnoreCase(str(p, "userPassword"))) {
            throw new Failure(0, "账号或密码错误");
        }
        state.sessions.remove(account.sessionId);
        account.sessionId = UUID.randomUUID().toString().replace("-", "");
        state.sessions.put(account.sessionId, account);
        return userInfo(account);
    }

    /** The User the app stores after a login. */
    protected static JSONObject userInfo(Account account) {
        JSONObject user = new JSONObject();
        user.put("name", account.name);
        user.put("idNo", account.idNo);
        user.put("phoneNumber", account.phone);
        user.put("address", account.address);
        user.put("guarderIdNo", account.guarderIdNo);
        user.put("sessionId", account.sessionId);
        user.put("accountNo", account.accountNo);
        user.put("roleType", "0");
        user.put("freezeTime", "");
        user.put("unfreezeTime", "");
        user.put("breakContractCount", "0");
        user.put("doctorUserInfo", new JSONObject());
        JSONObject chat = new JSONObject();
        chat.put("idNo", account.idNo);
        chat.put("userId", account.idNo);
        chat.put("userName", account.name);
        chat.put("roleType", "0");
        user.put("chatUserInfo", chat);
        return user;
    }
}
