// Stand-in for the app's backend: home banners, news (list and page), the help page, and the
// account's messages (type 0 system, 2 order, 3 special; state 0 unread, 1 read).
// Banners and news are public: they need no token.
package com.daltalia.server;

import com.daltalia.server.Server.Reply;
import com.daltalia.server.Server.Req;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

final class Infos {

    static void register(Server s) {
        s.on("basic/StoreBanner.hoyip", "getBanner", Infos::banners);
        s.on("basic/StoreNews.hoyip", "GetNews", Infos::news);
        s.on("pages/admin/newsapp.hoyip", "", Infos::newsPage);
        s.on("pages/admin/helpapp.hoyip", "", Infos::helpPage);
        s.on("basic/Toer.hoyip", "msgTys", Infos::unreadCounts);
        s.on("basic/Toer.hoyip", "getMsg", Infos::messages);
    }

    /** A banner's url is a page of this server, or "" for a banner without a link. */
    private static Reply banners(Req r) throws Exception {
        JSONArray data = new JSONArray();
        for (JSONObject b : r.page(r.state.banners)) {
            data.put(State.obj("bannername", b.opt("bannername"), "bannertype", b.opt("bannertype"),
                    "imgurl", r.url(b.optString("imgurl")), "url", r.url(b.optString("url"))));
        }
        return Reply.ok("", data);
    }

    private static List<JSONObject> newest(List<JSONObject> list, final String timeKey) {
        List<JSONObject> sorted = new ArrayList<>(list);
        sorted.sort((a, b) -> b.optString(timeKey).compareTo(a.optString(timeKey)));
        return sorted;
    }

    private static Reply news(Req r) throws Exception {
        JSONArray data = new JSONArray();
        for (JSONObject n : r.page(newest(r.state.news, "createtime"))) {
            data.put(State.obj("newsid", n.opt("newsid"), "title", n.opt("title"), "contents", n.opt("contents"),
                    "createtime", n.opt("createtime"), "newstype", n.opt("newstype")));
        }
        return Reply.ok("", data);
    }

    private static Reply newsPage(Req r) {
        JSONObject n = State.find(r.state.news, "newsid", r.p("nid"));
        if (n == null) {
            return Reply.page("资讯", "<p>该资讯不存在</p>");
        }
        return Reply.page(n.optString("title"), "<h3>" + Reply.escape(n.optString("title")) + "</h3><p><small>"
                + Reply.escape(n.optString("createtime")) + "</small></p><p>" + Reply.escape(n.optString("contents")) + "</p>");
    }

    private static Reply helpPage(Req r) {
        StringBuilder html = new StringBuilder("<h3>帮助中心</h3>");
        for (JSONObject h : r.state.help) {
            html.append("<p><b>").append(Reply.escape(h.optString("q"))).append("</b><br>")
                    .append(Reply.escape(h.optString("a"))).append("</p>");
        }
        return Reply.page("帮助中心", html.toString());
    }

    private static Reply unreadCounts(Req r) throws Exception {
        JSONObject a = r.account();
        int[] unread = new int[4];
        for (JSONObject m : r.state.messages) {
            if (m.optInt("userid") == a.optInt("userid") && m.optInt("state") == 0 && m.optInt("type") < 4) {
                unread[m.optInt("type")]++;
            }
        }
        return Reply.ok("", new JSONArray().put(State.obj("systemMsgNums", unread[0], "ordersMsgNums", unread[2],
                "specialMsgNums", unread[3])));
    }

    /**
     * type's messages, newest (highest msgid) first: startid "0" the first page, otherwise those older
     * than message startid; offset's size gives the page size. Listed messages become read.
     */
    private static Reply messages(Req r) throws Exception {
        JSONObject a = r.account();
        JSONObject store = State.find(r.state.stores, "userid", a.opt("userid"));
        int before = r.p("startid").equals("0") ? Integer.MAX_VALUE : Server.number(r.p("startid"), 0);
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject m : r.state.messages) {
            if (m.optInt("userid") == a.optInt("userid") && m.optString("type").equals(r.p("type"))
                    && m.optInt("msgid") < before) {
                list.add(m);
            }
        }
        list.sort((x, y) -> y.optInt("msgid") - x.optInt("msgid"));
        JSONArray data = new JSONArray();
        for (JSONObject m : list.subList(0, Math.min(list.size(), Math.abs(Server.number(r.p("offset"), 10))))) {
            JSONObject order = State.find(r.state.orders, "orderid", m.opt("orderid"));
            data.put(State.obj("msgid", m.opt("msgid"), "title", m.opt("title"), "content", m.opt("content"),
                    "time", m.opt("time"), "state", String.valueOf(m.optInt("state")), "storeid", store == null ? 0 : store.opt("storeid"),
                    "orderid", m.opt("orderid"), "ordernum", order == null ? "" : order.opt("ordernumber")));
            m.put("state", 1);
        }
        return Reply.ok("", data);
    }

    private Infos() {
    }
}
