/*
 * Stand-in for the app's real backend (its server cannot be had). A small HTTP server on 127.0.0.1
 * (JDK com.sun.net.httpserver) serving the api/... paths the app calls, with state kept in memory and
 * loaded at start from seed.json (beside this file, read as a class-path resource).
 *
 * Answers are JSON {code, msg, result}: 1000 = success, -1 = refused (with msg). RemoteLogin also answers
 * top-level "token" and "type"; later requests send that token back as "Key" (canplay sends it as "key").
 * List paths filter, order and page by expressionjson / pagenumber / pagesize (see Store.query).
 * Company task rows keep their members' names (NickName, comma-separated) in "membernames", which the
 * task filter's member clause names.
 *
 * Seed users (passwords are stored as MD5Util.md5 of the plain text, lower-case hex, as the app sends Pwd):
 *   13800000001 / 123456  type "0"  张伟, personal user, employee of the company, has two assigned tasks
 *   13800000002 / 123456  type "0"  李娜, employee
 *   13800000003 / 123456  type "0"  王芳, employee
 *   13900000000 / 123456  type "1"  平安建设集团, company user (the three above are its members)
 * A member added by api/aqcompanyusers/createmyuser gets the password 123456 (type "0") unless the phone
 * is already registered.
 * Membership (VIP) for the canplay checks is set only by setMember(username, true).
 * api/verify/sms keeps the last code it issued per phone number and answers without it (the code reaches
 * the phone by SMS: tests read it with smsCode(phone)); RemoteRegist and ResetPassword refuse a
 * verifycode that is not that code. ChangePassword takes oldPwd only as the app sends passwords (MD5).
 * lastQuery(path) gives the URL query of the last request to a path (tests check what travels in URLs).
 *
 * Run alone: java -cp <classes incl. backend/seed.json> backend.BackendServer [port]  (default 8080)
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class BackendServer {

    private static final String DEFAULT_PASSWORD = "123456";
    private static final String NOT_STARTED = "开始";
    private static final String DOING = "进行中";
    private static final String DONE = "已完成";
    private static final String PAPER_NOT_STARTED = "未开始";

    private final HttpServer server;
    private final ExecutorService pool;
    private final Store store = new Store();
    private final Map<String, String> tokens = new HashMap<>();
    private final Map<String, String> codes = new HashMap<>();
    private final Map<String, String> queries = new HashMap<>();
    private final Set<String> members = new HashSet<>();
    private final Map<String, byte[]> uploads = new HashMap<>();
    private final SecureRandom random = new SecureRandom();

    private BackendServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        pool = Executors.newCachedThreadPool();
        server.setExecutor(pool);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                serve(ex);
            }
        });
        store.load(readSeed(), "http://127.0.0.1:" + server.getAddress().getPort() + "/");
    }

    /** Starts the stand-in on 127.0.0.1 (port 0 = any free port). */
    public static BackendServer start(int port) {
        try {
            BackendServer b = new BackendServer(port);
            b.server.start();
            return b;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        pool.shutdownNow();
    }

    /** Marks a user as a member (VIP) or not; the canplay checks answer "1" only for members. */
    public synchronized void setMember(String username, boolean member) {
        if (member) {
            members.add(username);
        } else {
            members.remove(username);
        }
    }

    /** The last SMS code api/verify/sms issued for a phone number (what the SMS brings), or null. */
    public synchronized String smsCode(String phone) {
        return codes.get(phone);
    }

    /** The URL query ("" if none) of the last request to an api path, or null if there was none. */
    public synchronized String lastQuery(String path) {
        return queries.get(path);
    }

    /** The live rows of a table (identityuser, aqnewsdata, aqnewsstore, aqlesson, aqlessonchapter, ...). */
    public synchronized List<Map<String, Object>> rows(String table) {
        return store.table(table);
    }

    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        BackendServer b = start(port);
        System.out.println("backend stand-in on http://127.0.0.1:" + b.getPort() + "/");
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> readSeed() throws IOException {
        InputStream in = BackendServer.class.getResourceAsStream("seed.json");
        if (in == null) {
            throw new IOException("backend/seed.json not on the class path");
        }
        try {
            return (Map<String, Object>) Json.parse(new String(readAll(in), StandardCharsets.UTF_8));
        } finally {
            in.close();
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    // ------------------------------------------------------------------ HTTP

    private void serve(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getRawPath().replaceFirst("^/+", "");
            Map<String, String> p = new HashMap<>();
            parseForm(ex.getRequestURI().getRawQuery(), p);
            if ("POST".equalsIgnoreCase(ex.getRequestMethod())) {
                parseForm(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8), p);
            }
            if (path.startsWith("api/")) {
                Map<String, Object> answer;
                synchronized (this) {
                    String query = ex.getRequestURI().getRawQuery();
                    queries.put(path, query == null ? "" : query);
                    try {
                        answer = api(path, p);
                    } catch (RuntimeException e) {
                        answer = fail(-999, "服务器错误: " + e);
                    }
                }
                if (answer == null) {
                    send(ex, 404, "application/json;charset=UTF-8", Json.write(fail(-1, "no such path: " + path)));
                } else {
                    send(ex, 200, "application/json;charset=UTF-8", Json.write(answer));
                }
                return;
            }
            byte[] image;
            String html;
            synchronized (this) {
                image = path.startsWith("upload/") ? uploads.get(path.substring("upload/".length())) : null;
                html = image == null ? page(path) : null;
            }
            if (image != null) {
                ex.getResponseHeaders().set("Content-Type", "image/jpeg");
                ex.sendResponseHeaders(200, image.length);
                OutputStream out = ex.getResponseBody();
                out.write(image);
                out.close();
            } else if (html != null) {
                send(ex, 200, "text/html;charset=UTF-8", html);
            } else {
                send(ex, 404, "text/plain;charset=UTF-8", "not found: " + path);
            }
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int status, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        OutputStream out = ex.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private static void parseForm(String raw, Map<String, String> into) throws IOException {
        if (raw == null || raw.isEmpty()) {
            return;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
        }
    }

    // ------------------------------------------------------------------ answers

    private static Map<String, Object> ok(Object result, String msg) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("code", 1000);
        m.put("msg", msg);
        m.put("result", result);
        return m;
    }

    private static Map<String, Object> fail(int code, String msg) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("code", code);
        m.put("msg", msg);
        m.put("result", "");
        return m;
    }

    private static String str(Map<String, String> p, String name) {
        String v = p.get(name);
        return v == null || "null".equals(v) ? null : v.trim();
    }

    private static boolean empty(String s) {
        return s == null || s.isEmpty();
    }

    private static int integer(String s, int def) {
        try {
            return s == null ? def : (int) Double.parseDouble(s.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    /** An id from a request as a Long when it is numeric (as stored), else the text. */
    private static Object id(String s) {
        try {
            return Long.valueOf(s.trim());
        } catch (RuntimeException e) {
            return s;
        }
    }

    /** The user named by the given parameter, else the user of the token (Key / key). */
    private String user(Map<String, String> p, String param) {
        String u = param == null ? null : str(p, param);
        if (!empty(u)) {
            return u;
        }
        String key = p.containsKey("Key") ? p.get("Key") : p.get("key");
        return key == null ? null : tokens.get(key);
    }

    private static String md5(String s) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            StringBuilder b = new StringBuilder();
            for (byte x : d) {
                b.append(String.format("%02x", x & 0xff));
            }
            return b.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> expr(Map<String, String> p) {
        String e = p.get("expressionjson");
        return empty(e) ? null : (Map<String, Object>) Json.parse(e);
    }

    /** The generic list answer: filter/order by expressionjson, page by pagenumber/pagesize (none = all). */
    private Map<String, Object> list(String table, Map<String, String> p) {
        int size = integer(p.get("pagesize"), 0);
        int page = integer(p.get("pagenumber"), 0);
        return ok(store.query(table, expr(p), page, size), "");
    }

    private static List<Map<String, Object>> withoutPwd(List<Map<String, Object>> rows) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> r : rows) {
            Map<String, Object> c = new LinkedHashMap<>(r);
            c.remove("Pwd");
            out.add(c);
        }
        return out;
    }

    // ------------------------------------------------------------------ paths

    @SuppressWarnings("unchecked")
    private Map<String, Object> api(String path, Map<String, String> p) {
        switch (path) {
            // ---- users
            case "api/identityuser/RemoteLogin": return login(p);
            case "api/identityuser/RemoteRegist": return register(p);
            case "api/identityuser/ResetPassword": return resetPassword(p);
            case "api/identityuser/ChangePassword": return changePassword(p);
            case "api/identityuser/getall": {
                Map<String, Object> m = list("identityuser", p);
                m.put("result", withoutPwd((List<Map<String, Object>>) m.get("result")));
                return m;
            }
            case "api/identityuser/edituser": return editUser(p);
            case "api/identityuser/uploadheadimg": return uploadHead(p);
            case "api/verify/sms": return sms(p);
            // ---- news and favourites
            case "api/aqnewsdata/getpageorderby": return list("aqnewsdata", p);
            case "api/aqnewsstore/getpageorderby": return list("aqnewsstore", p);
            case "api/aqnewsstore/create": return addFavourite(p);
            case "api/aqnewsstore/delete": return delete("aqnewsstore", p.get("id"));
            // ---- lessons
            case "api/aqlesson/getpageorderby": return list("aqlesson", p);
            case "api/aqlessonchapter/getpageorderby": return list("aqlessonchapter", p);
            case "api/aqlessonchapter/canplay": return canPlay("aqlessonchapter", p);
            // ---- company tasks and papers
            case "api/aqcompanytask/getpageorderby":
            case "api/aqcompanytask/getall": return list("aqcompanytask", p);
            case "api/aqcompanytask/createtask": return saveTask(p, null);
            case "api/aqcompanytask/edittask": {
                Map<String, Object> task = store.byId("aqcompanytask", id(String.valueOf(p.get("taskid"))));
                return task == null ? fail(-1, "任务不存在") : saveTask(p, task);
            }
            case "api/aqcompanytask/deletetask": return deleteTask(p);
            case "api/aqcompanypaper/getpageorderby": return list("aqcompanypaper", p);
            // ---- a user's tasks, lessons, chapters, papers
            case "api/aqusertask/getall":
            case "api/aqusertask/getpageorderby": return list("aqusertask", p);
            case "api/aquserlesson/getpageorderby": return list("aquserlesson", p);
            case "api/aquserlesson/gettasklesson": return taskLessons(p);
            case "api/aquserchapter/getpageorderby": return list("aquserchapter", p);
            case "api/aquserchapter/canplay": return canPlay("aquserchapter", p);
            case "api/aquserchapter/updatestate": return updateState(p);
            case "api/aquserpaper/getpageorderby": return list("aquserpaper", p);
            // ---- invoices
            case "api/aqreceiptrecord/getpageorderby": return list("aqreceiptrecord", p);
            case "api/aqreceiptrecord/createmybill": return saveBill(p, null);
            case "api/aqreceiptrecord/editmybill": {
                Map<String, Object> bill = store.byId("aqreceiptrecord", id(String.valueOf(p.get("id"))));
                return bill == null ? fail(-1, "开票记录不存在") : saveBill(p, bill);
            }
            // ---- company members
            case "api/aqcompanyusers/getall": return list("aqcompanyusers", p);
            case "api/aqcompanyusers/createmyuser": return addMember(p);
            case "api/aqcompanyusers/editmyuser": return editMember(p);
            case "api/aqcompanyusers/delete": return delete("aqcompanyusers", p.get("id"));
            default: return null;
        }
    }

    private Map<String, Object> login(Map<String, String> p) {
        String username = str(p, "username");
        String pwd = str(p, "Pwd");
        Map<String, Object> u = empty(username) ? null : store.find("identityuser", "UserName", username);
        if (u == null) {
            return fail(-1, "用户不存在");
        }
        if (pwd == null || !pwd.equalsIgnoreCase(String.valueOf(u.get("Pwd")))) {
            return fail(-1, "密码错误");
        }
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, String.valueOf(u.get("UserName")));
        Map<String, Object> m = ok(withoutPwd(java.util.Collections.singletonList(u)).get(0), "登录成功");
        m.put("token", token);
        m.put("type", String.valueOf(u.get("type")));
        return m;
    }

    private Map<String, Object> register(Map<String, String> p) {
        String username = str(p, "username");
        String pwd = str(p, "Pwd");
        if (empty(username) || empty(pwd)) {
            return fail(-1, "手机号和密码不能为空");
        }
        if (!codeMatches(username, p)) {
            return fail(-1, "验证码错误");
        }
        if (store.find("identityuser", "UserName", username) != null) {
            return fail(-1, "该手机号已注册");
        }
        String type = str(p, "type");
        Map<String, Object> u = newUser(username, pwd.toLowerCase(), empty(type) ? "0" : type, "");
        return ok(u.get("Id"), "注册成功");
    }

    private Map<String, Object> newUser(String username, String pwdMd5, String type, String nickname) {
        Map<String, Object> u = new LinkedHashMap<>();
        u.put("UserName", username);
        u.put("Pwd", pwdMd5);
        u.put("type", type);
        u.put("NickName", nickname);
        u.put("PhoneNumber", username);
        u.put("Email", "");
        u.put("companyname", "");
        u.put("gender", "");
        u.put("age", "");
        u.put("Imgurl", "");
        return store.insert("identityuser", u);
    }

    private Map<String, Object> resetPassword(Map<String, String> p) {
        String username = str(p, "username");
        String pwd = str(p, "Pwd");
        Map<String, Object> u = empty(username) ? null : store.find("identityuser", "UserName", username);
        if (u == null) {
            return fail(-1, "该手机号未注册");
        }
        if (!codeMatches(username, p)) {
            return fail(-1, "验证码错误");
        }
        if (empty(pwd)) {
            return fail(-1, "密码不能为空");
        }
        u.put("Pwd", pwd.toLowerCase());
        return ok("", "密码已重置");
    }

    private Map<String, Object> changePassword(Map<String, String> p) {
        String username = user(p, "username");
        Map<String, Object> u = empty(username) ? null : store.find("identityuser", "UserName", username);
        if (u == null) {
            return fail(-1, "用户不存在");
        }
        String old = str(p, "oldPwd");
        String stored = String.valueOf(u.get("Pwd"));
        if (old == null || !old.equalsIgnoreCase(stored)) {
            return fail(-1, "原密码错误");
        }
        String pwd = str(p, "Pwd");
        if (empty(pwd)) {
            return fail(-1, "新密码不能为空");
        }
        u.put("Pwd", pwd.toLowerCase());
        return ok("", "密码已修改");
    }

    private Map<String, Object> editUser(Map<String, String> p) {
        String username = user(p, "username");
        Map<String, Object> u = empty(username) ? null : store.find("identityuser", "UserName", username);
        if (u == null) {
            return fail(-1, "用户不存在");
        }
        String[][] fields = {{"email", "Email"}, {"nickname", "NickName"}, {"companyname", "companyname"},
                {"gender", "gender"}, {"imageurl", "Imgurl"}, {"age", "age"}};
        for (String[] f : fields) {
            String v = str(p, f[0]);
            if (v != null) {
                u.put(f[1], v);
            }
        }
        return ok("", "修改成功");
    }

    private Map<String, Object> uploadHead(Map<String, String> p) {
        String b64 = str(p, "imgbase64str");
        if (empty(b64)) {
            return fail(-1, "没有图片");
        }
        byte[] bytes;
        try {
            bytes = Base64.getMimeDecoder().decode(b64.replace(' ', '+'));
        } catch (IllegalArgumentException e) {
            return fail(-1, "图片数据有误");
        }
        String name = "head_" + (uploads.size() + 1) + "_" + Long.toHexString(random.nextLong() & 0xffffffL) + ".jpg";
        uploads.put(name, bytes);
        return ok("upload/" + name, "上传成功");
    }

    private Map<String, Object> sms(Map<String, String> p) {
        String phone = str(p, "phoneNumber");
        if (empty(phone)) {
            return fail(-1, "请输入手机号");
        }
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(phone, code);
        return ok("", "验证码已发送");
    }

    /** Whether the request's verifycode is the last code api/verify/sms issued for the phone number. */
    private boolean codeMatches(String phone, Map<String, String> p) {
        String code = codes.get(phone);
        return code != null && code.equals(str(p, "verifycode"));
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> addFavourite(Map<String, String> p) {
        String text = p.get("item");
        if (empty(text)) {
            return fail(-1, "缺少收藏内容");
        }
        Map<String, Object> item = (Map<String, Object>) Json.parse(text);
        Object given = item.get("username");
        String username = given == null || "null".equals(given) || "".equals(given) ? user(p, null) : String.valueOf(given);
        Object newsid = id(String.valueOf(item.get("newsid")));
        for (Map<String, Object> r : store.where("aqnewsstore", "username", username)) {
            if (Store.compare(r.get("newsid"), String.valueOf(newsid)) == 0) {
                return ok(r.get("Id"), "已收藏");
            }
        }
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("newsid", newsid);
        for (String k : new String[]{"title", "author", "showtime", "url"}) {
            row.put(k, item.get(k) == null ? "" : String.valueOf(item.get(k)));
        }
        row.put("username", username);
        row.put("createtime", now());
        return ok(store.insert("aqnewsstore", row).get("Id"), "收藏成功");
    }

    private Map<String, Object> delete(String table, String id) {
        Map<String, Object> r = id == null ? null : store.byId(table, id(id));
        if (r == null) {
            return fail(-1, "记录不存在");
        }
        store.table(table).remove(r);
        return ok("", "删除成功");
    }

    private Map<String, Object> canPlay(String table, Map<String, String> p) {
        String id = p.get("id");
        if (id != null && store.byId(table, id(id)) == null) {
            return fail(-1, "章节不存在");
        }
        String username = user(p, "username");
        return ok(username != null && members.contains(username) ? "1" : "0", "");
    }

    // ------------------------------------------------------------------ tasks

    private static List<Long> ids(String json) {
        List<Long> out = new ArrayList<>();
        if (!empty(json)) {
            for (Object o : (List<?>) Json.parse(json)) {
                Object v = id(String.valueOf(o));
                if (v instanceof Long && !out.contains(v)) {
                    out.add((Long) v);
                }
            }
        }
        return out;
    }

    private Map<String, Object> saveTask(Map<String, String> p, Map<String, Object> task) {
        String name = str(p, "taskname");
        List<Long> users = ids(p.get("userids"));
        List<Long> lessons = ids(p.get("lessonids"));
        if (empty(name)) {
            return fail(-1, "任务名称不能为空");
        }
        if (users.isEmpty()) {
            return fail(-1, "请选择参与人");
        }
        if (lessons.isEmpty()) {
            return fail(-1, "请选择培训课程");
        }
        boolean created = task == null;
        if (created) {
            task = new LinkedHashMap<>();
            task.put("companyusername", user(p, "companyusername"));
            task.put("createtime", now());
            task.put("progress", 0L);
            task.put("status", NOT_STARTED);
        }
        task.put("name", name);
        task.put("typeid", id(String.valueOf(p.get("typeid"))));
        task.put("typename", String.valueOf(str(p, "typename")));
        String paperid = str(p, "paperid");
        task.put("paperid", empty(paperid) ? -1L : id(paperid));
        String papername = str(p, "papername");
        task.put("papername", papername == null ? "" : papername);
        task.put("starttime", String.valueOf(str(p, "starttime")));
        task.put("endtime", String.valueOf(str(p, "endtime")));
        task.put("content", String.valueOf(str(p, "content")));
        task.put("userids", users);
        task.put("lessonids", lessons);
        task.put("lessonnum", (long) lessons.size());
        task.put("usernum", (long) users.size());
        if (created) {
            store.insert("aqcompanytask", task);
        }
        assign(task);
        return ok(task.get("Id"), created ? "任务已创建" : "任务已修改");
    }

    /** Rows of a table whose fields equal the given values (field, value, field, value, ...). */
    private List<Map<String, Object>> match(String table, Object... kv) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> r : store.table(table)) {
            boolean ok = true;
            for (int k = 0; k < kv.length && ok; k += 2) {
                ok = Store.compare(Store.get(r, (String) kv[k]), String.valueOf(kv[k + 1])) == 0;
            }
            if (ok) {
                out.add(r);
            }
        }
        return out;
    }

    /** Gives each member of the task its user rows (task, lessons, chapters, paper), drops rows no longer assigned. */
    @SuppressWarnings("unchecked")
    private void assign(Map<String, Object> task) {
        Object tid = task.get("Id");
        List<Long> lessons = (List<Long>) task.get("lessonids");
        Set<String> names = new HashSet<>();
        List<String> nicknames = new ArrayList<>();
        for (Long uid : (List<Long>) task.get("userids")) {
            Map<String, Object> u = store.byId("identityuser", uid);
            if (u != null) {
                names.add(String.valueOf(u.get("UserName")));
                nicknames.add(String.valueOf(u.get("NickName")));
            }
        }
        task.put("membernames", String.join(",", nicknames));
        for (String t : new String[]{"aqusertask", "aquserlesson", "aquserchapter", "aquserpaper"}) {
            Iterator<Map<String, Object>> it = store.table(t).iterator();
            while (it.hasNext()) {
                Map<String, Object> r = it.next();
                if (Store.compare(r.get("taskid"), String.valueOf(tid)) == 0
                        && (!names.contains(String.valueOf(r.get("username")))
                        || (r.containsKey("lessonid") && !lessons.contains(r.get("lessonid"))))) {
                    it.remove();
                }
            }
        }
        long classhour = 0;
        for (Long lid : lessons) {
            Map<String, Object> l = store.byId("aqlesson", lid);
            classhour += l == null ? 0 : integer(String.valueOf(l.get("classhour")), 0);
        }
        for (Long uid : (List<Long>) task.get("userids")) {
            Map<String, Object> u = store.byId("identityuser", uid);
            if (u == null) {
                continue;
            }
            String uname = String.valueOf(u.get("UserName"));
            List<Map<String, Object>> found = match("aqusertask", "taskid", tid, "username", uname);
            Map<String, Object> ut = found.isEmpty() ? new LinkedHashMap<String, Object>() : found.get(0);
            if (found.isEmpty()) {
                ut.put("taskid", tid);
                ut.put("username", uname);
                ut.put("employeeid", uid);
                ut.put("companyusername", task.get("companyusername"));
                ut.put("progress", 0L);
                ut.put("status", NOT_STARTED);
                store.insert("aqusertask", ut);
            }
            ut.put("taskname", task.get("name"));
            ut.put("typename", task.get("typename"));
            ut.put("classhour", classhour);
            ut.put("starttime", task.get("starttime"));
            ut.put("endtime", task.get("endtime"));
            ut.put("content", task.get("content"));
            for (Long lid : lessons) {
                Map<String, Object> l = store.byId("aqlesson", lid);
                if (l == null || !match("aquserlesson", "taskid", tid, "username", uname, "lessonid", lid).isEmpty()) {
                    continue;
                }
                Map<String, Object> ul = new LinkedHashMap<>();
                ul.put("taskid", tid);
                ul.put("username", uname);
                ul.put("lessonid", lid);
                for (String k : new String[]{"lessonname", "classhour", "lessonmsg", "imageUrl"}) {
                    ul.put(k, l.get(k));
                }
                ul.put("progress", 0L);
                store.insert("aquserlesson", ul);
                for (Map<String, Object> c : store.query("aqlessonchapter", lessonExpr(lid), 0, 0)) {
                    Map<String, Object> uc = new LinkedHashMap<>();
                    uc.put("taskid", tid);
                    uc.put("username", uname);
                    uc.put("lessonid", lid);
                    uc.put("chapterid", c.get("Id"));
                    for (String k : new String[]{"chaptername", "name", "vodhour", "typename", "imageUrl", "fileId", "chaptermsg"}) {
                        uc.put(k, c.get(k));
                    }
                    uc.put("progress", 0L);
                    uc.put("lastvodhour", 0L);
                    store.insert("aquserchapter", uc);
                }
            }
            Object pid = task.get("paperid");
            Map<String, Object> paper = store.byId("aqcompanypaper", pid);
            List<Map<String, Object>> ups = match("aquserpaper", "taskid", tid, "username", uname);
            Map<String, Object> up = ups.isEmpty() ? null : ups.get(0);
            if (up != null && (paper == null || Store.compare(up.get("paperid"), String.valueOf(pid)) != 0)) {
                store.table("aquserpaper").remove(up);
                up = null;
            }
            if (paper != null) {
                if (up == null) {
                    up = new LinkedHashMap<>();
                    up.put("taskid", tid);
                    up.put("username", uname);
                    up.put("paperid", paper.get("Id"));
                    up.put("status", PAPER_NOT_STARTED);
                    up.put("score", "");
                    store.insert("aquserpaper", up);
                }
                up.put("papername", paper.get("name"));
                up.put("duration", paper.get("duration"));
                up.put("endtime", task.get("endtime"));
            }
        }
        recompute(tid);
    }

    private static Map<String, Object> lessonExpr(Object lessonId) {
        Map<String, Object> e = new HashMap<>();
        List<Object> names = new ArrayList<>();
        names.add("lessonid");
        List<Object> values = new ArrayList<>();
        values.add(String.valueOf(lessonId));
        e.put("WhereClausePropertyNames", names);
        e.put("WhereClausePropertyValues", values);
        e.put("OrderbyPropertyName", "Id");
        e.put("OrderByDirection", "Ascending");
        return e;
    }

    /** Not started while no chapter has progress, done when all are at 100, else in progress. */
    private static String state(List<Map<String, Object>> chapters) {
        boolean any = false;
        boolean all = !chapters.isEmpty();
        for (Map<String, Object> c : chapters) {
            int pr = integer(String.valueOf(c.get("progress")), 0);
            any |= pr > 0;
            all &= pr >= 100;
        }
        return all ? DONE : any ? DOING : NOT_STARTED;
    }

    private static long average(List<Map<String, Object>> chapters) {
        long sum = 0;
        for (Map<String, Object> c : chapters) {
            sum += integer(String.valueOf(c.get("progress")), 0);
        }
        return chapters.isEmpty() ? 0 : sum / chapters.size();
    }

    /** The progress and state of a task's user lessons, user tasks and the company task follow its chapters. */
    private void recompute(Object tid) {
        for (Map<String, Object> ul : match("aquserlesson", "taskid", tid)) {
            ul.put("progress", average(match("aquserchapter", "taskid", tid, "username", ul.get("username"),
                    "lessonid", ul.get("lessonid"))));
        }
        for (Map<String, Object> ut : match("aqusertask", "taskid", tid)) {
            List<Map<String, Object>> chapters = match("aquserchapter", "taskid", tid, "username", ut.get("username"));
            ut.put("progress", average(chapters));
            ut.put("status", state(chapters));
        }
        Map<String, Object> task = store.byId("aqcompanytask", tid);
        if (task != null) {
            List<Map<String, Object>> chapters = match("aquserchapter", "taskid", tid);
            task.put("progress", average(chapters));
            task.put("status", state(chapters));
        }
    }

    private Map<String, Object> deleteTask(Map<String, String> p) {
        String tid = str(p, "taskid");
        Map<String, Object> task = tid == null ? null : store.byId("aqcompanytask", id(tid));
        if (task == null) {
            return fail(-1, "任务不存在");
        }
        store.table("aqcompanytask").remove(task);
        for (String t : new String[]{"aqusertask", "aquserlesson", "aquserchapter", "aquserpaper"}) {
            store.table(t).removeAll(match(t, "taskid", task.get("Id")));
        }
        return ok("", "删除成功");
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> taskLessons(Map<String, String> p) {
        String tid = str(p, "taskid");
        Map<String, Object> task = tid == null ? null : store.byId("aqcompanytask", id(tid));
        if (task == null) {
            return fail(-1, "任务不存在");
        }
        List<Map<String, Object>> out = new ArrayList<>();
        for (Long lid : (List<Long>) task.get("lessonids")) {
            Map<String, Object> l = store.byId("aqlesson", lid);
            if (l != null) {
                out.add(new LinkedHashMap<>(l));
            }
        }
        return ok(out, "");
    }

    private Map<String, Object> updateState(Map<String, String> p) {
        String cid = str(p, "userchapterid");
        Map<String, Object> c = cid == null ? null : store.byId("aquserchapter", id(cid));
        if (c == null) {
            return fail(-1, "章节不存在");
        }
        int progress = Math.max(0, Math.min(100, integer(p.get("progress"), 0)));
        c.put("progress", Math.max((long) progress, (long) integer(String.valueOf(c.get("progress")), 0)));
        c.put("lastvodhour", (long) integer(p.get("lastvodhour"), 0));
        recompute(c.get("taskid"));
        return ok("", "进度已保存");
    }

    // ------------------------------------------------------------------ invoices and members

    private static final String[] BILL_FIELDS = {"billtype", "buyname", "buytaxnum", "buybanknum", "buyaddress",
            "buytel", "summoney", "taxkind", "comment", "consignee", "consigneetel", "sjraddress", "isposted"};

    private Map<String, Object> saveBill(Map<String, String> p, Map<String, Object> bill) {
        boolean created = bill == null;
        if (created) {
            if (empty(str(p, "buyname"))) {
                return fail(-1, "购买方名称不能为空");
            }
            bill = new LinkedHashMap<>();
            bill.put("companyname", user(p, "companyname"));
            bill.put("recordtime", now());
        }
        for (String f : BILL_FIELDS) {
            String v = str(p, f);
            if (v != null) {
                bill.put(f, v);
            } else if (created) {
                bill.put(f, "isposted".equals(f) || "billtype".equals(f) ? "0" : "");
            }
        }
        if (created) {
            store.insert("aqreceiptrecord", bill);
        }
        return ok(bill.get("Id"), "保存成功");
    }

    private Map<String, Object> addMember(Map<String, String> p) {
        String company = user(p, "companyusername");
        String phone = str(p, "employeeusername");
        if (empty(company) || empty(phone)) {
            return fail(-1, "手机号不能为空");
        }
        if (!match("aqcompanyusers", "companyusername", company, "employeeusername", phone).isEmpty()) {
            return fail(-1, "该成员已存在");
        }
        String fullname = str(p, "fullname");
        Map<String, Object> u = store.find("identityuser", "UserName", phone);
        if (u == null) {
            u = newUser(phone, md5(DEFAULT_PASSWORD), "0", fullname == null ? "" : fullname);
            u.put("gender", String.valueOf(str(p, "employeegender")));
            u.put("age", String.valueOf(str(p, "employeeage")));
        } else if (!"0".equals(String.valueOf(u.get("type")))) {
            return fail(-1, "该手机号已注册为企业用户");
        }
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("companyusername", company);
        m.put("employeeusername", phone);
        m.put("employeeid", u.get("Id"));
        setMemberFields(m, p, phone);
        return ok(store.insert("aqcompanyusers", m).get("Id"), "添加成功");
    }

    private void setMemberFields(Map<String, Object> m, Map<String, String> p, String phone) {
        String fullname = str(p, "fullname");
        m.put("UserName", empty(fullname) ? phone : fullname);
        m.put("NickName", fullname == null ? "" : fullname);
        m.put("gender", str(p, "employeegender") == null ? "" : str(p, "employeegender"));
        m.put("age", str(p, "employeeage") == null ? "" : str(p, "employeeage"));
    }

    private Map<String, Object> editMember(Map<String, String> p) {
        String id = str(p, "id");
        String phone = str(p, "employeeusername");
        Map<String, Object> m;
        if (id != null) {
            m = store.byId("aqcompanyusers", id(id));
        } else {
            List<Map<String, Object>> found = match("aqcompanyusers", "companyusername", user(p, "companyusername"),
                    "employeeusername", phone);
            m = found.isEmpty() ? null : found.get(0);
        }
        if (m == null) {
            return fail(-1, "成员不存在");
        }
        setMemberFields(m, p, String.valueOf(m.get("employeeusername")));
        return ok(m.get("Id"), "修改成功");
    }

    // ------------------------------------------------------------------ pages

    /** exam/<id>, practice/<id> and news/<id>: small HTML pages; null when unknown. */
    private String page(String path) {
        String[] parts = path.split("/");
        if (parts.length != 2) {
            return null;
        }
        Object id = id(parts[1]);
        String title;
        switch (parts[0]) {
            case "exam": {
                // TestHomeActivity passes the user paper's taskid
                List<Map<String, Object>> ups = match("aquserpaper", "taskid", id);
                title = ups.isEmpty() ? null : String.valueOf(ups.get(0).get("papername"));
                break;
            }
            case "practice": {
                Map<String, Object> paper = store.byId("aqcompanypaper", id);
                title = paper == null ? null : String.valueOf(paper.get("name"));
                break;
            }
            case "news": {
                Map<String, Object> n = store.byId("aqnewsdata", id);
                if (n == null) {
                    return null;
                }
                return html(String.valueOf(n.get("title")), esc(n.get("author") + " " + n.get("showtime"))
                        + "</p><p>" + esc(String.valueOf(n.get("content"))));
            }
            default:
                return null;
        }
        return title == null ? null : html(title, "exam".equals(parts[0]) ? "考试" : "练习");
    }

    private static String html(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + esc(title) + "</title></head><body><h1>"
                + esc(title) + "</h1><p>" + body + "</p></body></html>";
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
