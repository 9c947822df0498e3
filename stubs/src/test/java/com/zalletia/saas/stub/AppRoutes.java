// Stand-in for the SaaS client service's app store, enterprise app, order and payment endpoints.
package com.zalletia.saas.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import static com.zalletia.saas.stub.BackendServer.Failure;
import static com.zalletia.saas.stub.BackendServer.flag;
import static com.zalletia.saas.stub.BackendServer.ids;
import static com.zalletia.saas.stub.BackendServer.num;
import static com.zalletia.saas.stub.BackendServer.pick;
import static com.zalletia.saas.stub.BackendServer.str;

/**
 * Stands in for the SaaS client service's app store and enterprise app endpoints
 * (remote/SaaSClient): tags, apps, ads and business packages with their increments, comments and
 * star levels, the apps each user has, enterprise app installs and the members authorised for
 * them, orders (applys) and their cancelling, authorisation codes and app signs (only for the
 * caller's own apps), version checks, feedback and usage reports. Payment and credit answer
 * unpaid: only a test's own call (BackendServer.markPaid) marks an order paid, and only a paid
 * order installs an app or authorises members past a package's licence.
 */
class AppRoutes {

    static AppRoutes register(BackendServer s) {
        AppRoutes r = new AppRoutes(s);
        r.routes();
        return r;
    }

    private final BackendServer s;

    private AppRoutes(BackendServer s) {
        this.s = s;
    }

    private void routes() {
        s.open.add("app/tagincrement");
        s.routes.put("app/tagincrement", c -> s.o("tags",
                s.changedAfter(s.table("tags"), "tid", c.p("lastupdatetime"), c.pi("lasttid"), true), "repeatsign", 0));
        s.open.add("app/increment");
        s.routes.put("app/increment", c -> s.o("apps",
                s.changedAfter(s.table("apps"), "appid", c.p("lastupdatetime"), c.pi("lastappid"), true), "repeatsign", 0));
        s.open.add("app/getad");
        s.routes.put("app/getad", c -> s.o("ads", s.table("ads")));
        s.open.add("app/bplist");
        s.routes.put("app/bplist", c -> s.arr(s.where("bpackages", b -> num(b, "appid") == c.pi("appid"))));
        s.open.add("app/get");
        s.routes.put("app/get", c -> s.o("apps", s.where("apps", a -> num(a, "appid") == c.pi("appid"))));
        s.open.add("appstore/apps");
        s.routes.put("appstore/apps", c -> s.o("apps", s.where("apps", a -> flag(a, "isshowonstore"))));
        s.open.add("app/getrecommend");
        s.routes.put("app/getrecommend", c -> {
            JsonObject app = s.must("apps", "appid", c.pi("appid"), "应用不存在");
            return s.o("apps", s.where("apps", a -> num(a, "tid") == num(app, "tid") && num(a, "appid") != num(app, "appid")));
        });
        s.open.add("app/getcomment");
        s.routes.put("app/getcomment", c -> {
            List<JsonObject> all = comments(c.pi("appid"));
            int size = Math.max(1, c.pi("pagesize"));
            int from = Math.max(0, c.pi("pageindex") - 1) * size;
            List<JsonObject> page = all.subList(Math.min(from, all.size()), Math.min(from + size, all.size()));
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject r : page) out.add(pick(r, "title", "content", "name", "time", "starlevel", "isScreen"));
            return s.o("count", all.size(), "conments", out);
        });
        s.open.add("app/getstarlevel");
        s.routes.put("app/getstarlevel", c -> {
            List<JsonObject> all = comments(c.pi("appid"));
            BigDecimal sum = BigDecimal.ZERO;
            int[] levels = new int[6];
            for (JsonObject r : all) {
                BigDecimal star = r.get("starlevel").getAsBigDecimal();
                sum = sum.add(star);
                levels[Math.max(1, Math.min(5, star.setScale(0, RoundingMode.HALF_UP).intValue()))]++;
            }
            List<JsonObject> items = new ArrayList<>();
            for (int l = 5; l >= 1; l--) items.add(s.o("level", l, "number", levels[l]));
            BigDecimal avg = all.isEmpty() ? BigDecimal.ZERO : sum.divide(BigDecimal.valueOf(all.size()), 1, RoundingMode.HALF_UP);
            return s.o("sum", all.size(), "avg", avg, "items", items);
        });
        s.routes.put("app/addcomment", c -> {
            s.must("apps", "appid", c.n("appid"), "应用不存在");
            if (c.s("content").trim().isEmpty()) return s.o("result", false, "errmsg", "评论内容不能为空");
            s.add("comments", "id", s.o("appid", c.n("appid"), "userid", c.n("userid"), "name", str(s.must("users", "userid", c.n("userid"), "用户不存在"), "useralias"),
                    "title", c.s("title"), "content", c.s("content"), "starlevel", c.b().get("starlevel"), "clienttype", c.n("clienttype"),
                    "time", s.now(), "isScreen", 0));
            return s.o("result", true, "errmsg", "");
        });
        s.routes.put("app/isorder", c -> {
            int eid = num(s.must("users", "userid", c.n("userid"), "用户不存在"), "eid");
            boolean ordered = !s.where("enterpriseapps", e -> num(e, "eid") == eid && num(e, "appid") == c.n("appid")).isEmpty();
            return s.o("code", ordered ? "001" : "000");
        });

        s.routes.put("user/userappincrement", c -> {
            List<JsonObject> apps = new ArrayList<>();
            for (JsonObject ua : s.changedAfter(s.where("userapps", u -> num(u, "userid") == c.pi("uid")), "uaid", c.p("lastupdatetime"), c.pi("lastuaid"), true)) {
                JsonObject r = pick(ua, "uaid", "appid", "status", "lastupdatetime");
                JsonObject app = s.one("apps", "appid", num(ua, "appid"));
                if (app != null) for (String k : new String[]{"appcode", "appname", "icon"}) r.add(k, app.get(k));
                apps.add(r);
            }
            return s.o("apps", apps, "repeatsign", 0);
        });
        s.routes.put("app/mywork", c -> {
            JsonArray out = new JsonArray();
            for (JsonObject app : userApps(c.pi("userid"))) {
                JsonObject w = pick(app, "appid", "appname", "icon", "target", "url", "downloadurl", "packagename", "version");
                w.add("data", str(app, "appcode").equals(WorkRoutes.ATTENDANCE) ? s.arr(List.of(signedToday(c.pi("userid"))))
                        : app.has("notices") ? app.get("notices") : new JsonArray());
                out.add(w);
            }
            return out;
        });
        s.routes.put("app/eduwork", c -> {
            List<JsonObject> codes = new ArrayList<>();
            for (JsonObject app : userApps(c.pi("userid"))) codes.add(s.o("value", str(app, "appcode")));
            JsonObject e = s.one("enterprises", "eid", num(s.must("users", "userid", c.pi("userid"), "用户不存在"), "eid"));
            return s.o("apps", codes, "IsShow", !codes.isEmpty(), "AppBanner", e == null ? "" : str(e, "appbanner"));
        });
        // Signs only the caller's own apps (their user-app rows), so an app never bought has none;
        // the attendance service takes only the signs issued here.
        s.routes.put("app/getappsign", c -> {
            List<String> mine = new ArrayList<>();
            for (JsonObject app : userApps(num(c.user, "userid"))) mine.add(str(app, "appcode"));
            List<JsonObject> signs = new ArrayList<>();
            for (String code : c.p("appcodes").split(",")) {
                if (!mine.contains(code)) continue;
                String ts = String.valueOf(System.currentTimeMillis());
                JsonObject sign = s.o("appcode", code, "timestamp", ts, "sign", UUID.nameUUIDFromBytes((code + ts).getBytes()).toString().replace("-", ""));
                signs.add(sign);
                s.add("appsigns", null, s.o("userid", num(c.user, "userid"), "appcode", code, "timestamp", ts, "sign", str(sign, "sign")));
            }
            return s.o("appsigns", signs);
        });
        // Codes only for the caller's own apps, as app/getappsign.
        s.routes.put("user/getcode", c -> {
            s.must("apps", "appid", c.pi("appid"), "应用不存在");
            if (userApps(num(c.user, "userid")).stream().noneMatch(a -> num(a, "appid") == c.pi("appid")))
                throw new Failure(403, "没有该应用的使用权");
            String code = UUID.randomUUID().toString().replace("-", "");
            s.add("authcodes", null, s.o("userid", c.pi("userid"), "appid", c.pi("appid"), "code", code, "time", s.now()));
            return s.o("code", code, "url", BackendServer.decode(c.p("url")));
        });

        s.routes.put("user/enterpriseappincrement", c -> {
            List<JsonObject> installs = s.where("enterpriseapps", e -> num(e, "eid") == c.pi("eid"));
            int size = Math.max(1, c.pi("pagesize"));
            int from = Math.max(0, c.pi("pageindex")) * size;
            List<JsonObject> apps = new ArrayList<>();
            for (JsonObject e : installs.subList(Math.min(from, installs.size()), Math.min(from + size, installs.size()))) {
                JsonObject app = s.one("apps", "appid", num(e, "appid"));
                JsonObject r = pick(e, "enterpriseappinstallid", "appid", "ecPrdCode", "ebps", "operates");
                r.addProperty("appname", str(app, "appname"));
                r.addProperty("icon", str(app, "icon"));
                r.addProperty("appdec", str(app, "desc"));
                apps.add(r);
            }
            return s.o("apps", apps);
        });
        s.routes.put("user/appauth", c -> s.o("apps", s.where("enterpriseapps", e -> num(e, "eid") == c.pi("eid"))));
        s.routes.put("enterpriseapp/enterpriseappdetail", c -> {
            JsonObject e = s.must("enterpriseapps", "enterpriseappinstallid", c.pi("eaid"), "企业应用不存在");
            List<JsonObject> applys = new ArrayList<>();
            for (JsonObject a : s.where("applys", a -> num(a, "eaid") == c.pi("eaid")))
                applys.add(pick(a, "ApplyId", "ApplyType", "ApplyStatus", "Created", "BusinessPackages", "Items", "Parameters"));
            return s.o("status", num(e, "status"), "AuthNum", authorised(c.pi("eaid")).size(), "Applys", applys);
        });
        s.routes.put("userapp/memberauthlist", c -> {
            List<JsonObject> users = new ArrayList<>();
            for (JsonObject a : authorised(c.pi("id"))) {
                JsonObject u = s.user(num(a, "userid"));
                users.add(s.o("userAppInstallId", num(a, "id"), "userid", num(u, "userid"), "username", str(u, "useralias"),
                        "bigheadimg", str(u, "img"), "position", str(u, "position")));
            }
            return s.o("users", users);
        });
        s.routes.put("userapp/userlist", c -> {
            List<Integer> done = new ArrayList<>();
            for (JsonObject a : authorised(c.pi("eaid"))) done.add(num(a, "userid"));
            List<JsonObject> users = new ArrayList<>();
            for (JsonObject u : s.where("users", u -> num(u, "eid") == c.pi("eid") && num(u, "status") == 0 && !done.contains(num(u, "userid"))))
                users.add(s.o("userId", num(u, "userid"), "name", str(u, "useralias"), "bigheadimg", str(u, "img"), "position", str(u, "position")));
            return s.o("users", users);
        });
        s.routes.put("user/memberauth", c -> {
            JsonObject e = s.must("enterpriseapps", "enterpriseappinstallid", c.n("id"), "企业应用不存在");
            JsonObject ebp = currentPackage(e);
            JsonObject bp = ebp == null ? null : s.one("bpackages", "bpid", num(ebp, "bpid"));
            int paymodel = bp == null ? 0 : num(bp, "paytype");
            List<JsonObject> members = new ArrayList<>();
            for (int uid : ids(c.s("uids"))) {
                JsonObject u = s.user(uid);
                if (u != null && num(u, "eid") == num(e, "eid") && !members.contains(u)
                        && s.one("memberauths", "key", num(e, "enterpriseappinstallid") + "_" + uid) == null) members.add(u);
            }
            if (members.isEmpty()) return s.o("success", false, "error", "没有可授权的成员");
            int license = ebp == null ? 0 : num(ebp, "license");
            int total = authorised(num(e, "enterpriseappinstallid")).size() + members.size();
            boolean over = total > license;
            if (over && paymodel == 0) return s.o("success", false, "error", "授权人数超出套餐的License数" + license + "人");
            BigDecimal cost = over && bp.has("price")
                    ? bp.get("price").getAsBigDecimal().multiply(BigDecimal.valueOf(total - license)).divide(BigDecimal.valueOf(license), 2, RoundingMode.HALF_UP)
                    : BigDecimal.ZERO;
            JsonObject a = order(e, num(c.user, "userid"), 3, over ? 1 : 3, over ? 1 : 0, cost, members);
            a.addProperty("License", Math.max(total, license));
            a.getAsJsonArray("BusinessPackages").add(s.o("ApplyId", num(a, "ApplyId"), "BusinessPackageName", str(ebp, "bpname"), "OptType", 2,
                    "Parameters", s.o("人数", String.valueOf(total)), "type", str(ebp, "bpcode")));
            if (over) return s.o("success", true, "resultcode", 3, "error", "授权人数超出License数" + license + "人，请先支付订单",
                    "applyid", num(a, "ApplyId"), "topay", true, "paymodel", paymodel);
            for (JsonObject u : members) authorise(e, num(u, "userid"));
            return s.o("success", true, "resultcode", 1, "error", "已授权" + members.size() + "人", "applyid", num(a, "ApplyId"),
                    "topay", false, "paymodel", paymodel);
        });
        s.routes.put("user/memberunauth", c -> {
            JsonObject e = s.must("enterpriseapps", "enterpriseappinstallid", c.n("id"), "企业应用不存在");
            List<JsonObject> members = new ArrayList<>();
            for (int id : ids(c.s("ids"))) {
                JsonObject a = s.one("memberauths", "id", id);
                if (a == null || num(a, "eaid") != c.n("id")) continue;
                s.remove("memberauths", a);
                setUserApp(num(a, "userid"), num(e, "appid"), 1);
                members.add(s.user(num(a, "userid")));
            }
            if (members.isEmpty()) return s.o("success", false, "error", "没有找到要取消授权的成员");
            order(e, num(c.user, "userid"), 4, 3, 0, BigDecimal.ZERO, members);
            return s.o("success", true, "error", "已取消授权");
        });
        s.routes.put("app/appoff", c -> {
            JsonObject e = s.one("enterpriseapps", "ecPrdCode", c.s("EcPrdCode"));
            if (e == null || num(e, "eid") != c.n("EnterpriseId")) return s.o("success", false, "error", "企业应用不存在");
            e.addProperty("status", 1);
            JsonObject a = order(e, c.n("UserId"), 1, 1, 0, BigDecimal.ZERO, new ArrayList<>());
            JsonObject ebp = currentPackage(e);
            a.getAsJsonArray("BusinessPackages").add(s.o("ApplyId", num(a, "ApplyId"), "BusinessPackageName", str(ebp, "bpname"), "OptType", 1,
                    "type", str(ebp, "bpcode")));
            return s.o("success", true, "error", "退订申请已提交");
        });

        s.routes.put("user/applys", c -> s.o("applys", applysView(s.where("applys", a -> num(a, "eid") == c.pi("eid")))));
        s.routes.put("user/order", c -> s.o("orders", applysView(s.where("applys", a -> num(a, "eid") == c.pi("eid")))));
        s.routes.put("user/orderdetail", c -> s.must("applys", "ApplyId", c.pi("orderid"), "订单不存在"));
        s.routes.put("user/ordertail", c -> {
            JsonObject a = s.must("applys", "ApplyId", c.pi("id"), "订单不存在");
            if (num(a, "eid") != c.pi("eid")) throw new Failure(403, "订单不属于该企业");
            JsonObject d = pick(a, "ApplyId", "ApplyOrderNo", "AppName", "License", "ApplyType", "ApplyStatus", "PayStatus", "Cost",
                    "Created", "Items", "Icon", "Introduction", "OrderBatchNo");
            JsonArray bps = new JsonArray();
            for (JsonElement b : a.getAsJsonArray("BusinessPackages")) {
                JsonObject p = pick(b.getAsJsonObject(), "BusinessPackageName", "BusinessPackageStartTime", "BusinessPackageEndTime", "ApplyId", "OptType");
                p.addProperty("BusinessPackageCode", str(b.getAsJsonObject(), "type"));
                JsonArray params = new JsonArray();
                if (b.getAsJsonObject().has("Parameters"))
                    for (Map.Entry<String, JsonElement> e : b.getAsJsonObject().getAsJsonObject("Parameters").entrySet())
                        params.add(s.o("Text", e.getKey(), "Display", e.getValue().getAsString()));
                p.add("Parameters", params);
                bps.add(p);
            }
            d.add("BusinessPackages", bps);
            d.addProperty("Tip", num(a, "PayStatus") == 1 ? "订单待支付" : "");
            return d;
        });
        s.routes.put("bussiness/addorder", c -> {
            JsonObject u = c.user;
            JsonObject order = c.b();
            int appid = num(order, "appid");
            JsonObject app = s.must("apps", "appid", appid, "应用不存在");
            BigDecimal cost = cost(order);
            JsonObject a = order(s.o("appid", appid, "eid", num(u, "eid"), "ecPrdCode", ""), num(u, "userid"), 0, 1, cost.signum() > 0 ? 1 : 0, cost, new ArrayList<>());
            return s.o("success", true, "applyid", num(a, "ApplyId"), "cost", cost, "topay", cost.signum() > 0);
        });
        s.routes.put("bussiness/cost", c -> s.o("success", true, "cost", cost(c.b())));
        s.routes.put("bussiness/creditquery", c -> {
            JsonObject a = s.one("applys", "ApplyId", c.n("applyid"));
            if (a == null || num(a, "eid") != num(c.user, "eid")) return s.o("success", false, "error", "订单不存在");
            return num(a, "PayStatus") == 2 ? s.o("success", true, "error", "") : s.o("success", false, "error", "订单未支付");
        });
        s.routes.put("order/payorder", c -> {
            JsonObject a = s.must("applys", "ApplyId", c.pi("applyid"), "订单不存在");
            return s.url() + "/pages/pay?applyid=" + num(a, "ApplyId");
        });
        // The billing service's page: it shows the order and that it is unpaid, and takes no payment.
        s.pages.put("pay", c -> {
            JsonObject a = s.must("applys", "ApplyId", c.pi("applyid"), "订单不存在");
            return "<html><head><meta charset=\"utf-8\"><title>支付</title></head><body><h3>" + BackendServer.html(str(a, "AppName"))
                    + "</h3><p>订单号：" + BackendServer.html(str(a, "ApplyOrderNo")) + "</p><p>金额：¥" + str(a, "Cost") + "</p><p>"
                    + (num(a, "PayStatus") == 2 ? "已支付" : "未支付") + "</p></body></html>";
        });
        s.routes.put("business/cancelorder", c -> {
            JsonObject a = s.one("applys", "ApplyId", c.body == null ? 0 : c.body.getAsInt());
            if (a == null || num(a, "eid") != num(c.user, "eid")) return s.o("success", false, "error", "订单不存在");
            if (num(a, "PayStatus") == 2) return s.o("success", false, "error", "订单已支付，不能关闭");
            if (num(a, "ApplyStatus") >= 2 && num(a, "ApplyStatus") <= 4) return s.o("success", false, "error", "订单已结束，不能关闭");
            a.addProperty("ApplyStatus", 2);
            return s.o("success", true, "error", "");
        });

        s.open.add("common/checkversion");
        s.routes.put("common/checkversion", c -> {
            List<JsonObject> versions = new ArrayList<>();
            for (JsonElement e : c.b().getAsJsonArray("clients")) {
                JsonObject cur = e.getAsJsonObject();
                JsonObject v = s.one("versions", "appid", num(cur, "appid"));
                if (v == null) continue;
                boolean newer = compare(str(v, "version"), str(cur, "version")) > 0;
                versions.add(s.o("appid", num(cur, "appid"), "ishasnew", newer, "replace", str(v, "version"), "downloadurl", str(v, "downloadurl"),
                        "message", str(v, "message"), "replacetype", num(v, "replacetype")));
            }
            return s.o("versions", versions);
        });
        s.open.add("common/feedback");
        s.routes.put("common/feedback", c -> {
            if (c.s("content").trim().isEmpty()) return s.o("result", false);
            JsonObject f = c.b().deepCopy();
            f.addProperty("time", s.now());
            s.add("feedback", "id", f);
            return s.o("result", true);
        });
        s.open.add("bi/install");
        s.routes.put("bi/install", c -> c.s("uuid").isEmpty() ? s.o("result", false) : report("installs", c));
        // appcode carries the authorisation code user/getcode issued for opening the app.
        s.routes.put("bi/use", c -> {
            JsonObject code = s.one("authcodes", "code", c.s("appcode"));
            if (code == null || num(code, "appid") != c.n("appid") || num(code, "userid") != c.n("userid")
                    || c.n("userid") != num(c.user, "userid") || c.s("uuid").isEmpty()) return s.o("result", false);
            return report("uses", c);
        });
    }

    private JsonObject report(String table, BackendServer.Call c) {
        JsonObject r = c.b().deepCopy();
        r.addProperty("time", s.now());
        s.add(table, "id", r);
        return s.o("result", true);
    }

    /**
     * Stores an order (apply) of the given type for an enterprise app (an install row, or appid,
     * eid and ecPrdCode), naming the members it concerns.
     */
    private JsonObject order(JsonObject e, int userid, int type, int status, int paystatus, BigDecimal cost, List<JsonObject> members) {
        JsonObject app = s.must("apps", "appid", num(e, "appid"), "应用不存在");
        List<JsonObject> items = new ArrayList<>();
        List<Integer> uids = new ArrayList<>();
        for (JsonObject u : members) {
            items.add(s.o("name", str(u, "useralias")));
            uids.add(num(u, "userid"));
        }
        JsonObject a = s.add("applys", "ApplyId", s.o("AppId", num(app, "appid"), "AppName", str(app, "appname"), "License", 0,
                "ApplyType", type, "ApplyStatus", status, "PayStatus", paystatus, "Cost", cost, "EcPrdCode", str(e, "ecPrdCode"),
                "Created", iso(), "Icon", str(app, "icon"), "Introduction", str(app, "desc"), "OrderBatchNo", "", "eid", num(e, "eid"),
                "eaid", num(e, "enterpriseappinstallid"), "userid", userid, "uids", BackendServer.csv(uids),
                "BusinessPackages", new JsonArray(), "Items", items, "Parameters", new JsonObject()));
        a.addProperty("ApplyOrderNo", new SimpleDateFormat("'A'yyyyMMdd").format(new Date()) + String.format("%04d", num(a, "ApplyId")));
        return a;
    }

    /** Completes a paid order: a purchase installs its app for the orderer, an authorisation authorises its members. */
    void markPaid(JsonObject a) {
        a.addProperty("PayStatus", 2);
        a.addProperty("ApplyStatus", 3);
        JsonObject e = s.one("enterpriseapps", "enterpriseappinstallid", num(a, "eaid"));
        if (e == null) {
            e = install(a);
            authorise(e, num(a, "userid"));
        }
        if (num(a, "ApplyType") == 3) {
            for (int uid : ids(str(a, "uids"))) authorise(e, uid);
            currentPackage(e).addProperty("license", num(a, "License"));
        }
    }

    /** Installs the ordered app for the order's enterprise with the ordered packages, for a year. */
    private JsonObject install(JsonObject a) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.0");
        Calendar end = Calendar.getInstance();
        end.add(Calendar.YEAR, 1);
        Calendar refund = Calendar.getInstance();
        refund.add(Calendar.DATE, 7);
        List<JsonObject> bps = new ArrayList<>();
        for (JsonElement p : a.getAsJsonArray("BusinessPackages")) {
            JsonObject bp = s.one("bpackages", "bpcode", str(p.getAsJsonObject(), "type"));
            if (bp != null) bps.add(bp);
        }
        if (bps.isEmpty()) bps = s.where("bpackages", b -> num(b, "appid") == num(a, "AppId") && flag(b, "isdefault"));
        JsonArray ebps = new JsonArray();
        for (JsonObject bp : bps)
            ebps.add(s.o("bpid", num(bp, "bpid"), "bpcode", str(bp, "bpcode"), "bpname", str(bp, "bpname"), "begin", f.format(new Date()),
                    "end", f.format(end.getTime()), "refundperiodtime", f.format(refund.getTime()), "bossorderid", "BO-" + num(a, "ApplyId"),
                    "license", num(a, "License") > 0 ? num(a, "License") : num(bp, "license")));
        JsonArray operates = new JsonArray();
        for (int type : new int[]{1, 2, 4, 5}) operates.add(s.o("type", type, "isoperate", true));
        String code = str(a, "EcPrdCode").isEmpty() ? "EC-" + num(a, "AppId") + "-" + num(a, "ApplyId") : str(a, "EcPrdCode");
        JsonObject e = s.add("enterpriseapps", "enterpriseappinstallid", s.o("eid", num(a, "eid"), "appid", num(a, "AppId"),
                "ecPrdCode", code, "status", 0, "ebps", ebps, "operates", operates));
        a.addProperty("eaid", num(e, "enterpriseappinstallid"));
        a.addProperty("EcPrdCode", code);
        return e;
    }

    /** The install's package in force: the last one listed. */
    private static JsonObject currentPackage(JsonObject e) {
        JsonArray ebps = e.getAsJsonArray("ebps");
        return ebps == null || ebps.size() == 0 ? null : ebps.get(ebps.size() - 1).getAsJsonObject();
    }

    /** Authorises a user for an installed app and gives them the app. */
    private void authorise(JsonObject e, int userid) {
        String key = num(e, "enterpriseappinstallid") + "_" + userid;
        if (s.user(userid) == null || s.one("memberauths", "key", key) != null) return;
        s.add("memberauths", "id", s.o("key", key, "eaid", num(e, "enterpriseappinstallid"), "userid", userid));
        setUserApp(userid, num(e, "appid"), 0);
    }

    private List<JsonObject> comments(int appid) {
        List<JsonObject> all = s.where("comments", r -> num(r, "appid") == appid);
        all.sort((a, b) -> str(b, "time").compareTo(str(a, "time")) != 0 ? str(b, "time").compareTo(str(a, "time")) : num(b, "id") - num(a, "id"));
        return all;
    }

    private List<JsonObject> authorised(int eaid) {
        return s.where("memberauths", a -> num(a, "eaid") == eaid);
    }

    /** The apps a user has (their user-app rows with status 0). */
    List<JsonObject> userApps(int userid) {
        List<JsonObject> apps = new ArrayList<>();
        for (JsonObject ua : s.where("userapps", u -> num(u, "userid") == userid && num(u, "status") == 0)) {
            JsonObject app = s.one("apps", "appid", num(ua, "appid"));
            if (app != null) apps.add(app);
        }
        return apps;
    }

    /** The attendance app's line in 工作: the user's last sign-in or sign-out today, if any. */
    private String signedToday(int userid) {
        List<JsonObject> today = s.where("signins", r -> num(r, "userid") == userid && str(r, "day").equals(s.now().substring(0, 10)));
        if (today.isEmpty()) return "今日尚未签到";
        JsonObject last = today.get(today.size() - 1);
        return (num(last, "kind") == 1 ? "今日已签到 " : "今日已签退 ") + str(last, "time").substring(11, 16);
    }

    /** Adds or changes the user's row for an app; status 1 takes the app away. */
    private void setUserApp(int userid, int appid, int status) {
        JsonObject ua = null;
        for (JsonObject r : s.where("userapps", u -> num(u, "userid") == userid && num(u, "appid") == appid)) ua = r;
        if (ua == null) ua = s.add("userapps", "uaid", s.o("userid", userid, "appid", appid));
        ua.addProperty("status", status);
        ua.addProperty("lastupdatetime", s.now());
    }

    private List<JsonObject> applysView(List<JsonObject> applys) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject a : applys)
            out.add(pick(a, "ApplyId", "ApplyOrderNo", "AppId", "AppName", "License", "ApplyType", "ApplyStatus", "PayStatus", "Cost",
                    "EcPrdCode", "Created", "Icon", "Introduction", "OrderBatchNo"));
        return out;
    }

    /** The price of every business package (bpid) named anywhere in the request. */
    private BigDecimal cost(JsonElement e) {
        BigDecimal sum = BigDecimal.ZERO;
        if (e.isJsonArray()) for (JsonElement i : e.getAsJsonArray()) sum = sum.add(cost(i));
        if (e.isJsonObject()) {
            for (Map.Entry<String, JsonElement> kv : e.getAsJsonObject().entrySet()) {
                if (kv.getKey().equals("bpid")) {
                    JsonObject bp = s.one("bpackages", "bpid", kv.getValue().getAsInt());
                    if (bp != null && bp.has("price")) sum = sum.add(bp.get("price").getAsBigDecimal());
                } else {
                    sum = sum.add(cost(kv.getValue()));
                }
            }
        }
        return sum;
    }

    private static String iso() {
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX").format(new Date());
    }

    /** Compares dotted versions such as "1.2.10" and "1.2.9". */
    private static int compare(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = (i < x.length ? parse(x[i]) : 0) - (i < y.length ? parse(y[i]) : 0);
            if (d != 0) return d;
        }
        return 0;
    }

    private static int parse(String s) {
        String digits = s.replaceAll("\\D", "");
        return digits.isEmpty() ? 0 : Integer.parseInt(digits);
    }
}
