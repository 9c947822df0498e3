// Stand-in for the SaaS client service's account, user, contact, department, group, message, push and file endpoints.
package com.zalletia.saas.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Random;
import java.util.UUID;

import static com.zalletia.saas.stub.BackendServer.csv;
import static com.zalletia.saas.stub.BackendServer.ids;
import static com.zalletia.saas.stub.BackendServer.num;
import static com.zalletia.saas.stub.BackendServer.str;

/**
 * Stands in for the SaaS client service's account, user, contact, department, group, message,
 * push and file endpoints (remote/SaaSClient): accounts and SMS codes, the enterprise's users and
 * departments with their increments, chat groups, messages queued for each receiver until
 * message/getofflinemessage collects them, and uploaded files.
 */
class AccountRoutes {

    /** SMS code action of registration; the screens send 11 for mobile login and 12 for a forgotten password. */
    private static final int REGISTER = 13;

    /** Offline messages handed over a call; repeatsign 1 tells the app that more are waiting. */
    private static final int OFFLINE_PAGE = 10;

    private static final Random random = new Random();

    static void register(BackendServer s) {
        new AccountRoutes(s).routes();
    }

    private final BackendServer s;

    private AccountRoutes(BackendServer s) {
        this.s = s;
    }

    private void routes() {
        s.open.add("account/login");
        s.routes.put("account/login", c -> {
            List<JsonObject> users = s.where("users", u -> num(u, "status") == 0
                    && (str(u, "username").equals(c.s("username")) || str(u, "mobile").equals(c.s("username"))));
            if (users.isEmpty() || !passwordMatches(users.get(0), c.s("password")))
                return s.o("success", false, "error", "用户名或者密码错误");
            // Every account on the user's mobile (one an enterprise), the one logged in first.
            JsonObject first = users.get(0);
            List<JsonObject> accounts = s.where("users", u -> num(u, "status") == 0 && u != first && str(u, "mobile").equals(str(first, "mobile")));
            accounts.add(0, first);
            return loggedIn(accounts);
        });
        s.open.add("account/mobilelogin");
        s.routes.put("account/mobilelogin", c -> {
            String error = checkCode(c.s("mobile"), c.s("code"), c.s("serialnumber"));
            if (error != null) return s.o("success", false, "error", error);
            List<JsonObject> users = s.where("users", u -> num(u, "status") == 0 && str(u, "mobile").equals(c.s("mobile")));
            if (users.isEmpty()) return s.o("success", false, "error", "该手机号未注册");
            return loggedIn(users);
        });
        s.open.add("common/getcode");
        s.routes.put("common/getcode", c -> {
            String mobile = c.s("mobile");
            boolean known = !s.where("users", u -> str(u, "mobile").equals(mobile)).isEmpty();
            if (c.n("action") == REGISTER && known) return s.o("success", false, "error", "该手机号已注册");
            if (c.n("action") != REGISTER && !known) return s.o("success", false, "error", "该手机号未注册");
            String serial = UUID.randomUUID().toString();
            String code = String.format("%06d", random.nextInt(1000000));
            s.add("codes", null, s.o("serialnumber", serial, "mobile", mobile, "code", code, "action", c.n("action"), "time", s.now()));
            return s.o("success", true, "serialnumber", serial);
        });
        s.open.add("account/forgetpassword");
        s.routes.put("account/forgetpassword", c -> {
            String error = checkCode(c.s("mobile"), c.s("code"), c.s("serialnumber"));
            if (error != null) return s.o("success", false, "error", error);
            for (JsonObject u : s.where("users", u -> str(u, "mobile").equals(c.s("mobile"))))
                u.addProperty("password", c.s("password"));
            return s.o("success", true);
        });
        s.open.add("account/register");
        s.routes.put("account/register", c -> {
            String mobile = c.s("mobilePhone");
            String error = checkCode(mobile, c.s("code"), c.s("serialnumber"));
            if (error != null) return s.o("success", false, "msg", error);
            if (!s.where("users", u -> str(u, "mobile").equals(mobile)).isEmpty())
                return s.o("success", false, "msg", "该手机号已注册");
            String name = c.s("custName").isEmpty() ? mobile : c.s("custName");
            JsonObject e = s.add("enterprises", "eid", s.o("ename", name, "type", c.n("custType")));
            JsonObject u = s.add("users", "userid", s.o("eid", num(e, "eid"), "username", mobile, "mobile", mobile,
                    "password", c.s("password"), "useralias", c.s("userAlias").isEmpty() ? mobile : c.s("userAlias"),
                    "email", c.s("email"), "position", "", "role", 4, "isadmin", true, "linkadmin", true, "departments", "",
                    "img", "", "status", 0, "isSMS", 0, "lastupdatetime", s.now()));
            return s.o("success", true, "msg", "注册成功", "userid", num(u, "userid"));
        });
        s.routes.put("account/enterprisechange", c -> {
            JsonObject to = s.must("users", "userid", c.n("newloginuserid"), "账号不存在");
            if (!str(to, "mobile").equals(str(c.user, "mobile"))) throw new BackendServer.Failure(403, "不能切换到他人的账号");
            return s.o("result", true);
        });
        s.routes.put("account/modifyissms", c -> {
            s.must("users", "userid", c.n("userid"), "用户不存在").addProperty("isSMS", c.n("isSMS"));
            return s.o("result", true);
        });

        s.routes.put("user/info", c -> {
            JsonObject u = s.must("users", "userid", c.pi("userid"), "用户不存在");
            List<JsonObject> keys = new ArrayList<>();
            for (String k : c.p("expandkeys").split(","))
                if (!k.trim().isEmpty()) keys.add(s.o("key", k.trim(), "value", str(u, k.trim().equalsIgnoreCase("headphoto") ? "img" : k.trim())));
            JsonObject info = BackendServer.pick(u, "username", "useralias", "mobile", "email", "position");
            info.add("expandkeys", s.arr(keys));
            return info;
        });
        s.routes.put("user/getstatus", c -> s.o("status", num(s.must("users", "userid", c.pi("userid"), "用户不存在"), "status")));
        s.routes.put("user/ishaspassword", c -> s.o("ishas", !str(s.must("users", "userid", c.pi("userid"), "用户不存在"), "password").isEmpty()));
        s.routes.put("user/changepassword", c -> {
            JsonObject u = s.must("users", "userid", c.n("userid"), "用户不存在");
            if (!str(u, "password").isEmpty() && !passwordMatches(u, c.s("oldpassword")))
                return s.o("result", false, "errmsg", "原密码错误");
            u.addProperty("password", c.s("newpassword"));
            return s.o("result", true, "errmsg", "");
        });
        s.routes.put("user/modifyuser", c -> {
            JsonObject u = s.must("users", "userid", c.n("userid"), "用户不存在");
            u.addProperty("useralias", c.s("name"));
            u.addProperty("email", c.s("email"));
            u.addProperty("position", c.s("position"));
            u.addProperty("lastupdatetime", s.now());
            return s.o("result", true, "errmsg", "");
        });
        s.routes.put("user/modifyheadphoto", c -> {
            JsonObject u = s.must("users", "userid", c.pi("userid"), "用户不存在");
            u.addProperty("img", s.store("headphotos", c.p("fileName"), "image/jpeg", c.file));
            u.addProperty("lastupdatetime", s.now());
            return s.o("result", true, "errmsg", "");
        });
        s.routes.put("user/modifyappimage", c -> {
            s.must("users", "userid", c.pi("userid"), "用户不存在").addProperty("appimage", s.store("appimages", c.p("fileName"), "image/jpeg", c.file));
            return s.o("result", true, "errmsg", "");
        });
        s.routes.put("user/increment", c -> {
            List<JsonObject> users = new ArrayList<>();
            for (JsonObject u : s.changedAfter(s.where("users", u -> num(u, "eid") == c.pi("eid")), "userid", c.p("lastupdatetime"), c.pi("lastuserid"), false)) {
                JsonObject r = BackendServer.pick(u, "userid", "username", "useralias", "mobile", "email", "isadmin", "departments", "position", "status", "lastupdatetime");
                r.addProperty("bigHeadImg", str(u, "img"));
                r.addProperty("departmentnames", departmentNames(str(u, "departments")));
                users.add(r);
            }
            return s.o("users", users, "repeatsign", 0);
        });
        s.routes.put("common/adduser", c -> {
            if (!s.where("users", u -> num(u, "status") == 0 && str(u, "mobile").equals(c.s("mobile"))).isEmpty())
                return s.o("result", false, "errMsg", "该手机号已存在");
            s.add("users", "userid", s.o("eid", c.n("enterpriseid"), "username", c.s("mobile"), "mobile", c.s("mobile"), "password", "",
                    "useralias", c.s("name"), "email", c.s("email"), "position", "", "role", 1, "isadmin", false, "linkadmin", false,
                    "departments", c.n("departmentid") == 0 ? "" : String.valueOf(c.n("departmentid")), "img", "", "status", 0,
                    "isSMS", 0, "lastupdatetime", s.now()));
            return s.o("result", true, "errMsg", "");
        });
        s.routes.put("user/deletelinkman", c -> {
            List<JsonObject> admins = new ArrayList<>();
            for (int id : ids(c.s("ids"))) {
                JsonObject u = s.user(id);
                if (u == null || num(u, "eid") != c.n("enterpriseid")) continue;
                if (num(u, "role") == 4) {
                    admins.add(s.o("name", str(u, "useralias")));
                } else {
                    u.addProperty("status", 1);
                    u.addProperty("lastupdatetime", s.now());
                }
            }
            return s.o("result", true, "users", admins, "errmsg", "");
        });

        s.routes.put("department/increment", c -> s.o("departments",
                s.changedAfter(s.where("departments", d -> num(d, "enterpriseid") == c.pi("eid")), "id", c.p("lastupdatetime"), c.pi("lastdepartmentid"), false),
                "repeatsign", 0));
        s.routes.put("department/add", c -> {
            JsonObject parent = s.one("departments", "id", c.n("parentid"));
            int order = s.where("departments", d -> num(d, "parent") == c.n("parentid")).size() + 1;
            JsonObject d = s.add("departments", "id", s.o("enterpriseid", c.n("enterpriseid"), "name", c.s("departmentName"), "desc", "",
                    "parent", c.n("parentid"), "order", order, "status", 0, "lastupdatetime", s.now()));
            d.addProperty("path", (parent == null ? "" : str(parent, "path") + ".") + num(d, "id"));
            return s.o("result", true, "errmsg", "");
        });
        s.routes.put("department/update", c -> {
            JsonObject d = s.must("departments", "id", c.n("departmentid"), "部门不存在");
            d.addProperty("name", c.s("departmentName"));
            d.addProperty("lastupdatetime", s.now());
            return s.o("result", true, "errmsg", "");
        });
        s.routes.put("department/delete", c -> {
            JsonObject d = s.must("departments", "id", c.n("departmentid"), "部门不存在");
            d.addProperty("status", 1);
            d.addProperty("lastupdatetime", s.now());
            return s.o("result", true, "errmsg", "");
        });
        s.routes.put("department/assign", c -> {
            JsonObject d = s.one("departments", "id", c.n("departmentid"));
            if (c.n("departmentid") != 0 && (d == null || num(d, "status") != 0 || num(d, "enterpriseid") != c.n("enterpriseid"))) return s.o("result", false, "errmsg", "部门不存在");
            List<JsonObject> users = new ArrayList<>();
            for (JsonElement id : c.b().getAsJsonArray("userids")) {
                JsonObject u = s.user(id.getAsInt());
                if (u == null || num(u, "eid") != c.n("enterpriseid")) return s.o("result", false, "errmsg", "用户不存在：" + id);
                users.add(u);
            }
            if (users.isEmpty()) return s.o("result", false, "errmsg", "请选择要分配的同事");
            for (JsonObject u : users) {
                u.addProperty("departments", String.valueOf(c.n("departmentid")));
                u.addProperty("lastupdatetime", s.now());
            }
            return s.o("result", true, "errmsg", "");
        });

        s.routes.put("group/add", c -> {
            List<Integer> members = ids(c.n("userid") + "," + c.s("userids"));
            members = new ArrayList<>(new LinkedHashSet<>(members));
            JsonObject g = s.add("groups", "groupid", s.o("name", c.s("name"), "image", "", "userids", csv(members),
                    "createtime", s.now(), "createusername", str(s.user(c.n("userid")), "useralias")));
            for (int m : members)
                if (m != c.n("userid")) push(m, 5, s.o("gid", num(g, "groupid"), "rid", m, "name", c.s("name"), "userids", str(g, "userids")));
            return s.o("result", true, "groupid", num(g, "groupid"), "image", "");
        });
        s.routes.put("group/update", c -> {
            JsonObject g = s.must("groups", "groupid", c.n("groupid"), "群组不存在");
            g.addProperty("name", c.s("name"));
            for (int m : ids(str(g, "userids")))
                if (m != c.n("userid")) push(m, 6, s.o("gid", num(g, "groupid"), "rid", m, "uid", c.n("userid"), "name", c.s("name")));
            return s.o("result", true);
        });
        s.routes.put("group/adduser", c -> {
            JsonObject g = s.must("groups", "groupid", c.n("groupid"), "群组不存在");
            List<Integer> members = ids(str(g, "userids"));
            List<Integer> added = new ArrayList<>();
            for (int id : ids(c.s("userid"))) if (!members.contains(id)) added.add(id);
            members.addAll(added);
            g.addProperty("userids", csv(members));
            for (int m : members)
                if (m != c.user.get("userid").getAsInt()) push(m, 7, s.o("gid", num(g, "groupid"), "rid", m, "userids", csv(added)));
            return s.o("result", true);
        });
        s.routes.put("group/removeuser", c -> {
            JsonObject g = s.must("groups", "groupid", c.n("groupid"), "群组不存在");
            List<Integer> members = ids(str(g, "userids"));
            if (!members.contains(c.n("userid"))) return s.o("result", false);
            for (int m : members)
                if (m != c.user.get("userid").getAsInt()) push(m, 8, s.o("gid", num(g, "groupid"), "rid", m, "uid", c.n("userid")));
            members.remove(Integer.valueOf(c.n("userid")));
            g.addProperty("userids", csv(members));
            return s.o("result", true);
        });
        s.routes.put("group/get", c -> s.must("groups", "groupid", c.pi("groupid"), "群组不存在"));
        s.routes.put("group/getlist", c -> s.arr(s.where("groups", g -> ids(str(g, "userids")).contains(c.pi("userid")))));

        s.routes.put("message/send", c -> {
            JsonObject m = JsonParser.parseString(c.s("content")).getAsJsonObject();
            m.addProperty("time", s.now());
            JsonObject g = c.n("type") == 1 ? null : s.must("groups", "groupid", num(m, "gid"), "群组不存在");
            if (g == null) s.must("users", "userid", num(m, "rid"), "用户不存在");
            s.add("messages", "id", s.o("type", c.n("type"), "content", m.toString(), "time", s.now()));
            if (g == null) {
                push(num(m, "rid"), 1, m);
            } else {
                for (int r : ids(str(g, "userids"))) {
                    if (r == num(m, "sid")) continue;
                    JsonObject copy = m.deepCopy();
                    copy.addProperty("rid", r);
                    push(r, 2, copy);
                }
            }
            return s.o("result", true);
        });
        s.routes.put("message/getofflinemessage", c -> {
            List<JsonObject> mine = s.where("offline", m -> num(m, "rid") == c.n("userid"));
            List<JsonObject> messages = new ArrayList<>();
            for (JsonObject m : mine.subList(0, Math.min(mine.size(), OFFLINE_PAGE))) {
                messages.add(s.o("type", num(m, "type"), "content", str(m, "content"), "isoffline", true));
                s.remove("offline", m);
            }
            return s.o("messages", messages, "repeatsign", mine.size() > OFFLINE_PAGE ? 1 : 0);
        });
        s.routes.put("user/lastmessagegroups", c -> {
            s.add("lastmessagegroups", null, s.o("userid", c.n("userid"), "groupids", c.s("groupids"), "time", s.now()));
            return s.o("result", true);
        });
        s.routes.put("file/upload", c -> s.o("url", s.store(c.p("bucketName"), c.p("fileName"), c.p("contentType"), c.file)));

        s.routes.put("user/registerpush", c -> {
            if (c.s("pushkey").isEmpty() || s.user(c.n("userid")) == null) return s.o("result", false);
            // One key a device: the key moves to this user and client type.
            for (JsonObject p : s.where("pushkeys", p -> str(p, "pushkey").equals(c.s("pushkey")))) s.remove("pushkeys", p);
            s.add("pushkeys", null, s.o("userid", c.n("userid"), "clienttype", c.n("clienttype"), "pushkey", c.s("pushkey")));
            return s.o("result", true);
        });
        s.routes.put("user/removepush", c -> {
            List<JsonObject> keys = s.where("pushkeys", p -> num(p, "userid") == c.n("userid") && str(p, "pushkey").equals(c.s("pushkey")));
            for (JsonObject p : keys) s.remove("pushkeys", p);
            return s.o("result", !keys.isEmpty());
        });
    }

    /**
     * Gives each user a token (kept across logins) valid for 90 days from this login (effecttime,
     * which LoginActivity checks), and answers as LoginMobileResponseDto.
     */
    private JsonObject loggedIn(List<JsonObject> users) {
        JsonArray out = new JsonArray();
        Calendar expires = Calendar.getInstance();
        expires.add(Calendar.DATE, 90);
        for (JsonObject u : users) {
            if (!u.has("token")) u.addProperty("token", UUID.randomUUID().toString().replace("-", ""));
            u.addProperty("effecttime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(expires.getTime()));
            JsonObject d = BackendServer.pick(u, "userid", "eid", "username", "img", "position", "role", "isadmin", "linkadmin", "isSMS", "token", "isFirstLogin", "effecttime");
            JsonObject e = s.one("enterprises", "eid", num(u, "eid"));
            d.addProperty("ename", e == null ? "" : str(e, "ename"));
            d.addProperty("name", str(u, "useralias"));
            d.addProperty("userstatus", num(u, "status"));
            out.add(d);
        }
        return s.o("success", true, "users", out);
    }

    /** Registration sends the SHA-256 of the password, the other screens the password itself. */
    private static boolean passwordMatches(JsonObject u, String given) {
        String stored = str(u, "password");
        return !stored.isEmpty() && (stored.equals(given) || stored.equalsIgnoreCase(sha256(given)) || sha256(stored).equalsIgnoreCase(given));
    }

    private static String sha256(String text) {
        try {
            byte[] d = MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%064x", new BigInteger(1, d));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Null when the code is the one sent to this mobile under this serial number, else the error. */
    private String checkCode(String mobile, String code, String serial) {
        JsonObject issued = s.one("codes", "serialnumber", serial);
        if (issued == null || !str(issued, "mobile").equals(mobile)) return "请先获取验证码";
        if (!str(issued, "code").equals(code)) return "验证码错误";
        return null;
    }

    private String departmentNames(String ids) {
        List<String> names = new ArrayList<>();
        for (int id : ids(ids)) {
            JsonObject d = s.one("departments", "id", id);
            if (d != null) names.add(str(d, "name"));
        }
        return String.join(",", names);
    }

    /** Queues a push message (PushMessage: type and content text) for a receiver. */
    void push(int rid, int type, JsonObject content) {
        s.add("offline", null, s.o("rid", rid, "type", type, "content", content.toString()));
    }
}
