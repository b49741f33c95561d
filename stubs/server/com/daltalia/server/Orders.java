// Stand-in for the app's backend: the restaurants' orders to a store. ordertype 1 self-pickup,
// 2 delivery; state 1 unpaid, 2 paid; sorting 1 to be sorted, 2 sorted. Each goods line keeps the
// price (and special price) it was ordered at; totals are computed from the lines:
// cusprice = sum of (special price if isspecal, else price) x nums, times the order's discount.
package com.daltalia.server;

import com.daltalia.server.Server.Refusal;
import com.daltalia.server.Server.Reply;
import com.daltalia.server.Server.Req;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

final class Orders {

    static void register(Server s) {
        s.on("order/OrderMerge.hoyip", "OrderList", Orders::toSort);
        s.on("order/SendList.hoyip", "edOrders", Orders::sorted);
        s.on("basic/Toer.hoyip", "getOrder", Orders::order);
        s.on("order/OrderMerge.hoyip", "restunMsg", Orders::restaurant);
        s.on("order/OrderMerge.hoyip", "ALLMrList", Orders::goods);
        s.on("order/SendList.hoyip", "update", Orders::sort);
        s.on("order/OrderMerge.hoyip", "MegerOrders", Orders::merged);
        s.on("order/OrderMerge.hoyip", "uedResturs", Orders::receipts);
        s.on("order/OrderMerge.hoyip", "todayIn", Orders::todayIn);
    }

    /** The store's orders that pass the filter, newest first. */
    private static List<JSONObject> ordersOf(Req r, JSONObject store, Filter filter) {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject o : r.state.orders) {
            if (o.optInt("storeid") == store.optInt("storeid") && filter.test(o)) {
                list.add(o);
            }
        }
        list.sort((a, b) -> b.optString("createtime").compareTo(a.optString("createtime")));
        return list;
    }

    private interface Filter {
        boolean test(JSONObject order);
    }

    private static JSONObject order(Req r, JSONObject store) throws Refusal {
        JSONObject o = State.find(r.state.orders, "orderid", r.p("orderid"));
        if (o == null || o.optInt("storeid") != store.optInt("storeid")) {
            throw new Refusal(-1, "订单不存在");
        }
        return o;
    }

    private static double unitPrice(JSONObject line) {
        return line.optInt("isspecal") == 1 ? line.optDouble("speprice") : line.optDouble("price");
    }

    /** An order as the lists and the details read it. */
    private static JSONObject view(Req r, JSONObject o) throws Exception {
        JSONObject store = State.find(r.state.stores, "storeid", o.opt("storeid"));
        JSONObject restaurant = State.find(r.state.restaurants, "restaurantid", o.opt("restaurantid"));
        JSONArray lines = o.getJSONArray("lines");
        double original = 0;
        double paid = 0;
        int weight = 0;
        for (int i = 0; i < lines.length(); i++) {
            JSONObject line = lines.getJSONObject(i);
            original += line.optDouble("price") * line.optInt("nums");
            paid += unitPrice(line) * line.optInt("nums");
            weight += line.optInt("nums");
        }
        double discount = o.optDouble("discount", 1);
        return State.obj("orderid", o.opt("orderid"), "ordernumber", o.opt("ordernumber"),
                "ordertype", String.valueOf(o.optInt("ordertype")), "state", String.valueOf(o.optInt("state")),
                "sorting", o.optInt("sorting"), "discount", String.valueOf(discount),
                "orignalprice", State.money(original), "cusprice", State.money(paid * discount),
                "stonum", String.valueOf(weight), "stomrs", String.valueOf(lines.length()),
                "storeid", o.opt("storeid"), "storename", store.opt("storename"),
                "restaurantid", o.opt("restaurantid"), "restaurantname", restaurant.opt("restaurantname"),
                "contract", restaurant.opt("contract"), "phone", restaurant.opt("phone"), "address", restaurant.opt("address"),
                "createtime", o.opt("createtime"), "delievestart", o.opt("delievestart"), "delieveend", o.opt("delieveend"));
    }

    private static JSONArray views(Req r, List<JSONObject> orders) throws Exception {
        JSONArray data = new JSONArray();
        for (JSONObject o : orders) {
            data.put(view(r, o));
        }
        return data;
    }

    /** An order's goods lines; the details screen reads the image from "notes", the sorted list from "imgurl". */
    private static JSONArray lines(Req r, JSONObject o) throws Exception {
        JSONArray data = new JSONArray();
        JSONArray lines = o.getJSONArray("lines");
        for (int i = 0; i < lines.length(); i++) {
            JSONObject line = lines.getJSONObject(i);
            JSONObject item = State.find(r.state.catalog, "merchanceid", line.opt("merchanceid"));
            String image = r.url(item.optString("imgurl"));
            data.put(State.obj("merchanceid", line.optInt("merchanceid"), "merchancename", item.opt("merchancename"),
                    "imgurl", image, "notes", image, "price", State.money(line.optDouble("price")),
                    "speprice", State.money(line.optDouble("speprice")), "isspecal", line.optInt("isspecal"),
                    "nums", line.optInt("nums")));
        }
        return data;
    }

    /** ordertype's orders still to be sorted. */
    private static Reply toSort(Req r) throws Exception {
        final int type = Server.number(r.p("ordertype"), 0);
        return Reply.ok("", views(r, r.page(ordersOf(r, r.store(),
                o -> o.optInt("ordertype") == type && o.optInt("sorting") != 2))));
    }

    /** ordertype's sorted orders, each with its goods (merList). */
    private static Reply sorted(Req r) throws Exception {
        final int type = Server.number(r.p("ordertype"), 0);
        JSONArray data = new JSONArray();
        for (JSONObject o : r.page(ordersOf(r, r.store(), o -> o.optInt("ordertype") == type && o.optInt("sorting") == 2))) {
            data.put(view(r, o).put("merList", lines(r, o)));
        }
        return Reply.ok("", data);
    }

    private static Reply order(Req r) throws Exception {
        return Reply.ok("", view(r, order(r, r.store())));
    }

    private static Reply restaurant(Req r) throws Exception {
        r.store();
        JSONObject res = State.find(r.state.restaurants, "restaurantid", r.p("restaurantid"));
        if (res == null) {
            return Reply.fail("餐厅不存在");
        }
        return Reply.ok("", State.obj("restaurantid", res.opt("restaurantid"), "restaurantname", res.opt("restaurantname"),
                "contract", res.opt("contract"), "phone", res.opt("phone"), "address", res.opt("address")));
    }

    private static Reply goods(Req r) throws Exception {
        return Reply.ok("", lines(r, order(r, r.store())));
    }

    private static Reply sort(Req r) throws Exception {
        JSONObject o = order(r, r.store());
        if (o.optInt("sorting") == 2) {
            return Reply.fail("该订单已分拣");
        }
        o.put("sorting", 2);
        return Reply.ok("分拣完成");
    }

    /** The goods of all orders still to be sorted, summed per product. */
    private static Reply merged(Req r) throws Exception {
        Map<Integer, JSONObject> sums = new LinkedHashMap<>();
        for (JSONObject o : ordersOf(r, r.store(), o -> o.optInt("sorting") != 2)) {
            JSONArray lines = lines(r, o);
            for (int i = 0; i < lines.length(); i++) {
                JSONObject line = lines.getJSONObject(i);
                JSONObject sum = sums.get(line.optInt("merchanceid"));
                if (sum == null) {
                    sums.put(line.optInt("merchanceid"), line);
                } else {
                    sum.put("nums", sum.optInt("nums") + line.optInt("nums"));
                }
            }
        }
        return Reply.ok("", Server.array(new ArrayList<>(sums.values())));
    }

    /** type "1": unpaid orders, otherwise paid ones; grouped by the day they were placed (time). */
    private static Reply receipts(Req r) throws Exception {
        final boolean unpaid = r.p("type").equals("1");
        Map<String, JSONArray> days = new LinkedHashMap<>();
        for (JSONObject o : r.page(ordersOf(r, r.store(), o -> (o.optInt("state") == 1) == unpaid))) {
            String day = o.optString("createtime").substring(0, 10);
            if (!days.containsKey(day)) {
                days.put(day, new JSONArray());
            }
            JSONObject v = view(r, o);
            days.get(day).put(State.obj("orderid", v.opt("orderid"), "ordernum", v.opt("ordernumber"),
                    "restaurantid", v.opt("restaurantid"), "restaurantname", v.opt("restaurantname"),
                    "createtime", v.opt("createtime"), "state", v.opt("state"), "cusprice", v.opt("cusprice"),
                    "discount", v.opt("discount"), "delievestart", v.opt("delievestart")));
        }
        JSONArray data = new JSONArray();
        for (Map.Entry<String, JSONArray> day : days.entrySet()) {
            data.put(State.obj("time", day.getKey(), "orders", day.getValue()));
        }
        return Reply.ok("", data);
    }

    /** The paid orders placed today, in whole yuan. */
    private static Reply todayIn(Req r) throws Exception {
        double sum = 0;
        for (JSONObject o : ordersOf(r, r.store(), o -> o.optInt("state") == 2 && o.optString("createtime").startsWith(State.today()))) {
            sum += Double.parseDouble(view(r, o).getString("cusprice"));
        }
        return Reply.ok("", (int) sum);
    }

    private Orders() {
    }
}
