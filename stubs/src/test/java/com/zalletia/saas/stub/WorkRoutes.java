// Stand-in for the attendance, calendar, public account, SMS/MMS/call and OA services the app calls.
package com.zalletia.saas.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import static com.zalletia.saas.stub.BackendServer.flag;
import static com.zalletia.saas.stub.BackendServer.ids;
import static com.zalletia.saas.stub.BackendServer.num;
import static com.zalletia.saas.stub.BackendServer.pick;
import static com.zalletia.saas.stub.BackendServer.str;

/**
 * Stands in for the work services the app calls: attendance (map sign-in and its logs, taking only
 * the signs app/getappsign issued for the attendance app), the calendar service (agendas and
 * reservations, for users who have the calendar app), public accounts (menus, keyword replies,
 * pushed and history messages, the page of a public account's 最新消息 menu and a material's
 * page), SMS, MMS and call requests, the area list, and the OA service behind net/Pushhttp
 * (pending affairs and their form fields).
 */
class WorkRoutes {

    /** The app codes of the attendance and calendar apps in the seed. */
    static final String ATTENDANCE = "attendance", CALENDAR = "calendar";

    static void register(BackendServer s) {
        new WorkRoutes(s).routes();
    }

    private final BackendServer s;

    private WorkRoutes(BackendServer s) {
        this.s = s;
    }

    private void routes() {
        s.routes.put("sign/mapsignin", c -> {
            if (!signed(c, c.s("sign"), c.s("timestamp"))) return s.o("result", false, "error", "签名无效，请重新打开考勤");
            String day = s.now().substring(0, 10);
            List<JsonObject> today = signs(c.n("userid"), day);
            JsonObject hours = s.db.getAsJsonObject("attendance");
            String clock = s.now().substring(11);
            boolean in = today.isEmpty();
            boolean off = !in && clock.compareTo(str(hours, "end")) < 0;
            if (off && c.n("enforce") == 0) return s.o("result", false, "error", "还未到下班时间,确定签退吗？");
            if (!in) for (JsonObject old : today) if (num(old, "kind") == 2) s.remove("signins", old);
            s.add("signins", "id", s.o("userid", c.n("userid"), "day", day, "time", s.now(), "kind", in ? 1 : 2,
                    "signtype", in ? (clock.compareTo(str(hours, "begin")) > 0 ? 1 : 0) : (off ? 2 : 0),
                    "address", c.s("address"), "poiid", c.s("poiid"), "poiname", c.s("poiname"),
                    "latitude", c.b().get("latitude"), "longitude", c.b().get("longitude")));
            return s.o("result", true, "error", "");
        });
        s.routes.put("sign/mapsignlogs", c -> {
            if (!signed(c, c.p("sign"), c.p("timestamp"))) throw new BackendServer.Failure(403, "签名无效");
            List<JsonObject> days = new ArrayList<>();
            int normal = 0, exceptional = 0;
            Calendar day = Calendar.getInstance();
            day.setTime(parse(c.p("begintime").substring(0, 10)));
            Date end = parse(c.p("end").substring(0, 10));
            for (; !day.getTime().after(end); day.add(Calendar.DATE, 1)) {
                String d = new SimpleDateFormat("yyyy-MM-dd").format(day.getTime());
                List<JsonObject> signs = signs(Integer.parseInt(c.p("userid")), d);
                if (signs.isEmpty()) continue;
                List<JsonObject> items = new ArrayList<>();
                boolean ok = signs.size() == 2;
                for (JsonObject r : signs) {
                    items.add(pick(r, "address", "signtype", "time"));
                    ok &= num(r, "signtype") == 0;
                }
                if (ok) normal++; else exceptional++;
                days.add(s.o("day", d, "week", new SimpleDateFormat("EEEE", Locale.CHINA).format(day.getTime()), "items", items));
            }
            return s.o("normalday", normal, "exceptionalday", exceptional, "daylogs", days);
        });
        s.routes.put("sign/signstatus", c -> s.o("status", signs(c.pi("userid"), s.now().substring(0, 10)).size()));
        s.routes.put("attendance/getstatus", c -> signs(c.pi("userid"), s.now().substring(0, 10)).size());
        s.routes.put("attendance/signin", c -> {
            int userid = c.b().has("userid") ? c.n("userid") : num(c.user, "userid");
            String day = s.now().substring(0, 10);
            boolean in = signs(userid, day).isEmpty();
            JsonObject hours = s.db.getAsJsonObject("attendance");
            String clock = s.now().substring(11);
            int late = in ? minutes(clock) - minutes(str(hours, "begin")) : 0;
            int early = in ? 0 : minutes(str(hours, "end")) - minutes(clock);
            s.add("signins", "id", s.o("userid", userid, "day", day, "time", s.now(), "kind", in ? 1 : 2,
                    "signtype", in ? (late > 0 ? 1 : 0) : (early > 0 ? 2 : 0), "address", c.s("address")));
            return s.o("IdSignInResult", true, "SignInDateTime", new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX").format(new Date()),
                    "ErrMsg", "", "Sort", signs(userid, day).size(), "Late", Math.max(0, late), "LeaveEarly", Math.max(0, early),
                    "Normal", late <= 0 && early <= 0 ? 1 : 0);
        });

        s.routes.put("calendar/edit", c -> {
            JsonObject a = c.n("id") == 0 ? s.add("agendas", "id", s.o("userid", c.n("userid"), "agendastatus", 1, "type", 0,
                    "users", new JsonArray())) : s.must("agendas", "id", c.n("id"), "议程不存在");
            if (num(a, "userid") != c.n("userid")) throw new BackendServer.Failure(403, "只有创建人可以修改议程");
            for (String k : new String[]{"title", "begin", "end", "allday", "repeat", "instruction", "remark", "repeattype", "repeatrate",
                    "repeatbegin", "repeatend", "repeattime", "repeatremark", "repeatdate", "repeatendtype", "repeatendcontent"})
                if (c.b().has(k)) a.add(k, c.b().get(k));
            JsonObject creator = s.user(c.n("userid"));
            a.addProperty("creater", str(creator, "username"));
            a.addProperty("createname", str(creator, "useralias"));
            a.addProperty("name", str(creator, "useralias"));
            JsonArray users = new JsonArray();
            for (int id : ids(c.s("userids"))) {
                JsonObject u = s.user(id);
                if (u == null || id == c.n("userid")) continue;
                JsonObject p = participant(a, id);
                users.add(p != null ? p : s.o("userId", id, "name", str(u, "useralias"), "userStatus", 1));
            }
            a.add("users", users);
            a.addProperty("modified", s.now());
            return s.o("success", true);
        });
        s.routes.put("calendar/reservationresult", c -> {
            JsonObject a = s.must("agendas", "id", c.n("agendaid"), "议程不存在");
            if (c.n("type") == 1) {
                if (num(a, "userid") != c.n("userid")) return s.o("success", false);
                a.addProperty("agendastatus", 2);
            } else {
                JsonObject p = participant(a, c.n("userid"));
                if (p == null) return s.o("success", false);
                p.addProperty("userStatus", c.n("action") == 1 ? 2 : c.n("action") == 3 ? 4 : 3);
            }
            a.addProperty("modified", s.now());
            return s.o("success", true);
        });
        s.routes.put("calendar/agenda", c -> {
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject a : s.table("agendas")) {
                JsonObject p = participant(a, c.pi("userid"));
                boolean mine = num(a, "userid") == c.pi("userid");
                if ((mine || p != null && num(p, "userStatus") == 2) && str(a, "modified").compareTo(c.p("timestamp")) > 0)
                    out.add(agenda(a, mine ? 2 : num(p, "userStatus"), mine));
            }
            return s.o("agendas", out);
        });
        s.routes.put("calendar/reservation", c -> {
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject a : s.table("agendas")) {
                JsonObject p = participant(a, c.pi("userid"));
                if (c.p("type").equals("1") && num(a, "userid") == c.pi("userid")) out.add(agenda(a, 2, true));
                if (c.p("type").equals("0") && p != null) out.add(agenda(a, num(p, "userStatus"), false));
            }
            return s.o("agendas", out);
        });
        // The calendar service answers only users who have its app (a paid order gives it).
        for (String route : new String[]{"calendar/edit", "calendar/reservationresult", "calendar/agenda", "calendar/reservation"}) {
            BackendServer.Handler h = s.routes.get(route);
            s.routes.put(route, c -> {
                if (s.apps.userApps(num(c.user, "userid")).stream().noneMatch(a -> str(a, "appcode").equals(CALENDAR)))
                    throw new BackendServer.Failure(403, "未开通日程应用");
                return h.handle(c);
            });
        }

        s.routes.put("PublicSubscription/subscriptionslist", c -> {
            int eid = num(s.must("users", "userid", c.pi("userid"), "用户不存在"), "eid");
            return s.o("subscriptions", s.where("subscriptions", p -> num(p, "enterprisedid") == 0 || num(p, "enterprisedid") == eid));
        });
        s.routes.put("PublicSubscription/menu", c -> s.o("menus",
                s.must("subscriptions", "subscriptionid", c.n("subscriptionid"), "公众号不存在").get("menus")));
        s.routes.put("PublicSubscription/subscriptionmessage", c -> {
            JsonObject reply = null;
            for (JsonObject r : s.where("replies", r -> num(r, "subscriptionid") == c.pi("subscriptionid") && str(r, "keyword").equals(c.p("keyword"))))
                reply = r;
            JsonObject content = reply == null ? s.o("type", 1, "message", "没有找到“" + c.p("keyword") + "”的相关内容", "materials", new JsonArray())
                    : pick(reply, "type", "message", "materials");
            content.addProperty("rid", c.pi("userid"));
            content.addProperty("time", s.now());
            content.addProperty("sendtime", s.now());
            return s.o("type", num(content, "type"), "content", content);
        });
        s.routes.put("PublicSubscription/synchronizemessage", c -> {
            int after = c.p("messageid").isEmpty() ? 0 : c.pi("messageid");
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject m : s.where("publicmessages", m -> num(m, "messageid") > after && allowPush(c.pi("userid"), num(m, "subscriptionid"))))
                out.add(s.o("type", 9, "content", content(m, c.pi("userid"))));
            return s.o("requestagain", 0, "SynchronizeMessages", out);
        });
        s.routes.put("PublicSubscription/historymessage", c -> {
            int before = c.p("messageid").isEmpty() ? 0 : c.pi("messageid");
            List<JsonObject> older = s.where("publicmessages", m -> num(m, "subscriptionid") == c.pi("subscriptionid")
                    && (before <= 0 || num(m, "messageid") < before));
            older.sort((a, b) -> num(b, "messageid") - num(a, "messageid"));
            JsonArray out = new JsonArray();
            for (JsonObject m : older.subList(0, Math.min(10, older.size()))) out.add(content(m, c.pi("userid")));
            return out;
        });
        s.routes.put("PublicSubscription/messagesend", c -> {
            JsonObject m = JsonParser.parseString(c.s("content")).getAsJsonObject();
            s.must("subscriptions", "subscriptionid", num(m, "rid"), "公众号不存在");
            m.addProperty("time", s.now());
            s.add("publicinbox", "id", m);
            return s.o("result", 1);
        });
        // A public account's latest messages as a page (the address of its type 1 menu).
        s.pages.put("public", c -> {
            JsonObject p = s.must("subscriptions", "subscriptionid", c.pi("subscriptionid"), "公众号不存在");
            List<JsonObject> messages = s.where("publicmessages", m -> num(m, "subscriptionid") == c.pi("subscriptionid"));
            messages.sort((a, b) -> num(b, "messageid") - num(a, "messageid"));
            StringBuilder page = new StringBuilder("<html><head><meta charset=\"utf-8\"><title>最新消息</title></head><body><h3>")
                    .append(BackendServer.html(str(p, "subscriptionalias"))).append(" 最新消息</h3>");
            for (JsonObject m : messages) {
                String text = str(m, "message");
                for (JsonElement material : m.getAsJsonArray("materials")) text += str(material.getAsJsonObject(), "title");
                page.append("<p>").append(BackendServer.html(str(m, "sendtime"))).append(" ").append(BackendServer.html(text)).append("</p>");
            }
            return page.append("</body></html>").toString();
        });
        // A material's page (SaaSClient.public_url): its title and content.
        s.pages.put("/store/ViewMaterial", c -> {
            JsonObject material = null;
            for (String table : new String[]{"publicmessages", "replies"})
                for (JsonObject m : s.table(table))
                    for (JsonElement e : m.getAsJsonArray("materials"))
                        if (num(e.getAsJsonObject(), "materialid") == c.pi("id")) material = e.getAsJsonObject();
            if (material == null) throw new BackendServer.Failure(404, "素材不存在");
            String title = BackendServer.html(str(material, "title"));
            return "<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h3>" + title + "</h3><p>"
                    + BackendServer.html(str(material, "content")) + "</p></body></html>";
        });
        s.routes.put("PublicSubscription/allowpush", c -> s.o("success", true, "allowpush", allowPush(c.n("userid"), c.n("subscriptionid"))));
        s.routes.put("PublicSubscription/setallowpush", c -> {
            JsonObject row = s.one("allowpush", "key", c.n("userid") + "_" + c.n("subscriptionid"));
            if (row == null) row = s.add("allowpush", null, s.o("key", c.n("userid") + "_" + c.n("subscriptionid")));
            row.addProperty("allowpush", flag(c.b(), "allowpush"));
            return s.o("success", true, "allowpush", flag(row, "allowpush"));
        });

        s.routes.put("sms/send", c -> {
            JsonArray mobiles = c.b().getAsJsonArray("mobiles");
            if (mobiles == null || mobiles.size() == 0) throw new BackendServer.Failure(400, "请选择短信接收人");
            s.add("sms", "id", s.o("userid", c.n("userid"), "content", c.s("content"), "mobiles", mobiles, "time", s.now()));
            return s.o("result", true, "count", mobiles.size());
        });
        s.routes.put("mms/send", c -> {
            if (c.s("mobiles").isEmpty()) return s.o("code", "0001", "responseMessage", "请选择彩信接收人");
            s.add("mms", "id", s.o("userid", num(c.user, "userid"), "mms", c.s("mms"), "mobiles", c.s("mobiles"), "time", s.now()));
            return s.o("code", "0000", "responseMessage", "发送成功");
        });
        s.routes.put("call/simple", c -> call(c.b(), c.s("receiver").isEmpty() ? 0 : 1));
        s.routes.put("call/conference", c -> call(c.b(), c.b().has("receiver") ? c.b().getAsJsonArray("receiver").size() : 0));
        s.open.add("belongland/getlist");
        s.routes.put("belongland/getlist", c -> s.o("list", s.table("belonglands")));

        s.open.add("outerPostAction.do");
        s.routes.put("outerPostAction.do", c -> {
            if (c.p("actionType").equals("302")) {
                JsonArray list = new JsonArray();
                for (JsonObject a : s.where("affairs", a -> str(a, "userName").equals(c.p("userName"))))
                    list.add(pick(a, "id", "nodeStartDate", "processInstanceName", "piCreatorName", "startRemark", "nodeInstanceName",
                            "refuseFlag", "taskType", "sysTag", "haltFlag", "processName", "nodeInstances"));
                return s.o("sucess", true, "result", s.o("newList", list));
            }
            JsonObject a = s.one("affairs", "id", c.p("id"));
            if (a == null || !str(a, "userName").equals(c.p("userName"))) return s.o("sucess", false, "result", s.o("viewFields", "[]"));
            return s.o("sucess", true, "result", s.o("viewFields", a.get("viewFields").toString()));
        });
    }

    private JsonObject call(JsonObject request, int receivers) {
        if (receivers == 0) return s.o("success", false, "error", "被叫号码不能为空");
        JsonObject r = request.deepCopy();
        r.addProperty("time", s.now());
        s.add("calls", "id", r);
        return s.o("success", true, "error", "");
    }

    /** Whether app/getappsign issued this sign and timestamp to the caller for the attendance app. */
    private boolean signed(BackendServer.Call c, String sign, String timestamp) {
        return !s.where("appsigns", a -> num(a, "userid") == num(c.user, "userid") && str(a, "appcode").equals(ATTENDANCE)
                && str(a, "sign").equals(sign) && str(a, "timestamp").equals(timestamp)).isEmpty();
    }

    private List<JsonObject> signs(int userid, String day) {
        List<JsonObject> list = s.where("signins", r -> num(r, "userid") == userid && str(r, "day").equals(day));
        list.sort((a, b) -> str(a, "time").compareTo(str(b, "time")));
        return list;
    }

    private static int minutes(String clock) {
        return Integer.parseInt(clock.substring(0, 2)) * 60 + Integer.parseInt(clock.substring(3, 5));
    }

    private static Date parse(String day) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd").parse(day);
        } catch (ParseException e) {
            throw new BackendServer.Failure(400, "日期格式错误：" + day);
        }
    }

    private static JsonObject participant(JsonObject agenda, int userid) {
        for (JsonElement p : agenda.getAsJsonArray("users"))
            if (num(p.getAsJsonObject(), "userId") == userid) return p.getAsJsonObject();
        return null;
    }

    /** An agenda as one user sees it: status is that user's answer, edit whether they created it. */
    private JsonObject agenda(JsonObject a, int status, boolean edit) {
        JsonObject view = a.deepCopy();
        view.addProperty("status", status);
        view.addProperty("edit", edit);
        JsonArray properties = new JsonArray();
        for (JsonElement p : a.getAsJsonArray("users")) {
            JsonObject u = p.getAsJsonObject();
            properties.add(s.o("key", str(u, "name"), "value", String.valueOf(num(u, "userStatus"))));
        }
        view.add("properties", properties);
        return view;
    }

    private boolean allowPush(int userid, int subscriptionid) {
        JsonObject row = s.one("allowpush", "key", userid + "_" + subscriptionid);
        return row == null || flag(row, "allowpush");
    }

    private JsonObject content(JsonObject m, int userid) {
        JsonObject c = pick(m, "messageid", "type", "message", "materials", "time", "sendtime");
        c.addProperty("rid", userid);
        return c;
    }
}
