/*
 * The shop server's stand-in (backend replacement): one request of the app, answered from the shop's catalogue
 * and state with what the app reads at that path (shared/design/api.md): JSON widgets, an object, the terms
 * page, a placeholder image, or the payment gateway's page, which takes no payment.
 */
package server;

import static java.nio.charset.StandardCharsets.UTF_8;
import static server.Shop.*;

import com.sun.net.httpserver.HttpExchange;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** One request: its parameters (query and form), cookies, session and user, and the answer for its path. */
final class Call {
    /** The paths that need a logged-in user; others answer guests too. */
    private static final Set<String> MEMBERS = Set.of("checkout.json", "transactionSnapshot.json", "thankyou.json", "addAddress.json",
            "deleteAddress.json", "my-orders.json", "cancelorder.json", "paymentViaZoppies.json", "rescheduleOrderCustom.json",
            "paymentHistoryCustom.json", "returnItemsCustom.json", "returnItems.json", "invoice.json", "changePassword.json",
            "my-account.json", "my-summaries.json", "my-products.json", "my-zoppies.json", "wallet.json", "invite.json");
    private static final Map<String, byte[]> IMAGES = new HashMap<>();
    private final Shop shop;
    private final JSONObject data;
    private final HttpExchange ex;
    private final Map<String, String> p = new HashMap<>(), ck = new HashMap<>();
    private final boolean post;
    private final long now = System.currentTimeMillis();
    private String path;
    private Session s;
    private User u;
    private int status = 200;

    Call(Shop shop, HttpExchange ex) {
        this.shop = shop;
        this.data = shop.data;
        this.ex = ex;
        this.post = "POST".equals(ex.getRequestMethod());
    }

    void run() {
        byte[] body;
        String type = "application/json; charset=utf-8";
        try {
            read();
            Object r = answer();
            if (r instanceof byte[]) {
                type = "image/png";
                body = (byte[]) r;
            } else {
                type = r instanceof String ? "text/html; charset=utf-8" : type;
                body = r.toString().getBytes(UTF_8);
            }
        } catch (Exception e) {
            e.printStackTrace();
            status = 500;
            body = arr(msg("ERROR", "Server error: " + e)).toString().getBytes(UTF_8);
        }
        try {
            ex.getResponseHeaders().set("Content-Type", type);
            ex.sendResponseHeaders(status, body.length);
            ex.getResponseBody().write(body);
        } catch (IOException ignored) {
        } finally {
            ex.close();
        }
    }

    private void read() throws IOException {
        path = dec(ex.getRequestURI().getRawPath()).replaceFirst("^/+", "");
        form(ex.getRequestURI().getRawQuery());
        if (post)
            form(new String(ex.getRequestBody().readAllBytes(), UTF_8));
        for (String h : ex.getRequestHeaders().getOrDefault("Cookie", List.of()))
            for (String c : h.split(";"))
                if (c.indexOf('=') > 0)
                    ck.put(c.substring(0, c.indexOf('=')).trim(), c.substring(c.indexOf('=') + 1).trim());
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        s = auth != null && auth.startsWith("RalviLin ") ? shop.guids.get(auth.substring(9).trim()) : null;
        s = s != null ? s : shop.sessions.get(ck.get("sid"));
        if (s == null) {
            String sid = UUID.randomUUID().toString();
            shop.sessions.put(sid, s = new Session());
            cookie("sid", sid);
        }
        u = shop.users.get(s.user);
    }

    private void form(String q) {
        if (q != null && !q.isEmpty())
            for (String kv : q.split("&"))
                p.put(dec(kv.replaceFirst("=.*", "")), kv.contains("=") ? dec(kv.substring(kv.indexOf('=') + 1)) : "");
    }

    private static String dec(String s) {
        return s == null ? null : URLDecoder.decode(s, UTF_8);
    }

    private void cookie(String name, String value) {
        ex.getResponseHeaders().add("Set-Cookie", name + "=" + value + "; Path=/" + (value.isEmpty() ? "; Max-Age=0" : ""));
    }

    private Object answer() {
        if (u == null && MEMBERS.contains(path))
            return post ? o("name", "GoTo", "data", "login.json") : page("Login", null, w("loginWidget", o()));
        if (path.startsWith("img/"))
            return png(path);
        if (path.equals("pay/gateway"))
            return gateway();
        if (path.startsWith("pages/") && path.endsWith(".php"))
            return html(path.substring(6, path.length() - 4));
        switch (path) {
            case "index.json": return home();
            case "notifications.json": return notifications();
            case "cart.json": return cart();
            case "checkout.json": return checkout();
            case "transactionSnapshot.json": return snapshot();
            case "thankyou.json": return placeOrder();
            case "paymentResponse.json": return paymentResponse();
            case "pincode.json": return checkPincode();
            case "pincodeNotifier.json": return pincodeNotifier();
            case "addAddress.json": return addAddress();
            case "deleteAddress.json": return deleteAddress();
            case "similarItems.json": return similarItems();
            case "replacement.json": return replacement();
            case "notifyme-add.json": return notifyMe();
            case "my-orders.json": return post ? reschedule() : myOrders();
            case "tracker.json": return tracker();
            case "cancelorder.json": return cancel();
            case "paymentViaZoppies.json": return payByZoppies();
            case "rescheduleOrderCustom.json": case "paymentHistoryCustom.json": case "returnItemsCustom.json":
                return orderPage(path.substring(0, path.length() - 5));
            case "returnItems.json": return returnItems();
            case "invoice.json": return invoicePage();
            case "rateorder.json": return rate();
            case "signup.json": return post ? signup() : signupForm();
            case "login.json": return login();
            case "logout.json": return logout();
            case "changePassword.json": return changePassword();
            case "my-account.json": return myAccount();
            case "my-summaries.json": return summaries();
            case "my-products.json": return myProducts();
            case "my-zoppies.json": return myZoppies();
            case "wallet.json": return wallet();
            case "invite.json": return invite();
            case "registerDevice.json": case "mapDevice.json": return device();
            case "notificationUsedOnDevice.json": return notificationUsed();
            case "about-us.json": return cms("about-us");
            case "offers.json": return gridPage("Offers", withOffers());
            case "best-sellers.json": return gridPage("Best sellers", bestSellers());
            default:
        }
        if (path.startsWith("pages/") && path.endsWith(".json"))
            return cms(path.substring(6, path.length() - 5));
        Matcher m = Pattern.compile("p/(\\d+).*\\.json").matcher(path);
        if (m.matches() && shop.variants.containsKey(Long.parseLong(m.group(1))))
            return productPage(Long.parseLong(m.group(1)));
        if (path.endsWith("-s.json"))
            return search(path.substring(0, path.length() - 7).trim());
        for (JSONObject b : shop.brands.values())
            if (path.equals("brand/" + b.optString("slug") + ".json"))
                return gridPage(b.optString("name"), filter(x -> x.optLong("brand") == id(b)));
        for (JSONObject c : shop.cats.values())
            if (path.equals(c.optString("slug") + ".json"))
                return category(c);
        return notFound();
    }

    // ---- shared pieces

    static JSONObject msg(String type, String text) {
        return w("Message", o("type", type, "text", text));
    }

    private JSONArray page(String title, Long cat, JSONObject... widgets) {
        JSONArray r = arr(header(title, cat));
        for (JSONObject x : widgets)
            r.put(x);
        return r;
    }

    private JSONArray notFound() {
        status = 404;
        return page("Not found", null, msg("ERROR", "Sorry, this page does not exist."));
    }

    private long num(String key) {
        return digits(p.get(key));
    }

    private static long digits(String s) {
        return s == null || !s.trim().matches("\\d{1,18}") ? 0 : Long.parseLong(s.trim());
    }

    private boolean served(String pincode) {
        return pincode != null && data.optJSONObject("pincodes").has(pincode);
    }

    /** The pickup store chosen through the app's cookies, for a logged-in user. */
    private JSONObject hub() {
        return u != null && "PICKUP".equals(ck.get("orderType")) && ck.get("pickupHubId") != null
                ? shop.store(digits(ck.get("pickupHubId"))) : null;
    }

    /** Where an order of this user goes: the chosen store, the address of the addressId cookie, or the default one. */
    private JSONObject deliverTo() {
        if (u == null)
            return null;
        JSONObject a = hub() != null ? hub() : shop.address(u, digits(ck.get("addressId")));
        return a != null ? a : shop.address(u, u.defaultAddress);
    }

    private String pincode() {
        JSONObject a = deliverTo();
        return a != null ? a.optString("pincode") : s.pincode != null ? s.pincode
                : served(ck.get("pincode")) ? ck.get("pincode") : data.optString("defaultPincode");
    }

    private Order order(String ref) {
        Order o = ref == null || !ref.trim().matches("\\d+") ? null : shop.orders.get(Long.parseLong(ref.trim()));
        return o != null && u != null && o.user == u.id ? o : null;
    }

    private JSONObject header(String title, Long cat) {
        List<JSONObject> tree = new ArrayList<>(), stores = new ArrayList<>();
        for (JSONObject c : shop.cats.values())
            if (!c.has("parent"))
                tree.add(shop.category(c, true));
        // a user is offered the pick-up stores in the cities of the user's addresses: none without an address
        for (JSONObject st : list(data.optJSONArray("stores")))
            if (u != null && u.addresses.stream().anyMatch(a -> a.optString("city").equals(st.optString("city"))))
                stores.add(shop.store(id(st)));
        JSONObject h = o("meta", o("title", title), "currentCat", cat == null ? null : o("id", String.valueOf(cat)),
                "catData", arr(tree), "notifications", data.optJSONArray("links"), "pincode", pincode(),
                "orderType", hub() != null ? "PICKUP" : "DELIVERY", "loyalty_slabs", data.optJSONArray("loyaltySlabs"),
                "referral", o("promotion", "Refer a friend and earn " + data.optLong("referralBonus") + " zoppies"));
        if (u != null)
            // The app keeps defaultAddress as the address it delivers to: the one its addressId cookie chose, if any.
            put(h, "user", put(shop.user(u), "defaultAddress", shop.address(u, digits(ck.get("addressId")))), "pickupHubs", stores.isEmpty() ? null : arr(stores),
                    "selectedHub", hub());
        JSONObject app = data.optJSONObject("app");
        if (p.containsKey("appVersionName") && older(p.get("appVersionName"), app.optString("version")))
            put(h, "appUpdateMessage", o("message", app.opt("updateMessage"), "forceUpdate", older(p.get("appVersionName"), app.optString("oldestSupported"))));
        return w("Header", h);
    }

    /** Whether dotted version a (e.g. "1.2") comes before b. */
    private static boolean older(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            long d = digits(i < x.length ? x[i] : "0") - digits(i < y.length ? y[i] : "0");
            if (d != 0)
                return d < 0;
        }
        return false;
    }

    private List<JSONObject> filter(java.util.function.Predicate<JSONObject> test) {
        List<JSONObject> l = new ArrayList<>();
        for (JSONObject x : shop.products.values())
            if (test.test(x))
                l.add(x);
        return l;
    }

    private double off(JSONObject pr) {
        double max = 0;
        for (JSONObject v : list(pr.optJSONArray("variants")))
            max = Math.max(max, v.optDouble("discount") / v.optDouble("mrp"));
        return max;
    }

    private int sold(JSONObject pr) {
        int n = 0;
        for (JSONObject v : list(pr.optJSONArray("variants")))
            n += shop.sold.getOrDefault(id(v), 0);
        return n;
    }

    private List<JSONObject> bestSellers() {
        List<JSONObject> l = filter(x -> true);
        l.sort(Comparator.comparingInt(x -> -sold(x)));
        return l;
    }

    private List<JSONObject> withOffers() {
        return filter(x -> off(x) > 0);
    }

    /** A ProductGrid of the products, sorted (?sort=), filtered by brand (?brands=a,b) and paged (?page=, 10 a page). */
    private JSONObject grid(String title, List<JSONObject> products) {
        String sort = p.getOrDefault("sort", "popularity");
        List<String> selected = new ArrayList<>();
        for (String b : p.getOrDefault("brands", "").split(","))
            if (!b.isBlank())
                selected.add(b.trim());
        Map<Long, JSONObject> brands = new LinkedHashMap<>();
        List<JSONObject> l = new ArrayList<>();
        for (JSONObject pr : products) {
            JSONObject b = shop.brands.get(pr.optLong("brand"));
            brands.put(id(b), shop.brand(b));
            if (selected.isEmpty() || selected.contains(b.optString("slug")))
                l.add(pr);
        }
        Comparator<JSONObject> by = switch (sort) {
            case "price-low" -> Comparator.comparingDouble(x -> shop.price(shop.shown(x)));
            case "price-high" -> Comparator.comparingDouble(x -> -shop.price(shop.shown(x)));
            case "discount" -> Comparator.comparingDouble(x -> -off(x));
            default -> Comparator.comparingInt(x -> -sold(x));
        };
        l.sort(by);
        int from = (int) Math.min(l.size(), (Math.max(1, num("page")) - 1) * 10);
        return o("title", title, "products", arr(shop.products(l.subList(from, Math.min(l.size(), from + 10)))), "count", l.size(),
                "sort", o("current", sort, "options", o("popularity", "Popularity", "price-low", "Price: low to high",
                        "price-high", "Price: high to low", "discount", "Discount")),
                "brandFilter", arr(brands.values()), "selected_brands", arr(selected));
    }

    private JSONArray gridPage(String title, List<JSONObject> products) {
        return page(title, null, w("ProductGrid", grid(title, products)));
    }

    // ---- browsing

    private JSONArray home() {
        if (digits(ck.get("carttime")) * 1000 > s.cartTime)
            adopt(dec(ck.get("clientCart")));
        List<JSONObject> props = new ArrayList<>(), slides = new ArrayList<>(), top = new ArrayList<>(), brands = new ArrayList<>();
        List<Object> offers = new ArrayList<>();
        for (JSONObject v : list(data.optJSONArray("valueProps")))
            props.add(o("title", v.opt("title"), "description", v.opt("description"), "image", img(v.optString("image"))));
        for (JSONObject c : list(data.optJSONArray("carousel")))
            slides.add(o("url", c.opt("link"), "image", img(c.optString("image")), "description", c.opt("description")));
        // the app shows each offer of the OfferList as an image
        for (JSONObject f : list(data.optJSONArray("offers")))
            offers.add(img("offer" + f.opt("id")));
        for (JSONObject c : list(data.optJSONArray("coupons")))
            offers.add(img("coupon-" + c.optString("code")));
        JSONArray r = page("Home", null, w("Cart", shop.cart(s, u)),
                w("Footer", o("valueProps", arr(props), "footerData", data.optJSONObject("footer"))),
                w("OfferList", o("offers", arr(offers))), w("Carousel", o("carouselDetails", arr(slides))));
        for (Order o : u == null ? List.<Order>of() : shop.ordersOf(u))
            if (!o.cancelled && (!status(o).equals("COMPLETED") || o.rating == 0 && now < window(o.date, o.time)[1] + 2 * DAY))
                r.put(w("orderTracker", shop.tracker(o)));
        for (JSONObject c : shop.cats.values())
            if (!c.has("parent"))
                top.add(shop.category(c, false));
        for (JSONObject b : shop.brands.values())
            brands.add(o("id", id(b), "heading", b.opt("name"), "subheading", filter(x -> x.optLong("brand") == id(b)).size() + " products",
                    "details", "", "url", shop.brand(b).opt("url"), "image_url", img("b" + id(b))));
        r.put(w("CategoryList", o("title", "Shop by category", "categories", arr(top))));
        r.put(w("ProductScroller", o("title", "Best sellers", "viewAllURL", "best-sellers.json",
                "products", arr(shop.products(bestSellers().subList(0, Math.min(6, shop.products.size())))))));
        r.put(w("ProductScroller", o("title", "Offers for you", "viewAllURL", "offers.json", "products", arr(shop.products(withOffers())))));
        r.put(w("FeaturedTextWithImage", o("items", arr(brands))));
        List<JSONObject> banners = new ArrayList<>();
        for (JSONObject f : list(data.optJSONArray("offers")))
            banners.add(o("url", shop.variant(f.optLong("variant")).opt("url"), "image", img("offer" + f.opt("id")), "description", f.opt("short_description")));
        r.put(w("BannerCombo", o("carouselDetails", arr(banners))));
        for (JSONObject pr : filter(x -> x.optBoolean("new")))
            r.put(w("LargeImageWithDescription", o("name", "New: " + pr.optString("name"), "image", img("p" + id(pr)), "description", pr.opt("description"),
                    "url", shop.variant(id(pr.optJSONArray("variants").optJSONObject(0))).opt("url"))));
        r.put(w("ImageWithDescription", o("groups", arr(props))));
        return r.put(msg("SUCCESS", "Free delivery on orders above \u20b9" + data.optJSONObject("shipping").optLong("freeAbove")));
    }

    private JSONArray category(JSONObject c) {
        JSONArray r = page(c.optString("name"), id(c));
        List<JSONObject> subs = new ArrayList<>();
        for (JSONObject sub : list(c.optJSONArray("sub")))
            subs.add(shop.category(sub, false));
        if (!subs.isEmpty() && num("page") <= 1)
            r.put(w("CategoryList", o("title", "Shop " + c.optString("name"), "categories", arr(subs))));
        return r.put(w("ProductGrid", grid(c.optString("name"), shop.productsIn(id(c)))));
    }

    private JSONArray search(String query) {
        String[] words = query.toLowerCase().split("\\s+");
        List<JSONObject> found = filter(x -> {
            JSONObject c = shop.cats.get(x.optLong("category"));
            String text = (x.optString("name") + " " + shop.brands.get(x.optLong("brand")).optString("name") + " " + c.optString("name")
                    + " " + shop.top(c).optString("name")).toLowerCase();
            for (String word : words)
                if (!text.contains(word))
                    return false;
            return true;
        });
        return gridPage("Search: " + query, found);
    }

    private JSONArray productPage(long vid) {
        JSONObject pr = shop.products.get(shop.variants.get(vid).optLong("pid"));
        JSONObject v = shop.variant(vid);
        JSONArray r = page(v.optString("full_name"), pr.optLong("category"), w("ProductDetails",
                o("product", shop.product(id(pr), vid), "selectedVariant", v, "extraData", o("veg", pr.optString("veg", "A")))));
        if (!shop.similar(id(pr)).isEmpty())
            r.put(w("ProductScroller", o("title", "Similar products", "products", arr(shop.products(shop.similar(id(pr)))))));
        return r;
    }

    private Object cms(String name) {
        JSONObject c = data.optJSONObject("pages").optJSONObject(name);
        return c == null ? notFound() : page(c.optString("title"), null, w("HTMLBlock", o("content", content(name))));
    }

    /** A CMS page's HTML; the loyalty page adds the table of slabs. */
    private String content(String name) {
        StringBuilder h = new StringBuilder(data.optJSONObject("pages").optJSONObject(name).optString("html"));
        if (name.equals("loyalty-program-slabs")) {
            h.append("<table><tr><th>Slab</th><th>Shop for</th></tr>");
            for (JSONObject slab : list(data.optJSONArray("loyaltySlabs")))
                h.append("<tr><td>").append(slab.optString("name")).append("</td><td>").append(money(slab.optDouble("min_amount"))).append("</td></tr>");
            h.append("</table>");
        }
        return h.toString();
    }

    private Object html(String name) {
        if (data.optJSONObject("pages").optJSONObject(name) == null)
            return notFound();
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + data.optJSONObject("pages").optJSONObject(name).optString("title")
                + "</title></head><body>" + content(name) + "</body></html>";
    }

    /** A small solid-colour PNG, its colour taken from the image's name. */
    private static byte[] png(String name) {
        return IMAGES.computeIfAbsent(name, k -> {
            BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
            for (int y = 0; y < 64; y++)
                for (int x = 0; x < 64; x++)
                    image.setRGB(x, y, 0x404040 | k.hashCode() & 0xbfbfbf);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try {
                ImageIO.write(image, "png", out);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            return out.toByteArray();
        });
    }

    private JSONArray similarItems() {
        JSONObject pr = shop.products.get(num("product"));
        return arr(w("SimilarItems", o("items", arr(pr == null ? List.of() : shop.products(shop.similar(id(pr)))))));
    }

    /** GET: a variant's replacements (the user's choice, "user", or the similar products); POST: stores the choice. */
    private JSONArray replacement() {
        Map<Long, JSONArray> prefs = u != null ? u.prefs : s.prefs;
        if (post) {
            JSONObject pr = shop.products.get(num("id"));
            JSONArray ids;
            try {
                ids = new JSONArray(p.getOrDefault("product_ids", "[]"));
            } catch (JSONException e) {
                return arr(msg("ERROR", "The choice of products is not readable."));
            }
            List<String> names = new ArrayList<>();
            for (int i = 0; i < ids.length(); i++)
                if (shop.products.containsKey(ids.optLong(i)))
                    names.add(shop.products.get(ids.optLong(i)).optString("name"));
            if (pr == null || names.size() < ids.length())
                return arr(msg("ERROR", "Sorry, those products are not in the catalogue."));
            prefs.put(id(pr), ids);
            return arr(msg("SUCCESS", names.isEmpty() ? pr.optString("name") + " will not be replaced."
                    : "If " + pr.optString("name") + " runs out we will send " + String.join(", ", names) + "."));
        }
        JSONObject v = shop.variants.get(num("var_id"));
        if (v == null)
            return notFound();
        JSONArray chosen = prefs.get(v.optLong("pid"));
        List<JSONObject> l = new ArrayList<>();
        for (int i = 0; chosen != null && i < chosen.length(); i++)
            l.add(shop.product(chosen.optLong(i), null));
        return arr(w("replacements", o("products", arr(chosen == null ? shop.products(shop.similar(v.optLong("pid"))) : l),
                "prefType", chosen == null ? "system" : "user")));
    }

    private JSONArray notifyMe() {
        if (!shop.variants.containsKey(num("var_id")))
            return notFound();
        long vid = num("var_id");
        String name = shop.variant(vid).optString("full_name");
        if (shop.stock.get(vid) > 0)
            return arr(msg("SUCCESS", name + " is in stock: you can add it to your cart."));
        return arr(msg("SUCCESS", (u != null ? u.notify : s.notify).add(vid) ? "We will let you know when " + name + " is back in stock."
                : "You are already on the list for " + name + "."));
    }

    // ---- location and addresses

    private JSONArray checkPincode() {
        String pin = p.getOrDefault("pincode", "").trim();
        if (!pin.matches("\\d{6}"))
            return arr(msg("ERROR", "Please enter a valid 6 digit pincode."));
        if (!served(pin))
            return arr(msg("ERROR", "Sorry, we do not deliver to " + pin + " yet."));
        s.pincode = pin;
        cookie("pincode", pin);
        return arr(msg("SUCCESS", "We deliver to " + pin + " (" + data.optJSONObject("pincodes").optJSONObject(pin).optString("city") + ")."));
    }

    private JSONArray pincodeNotifier() {
        String pin = p.getOrDefault("pincode", "").trim();
        if (!pin.matches("\\d{6}"))
            return arr(msg("ERROR", "Please enter a valid 6 digit pincode."));
        shop.pincodeRequests.add(o("pincode", pin, "email", p.get("email"), "phone", p.get("phone"), "at", now));
        return arr(msg("SUCCESS", "Thank you! We will let you know when we start delivering to " + pin + "."));
    }

    private Object addAddress() {
        String address = p.getOrDefault("address", "").replaceAll("^[,\\s]+|[,\\s]+$", ""), pin = p.getOrDefault("pincode", "").trim();
        if (address.isEmpty() || p.getOrDefault("landmark", "").isBlank())
            return arr(msg("ERROR", "Please fill in the address and a landmark."));
        if (!served(pin))
            return arr(msg("ERROR", "Sorry, we do not deliver to " + pin + " yet."));
        shop.addAddress(u, ++shop.nextId, address, p.get("landmark").trim(), pin);
        return page("Addresses", null, msg("SUCCESS", "Address added."));
    }

    private Object deleteAddress() {
        JSONObject a = shop.address(u, num("address_id"));
        if (a == null)
            return arr(msg("ERROR", "This address is not in your account."));
        u.addresses.remove(a);
        if (u.defaultAddress == id(a))
            u.defaultAddress = u.addresses.isEmpty() ? -1 : id(u.addresses.get(0));
        return page("Addresses", null, msg("SUCCESS", "Address deleted."));
    }

    // ---- cart, checkout, payment

    /** Makes the app's cart ([{"q":2,"id":variant}...]) the session's cart. */
    private void adopt(String clientCart) {
        try {
            JSONArray a = new JSONArray(clientCart);
            s.cart.clear();
            for (JSONObject i : list(a))
                if (shop.variants.containsKey(i.optLong("id")) && i.optInt("q") > 0)
                    s.cart.put(i.optLong("id"), i.optInt("q"));
            s.cartTime = now;
        } catch (JSONException | RuntimeException ignored) {
        }
    }

    private JSONArray cart() {
        adopt(p.containsKey("clientCart") ? p.get("clientCart") : dec(ck.get("clientCart")));
        return arr(w("Cart", shop.cart(s, u)));
    }

    private JSONObject userDetails() {
        Order last = shop.ordersOf(u).isEmpty() ? null : shop.ordersOf(u).get(0);
        return o("id", u.id, "name", u.name, "default_email", u.email, "emails", arr(u.email), "default_phone", u.phone,
                "phones", arr(u.phone), "zoppies", shop.balance(u), "last_transaction_time", last == null ? JSONObject.NULL : stamp(last.placed),
                "default_address", deliverTo() == null ? JSONObject.NULL : deliverTo());
    }

    /** The coupon state of the session's cart; a coupon that no longer applies is dropped, its reason as message. */
    private JSONObject validation() {
        String[] why = new String[1];
        double[] c = s.coupon == null ? null : shop.couponValue(s.coupon, shop.value(s.cart, false), why);
        if (c == null)
            s.coupon = null;
        return o("status", c != null ? "SUCCESS" : why[0] != null ? "ERROR" : "NONE", "couponDiscount", c == null ? 0 : c[0],
                "couponDiscountCashback", c == null ? 0 : c[1], "message", why[0] == null ? JSONObject.NULL : why[0]);
    }

    private JSONArray checkout() {
        if (s.cart.isEmpty())
            return page("Checkout", null, msg("ERROR", "Your cart is empty."));
        JSONObject slots = shop.slots(null, null);
        List<JSONObject> items = new ArrayList<>();
        for (long vid : s.cart.keySet())
            items.add(shop.product(shop.variants.get(vid).optLong("pid"), vid));
        return page("Checkout", null, w("CheckoutLoggedin", o("cardHeading", hub() != null ? "PICKING UP FROM" : "DELIVERING TO",
                "title", "Your order", "products", arr(items), "slotData", slots.opt("slotData"), "allSlots", slots.opt("allSlots"),
                "paymentOption", "cash", "allowSubstitutes", true, "userDetails", userDetails(), "zoppies", shop.balance(u),
                "transactionDetails", shop.snapshot(s.cart, validation()))));
    }

    private Object snapshot() {
        JSONArray r = new JSONArray();
        String code = p.get("coupon");
        if (code == null && s.coupon != null && ck.get("coupon") == null)
            code = ""; // the app removes a coupon by deleting the coupon cookie and sending no code
        if (code != null && code.isBlank()) {
            if (s.coupon != null)
                r.put(msg("SUCCESS", "Coupon " + s.coupon + " removed."));
            s.coupon = null;
        } else if (code != null) {
            String[] why = new String[1];
            if (shop.couponValue(code, shop.value(s.cart, false), why) == null) {
                r.put(msg("ERROR", why[0]));
                s.coupon = null;
            } else {
                String applied = s.coupon;
                s.coupon = shop.coupon(code).optString("code");
                cookie("coupon", s.coupon);
                if (!s.coupon.equals(applied))
                    r.put(msg("SUCCESS", "Coupon " + s.coupon + " applied: " + shop.coupon(code).optString("text") + "."));
            }
        }
        return r.put(w("TransactionDetails", o("slotData", shop.slots(p.get("preferred_date"), p.get("preferred_time")).opt("slotData"),
                "transactionSnapshot", shop.snapshot(s.cart, validation()))));
    }

    private Object placeOrder() {
        if (s.cart.isEmpty())
            return o("reason", "Your cart is empty.");
        List<String> short_ = new ArrayList<>();
        for (JSONObject c : list(shop.clamp(new LinkedHashMap<>(s.cart))))
            short_.add(c.optString("full_name") + " (" + c.optString("reason").toLowerCase() + ")");
        if (!short_.isEmpty())
            return o("reason", "Some items ran short: " + String.join(", ", short_) + ". Please check your cart.");
        String date = p.get("preferredDate"), time = p.get("preferredTime");
        if (!shop.validSlot(date, time))
            return o("reason", "The slot " + time + " on " + date + " is not open any more. Please choose another slot.");
        JSONObject to = hub() == null && p.containsKey("addressId") ? shop.address(u, num("addressId")) : deliverTo();
        if (to == null || !served(to.optString("pincode")))
            return o("reason", to == null ? "Please add a delivery address." : "Sorry, we do not deliver to " + to.optString("pincode") + " yet.");
        long zoppies = num("zoppies");
        if (zoppies > shop.balance(u))
            return o("reason", "You have only " + shop.balance(u) + " zoppies.");
        JSONObject coupon = validation();
        if (coupon.optString("status").equals("ERROR"))
            return o("reason", coupon.optString("message"));
        Order o = shop.place(u, s.cart, date, time, "online".equalsIgnoreCase(p.get("paymentMethod")) ? "online" : "cash",
                !"false".equals(p.get("allow_substitutes")), to, s.coupon, zoppies, now);
        s.cart.clear();
        s.cartTime = now;
        if (s.coupon != null)
            cookie("coupon", "");
        s.coupon = null;
        return page("Thank you", null, w("ThankYouModule", o("order", shop.order(o), "cardHeading", hub() != null ? "PICK UP FROM" : "WE ARE DELIVERING TO",
                "pay", payable(o) > 0 ? pay("ORDER", String.valueOf(o.ref), payable(o)) : null)),
                msg("SUCCESS", "Thank you! Your order " + o.ref + " is placed."));
    }

    /**
     * The payment gateway's page, a billing stand-in: it takes no payment. It records the failed attempt and sends
     * the browser back to the app's url_scheme with status FAILED, which paymentResponse.json then reports.
     */
    private String gateway() {
        String type = p.getOrDefault("type", ""), ref = p.getOrDefault("reference", ""),
                reason = "This shop's payment gateway is not available, so no payment was taken.";
        JSONObject attempt = o("at", stamp(now), "amount", p.get("amount"), "status", "FAILED", "reason", reason);
        if (type.equals("ZOPPIES") && shop.wallets.containsKey(ref))
            put(shop.wallets.get(ref), "attempt", attempt);
        else if (ref.matches("\\d+") && shop.orders.containsKey(Long.parseLong(ref)))
            shop.orders.get(Long.parseLong(ref)).attempts.add(attempt);
        String back = "ralvilin://payments?type=" + URLEncoder.encode(type, UTF_8) + "&reference=" + URLEncoder.encode(ref, UTF_8) + "&status=FAILED";
        status = 302;
        ex.getResponseHeaders().set("Location", back);
        return "<!DOCTYPE html><html><body><p>" + reason + "</p><p><a href=\"" + back.replace("&", "&amp;") + "\">Back to the app</a></p></body></html>";
    }

    /** Verifies a payment against the gateway's record, which is never paid: reports the failure and keeps it. */
    private JSONArray paymentResponse() {
        String ref = p.getOrDefault("reference", "");
        JSONObject attempt = null;
        String what = "order " + ref;
        if ("ZOPPIES".equals(p.get("type"))) {
            JSONObject wallet = shop.wallets.get(ref);
            what = "the zoppie recharge " + ref;
            attempt = wallet != null && u != null && wallet.optLong("user") == u.id ? wallet.optJSONObject("attempt") : null;
        } else if (order(ref) != null && !order(ref).attempts.isEmpty()) {
            attempt = order(ref).attempts.get(order(ref).attempts.size() - 1);
        }
        if (attempt == null)
            return arr(msg("ERROR", "We found no payment for " + what + "."));
        String text = "The payment of " + attempt.optString("amount") + " for " + what + " was not completed: " + attempt.optString("reason");
        put(attempt, "reported", true);
        shop.note(u, text, "ZOPPIES".equals(p.get("type")) ? "my-zoppies.json" : "my-orders.json?order=" + ref, now);
        return arr(msg("ERROR", text));
    }

    private Object wallet() {
        double amount;
        try {
            amount = Shop.r2(Double.parseDouble(p.get("amount")));
        } catch (RuntimeException e) {
            amount = 0;
        }
        if (amount < 1)
            return arr(msg("ERROR", "Please enter an amount of at least 1."));
        String ref = "W" + ++shop.nextId;
        shop.wallets.put(ref, o("user", u.id, "amount", amount, "at", now));
        return arr(w("Wallet", o("wallet", o("payable_amount", amount, "reference_number", ref), "pay", pay("ZOPPIES", ref, amount))));
    }

    // ---- orders

    private JSONObject detail(Order o) {
        List<JSONObject> items = new ArrayList<>();
        for (JSONObject it : o.items)
            items.add(shop.product(shop.variants.get(it.optLong("vid")).optLong("pid"), it.optLong("vid")));
        JSONObject slots = shop.slots(o.date, o.time);
        return o("selectedOrder", shop.order(o), "products", arr(items), "pay", payable(o) > 0 ? pay("ORDER", String.valueOf(o.ref), payable(o)) : null,
                "zoppies", shop.balance(u), "slotData", slots.opt("slotData"), "allSlots", slots.opt("allSlots"));
    }

    private JSONArray myOrders() {
        if (p.containsKey("order"))
            return order(p.get("order")) == null ? notFound() : page("My orders", null, w("myOrders", detail(order(p.get("order")))));
        List<JSONObject> list = new ArrayList<>();
        List<Order> mine = shop.ordersOf(u);
        for (Order o : mine)
            list.add(entry(o));
        return page("My orders", null, w("myOrders", o("selectedOrder", mine.isEmpty() ? o() : shop.order(mine.get(0)),
                "orders", arr(list), "products", arr())));
    }

    /** rescheduleOrderCustom, paymentHistoryCustom and returnItemsCustom: an order with its slots. */
    private JSONArray orderPage(String name) {
        Order o = order(p.get("order"));
        if (o == null)
            return notFound();
        JSONObject slots = shop.slots(o.date, o.time);
        return page("Order " + o.ref, null, w(name, o("selectedOrder", shop.order(o), "slotData", slots.opt("slotData"), "allSlots", slots.opt("allSlots"))));
    }

    private Object reschedule() {
        Order o = order(p.get("order"));
        String date = p.get("slot[preferred_date]"), time = p.get("slot[preferred_time]");
        if (o == null || !status(o).equals("PENDING"))
            return arr(msg("ERROR", o == null ? "No such order." : "Order " + o.ref + " is " + status(o).toLowerCase() + " and can not be rescheduled."));
        if (!shop.validSlot(date, time))
            return arr(msg("ERROR", "The slot " + time + " on " + date + " is not open."));
        o.date = date;
        o.time = time;
        return arr(msg("SUCCESS", "Order " + o.ref + " will now be delivered on " + date + ", " + time + "."));
    }

    /**
     * The delivery's position, moving from the store to the address between its dispatch (an hour before the slot) and
     * the slot's end, with the time of this fix.
     */
    private JSONArray tracker() {
        Order o = order(p.get("order"));
        if (o == null || o.type.equals("PICKUP") || o.cancelled || status(o).equals("COMPLETED"))
            return arr(msg("ERROR", "Tracking is not available for this order."));
        JSONObject from = list(data.optJSONArray("stores")).get(0);
        long start = window(o.date, o.time)[0] - HOUR, end = window(o.date, o.time)[1];
        double f = Math.max(0, Math.min(1, (now - start) / (double) (end - start))), lat1 = from.optDouble("latitude"),
                lng1 = from.optDouble("longitude"), lat2 = o.address.optDouble("latitude"), lng2 = o.address.optDouble("longitude");
        double leg = Math.abs(lat2 - lat1) / (Math.abs(lat2 - lat1) + Math.abs(lng2 - lng1) + 1e-9);
        double lat = f < leg ? lat1 + (lat2 - lat1) * f / leg : lat2, lng = f < leg ? lng1 : lng1 + (lng2 - lng1) * (f - leg) / (1 - leg);
        return arr(w("Message", o("type", "SUCCESS", "text", o("lat", String.valueOf(r6(lat)), "lng", String.valueOf(r6(lng)),
                "time", DateTimeFormatter.ofPattern("h:mm a", java.util.Locale.ENGLISH).format(java.time.Instant.ofEpochMilli(now)
                        .atZone(java.time.ZoneId.systemDefault()))))));
    }

    private Object cancel() {
        Order o = order(p.get("order"));
        if (o == null || !status(o).equals("PENDING"))
            return arr(msg("ERROR", o == null ? "No such order." : "Order " + o.ref + " is " + status(o).toLowerCase() + " and can not be cancelled any more."));
        shop.cancel(o);
        return arr(msg("SUCCESS", "Order " + o.ref + " is cancelled." + (o.zoppiesUsed > 0 ? " " + o.zoppiesUsed + " zoppies are back in your account." : "")));
    }

    private Object payByZoppies() {
        Order o = order(p.get("reference_number"));
        if (o == null || payable(o) <= 0)
            return arr(msg("ERROR", o == null ? "No such order." : "Nothing is left to pay on order " + o.ref + "."));
        // As the app's dialog says: zoppies short of the amount pay what they are worth, and the rest stays to pay.
        long need = (long) Math.ceil(payable(o) * 10), use = Math.min(need, shop.balance(u));
        if (use <= 0)
            return arr(msg("ERROR", "You have no zoppies to pay for order " + o.ref + " with."));
        double amount = use == need ? payable(o) : use / 10.0;
        shop.txn(u, 0, use, "Order: " + o.ref, now);
        o.payments.add(o("timestamp", stamp(now), "amount", amount, "mode", "ZOPPIE", "details", o("Zoppies Used", String.valueOf(use))));
        o.zoppiesUsed += use;
        return arr(msg("SUCCESS", money(amount) + " of order " + o.ref + " is paid with " + use + " zoppies."
                + (payable(o) > 0 ? " " + money(payable(o)) + " is left to pay." : "")));
    }

    /** Returns of a delivered order: returns[i][id|reason|action|quantity] and a pickup slot; refunds go to zoppies. */
    private Object returnItems() {
        Order o = order(p.get("order"));
        if (o == null || !shop.returnable(o))
            return arr(msg("ERROR", o == null ? "No such order." : "Order " + o.ref + " can not be returned."));
        if (!shop.validSlot(p.get("preferred_date"), p.get("preferred_time")))
            return arr(msg("ERROR", "Please choose an open pickup slot."));
        List<Object[]> returns = new ArrayList<>();
        for (int i = 0; p.containsKey("returns[" + i + "][id]"); i++) {
            JSONObject item = null, reason = null;
            for (JSONObject it : o.items)
                item = it.optLong("id") == num("returns[" + i + "][id]") ? it : item;
            for (JSONObject r : list(data.optJSONArray("returnReasons")))
                reason = r.optString("id").equals(p.get("returns[" + i + "][reason]")) ? r : reason;
            long q = num("returns[" + i + "][quantity]");
            String action = p.get("returns[" + i + "][action]");
            if (item == null || reason == null || q < 1 || q > item.optInt("q") - item.optInt("returned")
                    || !reason.optJSONArray("actions").toString().contains("\"id\":\"" + action + "\""))
                return arr(msg("ERROR", "Please check the items, reasons and quantities to return."));
            returns.add(new Object[]{item, q, action});
        }
        if (returns.isEmpty())
            return arr(msg("ERROR", "Please choose the items to return."));
        for (Object[] r : returns) {
            JSONObject item = (JSONObject) r[0];
            long q = (Long) r[1];
            put(item, "returned", item.optInt("returned") + q);
            if ("refund".equals(r[2])) {
                long z = Math.round((item.optDouble("mrp") - item.optDouble("discount")) * q * 10);
                shop.txn(u, z, 0, "Return: order " + o.ref, now);
                o.refunds.add(o("timestamp", stamp(now), "amount", z / 10.0, "mode", "ZOPPIE", "details", o("Zoppies Used", String.valueOf(z))));
            }
        }
        return arr(msg("SUCCESS", "We will pick up " + returns.size() + " item(s) on " + p.get("preferred_date") + ", " + p.get("preferred_time") + "."));
    }

    private JSONArray invoicePage() {
        Order o = order(p.get("order"));
        if (o == null)
            return notFound();
        JSONObject groups = new JSONObject(), taxes = new JSONObject();
        for (JSONObject it : o.items) {
            JSONObject v = shop.variant(it.optLong("vid")), c = shop.top(shop.cats.get(shop.products.get(v.optJSONObject("product").optLong("id")).optLong("category")));
            List<Object> offers = new ArrayList<>();
            for (JSONObject f : list(v.optJSONArray("offer_details")))
                offers.add(f.opt("short_description"));
            if (!groups.has(c.optString("name")))
                put(groups, c.optString("name"), new JSONArray());
            groups.optJSONArray(c.optString("name")).put(o("full_name", v.opt("full_name"), "properties", v.opt("properties"), "mrp", it.opt("mrp"),
                    "current_quantity_in_order", it.optInt("q"), "discount", it.opt("discount"), "offer", arr(offers)));
            String rate = String.valueOf(c.optInt("tax"));
            double net = Shop.itemValue(it, false) + (taxes.has(rate) ? taxes.optJSONObject(rate).optDouble("net_amt") : 0);
            put(taxes, rate, o("net_amt", money(net)));
        }
        long balance = shop.balance(u);
        return page("Invoice", null, w("Invoice", o("order", o("reference_number", o.ref, "currency", "INR", "placed_at", stamp(o.placed),
                "preferred_date", o.date, "preferred_time", o.time, "payment_option", o.payment, "user", o("name", u.name, "default_phone", u.phone),
                o.type.equals("PICKUP") ? "pickup_address" : "address", o.address, "variants", groups, "shipping", o.shipping,
                "packing_charges", o.packing, "shipping_discount", 0, "coupon_discount", o.couponDiscount, "zoppies_used", String.valueOf(o.zoppiesUsed),
                "total_savings", r2(amount(o, true) + o.couponDiscount), "payable_amount", payable(o), "max_food_coupons_allowed", 0),
                "zoppieDetails", o("zoppiesEarned", o.zoppiesEarned, "zoppiesUsed", o.zoppiesUsed, "zoppies", balance,
                        "zoppiesEarnedValue", money(o.zoppiesEarned / 10.0), "zoppiesUsedValue", money(o.zoppiesUsed / 10.0), "zoppiesValue", money(balance / 10.0)),
                "taxDetails", taxes)));
    }

    private JSONArray rate() {
        Order o = order(p.get("order"));
        double rating;
        try {
            rating = Double.parseDouble(p.get("rating"));
        } catch (RuntimeException e) {
            rating = 0;
        }
        if (o == null || !status(o).equals("COMPLETED") || rating < 1 || rating > 5)
            return arr(msg("ERROR", o == null ? "No such order." : "You can rate an order from 1 to 5 once it is delivered."));
        o.rating = rating;
        return arr(msg("SUCCESS", "Thank you for rating order " + o.ref + "."));
    }

    // ---- account

    private Object signupForm() {
        if (u != null)
            return o("name", "GoTo", "data", "my-account.json");
        return arr(w("SignupForm", o("touchpointsData", data.optJSONArray("touchpoints"), "pincode", s.pincode)));
    }

    private JSONArray signup() {
        String name = p.getOrDefault("name", "").trim(), phone = p.getOrDefault("phone", "").trim(), email = p.getOrDefault("email", "").trim(),
                pin = p.getOrDefault("pincode", "").trim(), code = p.getOrDefault("referral_code", "").trim();
        User referrer = null;
        for (User x : shop.users.values()) {
            if (x.phone.equals(phone) || !email.isEmpty() && x.email.equalsIgnoreCase(email))
                return arr(msg("ERROR", "An account with this phone or e-mail exists already. Please log in."));
            referrer = x.code.equalsIgnoreCase(code) ? x : referrer;
        }
        if (name.isEmpty() || !phone.matches("[789]\\d{9}") || p.getOrDefault("address", "").isBlank())
            return arr(msg("ERROR", "Please give your name, a 10 digit mobile number and your address."));
        if (!served(pin))
            return arr(msg("ERROR", "Sorry, we do not deliver to " + pin + " yet."));
        if (!code.isEmpty() && referrer == null)
            return arr(msg("ERROR", "The referral code " + code + " is not valid."));
        User n = new User();
        n.id = ++shop.nextId;
        n.name = name;
        n.phone = phone;
        n.email = email;
        n.password = String.format("%06d", new Random().nextInt(1_000_000));
        n.code = name.replaceAll("[^A-Za-z]", "").toUpperCase() + n.id;
        n.referrer = referrer;
        shop.users.put(n.id, n);
        shop.addAddress(n, ++shop.nextId, p.get("address").trim(), p.getOrDefault("landmark", "").trim(), pin);
        if (referrer != null)
            referrer.referrals.add(o("user", n.id, "username", name, "join_time", LocalDate.now().toString(), "shopped", false, "zoppies_earned", 0));
        return arr(msg("SUCCESS", "Welcome, " + name + "! Your password is " + n.password + ". Please log in; you can change it in My Account."));
    }

    /** Logs in with username (e-mail or phone) and password; the reply's Message carries the guid for the Authorization header. */
    private JSONArray login() {
        String name = p.getOrDefault("username", "").trim();
        for (User x : shop.users.values())
            if ((x.phone.equals(name) || x.email.equalsIgnoreCase(name)) && !name.isEmpty() && x.password.equals(p.get("password"))) {
                u = x;
                s.user = x.id;
                String guid = UUID.randomUUID().toString();
                shop.guids.put(guid, s);
                return page("Home", null, w("Message", o("type", "SUCCESS", "text", "Welcome back, " + x.name + "!", "guid", guid, "user_id", String.valueOf(x.id))));
            }
        return arr(msg("ERROR", "The e-mail, phone or password is wrong."));
    }

    private JSONObject logout() {
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        if (auth != null)
            shop.guids.remove(auth.replaceFirst("^RalviLin ", "").trim());
        s.user = null;
        if (s.coupon != null)
            cookie("coupon", "");
        s.coupon = null;
        return o("status", "ok");
    }

    private Object changePassword() {
        if (!u.password.equals(p.get("oldPassword")))
            return arr(msg("ERROR", "Your current password is wrong."));
        if (p.getOrDefault("newPassword", "").length() < 6)
            return arr(msg("ERROR", "The new password needs at least 6 characters."));
        u.password = p.get("newPassword");
        return arr(msg("SUCCESS", "Your password is changed."));
    }

    private JSONObject card() {
        Set<Long> mine = new java.util.HashSet<>();
        for (Order o : shop.ordersOf(u))
            for (JSONObject it : o.items)
                mine.add(shop.variants.get(it.optLong("vid")).optLong("pid"));
        return w("CardAndSnapshot", o("userDetails", o("zoppies", shop.balance(u), "last_transaction_time",
                u.txns.isEmpty() ? JSONObject.NULL : u.txns.get(0).opt("date"), "my_products_count", mine.size()), "addressesHeading", "Your addresses"));
    }

    private JSONArray myAccount() {
        return page("My account", null, card());
    }

    private JSONArray myProducts() {
        List<JSONObject> l = new ArrayList<>();
        for (Order o : shop.ordersOf(u))
            for (JSONObject it : o.items)
                if (!l.contains(shop.products.get(shop.variants.get(it.optLong("vid")).optLong("pid"))))
                    l.add(shop.products.get(shop.variants.get(it.optLong("vid")).optLong("pid")));
        return page("My products", null, w("ProductGrid", grid("My products", l)));
    }

    /** The month ?month= (0 = this month, n = n months back): its orders and the amounts by category and brand. */
    private JSONArray summaries() {
        List<Order> mine = shop.ordersOf(u);
        LocalDate first = mine.isEmpty() ? LocalDate.now() : LocalDate.parse(mine.get(mine.size() - 1).date);
        int limit = (int) Math.min(12, java.time.temporal.ChronoUnit.MONTHS.between(first.withDayOfMonth(1), LocalDate.now().withDayOfMonth(1)));
        int month = (int) Math.max(0, Math.min(limit, num("month")));
        String ym = LocalDate.now().minusMonths(month).toString().substring(0, 7);
        List<JSONObject> orders = new ArrayList<>();
        Map<String, Double> byCat = new LinkedHashMap<>(), byBrand = new LinkedHashMap<>();
        double total = 0, saved = 0;
        for (Order o : mine)
            if (!o.cancelled && o.date.startsWith(ym)) {
                orders.add(entry(o));
                total += invoice(o);
                saved += amount(o, true) + o.couponDiscount;
                for (JSONObject it : o.items) {
                    JSONObject pr = shop.products.get(shop.variants.get(it.optLong("vid")).optLong("pid"));
                    byCat.merge(shop.top(shop.cats.get(pr.optLong("category"))).optString("name"), itemValue(it, false), Double::sum);
                    byBrand.merge(shop.brands.get(pr.optLong("brand")).optString("name"), itemValue(it, false), Double::sum);
                }
            }
        return page("Monthly summary", null, w("monthlySummaries", o("monthLimit", limit, "selectedMonth", month, "totalShoppingAmount", r2(total),
                "totalSaving", r2(saved), "orders", arr(orders), "categories", amounts(byCat), "brands", amounts(byBrand))));
    }

    private static JSONArray amounts(Map<String, Double> m) {
        JSONArray a = new JSONArray();
        m.forEach((k, v) -> a.put(o("name", k, "amount", r2(v))));
        return a;
    }

    private JSONArray myZoppies() {
        long earned = 0, spent = 0;
        JSONArray txns = new JSONArray();
        for (JSONObject t : u.txns) {
            earned += t.optLong("credit");
            spent += t.optLong("debit");
            txns.put(o("date", t.opt("date"), "credit", t.opt("credit"), "debit", t.opt("debit"), "reason", t.opt("reason")));
        }
        return page("My zoppies", null, card(), w("UserTransactions", o("zoppieTransactions", o("balance", shop.balance(u), "total_earned", earned,
                "total_recharged", 0, "total_spent", spent, "total_expired", "0", "transactions", txns))));
    }

    private JSONArray invite() {
        JSONObject t = data.optJSONObject("invite");
        String bonus = String.valueOf(data.optLong("referralBonus")), text = t.optString("message").replace("{code}", u.code).replace("{bonus}", bonus),
                link = t.optString("store_link");
        int from = (int) Math.min(u.referrals.size(), (Math.max(1, num("page")) - 1) * 10);
        return page("Refer a friend", null, w("InviteModule", o("subject", t.opt("subject"), "message", text, "shareText", text,
                "facebook_text", text, "twitterText", text, "whatsappText", text, "app_store_link", link, "play_store_link", link,
                "windows_store_link", link, "referral_title", t.opt("referral_title"), "referral_message", t.optString("referral_message").replace("{bonus}", bonus),
                "inviteThumbUrl", img("invite"), "referred_users", o("count", u.referrals.size(),
                        "data", arr(u.referrals.subList(from, Math.min(u.referrals.size(), from + 10)))))));
    }

    private JSONArray notifications() {
        List<JSONObject> l = new ArrayList<>();
        Set<Long> read = u != null ? u.read : s.read;
        for (JSONObject n : list(data.optJSONArray("notifications")))
            l.add(o("id", id(n), "message", n.opt("message"), "image_url", img("note"), "action", n.opt("action"),
                    "sent_at", stamp(now - n.optLong("days") * DAY), "at", now - n.optLong("days") * DAY));
        if (u != null)
            for (JSONObject n : u.notes)
                l.add(copy(n));
        l.sort(Comparator.comparingLong(n -> -n.optLong("at")));
        for (JSONObject n : l)
            put(n, "read", read.contains(id(n)) ? 1 : 0).remove("at");
        return page("Notifications", null, w("notifications", arr(l)));
    }

    private JSONArray notificationUsed() {
        if (p.containsKey("notification_id"))
            (u != null ? u.read : s.read).add(num("notification_id"));
        return arr(msg("SUCCESS", "Noted."));
    }

    private JSONArray device() {
        String uuid = p.getOrDefault("uuid", "");
        if (uuid.isEmpty())
            return arr(msg("ERROR", "The device has no uuid."));
        if (path.startsWith("map") && (u == null || !String.valueOf(u.id).equals(p.get("user_id"))))
            return arr(msg("ERROR", "Please log in to link this device."));
        shop.devices.put(uuid, o("token", p.get("token"), "metadata", p.get("metadata"), "user", u == null ? null : u.id, "at", now));
        return arr(msg("SUCCESS", path.startsWith("map") ? "Device linked to your account." : "Device registered."));
    }
}
