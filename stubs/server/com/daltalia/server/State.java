// Stand-in for the app's backend: its database. Everything lives in memory, loaded from seed.json
// beside this class; a seed date {"daysAgo": n, "time": "HH:mm"} becomes "yyyy-MM-dd HH:mm:ss".
// Passwords are kept as lower-case MD5 hex, as the app sends new passwords in that form.
package com.daltalia.server;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class State {
    final List<JSONObject> accounts, stores, catalog, restaurants, products, orders, messages, news, banners, help;
    final List<JSONObject> feedback = new ArrayList<>();
    /** Phone to the last SMS code sent to it. */
    final Map<String, String> codes = new HashMap<>();
    /** Phones whose code yzPhone accepted; chpwd may then set a new password once. */
    final Set<String> verifiedPhones = new HashSet<>();
    /** Uploaded images by id. */
    final Map<String, byte[]> files = new HashMap<>();

    State() {
        try (InputStream in = State.class.getResourceAsStream("seed.json")) {
            JSONObject seed = (JSONObject) dates(new JSONObject(new String(readAll(in), "UTF-8")));
            accounts = list(seed, "accounts");
            stores = list(seed, "stores");
            catalog = list(seed, "catalog");
            restaurants = list(seed, "restaurants");
            products = list(seed, "products");
            orders = list(seed, "orders");
            messages = list(seed, "messages");
            news = list(seed, "news");
            banners = list(seed, "banners");
            help = list(seed, "help");
            for (JSONObject a : accounts) {
                a.put("pwd", md5((String) a.remove("password")));
            }
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("seed.json", e);
        }
    }

    private static List<JSONObject> list(JSONObject seed, String key) {
        List<JSONObject> list = new ArrayList<>();
        JSONArray array = seed.optJSONArray(key);
        for (int i = 0; array != null && i < array.length(); i++) {
            list.add(array.optJSONObject(i));
        }
        return list;
    }

    /** Replaces every relative date in the seed by its absolute text. */
    private static Object dates(Object value) throws JSONException {
        if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            for (int i = 0; i < array.length(); i++) {
                array.put(i, dates(array.get(i)));
            }
        } else if (value instanceof JSONObject) {
            JSONObject o = (JSONObject) value;
            if (o.has("daysAgo")) {
                Calendar day = Calendar.getInstance();
                day.add(Calendar.DAY_OF_MONTH, -o.getInt("daysAgo"));
                return new SimpleDateFormat("yyyy-MM-dd", Locale.ROOT).format(day.getTime()) + " " + o.getString("time") + ":00";
            }
            for (Iterator<String> keys = o.keys(); keys.hasNext(); ) {
                String key = keys.next();
                o.put(key, dates(o.get(key)));
            }
        }
        return value;
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    /** The first record whose field key has the text of value. */
    static JSONObject find(List<JSONObject> list, String key, Object value) {
        for (JSONObject o : list) {
            if (String.valueOf(o.opt(key)).equals(String.valueOf(value))) {
                return o;
            }
        }
        return null;
    }

    static int nextId(List<JSONObject> list, String key) {
        int max = 0;
        for (JSONObject o : list) {
            max = Math.max(max, o.optInt(key));
        }
        return max + 1;
    }

    /** A JSON object from key, value pairs; a null value becomes "". */
    static JSONObject obj(Object... kv) throws JSONException {
        JSONObject o = new JSONObject();
        for (int i = 0; i < kv.length; i += 2) {
            o.put((String) kv[i], kv[i + 1] == null ? "" : kv[i + 1]);
        }
        return o;
    }

    static String md5(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"))) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Whether a password given plain or as MD5 hex (either case) is the account's. */
    static boolean passwordMatches(JSONObject account, String given) {
        String pwd = account.optString("pwd");
        return !given.isEmpty() && (given.equalsIgnoreCase(pwd) || md5(given).equals(pwd));
    }

    static String money(double amount) {
        return String.format(Locale.ROOT, "%.2f", amount);
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).format(new Date());
    }

    static String today() {
        return now().substring(0, 10);
    }
}
