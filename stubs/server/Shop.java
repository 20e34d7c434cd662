/*
 * The shop server's stand-in (backend replacement): the catalogue read from catalogue.json, the state kept in
 * memory (users, sessions, carts, addresses, orders, wallet, referrals, notifications) and the JSON entities
 * built from them in the shapes that the app's pojos read.
 */
package server;

import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** The shop's catalogue and state, with the JSON entities (variant, product, cart, order...) computed from them. */
final class Shop {
    static final String BASE = "http://localhost:8765/";
    static final long HOUR = 3600_000L, DAY = 24 * HOUR;
    static final String[] TRACK = {"Placed", "Dispatched", "Delivered"};
    private static final Pattern SLOT_HOUR = Pattern.compile("(\\d+)\\s*(AM|PM)");
    private static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    final JSONObject data;
    final Map<Long, JSONObject> products = new LinkedHashMap<>(), variants = new LinkedHashMap<>(),
            categories = new LinkedHashMap<>(), brands = new LinkedHashMap<>();
    final Map<Long, Integer> stock = new HashMap<>(), sold = new HashMap<>();
    final Map<Long, User> users = new LinkedHashMap<>();
    final Map<String, Session> sessions = new HashMap<>();
    final Map<String, Session> guids = new HashMap<>();
    final Map<Long, Order> orders = new LinkedHashMap<>();
    final Map<String, JSONObject> devices = new HashMap<>(), wallets = new HashMap<>();
    final List<JSONObject> pincodeRequests = new ArrayList<>();
    long nextId = 5000, nextRef = 100100;

    /** A visitor, known by its session cookie: its login, cart, pincode, coupon and choices. */
    static final class Session {
        Long user;
        String pincode, coupon;
        long cartTime;
        final Map<Long, Integer> cart = new LinkedHashMap<>();
        final Set<Long> read = new HashSet<>(), notify = new HashSet<>();
        final Map<Long, JSONArray> prefs = new HashMap<>();
    }

    /** A customer's account: addresses, zoppie transactions, notifications and referrals. */
    static final class User {
        long id, defaultAddress = -1;
        String name, email, phone, password, code;
        User referrer;
        boolean shopped;
        final List<JSONObject> addresses = new ArrayList<>(), transactions = new ArrayList<>(), notes = new ArrayList<>(),
                referrals = new ArrayList<>();
        final Set<Long> read = new HashSet<>(), notify = new HashSet<>();
        final Map<Long, JSONArray> prefs = new HashMap<>();
    }

    /** A placed order: its items (priced when placed) and what happened to it; totals and status are computed. */
    static final class Order {
        long reference, user, placed, zoppiesUsed, zoppiesEarned;
        String date, time, payment, type, coupon;
        boolean substitutes, cancelled;
        JSONObject address;
        double couponDiscount, cashback, shipping, packing, rating;
        final List<JSONObject> items = new ArrayList<>(), payments = new ArrayList<>(), refunds = new ArrayList<>(),
                attempts = new ArrayList<>();
    }

    Shop(JSONObject data) {
        this.data = data;
        for (JSONObject c : list(data.optJSONArray("categories"))) {
            categories.put(idOf(c), c);
            for (JSONObject sub : list(c.optJSONArray("sub")))
                categories.put(idOf(put(sub, "parent", idOf(c), "tax", c.optInt("tax"))), sub);
        }
        for (JSONObject b : list(data.optJSONArray("brands")))
            brands.put(idOf(b), b);
        for (JSONObject p : list(data.optJSONArray("products"))) {
            products.put(idOf(p), p);
            for (JSONObject v : list(p.optJSONArray("variants"))) {
                variants.put(idOf(put(v, "pid", idOf(p))), v);
                stock.put(idOf(v), v.optInt("stock"));
            }
        }
        for (JSONObject seed : list(data.optJSONArray("users"))) {
            User u = new User();
            u.id = idOf(seed);
            u.name = seed.optString("name");
            u.email = seed.optString("email");
            u.phone = seed.optString("phone");
            u.password = seed.optString("password");
            u.code = seed.optString("code");
            users.put(u.id, u);
            for (JSONObject a : list(seed.optJSONArray("addresses")))
                addAddress(u, a.optLong("id"), a.optString("address"), a.optString("landmark"), a.optString("pincode"));
            for (JSONObject t : list(seed.optJSONArray("zoppies")))
                addTransaction(u, t.optLong("credit"), 0, t.optString("reason"), System.currentTimeMillis() - t.optLong("days") * DAY);
            for (JSONObject s : list(seed.optJSONArray("orders"))) {
                Map<Long, Integer> cart = new LinkedHashMap<>();
                JSONArray items = s.optJSONArray("items");
                for (int i = 0; i < items.length(); i++)
                    cart.put(items.optJSONArray(i).optLong(0), items.optJSONArray(i).optInt(1));
                String date = LocalDate.now().minusDays(s.optLong("days")).toString();
                nextRef = s.optLong("ref") - 1;
                Order order = place(u, cart, date, s.optString("slot"), s.optString("payment"), true,
                        address(u, u.defaultAddress), null, 0, window(date, s.optString("slot"))[0] - 12 * HOUR);
                order.rating = s.optDouble("rating", 0);
            }
        }
        nextRef = Math.max(nextRef, 100100);
    }

    // ---- JSON helpers

    /** Puts the key/value pairs into the object, leaving out null values (use JSONObject.NULL for a JSON null). */
    static JSONObject put(JSONObject j, Object... kv) {
        try {
            for (int i = 0; i < kv.length; i += 2)
                if (kv[i + 1] != null)
                    j.put((String) kv[i], kv[i + 1]);
            return j;
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    static JSONObject jsonObject(Object... kv) {
        return put(new JSONObject(), kv);
    }

    static JSONArray jsonArray(Collection<?> c) {
        return new JSONArray(c);
    }

    static JSONArray jsonArray(Object... items) {
        return new JSONArray(java.util.Arrays.asList(items));
    }

    /** A widget of a page: {"name":..., "data":...}. */
    static JSONObject widget(String name, Object data) {
        return jsonObject("name", name, "data", data);
    }

    static List<JSONObject> list(JSONArray a) {
        List<JSONObject> l = new ArrayList<>();
        for (int i = 0; a != null && i < a.length(); i++)
            l.add(a.optJSONObject(i));
        return l;
    }

    static JSONObject copy(JSONObject j) {
        try {
            return new JSONObject(j.toString());
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    static long idOf(JSONObject j) {
        return j.optLong("id");
    }

    static double roundMoney(double d) {
        return Math.round(d * 100) / 100.0;
    }

    static String money(double d) {
        return String.format(Locale.ROOT, "%.2f", d);
    }

    static String imageUrl(String name) {
        return "https://localhost:" + ShopServer.IMAGE_PORT + "/img/" + name + ".png";
    }

    static String slug(String s) {
        return s.toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9]+", "-").replaceAll("^-|-$", "");
    }

    static String stamp(long millis) {
        return LocalDateTime.ofInstant(Instant.ofEpochMilli(millis), ZoneId.systemDefault()).format(STAMP);
    }

    // ---- catalogue

    double price(long vid) {
        JSONObject v = variants.get(vid);
        return v.optDouble("mrp") - v.optDouble("discount");
    }

    JSONObject variant(long vid) {
        JSONObject v = variants.get(vid), p = products.get(v.optLong("pid"));
        String q = v.optString("name"), full = p.optString("name") + " " + q;
        JSONArray offers = new JSONArray();
        Object special = null;
        for (JSONObject f : list(data.optJSONArray("offers")))
            if (f.optLong("variant") == vid) {
                offers.put(jsonObject("id", f.opt("id"), "short_description", f.opt("short_description"), "description", f.opt("description"),
                        "image_url", imageUrl("offer" + f.opt("id")), "alert_message", f.opt("alert_message"), "price", f.opt("price")));
                special = f.opt("price");
            }
        return jsonObject("id", vid, "url", "/p/" + vid + "-" + slug(full), "product", jsonObject("id", idOf(p)), "name", q, "full_name", full,
                "images", jsonArray(imageUrl("v" + vid)), "large_images", jsonArray(imageUrl("v" + vid), imageUrl("p" + idOf(p))), "mrp", v.opt("mrp"),
                "discount", v.opt("discount"), "special_offer_price", special, "stock", stock.get(vid), "status", "ACTIVE",
                "offer", String.valueOf(offers.length() > 0), "is_problematic", String.valueOf(v.optBoolean("problematic")),
                "properties", jsonObject("Quantity", q), "currency", "INR", "is_sold_by_weight", false, "offer_details", offers);
    }

    /**
     * A product with all its variants; selected (a variant id or null) marks the variant to show. The default and
     * selected variants are whole, as in the list: the app stores them again and would reset what they leave out.
     */
    JSONObject product(long pid, Long selected) {
        JSONObject p = products.get(pid), b = brands.get(p.optLong("brand"));
        JSONArray vs = new JSONArray();
        for (JSONObject v : list(p.optJSONArray("variants")))
            vs.put(variant(idOf(v)));
        return jsonObject("id", pid, "name", p.opt("name"), "full_name", b.optString("name") + " " + p.optString("name"),
                "images", jsonArray(imageUrl("p" + pid)), "description", p.opt("description"), "is_new", p.optBoolean("new"),
                "replacementCount", similar(pid).size(), "brand", jsonObject("id", idOf(b), "name", b.opt("name")),
                "category", jsonObject("id", p.opt("category")), "availableFromTime", p.optString("availableFrom", "null"),
                "defaultVariant", variant(shown(p)),
                "selectedVariant", selected == null ? null : variant(selected), "variants", vs);
    }

    /** The variant that a product's lists show: its first in stock, else its first. */
    long shown(JSONObject p) {
        for (JSONObject v : list(p.optJSONArray("variants")))
            if (stock.get(idOf(v)) > 0)
                return idOf(v);
        return idOf(list(p.optJSONArray("variants")).get(0));
    }

    List<JSONObject> products(Collection<JSONObject> raw) {
        List<JSONObject> l = new ArrayList<>();
        for (JSONObject p : raw)
            l.add(product(idOf(p), null));
        return l;
    }

    boolean inStock(JSONObject p) {
        for (JSONObject v : list(p.optJSONArray("variants")))
            if (stock.get(idOf(v)) > 0)
                return true;
        return false;
    }

    /** The in-stock products of the same sub-category: replacements, "N Similar" and the similar-items pop-up. */
    List<JSONObject> similar(long pid) {
        List<JSONObject> l = new ArrayList<>();
        for (JSONObject p : products.values())
            if (idOf(p) != pid && p.optLong("category") == products.get(pid).optLong("category") && inStock(p))
                l.add(p);
        return l;
    }

    /** The products of a category and of its sub-categories. */
    List<JSONObject> productsIn(long cid) {
        List<JSONObject> l = new ArrayList<>();
        for (JSONObject p : products.values())
            if (p.optLong("category") == cid || categories.get(p.optLong("category")).optLong("parent") == cid)
                l.add(p);
        return l;
    }

    /** The top-level category of a category. */
    JSONObject top(JSONObject c) {
        return c.has("parent") ? categories.get(c.optLong("parent")) : c;
    }

    JSONObject category(JSONObject c, boolean tree) {
        JSONObject j = jsonObject("id", idOf(c), "name", c.opt("name"), "url", c.optString("slug") + ".json", "image_url", imageUrl("c" + idOf(c)),
                "products_count", productsIn(idOf(c)).size(), "food_coupons_allowed", false,
                "parent_category", c.has("parent") ? jsonObject("id", c.optLong("parent")) : null);
        if (tree) {
            List<JSONObject> subs = new ArrayList<>();
            for (JSONObject s : list(c.optJSONArray("sub")))
                subs.add(category(s, false));
            put(j, "sub_categories", jsonArray(subs));
        }
        return j;
    }

    JSONObject brand(JSONObject b) {
        return jsonObject("id", idOf(b), "name", b.opt("name"), "url", "brand/" + b.optString("slug") + ".json", "slug", b.opt("slug"));
    }

    // ---- carts, coupons and totals

    double value(Map<Long, Integer> cart, boolean savings) {
        double sum = 0;
        for (Map.Entry<Long, Integer> e : cart.entrySet())
            sum += e.getValue() * (savings ? variants.get(e.getKey()).optDouble("discount") : price(e.getKey()));
        return roundMoney(sum);
    }

    /** Cuts the cart down to the stock left; returns the changes as the Cart widget's "changes" list. */
    JSONArray clamp(Map<Long, Integer> cart) {
        JSONArray changes = new JSONArray();
        for (Iterator<Map.Entry<Long, Integer>> it = cart.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<Long, Integer> e = it.next();
            int now = Math.min(e.getValue(), stock.get(e.getKey()));
            if (now == e.getValue())
                continue;
            changes.put(put(variant(e.getKey()), "old_q", e.getValue(), "new_q", now, "quantity", now,
                    "reason", now == 0 ? "Out of stock" : "Only " + now + " left in stock"));
            if (now == 0)
                it.remove();
            else
                e.setValue(now);
        }
        return changes;
    }

    JSONObject cart(Session s, User u) {
        JSONArray changes = clamp(s.cart), cart = new JSONArray(), offers = new JSONArray(), potential = new JSONArray();
        for (Map.Entry<Long, Integer> e : s.cart.entrySet())
            cart.put(put(variant(e.getKey()), "quantity", e.getValue()));
        for (JSONObject f : list(data.optJSONArray("offers"))) {
            long vid = f.optLong("variant");
            Integer q = s.cart.get(vid);
            JSONObject v = variant(vid);
            if (q != null)
                offers.put(jsonObject("id", f.opt("id"), "description", f.opt("description"), "variants", jsonArray(put(v, "quantity", q)),
                        "applied_count", q, "on_pack", false));
            else if (stock.get(vid) > 0)
                potential.put(jsonObject("id", f.opt("id"), "description", f.opt("description"), "variants", jsonArray(v),
                        "avail", jsonObject("variants", jsonArray(put(variant(vid), "quantity", 1))), "applied_count", 0, "on_pack", false));
        }
        double pay = value(s.cart, false);
        return jsonObject("cart", cart, "changes", changes, "offers", offers, "potential_offers", potential, "youPay", pay,
                "savings", value(s.cart, true), "user_zoppies", u == null ? 0 : balance(u), "zoppie_offer", zoppieOffer(pay),
                "hash", Integer.toHexString(s.cart.toString().hashCode()));
    }

    /** Zoppies earned on an amount: the percent of the highest rule whose minimum it reaches, 10 zoppies a rupee. */
    long earn(double amount) {
        double percent = 0;
        for (JSONObject r : list(data.optJSONArray("zoppieRules")))
            if (amount >= r.optDouble("min"))
                percent = r.optDouble("percent");
        return (long) Math.floor(amount * percent / 10);
    }

    String zoppieOffer(double amount) {
        for (JSONObject r : list(data.optJSONArray("zoppieRules")))
            if (amount < r.optDouble("min"))
                return "Shop for " + money(r.optDouble("min") - amount) + " more to earn " + r.optInt("percent") + "% back in zoppies";
        return "You earn " + earn(amount) + " zoppies on this order";
    }

    double shipping(double amount) {
        JSONObject s = data.optJSONObject("shipping");
        return amount == 0 || amount >= s.optDouble("freeAbove") ? 0 : s.optDouble("charge");
    }

    double packing(double amount) {
        return amount == 0 ? 0 : data.optJSONObject("shipping").optDouble("packing");
    }

    JSONObject coupon(String code) {
        for (JSONObject c : list(data.optJSONArray("coupons")))
            if (code != null && c.optString("code").equalsIgnoreCase(code.trim()))
                return c;
        return null;
    }

    /** The coupon's {discount, cashback} on the amount, or null with the reason in why[0]. */
    double[] couponValue(String code, double amount, String[] why) {
        JSONObject c = coupon(code);
        if (c == null) {
            why[0] = "Sorry, " + code + " is not a valid coupon.";
            return null;
        }
        if (amount < c.optDouble("min")) {
            why[0] = "Add items worth " + money(c.optDouble("min") - amount) + " more to use " + c.optString("code") + ".";
            return null;
        }
        double v = roundMoney(c.has("flat") ? c.optDouble("flat") : Math.min(amount * c.optDouble("percent") / 100, c.optDouble("max")));
        return c.optBoolean("cashback") ? new double[]{0, v} : new double[]{v, 0};
    }

    /** The checkout totals (TransactionDetails) of the cart with a coupon validation object. */
    JSONObject snapshot(Map<Long, Integer> cart, JSONObject validation) {
        double actual = value(cart, false), discount = validation.optDouble("couponDiscount"),
                ship = shipping(actual), pack = packing(actual), amount = roundMoney(actual - discount + ship + pack);
        return jsonObject("useZoppies", 0, "couponDiscount", discount,
                "zoppiesEarned", earn(amount) + (long) (validation.optDouble("couponDiscountCashback") * 10), "actual_amount", actual,
                "amount", amount, "amountPaidByZoppies", 0, "payableAmount", amount, "shipping", ship, "packing_charges", pack,
                "couponValidation", validation);
    }

    // ---- delivery slots

    /** A slot's start and end (epoch millis) on a date, from its label such as "7 AM - 9 AM". */
    static long[] window(String date, String slot) {
        Matcher m = SLOT_HOUR.matcher(slot);
        long[] w = new long[2];
        for (int i = 0; i < 2 && m.find(); i++)
            w[i] = LocalDate.parse(date).atTime(Integer.parseInt(m.group(1)) % 12 + (m.group(2).equals("PM") ? 12 : 0), 0)
                    .atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
        return w;
    }

    /** The slots still open on a date: those starting more than an hour from now. */
    List<String> slotsOn(String date) {
        List<String> open = new ArrayList<>();
        for (int i = 0; i < data.optJSONArray("slots").length(); i++) {
            String slot = data.optJSONArray("slots").optString(i);
            if (window(date, slot)[0] > System.currentTimeMillis() + HOUR)
                open.add(slot);
        }
        return open;
    }

    boolean validSlot(String date, String time) {
        try {
            LocalDate d = LocalDate.parse(date);
            return !d.isAfter(LocalDate.now().plusDays(data.optInt("slotDays") - 1)) && slotsOn(date).contains(time);
        } catch (RuntimeException e) {
            return false;
        }
    }

    /** {"slotData":..., "allSlots":[...]} for the coming days; the given slot is selected when still open. */
    JSONObject slots(String date, String time) {
        JSONObject days = new JSONObject(), selected = null;
        for (int i = 0; i < data.optInt("slotDays"); i++) {
            LocalDate d = LocalDate.now().plusDays(i);
            List<String> open = slotsOn(d.toString());
            if (open.isEmpty())
                continue;
            put(days, d.toString(), jsonObject("displayDate", d.format(DateTimeFormatter.ofPattern("EEE d", Locale.ENGLISH)),
                    "availableSlots", jsonArray(open), "defaultSlot", open.get(0), "defaultSlotData", "", "extraZoppiesData", ""));
            if (selected == null)
                selected = jsonObject("date", d.toString(), "slot", open.get(0), "extraZoppies", "0");
        }
        if (validSlot(date, time))
            selected = jsonObject("date", date, "slot", time, "extraZoppies", "0");
        return jsonObject("slotData", jsonObject("slots", days, "selectedSlot", selected), "allSlots", data.optJSONArray("slots"));
    }

    // ---- users, addresses, zoppies, notifications

    JSONObject addAddress(User u, long id, String address, String landmark, String pincode) {
        JSONObject pin = data.optJSONObject("pincodes").optJSONObject(pincode);
        JSONObject a = jsonObject("id", id, "address", address, "landmark", landmark, "pincode", pincode, "city", pin.optString("city"),
                "is_pick_up", false, "latitude", roundCoordinate(pin.optDouble("lat") + (id % 7) * 0.002), "longitude", roundCoordinate(pin.optDouble("lng") - (id % 5) * 0.002));
        u.addresses.add(a);
        u.defaultAddress = id;
        return a;
    }

    static double roundCoordinate(double d) {
        return Math.round(d * 1e6) / 1e6;
    }

    JSONObject address(User u, long id) {
        for (JSONObject a : u.addresses)
            if (idOf(a) == id)
                return a;
        return null;
    }

    JSONObject store(long id) {
        for (JSONObject s : list(data.optJSONArray("stores")))
            if (idOf(s) == id)
                return put(copy(s), "is_pick_up", true);
        return null;
    }

    void addTransaction(User u, long credit, long debit, String reason, long at) {
        u.transactions.add(0, jsonObject("date", LocalDate.ofInstant(Instant.ofEpochMilli(at), ZoneId.systemDefault()).toString(),
                "credit", credit > 0 ? String.valueOf(credit) : JSONObject.NULL, "debit", debit > 0 ? String.valueOf(debit) : JSONObject.NULL,
                "reason", reason, "at", at));
        u.transactions.sort((a, b) -> Long.compare(b.optLong("at"), a.optLong("at")));
    }

    long balance(User u) {
        long b = 0;
        for (JSONObject t : u.transactions)
            b += t.optLong("credit") - t.optLong("debit");
        return b;
    }

    void note(User u, String message, String action, long at) {
        u.notes.add(jsonObject("id", ++nextId, "message", message, "image_url", imageUrl("note"), "action", action, "sent_at", stamp(at), "at", at));
    }

    /** The user's orders, the last placed first. */
    List<Order> ordersOf(User u) {
        List<Order> l = new ArrayList<>();
        for (Order order : orders.values())
            if (order.user == u.id)
                l.add(order);
        l.sort((a, b) -> Long.compare(b.placed, a.placed));
        return l;
    }

    /** The header's user: contact, loyalty slab from the amount shopped, and delivery addresses. */
    JSONObject user(User u) {
        double total = 0, done = 0;
        for (Order order : ordersOf(u))
            if (!order.cancelled) {
                total += invoice(order);
                done += status(order).equals("COMPLETED") ? invoice(order) : 0;
            }
        String slab = "";
        for (JSONObject s : list(data.optJSONArray("loyaltySlabs")))
            if (total >= s.optDouble("min_amount"))
                slab = s.optString("name");
        return jsonObject("id", String.valueOf(u.id), "name", u.name, "default_email", u.email, "default_phone", u.phone,
                "profile_image", imageUrl("u" + u.id), "loyalty_slab", slab, "loyalty_slab_link", "pages/loyalty-program-slabs.json",
                "loyalty_slab_achievement", jsonObject("total", roundMoney(total), "completed", roundMoney(done)),
                "defaultAddress", address(u, u.defaultAddress), "addresses", jsonArray(u.addresses));
    }

    // ---- orders

    /** Places an order of the cart: takes the stock, redeems and earns zoppies, rewards the referrer of a first order. */
    Order place(User u, Map<Long, Integer> cart, String date, String time, String payment, boolean substitutes,
                JSONObject address, String coupon, long zoppies, long at) {
        Order order = new Order();
        order.reference = ++nextRef;
        order.user = u.id;
        order.placed = at;
        order.date = date;
        order.time = time;
        order.payment = payment;
        order.substitutes = substitutes;
        order.address = address;
        order.type = address.optBoolean("is_pick_up") ? "PICKUP" : "DELIVERY";
        for (Map.Entry<Long, Integer> e : cart.entrySet()) {
            JSONObject v = variants.get(e.getKey());
            order.items.add(jsonObject("vid", e.getKey(), "q", e.getValue(), "mrp", v.opt("mrp"), "discount", v.opt("discount"),
                    "id", order.reference * 100 + order.items.size(), "returned", 0));
            stock.merge(e.getKey(), -e.getValue(), Integer::sum);
            sold.merge(e.getKey(), e.getValue(), Integer::sum);
        }
        double amount = value(cart, false);
        double[] c = coupon == null ? null : couponValue(coupon, amount, new String[1]);
        if (c != null) {
            order.coupon = coupon(coupon).optString("code");
            order.couponDiscount = c[0];
            order.cashback = c[1];
        }
        order.shipping = shipping(amount);
        order.packing = packing(amount);
        order.zoppiesUsed = Math.max(0, Math.min(zoppies, Math.min(balance(u), (long) Math.floor(invoice(order) * 10))));
        order.zoppiesEarned = earn(invoice(order)) + (long) (order.cashback * 10);
        orders.put(order.reference, order);
        if (order.zoppiesUsed > 0)
            addTransaction(u, 0, order.zoppiesUsed, "Order: " + order.reference, at);
        addTransaction(u, order.zoppiesEarned, 0, "Order: " + order.reference, at);
        if (!u.shopped && u.referrer != null) {
            long bonus = data.optLong("referralBonus");
            addTransaction(u.referrer, bonus, 0, "Referral: " + u.name, at);
            for (JSONObject r : u.referrer.referrals)
                if (r.optLong("user") == u.id)
                    put(r, "shopped", true, "zoppies_earned", bonus);
        }
        u.shopped = true;
        note(u, "Your order " + order.reference + " is placed for " + date + ", " + time + ".", "my-orders.json?order=" + order.reference, at);
        return order;
    }

    /** Cancels an order: the stock comes back, redeemed zoppies are refunded and earned ones taken back. */
    void cancel(Order order) {
        User u = users.get(order.user);
        order.cancelled = true;
        long now = System.currentTimeMillis();
        for (JSONObject it : order.items) {
            long vid = it.optLong("vid");
            if (stock.merge(vid, it.optInt("q"), Integer::sum) == it.optInt("q"))
                for (User w : users.values())
                    if (w.notify.remove(vid))
                        note(w, variant(vid).optString("full_name") + " is back in stock.", variant(vid).optString("url"), now);
        }
        if (order.zoppiesUsed > 0)
            addTransaction(u, order.zoppiesUsed, 0, "Order: " + order.reference, now);
        if (order.zoppiesEarned > 0)
            addTransaction(u, 0, order.zoppiesEarned, "Order: " + order.reference, now);
        note(u, "Your order " + order.reference + " is cancelled.", "my-orders.json?order=" + order.reference, now);
    }

    static double itemValue(JSONObject it, boolean savings) {
        return it.optInt("q") * (savings ? it.optDouble("discount") : it.optDouble("mrp") - it.optDouble("discount"));
    }

    static double amount(Order order, boolean savings) {
        double sum = 0;
        for (JSONObject it : order.items)
            sum += itemValue(it, savings);
        return roundMoney(sum);
    }

    static double invoice(Order order) {
        return roundMoney(amount(order, false) - order.couponDiscount + order.shipping + order.packing);
    }

    /** What is left to pay; a delivered order's rest was paid in cash on delivery. */
    static double payable(Order order) {
        return order.cancelled || status(order).equals("COMPLETED") ? 0 : due(order);
    }

    static double due(Order order) {
        return Math.max(0, roundMoney(invoice(order) - order.zoppiesUsed / 10.0));
    }

    /** PENDING until an hour before its slot, DISPATCHED until the slot ends, then COMPLETED (unless CANCELLED). */
    static String status(Order order) {
        long[] w = window(order.date, order.time);
        long now = System.currentTimeMillis();
        return order.cancelled ? "CANCELLED" : now >= w[1] ? "COMPLETED" : now >= w[0] - HOUR ? "DISPATCHED" : "PENDING";
    }

    static String track(Order order) {
        String s = status(order);
        return s.equals("COMPLETED") ? TRACK[2] : s.equals("DISPATCHED") ? TRACK[1] : TRACK[0];
    }

    boolean returnable(Order order) {
        return status(order).equals("COMPLETED")
                && System.currentTimeMillis() < window(order.date, order.time)[1] + data.optLong("returnDays") * DAY;
    }

    /** The payment gateway's form for an amount still to pay (type ORDER or ZOPPIES). */
    static JSONObject pay(String type, String ref, double amount) {
        return jsonObject("gatewayUrl", BASE + "pay/gateway", "form_data", jsonObject("type", type, "reference", ref, "amount", money(amount)));
    }

    JSONObject deliveryBoy(Order order) {
        JSONArray boys = data.optJSONArray("deliveryBoys");
        return status(order).equals("DISPATCHED") ? jsonObject("name", boys.optString((int) (order.reference % boys.length())), "image", imageUrl("boy")) : null;
    }

    /** An order as the Order pojo reads it, its items as variants with their order_item_id and return state. */
    JSONObject order(Order order) {
        String status = status(order), ret = "NOT_RETURNABLE";
        User u = users.get(order.user);
        JSONArray vs = new JSONArray();
        for (JSONObject it : order.items) {
            int left = it.optInt("q") - it.optInt("returned");
            String s = returnable(order) && left > 0 ? "RETURNABLE" : it.optInt("returned") > 0 ? "PLACED_FOR_RETURN" : "NOT_RETURNABLE";
            ret = s.equals("RETURNABLE") || ret.equals("RETURNABLE") ? "RETURNABLE" : s.equals("PLACED_FOR_RETURN") ? s : ret;
            vs.put(put(variant(it.optLong("vid")), "mrp", it.opt("mrp"), "discount", it.opt("discount"), "quantity", left,
                    "current_quantity_in_order", it.optInt("q"), "order_item_id", it.optLong("id"), "return_status", jsonObject("status", s),
                    "return_reasons", data.optJSONArray("returnReasons")));
        }
        double savings = amount(order, true) + order.couponDiscount;
        List<JSONObject> paid = new ArrayList<>(order.payments);
        if (status.equals("COMPLETED") && due(order) > 0)
            paid.add(jsonObject("timestamp", stamp(window(order.date, order.time)[1]), "amount", due(order), "mode", "Cash",
                    "details", jsonObject("Transaction number", "COD-" + order.reference)));
        return jsonObject("reference_number", String.valueOf(order.reference), "amount", amount(order, false), "items_count", order.items.size(),
                "coupon_discount", order.couponDiscount, "sku_discount", amount(order, true), "applied_coupon", order.coupon,
                "invoice_amount", invoice(order), "payable_amount", payable(order), "max_food_coupons_allowed", 0,
                "paid_via_wallet", money(order.zoppiesUsed / 10.0), "payment_option", order.payment, "is_cancellable", status.equals("PENDING"),
                "is_slot_editable", status.equals("PENDING"), "preferred_date", order.date,
                "preferred_time", order.time, "expected_delivery_time", order.time, "rating", order.rating, "shipping", order.shipping,
                "packing_charges", order.packing, "shipping_discount", 0, "zoppies_earned", order.zoppiesEarned,
                "total_savings", roundMoney(savings), "zoppie_discount", order.zoppiesUsed / 10.0, "status", status,
                "zoppies_used", String.valueOf(order.zoppiesUsed), "variants", vs, "currency", "INR",
                "coupon_discount_as_cashback", order.cashback, "click_and_collect", order.type.equals("PICKUP"), "type", order.type,
                order.type.equals("PICKUP") ? "pickup_address" : "address", order.address, "return_status", jsonObject("status", ret),
                "payment_history", jsonArray(paid), "refund_history", jsonArray(order.refunds),
                "order_tracker", jsonObject("all_statuses", jsonArray((Object[]) TRACK), "status", track(order)),
                "delivery_boy_details", deliveryBoy(order), "placed_at", stamp(order.placed),
                "user", jsonObject("name", u.name, "default_phone", u.phone));
    }

    /** An order in the list of orders (OrderListItem). */
    static JSONObject entry(Order order) {
        return jsonObject("reference_number", String.valueOf(order.reference), "preferred_date", order.date, "preferred_time", order.time,
                "amount", invoice(order), "status", status(order), "zoppie", String.valueOf(order.zoppiesEarned));
    }

    /** The home page's card of an order (orderTracker widget). */
    JSONObject tracker(Order order) {
        String status = status(order);
        return jsonObject("reference_number", String.valueOf(order.reference), "preferred_time", order.time, "expected_delivery_time", order.time,
                "preferred_date", order.date, "count_items", order.items.size(), "invoice_amount", invoice(order), "payable_amount", payable(order),
                "payment_option", order.payment, "is_cancellable", status.equals("PENDING"), "is_slot_editable", status.equals("PENDING"),
                "zoppies", balance(users.get(order.user)), "payment_mode", order.payment.equals("cash") ? "Cash on delivery" : "Online",
                "pay", payable(order) > 0 ? pay("ORDER", String.valueOf(order.reference), payable(order)) : jsonObject(), "currency", "INR",
                "is_rated", order.rating > 0, "delivery_boy_details", deliveryBoy(order), "all_status", jsonArray((Object[]) TRACK),
                "status", track(order));
    }
}
