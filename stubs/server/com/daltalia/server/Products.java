// Stand-in for the app's backend: the platform catalog and a store's products. A store product
// ("tmer") is a catalog item the store sells at its own price and stock; state 1 on sale, 0 not;
// isspecal 1 with speprice > 0 makes it a special offer.
package com.daltalia.server;

import com.daltalia.server.Server.Refusal;
import com.daltalia.server.Server.Reply;
import com.daltalia.server.Server.Req;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

final class Products {

    /** The app reads this text as "no price set". */
    private static final String NO_PRICE = "0.0000";

    static void register(Server s) {
        s.on("storema/MerchanceMA.hoyip", "StoreMSG", Products::storeInfo);
        s.on("basic/StomerMA.hoyip", "InitSource", Products::storeProducts);
        s.on("storema/MerchanceMA.hoyip", "managerA", Products::specialOffers);
        s.on("storema/SpecialOfferMA.hoyip", "searchSource", Products::searchStoreProducts);
        s.on("basic/Toer.hoyip", "allMerchaces", Products::catalog);
        s.on("basic/Toer.hoyip", "searchAllMerchaces", Products::catalog);
        s.on("storema/MerchanceMA.hoyip", "Add", Products::add);
        s.on("storema/MerchanceMA.hoyip", "upAdown", Products::upAndDown);
        s.on("storema/MerchanceMA.hoyip", "Del", Products::delete);
        s.on("storema/MerchanceMA.hoyip", "UpdateAll", Products::updateAll);
    }

    private static Reply storeInfo(Req r) throws Exception {
        JSONObject s = r.store();
        return Reply.ok("", State.obj("storeid", s.opt("storeid"), "storename", s.opt("storename"),
                "address", s.opt("address"), "phone", s.opt("phone"), "contract", s.opt("contract"),
                "payusers", s.opt("payusers"), "imgurl", r.url(s.optString("imgurl"))));
    }

    private static List<JSONObject> productsOf(Req r, JSONObject store) {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject p : r.state.products) {
            if (p.optInt("storeid") == store.optInt("storeid")) {
                list.add(p);
            }
        }
        return list;
    }

    /** A store product as the product lists read it (InitSource reads the stock as counts, managerA as stock). */
    private static JSONObject view(Req r, JSONObject p) throws Exception {
        JSONObject item = State.find(r.state.catalog, "merchanceid", p.opt("merchanceid"));
        double speprice = p.optDouble("speprice", 0);
        return State.obj("tmerid", p.opt("tmerid"), "merchanceid", p.opt("merchanceid"), "storeid", p.opt("storeid"),
                "merchancename", item.opt("merchancename"), "imgurl", r.url(item.optString("imgurl")),
                "price", State.money(p.optDouble("price")), "speprice", speprice > 0 ? State.money(speprice) : NO_PRICE,
                "stock", p.optInt("stock"), "counts", p.optInt("stock"),
                "state", String.valueOf(p.optInt("state")), "isspecal", String.valueOf(p.optInt("isspecal")));
    }

    private static JSONArray views(Req r, List<JSONObject> products) throws Exception {
        JSONArray data = new JSONArray();
        for (JSONObject p : products) {
            data.put(view(r, p));
        }
        return data;
    }

    /** type (always "0" from the app) is not a filter: the store tab lists every product, on sale or not. */
    private static Reply storeProducts(Req r) throws Exception {
        return Reply.ok("", views(r, r.page(productsOf(r, r.store()))));
    }

    /** type "0": the store's special offers; any other type: all its products. */
    private static Reply specialOffers(Req r) throws Exception {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject p : productsOf(r, r.store())) {
            if (!r.p("type").equals("0") || p.optInt("isspecal") == 1) {
                list.add(p);
            }
        }
        return Reply.ok("", views(r, r.page(list)));
    }

    private static Reply searchStoreProducts(Req r) throws Exception {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject p : productsOf(r, r.store())) {
            JSONObject item = State.find(r.state.catalog, "merchanceid", p.opt("merchanceid"));
            if (item.optString("merchancename").contains(r.p("filter").trim())) {
                list.add(p);
            }
        }
        return Reply.ok("", views(r, list));
    }

    /**
     * allMerchaces and searchAllMerchaces (filter): the catalog, the items the store already has first.
     * isadd 1 marks those, with the store's price; merchancenum is the whole catalog's size.
     */
    private static Reply catalog(Req r) throws Exception {
        JSONObject store = r.store();
        List<JSONObject> added = new ArrayList<>();
        List<JSONObject> others = new ArrayList<>();
        for (JSONObject item : r.state.catalog) {
            if (!item.optString("merchancename").contains(r.p("filter").trim())) {
                continue;
            }
            JSONObject own = own(r, store, item.opt("merchanceid"));
            (own != null ? added : others).add(State.obj("merchanceid", item.opt("merchanceid"),
                    "merchancename", item.opt("merchancename"), "imgurl", r.url(item.optString("imgurl")),
                    "price", State.money((own != null ? own : item).optDouble("price")),
                    "isadd", own != null ? 1 : 0, "merchancenum", r.state.catalog.size()));
        }
        added.addAll(others);
        return Reply.ok("", Server.array(r.page(added)));
    }

    private static JSONObject own(Req r, JSONObject store, Object merchanceid) {
        for (JSONObject p : productsOf(r, store)) {
            if (String.valueOf(p.opt("merchanceid")).equals(String.valueOf(merchanceid))) {
                return p;
            }
        }
        return null;
    }

    private static JSONObject product(Req r, JSONObject store, String tmerid) throws Refusal {
        JSONObject p = State.find(r.state.products, "tmerid", tmerid);
        if (p == null || p.optInt("storeid") != store.optInt("storeid")) {
            throw new Refusal(-1, "商品不存在");
        }
        return p;
    }

    /** A price text as a positive amount. */
    private static double price(String text) throws Refusal {
        try {
            double price = Double.parseDouble(text.trim());
            if (price > 0) {
                return price;
            }
        } catch (NumberFormatException e) {
            // refused below
        }
        throw new Refusal(-1, "请输入正确的价格");
    }

    /** A new product from the catalog, not yet on sale. */
    private static Reply add(Req r) throws Exception {
        JSONObject store = r.store();
        Object merchanceid = r.p("merchanceid");
        if (State.find(r.state.catalog, "merchanceid", merchanceid) == null) {
            return Reply.fail("商品不存在");
        }
        if (own(r, store, merchanceid) != null) {
            return Reply.fail("该商品已添加");
        }
        JSONObject p = State.obj("tmerid", State.nextId(r.state.products, "tmerid"), "storeid", store.opt("storeid"),
                "merchanceid", Integer.valueOf(r.p("merchanceid")), "price", price(r.p("price")),
                "stock", Math.max(0, Server.number(r.p("stock"), 0)), "state", 0, "isspecal", 0, "speprice", 0);
        setSpecialPrice(p, r.p("speprice"));
        r.state.products.add(p);
        return Reply.ok("添加成功");
    }

    /** state 1 puts a product on sale, 0 takes it off; price, num (stock) and speprice come along when given. */
    private static Reply upAndDown(Req r) throws Exception {
        JSONObject p = product(r, r.store(), r.p("tmerid"));
        int state = Server.number(r.p("state"), -1);
        if (state != 0 && state != 1) {
            return Reply.fail("状态不正确");
        }
        if (state == 1) {
            if (!r.p("price").isEmpty()) {
                p.put("price", price(r.p("price")));
            }
            if (Server.number(r.p("num"), -1) >= 0) {
                p.put("stock", Server.number(r.p("num"), 0));
            }
            setSpecialPrice(p, r.p("speprice"));
        }
        p.put("state", state);
        return Reply.ok(state == 1 ? "上架成功" : "下架成功");
    }

    /** A positive special price makes the product a special offer; the "0" the store tab always sends changes nothing. */
    private static void setSpecialPrice(JSONObject p, String speprice) throws Exception {
        try {
            double value = Double.parseDouble(speprice.trim());
            if (value > 0) {
                p.put("speprice", value);
                p.put("isspecal", 1);
            }
        } catch (NumberFormatException e) {
            // no special price given
        }
    }

    private static Reply delete(Req r) throws Exception {
        r.state.products.remove(product(r, r.store(), r.p("tmerid")));
        return Reply.ok("删除成功");
    }

    /** orderjson: [{tmerid, price, stock, iusing (state), speprice}]; each given field is set, all or none. */
    private static Reply updateAll(Req r) throws Exception {
        JSONObject store = r.store();
        JSONArray items = new JSONArray(r.p("orderjson"));
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.getJSONObject(i);
            product(r, store, item.optString("tmerid"));
            if (item.has("price")) {
                price(item.optString("price"));
            }
        }
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.getJSONObject(i);
            JSONObject p = State.find(r.state.products, "tmerid", item.optString("tmerid"));
            if (item.has("price")) {
                p.put("price", price(item.optString("price")));
            }
            if (Server.number(item.optString("stock"), -1) >= 0) {
                p.put("stock", Server.number(item.optString("stock"), 0));
            }
            int state = Server.number(item.optString("iusing"), -1);
            if (state == 0 || state == 1) {
                p.put("state", state);
            }
            setSpecialPrice(p, item.optString("speprice"));
        }
        return Reply.ok("保存成功");
    }

    private Products() {
    }
}
