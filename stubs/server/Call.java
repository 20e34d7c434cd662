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
    private final HttpExchange exchange;
    private final Map<String, String> params = new HashMap<>(), cookies = new HashMap<>();
    private final boolean post;
    private final long now = System.currentTimeMillis();
    private String path;
    private Session session;
    private User user;
    private int status = 200;

    Call(Shop shop, HttpExchange exchange) {
        this.shop = shop;
        this.data = shop.data;
        this.exchange = exchange;
        this.post = "POST".equals(exchange.getRequestMethod());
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
            body = jsonArray(message("ERROR", "Server error: " + e)).toString().getBytes(UTF_8);
        }
        try {
            exchange.getResponseHeaders().set("Content-Type", type);
            exchange.sendResponseHeaders(status, body.length);
            exchange.getResponseBody().write(body);
        } catch (IOException ignored) {
        } finally {
            exchange.close();
        }
    }

    private void read() throws IOException {
        path = decode(exchange.getRequestURI().getRawPath()).replaceFirst("^/+", "");
        form(exchange.getRequestURI().getRawQuery());
        if (post)
            form(new String(exchange.getRequestBody().readAllBytes(), UTF_8));
        for (String h : exchange.getRequestHeaders().getOrDefault("Cookie", List.of()))
            for (String c : h.split(";"))
                if (c.indexOf('=') > 0)
                    cookies.put(c.substring(0, c.indexOf('=')).trim(), c.substring(c.indexOf('=') + 1).trim());
        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        session = auth != null && auth.startsWith("RalviLin ") ? shop.guids.get(auth.substring(9).trim()) : null;
        session = session != null ? session : shop.sessions.get(cookies.get("sid"));
        if (session == null) {
            String sid = UUID.randomUUID().toString();
            shop.sessions.put(sid, session = new Session());
            cookie("sid", sid);
        }
        user = shop.users.get(session.user);
    }

    private void form(String q) {
        if (q != null && !q.isEmpty())
            for (String kv : q.split("&"))
                params.put(decode(kv.replaceFirst("=.*", "")), kv.contains("=") ? decode(kv.substring(kv.indexOf('=') + 1)) : "");
    }

    private static String decode(String s) {
        return s == null ? null : URLDecoder.decode(s, UTF_8);
    }

    private void cookie(String name, String value) {
        exchange.getResponseHeaders().add("Set-Cookie", name + "=" + value + "; Path=/" + (value.isEmpty() ? "; Max-Age=0" : ""));
    }

    private Object answer() {
        if (user == null && MEMBERS.contains(path))
            return post ? jsonObject("name", "GoTo", "data", "login.json") : page("Login", null, widget("loginWidget", jsonObject()));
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
                return gridPage(b.optString("name"), filter(x -> x.optLong("brand") == idOf(b)));
        for (JSONObject c : shop.categories.values())
            if (path.equals(c.optString("slug") + ".json"))
                return category(c);
        return notFound();
    }

    // ---- shared pieces

    static JSONObject message(String type, String text) {
        return widget("Message", jsonObject("type", type, "text", text));
    }

    private JSONArray page(String title, Long cat, JSONObject... widgets) {
        JSONArray r = jsonArray(header(title, cat));
        for (JSONObject x : widgets)
            r.put(x);
        return r;
    }

    private JSONArray notFound() {
        status = 404;
        return page("Not found", null, message("ERROR", "Sorry, this page does not exist."));
    }

    private long numberParam(String key) {
        return digits(params.get(key));
    }

    private static long digits(String s) {
        return s == null || !s.trim().matches("\\d{1,18}") ? 0 : Long.parseLong(s.trim());
    }

    private boolean served(String pincode) {
        return pincode != null && data.optJSONObject("pincodes").has(pincode);
    }

    /** The pickup store chosen through the app's cookies, for a logged-in user. */
    private JSONObject hub() {
        return user != null && "PICKUP".equals(cookies.get("orderType")) && cookies.get("pickupHubId") != null
                ? shop.store(digits(cookies.get("pickupHubId"))) : null;
    }

    /** Where an order of this user goes: the chosen store, the address of the addressId cookie, or the default one. */
    private JSONObject deliverTo() {
        if (user == null)
            return null;
        JSONObject a = hub() != null ? hub() : shop.address(user, digits(cookies.get("addressId")));
        return a != null ? a : shop.address(user, user.defaultAddress);
    }

    private String pincode() {
        JSONObject a = deliverTo();
        return a != null ? a.optString("pincode") : session.pincode != null ? session.pincode
                : served(cookies.get("pincode")) ? cookies.get("pincode") : data.optString("defaultPincode");
    }

    private Order order(String ref) {
        Order order = ref == null || !ref.trim().matches("\\d+") ? null : shop.orders.get(Long.parseLong(ref.trim()));
        return order != null && user != null && order.user == user.id ? order : null;
    }

    private JSONObject header(String title, Long cat) {
        List<JSONObject> tree = new ArrayList<>(), stores = new ArrayList<>();
        for (JSONObject c : shop.categories.values())
            if (!c.has("parent"))
                tree.add(shop.category(c, true));
        // a user is offered the pick-up stores in the cities of the user's addresses: none without an address
        for (JSONObject st : list(data.optJSONArray("stores")))
            if (user != null && user.addresses.stream().anyMatch(a -> a.optString("city").equals(st.optString("city"))))
                stores.add(shop.store(idOf(st)));
        JSONObject h = jsonObject("meta", jsonObject("title", title), "currentCat", cat == null ? null : jsonObject("id", String.valueOf(cat)),
                "catData", jsonArray(tree), "notifications", data.optJSONArray("links"), "pincode", pincode(),
                "orderType", hub() != null ? "PICKUP" : "DELIVERY", "loyalty_slabs", data.optJSONArray("loyaltySlabs"),
                "referral", jsonObject("promotion", "Refer a friend and earn " + data.optLong("referralBonus") + " zoppies"));
        if (user != null)
            // The app keeps defaultAddress as the address it delivers to: the one its addressId cookie chose, if any.
            put(h, "user", put(shop.user(user), "defaultAddress", shop.address(user, digits(cookies.get("addressId")))), "pickupHubs", stores.isEmpty() ? null : jsonArray(stores),
                    "selectedHub", hub());
        JSONObject app = data.optJSONObject("app");
        if (params.containsKey("appVersionName") && older(params.get("appVersionName"), app.optString("version")))
            put(h, "appUpdateMessage", jsonObject("message", app.opt("updateMessage"), "forceUpdate", older(params.get("appVersionName"), app.optString("oldestSupported"))));
        return widget("Header", h);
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

    private double maxDiscount(JSONObject pr) {
        double max = 0;
        for (JSONObject v : list(pr.optJSONArray("variants")))
            max = Math.max(max, v.optDouble("discount") / v.optDouble("mrp"));
        return max;
    }

    private int sold(JSONObject pr) {
        int n = 0;
        for (JSONObject v : list(pr.optJSONArray("variants")))
            n += shop.sold.getOrDefault(idOf(v), 0);
        return n;
    }

    private List<JSONObject> bestSellers() {
        List<JSONObject> l = filter(x -> true);
        l.sort(Comparator.comparingInt(x -> -sold(x)));
        return l;
    }

    private List<JSONObject> withOffers() {
        return filter(x -> maxDiscount(x) > 0);
    }

    /** A ProductGrid of the products, sorted (?sort=), filtered by brand (?brands=a,b) and paged (?page=, 10 a page). */
    private JSONObject grid(String title, List<JSONObject> products) {
        String sort = params.getOrDefault("sort", "popularity");
        List<String> selected = new ArrayList<>();
        for (String b : params.getOrDefault("brands", "").split(","))
            if (!b.isBlank())
                selected.add(b.trim());
        Map<Long, JSONObject> brands = new LinkedHashMap<>();
        List<JSONObject> l = new ArrayList<>();
        for (JSONObject pr : products) {
            JSONObject b = shop.brands.get(pr.optLong("brand"));
            brands.put(idOf(b), shop.brand(b));
            if (selected.isEmpty() || selected.contains(b.optString("slug")))
                l.add(pr);
        }
        Comparator<JSONObject> by = switch (sort) {
            case "price-low" -> Comparator.comparingDouble(x -> shop.price(shop.shown(x)));
            case "price-high" -> Comparator.comparingDouble(x -> -shop.price(shop.shown(x)));
            case "discount" -> Comparator.comparingDouble(x -> -maxDiscount(x));
            default -> Comparator.comparingInt(x -> -sold(x));
        };
        l.sort(by);
        int from = (int) Math.min(l.size(), (Math.max(1, numberParam("page")) - 1) * 10);
        return jsonObject("title", title, "products", jsonArray(shop.products(l.subList(from, Math.min(l.size(), from + 10)))), "count", l.size(),
                "sort", jsonObject("current", sort, "options", jsonObject("popularity", "Popularity", "price-low", "Price: low to high",
                        "price-high", "Price: high to low", "discount", "Discount")),
                "brandFilter", jsonArray(brands.values()), "selected_brands", jsonArray(selected));
    }

    private JSONArray gridPage(String title, List<JSONObject> products) {
        return page(title, null, widget("ProductGrid", grid(title, products)));
    }

    // ---- browsing

    private JSONArray home() {
        if (digits(cookies.get("carttime")) * 1000 > session.cartTime)
            adopt(decode(cookies.get("clientCart")));
        List<JSONObject> props = new ArrayList<>(), slides = new ArrayList<>(), top = new ArrayList<>(), brands = new ArrayList<>();
        List<Object> offers = new ArrayList<>();
        for (JSONObject v : list(data.optJSONArray("valueProps")))
            props.add(jsonObject("title", v.opt("title"), "description", v.opt("description"), "image", imageUrl(v.optString("image"))));
        for (JSONObject c : list(data.optJSONArray("carousel")))
            slides.add(jsonObject("url", c.opt("link"), "image", imageUrl(c.optString("image")), "description", c.opt("description")));
        // the app shows each offer of the OfferList as an image
        for (JSONObject f : list(data.optJSONArray("offers")))
            offers.add(imageUrl("offer" + f.opt("id")));
        for (JSONObject c : list(data.optJSONArray("coupons")))
            offers.add(imageUrl("coupon-" + c.optString("code")));
        JSONArray r = page("Home", null, widget("Cart", shop.cart(session, user)),
                widget("Footer", jsonObject("valueProps", jsonArray(props), "footerData", data.optJSONObject("footer"))),
                widget("OfferList", jsonObject("offers", jsonArray(offers))), widget("Carousel", jsonObject("carouselDetails", jsonArray(slides))));
        for (Order order : user == null ? List.<Order>of() : shop.ordersOf(user))
            if (!order.cancelled && (!status(order).equals("COMPLETED") || order.rating == 0 && now < window(order.date, order.time)[1] + 2 * DAY))
                r.put(widget("orderTracker", shop.tracker(order)));
        for (JSONObject c : shop.categories.values())
            if (!c.has("parent"))
                top.add(shop.category(c, false));
        for (JSONObject b : shop.brands.values())
            brands.add(jsonObject("id", idOf(b), "heading", b.opt("name"), "subheading", filter(x -> x.optLong("brand") == idOf(b)).size() + " products",
                    "details", "", "url", shop.brand(b).opt("url"), "image_url", imageUrl("b" + idOf(b))));
        r.put(widget("CategoryList", jsonObject("title", "Shop by category", "categories", jsonArray(top))));
        r.put(widget("ProductScroller", jsonObject("title", "Best sellers", "viewAllURL", "best-sellers.json",
                "products", jsonArray(shop.products(bestSellers().subList(0, Math.min(6, shop.products.size())))))));
        r.put(widget("ProductScroller", jsonObject("title", "Offers for you", "viewAllURL", "offers.json", "products", jsonArray(shop.products(withOffers())))));
        r.put(widget("FeaturedTextWithImage", jsonObject("items", jsonArray(brands))));
        List<JSONObject> banners = new ArrayList<>();
        for (JSONObject f : list(data.optJSONArray("offers")))
            banners.add(jsonObject("url", shop.variant(f.optLong("variant")).opt("url"), "image", imageUrl("offer" + f.opt("id")), "description", f.opt("short_description")));
        r.put(widget("BannerCombo", jsonObject("carouselDetails", jsonArray(banners))));
        for (JSONObject pr : filter(x -> x.optBoolean("new")))
            r.put(widget("LargeImageWithDescription", jsonObject("name", "New: " + pr.optString("name"), "image", imageUrl("p" + idOf(pr)), "description", pr.opt("description"),
                    "url", shop.variant(idOf(pr.optJSONArray("variants").optJSONObject(0))).opt("url"))));
        r.put(widget("ImageWithDescription", jsonObject("groups", jsonArray(props))));
        return r.put(message("SUCCESS", "Free delivery on orders above \u20b9" + data.optJSONObject("shipping").optLong("freeAbove")));
    }

    private JSONArray category(JSONObject c) {
        JSONArray r = page(c.optString("name"), idOf(c));
        List<JSONObject> subs = new ArrayList<>();
        for (JSONObject sub : list(c.optJSONArray("sub")))
            subs.add(shop.category(sub, false));
        if (!subs.isEmpty() && numberParam("page") <= 1)
            r.put(widget("CategoryList", jsonObject("title", "Shop " + c.optString("name"), "categories", jsonArray(subs))));
        return r.put(widget("ProductGrid", grid(c.optString("name"), shop.productsIn(idOf(c)))));
    }

    private JSONArray search(String query) {
        String[] words = query.toLowerCase().split("\\s+");
        List<JSONObject> found = filter(x -> {
            JSONObject c = shop.categories.get(x.optLong("category"));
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
        JSONArray r = page(v.optString("full_name"), pr.optLong("category"), widget("ProductDetails",
                jsonObject("product", shop.product(idOf(pr), vid), "selectedVariant", v, "extraData", jsonObject("veg", pr.optString("veg", "A")))));
        if (!shop.similar(idOf(pr)).isEmpty())
            r.put(widget("ProductScroller", jsonObject("title", "Similar products", "products", jsonArray(shop.products(shop.similar(idOf(pr)))))));
        return r;
    }

    private Object cms(String name) {
        JSONObject c = data.optJSONObject("pages").optJSONObject(name);
        return c == null ? notFound() : page(c.optString("title"), null, widget("HTMLBlock", jsonObject("content", content(name))));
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
        JSONObject pr = shop.products.get(numberParam("product"));
        return jsonArray(widget("SimilarItems", jsonObject("items", jsonArray(pr == null ? List.of() : shop.products(shop.similar(idOf(pr)))))));
    }

    /** GET: a variant's replacements (the user's choice, "user", or the similar products); POST: stores the choice. */
    private JSONArray replacement() {
        Map<Long, JSONArray> prefs = user != null ? user.prefs : session.prefs;
        if (post) {
            JSONObject pr = shop.products.get(numberParam("id"));
            JSONArray ids;
            try {
                ids = new JSONArray(params.getOrDefault("product_ids", "[]"));
            } catch (JSONException e) {
                return jsonArray(message("ERROR", "The choice of products is not readable."));
            }
            List<String> names = new ArrayList<>();
            for (int i = 0; i < ids.length(); i++)
                if (shop.products.containsKey(ids.optLong(i)))
                    names.add(shop.products.get(ids.optLong(i)).optString("name"));
            if (pr == null || names.size() < ids.length())
                return jsonArray(message("ERROR", "Sorry, those products are not in the catalogue."));
            prefs.put(idOf(pr), ids);
            return jsonArray(message("SUCCESS", names.isEmpty() ? pr.optString("name") + " will not be replaced."
                    : "If " + pr.optString("name") + " runs out we will send " + String.join(", ", names) + "."));
        }
        JSONObject v = shop.variants.get(numberParam("var_id"));
        if (v == null)
            return notFound();
        JSONArray chosen = prefs.get(v.optLong("pid"));
        List<JSONObject> l = new ArrayList<>();
        for (int i = 0; chosen != null && i < chosen.length(); i++)
            l.add(shop.product(chosen.optLong(i), null));
        return jsonArray(widget("replacements", jsonObject("products", jsonArray(chosen == null ? shop.products(shop.similar(v.optLong("pid"))) : l),
                "prefType", chosen == null ? "system" : "user")));
    }

    private JSONArray notifyMe() {
        if (!shop.variants.containsKey(numberParam("var_id")))
            return notFound();
        long vid = numberParam("var_id");
        String name = shop.variant(vid).optString("full_name");
        if (shop.stock.get(vid) > 0)
            return jsonArray(message("SUCCESS", name + " is in stock: you can add it to your cart."));
        return jsonArray(message("SUCCESS", (user != null ? user.notify : session.notify).add(vid) ? "We will let you know when " + name + " is back in stock."
                : "You are already on the list for " + name + "."));
    }

    // ---- location and addresses

    private JSONArray checkPincode() {
        String pin = params.getOrDefault("pincode", "").trim();
        if (!pin.matches("\\d{6}"))
            return jsonArray(message("ERROR", "Please enter a valid 6 digit pincode."));
        if (!served(pin))
            return jsonArray(message("ERROR", "Sorry, we do not deliver to " + pin + " yet."));
        session.pincode = pin;
        cookie("pincode", pin);
        return jsonArray(message("SUCCESS", "We deliver to " + pin + " (" + data.optJSONObject("pincodes").optJSONObject(pin).optString("city") + ")."));
    }

    private JSONArray pincodeNotifier() {
        String pin = params.getOrDefault("pincode", "").trim();
        if (!pin.matches("\\d{6}"))
            return jsonArray(message("ERROR", "Please enter a valid 6 digit pincode."));
        shop.pincodeRequests.add(jsonObject("pincode", pin, "email", params.get("email"), "phone", params.get("phone"), "at", now));
        return jsonArray(message("SUCCESS", "Thank you! We will let you know when we start delivering to " + pin + "."));
    }

    private Object addAddress() {
        String address = params.getOrDefault("address", "").replaceAll("^[,\\s]+|[,\\s]+$", ""), pin = params.getOrDefault("pincode", "").trim();
        if (address.isEmpty() || params.getOrDefault("landmark", "").isBlank())
            return jsonArray(message("ERROR", "Please fill in the address and a landmark."));
        if (!served(pin))
            return jsonArray(message("ERROR", "Sorry, we do not deliver to " + pin + " yet."));
        shop.addAddress(user, ++shop.nextId, address, params.get("landmark").trim(), pin);
        return page("Addresses", null, message("SUCCESS", "Address added."));
    }

    private Object deleteAddress() {
        JSONObject a = shop.address(user, numberParam("address_id"));
        if (a == null)
            return jsonArray(message("ERROR", "This address is not in your account."));
        user.addresses.remove(a);
        if (user.defaultAddress == idOf(a))
            user.defaultAddress = user.addresses.isEmpty() ? -1 : idOf(user.addresses.get(0));
        return page("Addresses", null, message("SUCCESS", "Address deleted."));
    }

    // ---- cart, checkout, payment

    /** Makes the app's cart ([{"q":2,"id":variant}...]) the session's cart. */
    private void adopt(String clientCart) {
        try {
            JSONArray a = new JSONArray(clientCart);
            session.cart.clear();
            for (JSONObject i : list(a))
                if (shop.variants.containsKey(i.optLong("id")) && i.optInt("q") > 0)
                    session.cart.put(i.optLong("id"), i.optInt("q"));
            session.cartTime = now;
        } catch (JSONException | RuntimeException ignored) {
        }
    }

    private JSONArray cart() {
        adopt(params.containsKey("clientCart") ? params.get("clientCart") : decode(cookies.get("clientCart")));
        return jsonArray(widget("Cart", shop.cart(session, user)));
    }

    private JSONObject userDetails() {
        Order last = shop.ordersOf(user).isEmpty() ? null : shop.ordersOf(user).get(0);
        return jsonObject("id", user.id, "name", user.name, "default_email", user.email, "emails", jsonArray(user.email), "default_phone", user.phone,
                "phones", jsonArray(user.phone), "zoppies", shop.balance(user), "last_transaction_time", last == null ? JSONObject.NULL : stamp(last.placed),
                "default_address", deliverTo() == null ? JSONObject.NULL : deliverTo());
    }

    /** The coupon state of the session's cart; a coupon that no longer applies is dropped, its reason as message. */
    private JSONObject validation() {
        String[] why = new String[1];
        double[] c = session.coupon == null ? null : shop.couponValue(session.coupon, shop.value(session.cart, false), why);
        if (c == null)
            session.coupon = null;
        return jsonObject("status", c != null ? "SUCCESS" : why[0] != null ? "ERROR" : "NONE", "couponDiscount", c == null ? 0 : c[0],
                "couponDiscountCashback", c == null ? 0 : c[1], "message", why[0] == null ? JSONObject.NULL : why[0]);
    }

    private JSONArray checkout() {
        if (session.cart.isEmpty())
            return page("Checkout", null, message("ERROR", "Your cart is empty."));
        JSONObject slots = shop.slots(null, null);
        List<JSONObject> items = new ArrayList<>();
        for (long vid : session.cart.keySet())
            items.add(shop.product(shop.variants.get(vid).optLong("pid"), vid));
        return page("Checkout", null, widget("CheckoutLoggedin", jsonObject("cardHeading", hub() != null ? "PICKING UP FROM" : "DELIVERING TO",
                "title", "Your order", "products", jsonArray(items), "slotData", slots.opt("slotData"), "allSlots", slots.opt("allSlots"),
                "paymentOption", "cash", "allowSubstitutes", true, "userDetails", userDetails(), "zoppies", shop.balance(user),
                "transactionDetails", shop.snapshot(session.cart, validation()))));
    }

    private Object snapshot() {
        JSONArray r = new JSONArray();
        String code = params.get("coupon");
        if (code == null && session.coupon != null && cookies.get("coupon") == null)
            code = ""; // the app removes a coupon by deleting the coupon cookie and sending no code
        if (code != null && code.isBlank()) {
            if (session.coupon != null)
                r.put(message("SUCCESS", "Coupon " + session.coupon + " removed."));
            session.coupon = null;
        } else if (code != null) {
            String[] why = new String[1];
            if (shop.couponValue(code, shop.value(session.cart, false), why) == null) {
                r.put(message("ERROR", why[0]));
                session.coupon = null;
            } else {
                String applied = session.coupon;
                session.coupon = shop.coupon(code).optString("code");
                cookie("coupon", session.coupon);
                if (!session.coupon.equals(applied))
                    r.put(message("SUCCESS", "Coupon " + session.coupon + " applied: " + shop.coupon(code).optString("text") + "."));
            }
        }
        return r.put(widget("TransactionDetails", jsonObject("slotData", shop.slots(params.get("preferred_date"), params.get("preferred_time")).opt("slotData"),
                "transactionSnapshot", shop.snapshot(session.cart, validation()))));
    }

    private Object placeOrder() {
        if (session.cart.isEmpty())
            return jsonObject("reason", "Your cart is empty.");
        List<String> short_ = new ArrayList<>();
        for (JSONObject c : list(shop.clamp(new LinkedHashMap<>(session.cart))))
            short_.add(c.optString("full_name") + " (" + c.optString("reason").toLowerCase() + ")");
        if (!short_.isEmpty())
            return jsonObject("reason", "Some items ran short: " + String.join(", ", short_) + ". Please check your cart.");
        String date = params.get("preferredDate"), time = params.get("preferredTime");
        if (!shop.validSlot(date, time))
            return jsonObject("reason", "The slot " + time + " on " + date + " is not open any more. Please choose another slot.");
        JSONObject to = hub() == null && params.containsKey("addressId") ? shop.address(user, numberParam("addressId")) : deliverTo();
        if (to == null || !served(to.optString("pincode")))
            return jsonObject("reason", to == null ? "Please add a delivery address." : "Sorry, we do not deliver to " + to.optString("pincode") + " yet.");
        long zoppies = numberParam("zoppies");
        if (zoppies > shop.balance(user))
            return jsonObject("reason", "You have only " + shop.balance(user) + " zoppies.");
        JSONObject coupon = validation();
        if (coupon.optString("status").equals("ERROR"))
            return jsonObject("reason", coupon.optString("message"));
        Order order = shop.place(user, session.cart, date, time, "online".equalsIgnoreCase(params.get("paymentMethod")) ? "online" : "cash",
                !"false".equals(params.get("allow_substitutes")), to, session.coupon, zoppies, now);
        session.cart.clear();
        session.cartTime = now;
        if (session.coupon != null)
            cookie("coupon", "");
        session.coupon = null;
        return page("Thank you", null, widget("ThankYouModule", jsonObject("order", shop.order(order), "cardHeading", hub() != null ? "PICK UP FROM" : "WE ARE DELIVERING TO",
                "pay", payable(order) > 0 ? pay("ORDER", String.valueOf(order.reference), payable(order)) : null)),
                message("SUCCESS", "Thank you! Your order " + order.reference + " is placed."));
    }

    /**
     * The payment gateway's page, a billing stand-in: it takes no payment. It records the failed attempt and sends
     * the browser back to the app's url_scheme with status FAILED, which paymentResponse.json then reports.
     */
    private String gateway() {
        String type = params.getOrDefault("type", ""), ref = params.getOrDefault("reference", ""),
                reason = "This shop's payment gateway is not available, so no payment was taken.";
        JSONObject attempt = jsonObject("at", stamp(now), "amount", params.get("amount"), "status", "FAILED", "reason", reason);
        if (type.equals("ZOPPIES") && shop.wallets.containsKey(ref))
            put(shop.wallets.get(ref), "attempt", attempt);
        else if (ref.matches("\\d+") && shop.orders.containsKey(Long.parseLong(ref)))
            shop.orders.get(Long.parseLong(ref)).attempts.add(attempt);
        String back = "ralvilin://payments?type=" + URLEncoder.encode(type, UTF_8) + "&reference=" + URLEncoder.encode(ref, UTF_8) + "&status=FAILED";
        status = 302;
        exchange.getResponseHeaders().set("Location", back);
        return "<!DOCTYPE html><html><body><p>" + reason + "</p><p><a href=\"" + back.replace("&", "&amp;") + "\">Back to the app</a></p></body></html>";
    }

    /** Verifies a payment against the gateway's record, which is never paid: reports the failure and keeps it. */
    private JSONArray paymentResponse() {
        String ref = params.getOrDefault("reference", "");
        JSONObject attempt = null;
        String what = "order " + ref;
        if ("ZOPPIES".equals(params.get("type"))) {
            JSONObject wallet = shop.wallets.get(ref);
            what = "the zoppie recharge " + ref;
            attempt = wallet != null && user != null && wallet.optLong("user") == user.id ? wallet.optJSONObject("attempt") : null;
        } else if (order(ref) != null && !order(ref).attempts.isEmpty()) {
            attempt = order(ref).attempts.get(order(ref).attempts.size() - 1);
        }
        if (attempt == null)
            return jsonArray(message("ERROR", "We found no payment for " + what + "."));
        String text = "The payment of " + attempt.optString("amount") + " for " + what + " was not completed: " + attempt.optString("reason");
        put(attempt, "reported", true);
        shop.note(user, text, "ZOPPIES".equals(params.get("type")) ? "my-zoppies.json" : "my-orders.json?order=" + ref, now);
        return jsonArray(message("ERROR", text));
    }

    private Object wallet() {
        double amount;
        try {
            amount = Shop.roundMoney(Double.parseDouble(params.get("amount")));
        } catch (RuntimeException e) {
            amount = 0;
        }
        if (amount < 1)
            return jsonArray(message("ERROR", "Please enter an amount of at least 1."));
        String ref = "W" + ++shop.nextId;
        shop.wallets.put(ref, jsonObject("user", user.id, "amount", amount, "at", now));
        return jsonArray(widget("Wallet", jsonObject("wallet", jsonObject("payable_amount", amount, "reference_number", ref), "pay", pay("ZOPPIES", ref, amount))));
    }

    // ---- orders

    private JSONObject detail(Order order) {
        List<JSONObject> items = new ArrayList<>();
        for (JSONObject it : order.items)
            items.add(shop.product(shop.variants.get(it.optLong("vid")).optLong("pid"), it.optLong("vid")));
        JSONObject slots = shop.slots(order.date, order.time);
        return jsonObject("selectedOrder", shop.order(order), "products", jsonArray(items), "pay", payable(order) > 0 ? pay("ORDER", String.valueOf(order.reference), payable(order)) : null,
                "zoppies", shop.balance(user), "slotData", slots.opt("slotData"), "allSlots", slots.opt("allSlots"));
    }

    private JSONArray myOrders() {
        if (params.containsKey("order"))
            return order(params.get("order")) == null ? notFound() : page("My orders", null, widget("myOrders", detail(order(params.get("order")))));
        List<JSONObject> list = new ArrayList<>();
        List<Order> mine = shop.ordersOf(user);
        for (Order order : mine)
            list.add(entry(order));
        return page("My orders", null, widget("myOrders", jsonObject("selectedOrder", mine.isEmpty() ? jsonObject() : shop.order(mine.get(0)),
                "orders", jsonArray(list), "products", jsonArray())));
    }

    /** rescheduleOrderCustom, paymentHistoryCustom and returnItemsCustom: an order with its slots. */
    private JSONArray orderPage(String name) {
        Order order = order(params.get("order"));
        if (order == null)
            return notFound();
        JSONObject slots = shop.slots(order.date, order.time);
        return page("Order " + order.reference, null, widget(name, jsonObject("selectedOrder", shop.order(order), "slotData", slots.opt("slotData"), "allSlots", slots.opt("allSlots"))));
    }

    private Object reschedule() {
        Order order = order(params.get("order"));
        String date = params.get("slot[preferred_date]"), time = params.get("slot[preferred_time]");
        if (order == null || !status(order).equals("PENDING"))
            return jsonArray(message("ERROR", order == null ? "No such order." : "Order " + order.reference + " is " + status(order).toLowerCase() + " and can not be rescheduled."));
        if (!shop.validSlot(date, time))
            return jsonArray(message("ERROR", "The slot " + time + " on " + date + " is not open."));
        order.date = date;
        order.time = time;
        return jsonArray(message("SUCCESS", "Order " + order.reference + " will now be delivered on " + date + ", " + time + "."));
    }

    /**
     * The delivery's position, moving from the store to the address between its dispatch (an hour before the slot) and
     * the slot's end, with the time of this fix.
     */
    private JSONArray tracker() {
        Order order = order(params.get("order"));
        if (order == null || order.type.equals("PICKUP") || order.cancelled || status(order).equals("COMPLETED"))
            return jsonArray(message("ERROR", "Tracking is not available for this order."));
        JSONObject from = list(data.optJSONArray("stores")).get(0);
        long start = window(order.date, order.time)[0] - HOUR, end = window(order.date, order.time)[1];
        double f = Math.max(0, Math.min(1, (now - start) / (double) (end - start))), lat1 = from.optDouble("latitude"),
                lng1 = from.optDouble("longitude"), lat2 = order.address.optDouble("latitude"), lng2 = order.address.optDouble("longitude");
        double leg = Math.abs(lat2 - lat1) / (Math.abs(lat2 - lat1) + Math.abs(lng2 - lng1) + 1e-9);
        double lat = f < leg ? lat1 + (lat2 - lat1) * f / leg : lat2, lng = f < leg ? lng1 : lng1 + (lng2 - lng1) * (f - leg) / (1 - leg);
        return jsonArray(widget("Message", jsonObject("type", "SUCCESS", "text", jsonObject("lat", String.valueOf(roundCoordinate(lat)), "lng", String.valueOf(roundCoordinate(lng)),
                "time", DateTimeFormatter.ofPattern("h:mm a", java.util.Locale.ENGLISH).format(java.time.Instant.ofEpochMilli(now)
                        .atZone(java.time.ZoneId.systemDefault()))))));
    }

    private Object cancel() {
        Order order = order(params.get("order"));
        if (order == null || !status(order).equals("PENDING"))
            return jsonArray(message("ERROR", order == null ? "No such order." : "Order " + order.reference + " is " + status(order).toLowerCase() + " and can not be cancelled any more."));
        shop.cancel(order);
        return jsonArray(message("SUCCESS", "Order " + order.reference + " is cancelled." + (order.zoppiesUsed > 0 ? " " + order.zoppiesUsed + " zoppies are back in your account." : "")));
    }

    private Object payByZoppies() {
        Order order = order(params.get("reference_number"));
        if (order == null || payable(order) <= 0)
            return jsonArray(message("ERROR", order == null ? "No such order." : "Nothing is left to pay on order " + order.reference + "."));
        // As the app's dialog says: zoppies short of the amount pay what they are worth, and the rest stays to pay.
        long need = (long) Math.ceil(payable(order) * 10), use = Math.min(need, shop.balance(user));
        if (use <= 0)
            return jsonArray(message("ERROR", "You have no zoppies to pay for order " + order.reference + " with."));
        double amount = use == need ? payable(order) : use / 10.0;
        shop.addTransaction(user, 0, use, "Order: " + order.reference, now);
        order.payments.add(jsonObject("timestamp", stamp(now), "amount", amount, "mode", "ZOPPIE", "details", jsonObject("Zoppies Used", String.valueOf(use))));
        order.zoppiesUsed += use;
        return jsonArray(message("SUCCESS", money(amount) + " of order " + order.reference + " is paid with " + use + " zoppies."
                + (payable(order) > 0 ? " " + money(payable(order)) + " is left to pay." : "")));
    }

    /** Returns of a delivered order: returns[i][id|reason|action|quantity] and a pickup slot; refunds go to zoppies. */
    private Object returnItems() {
        Order order = order(params.get("order"));
        if (order == null || !shop.returnable(order))
            return jsonArray(message("ERROR", order == null ? "No such order." : "Order " + order.reference + " can not be returned."));
        if (!shop.validSlot(params.get("preferred_date"), params.get("preferred_time")))
            return jsonArray(message("ERROR", "Please choose an open pickup slot."));
        List<Object[]> returns = new ArrayList<>();
        for (int i = 0; params.containsKey("returns[" + i + "][id]"); i++) {
            JSONObject item = null, reason = null;
            for (JSONObject it : order.items)
                item = it.optLong("id") == numberParam("returns[" + i + "][id]") ? it : item;
            for (JSONObject r : list(data.optJSONArray("returnReasons")))
                reason = r.optString("id").equals(params.get("returns[" + i + "][reason]")) ? r : reason;
            long q = numberParam("returns[" + i + "][quantity]");
            String action = params.get("returns[" + i + "][action]");
            if (item == null || reason == null || q < 1 || q > item.optInt("q") - item.optInt("returned")
                    || !reason.optJSONArray("actions").toString().contains("\"id\":\"" + action + "\""))
                return jsonArray(message("ERROR", "Please check the items, reasons and quantities to return."));
            returns.add(new Object[]{item, q, action});
        }
        if (returns.isEmpty())
            return jsonArray(message("ERROR", "Please choose the items to return."));
        for (Object[] r : returns) {
            JSONObject item = (JSONObject) r[0];
            long q = (Long) r[1];
            put(item, "returned", item.optInt("returned") + q);
            if ("refund".equals(r[2])) {
                long z = Math.round((item.optDouble("mrp") - item.optDouble("discount")) * q * 10);
                shop.addTransaction(user, z, 0, "Return: order " + order.reference, now);
                order.refunds.add(jsonObject("timestamp", stamp(now), "amount", z / 10.0, "mode", "ZOPPIE", "details", jsonObject("Zoppies Used", String.valueOf(z))));
            }
        }
        return jsonArray(message("SUCCESS", "We will pick up " + returns.size() + " item(s) on " + params.get("preferred_date") + ", " + params.get("preferred_time") + "."));
    }

    private JSONArray invoicePage() {
        Order order = order(params.get("order"));
        if (order == null)
            return notFound();
        JSONObject groups = new JSONObject(), taxes = new JSONObject();
        for (JSONObject it : order.items) {
            JSONObject v = shop.variant(it.optLong("vid")), c = shop.top(shop.categories.get(shop.products.get(v.optJSONObject("product").optLong("id")).optLong("category")));
            List<Object> offers = new ArrayList<>();
            for (JSONObject f : list(v.optJSONArray("offer_details")))
                offers.add(f.opt("short_description"));
            if (!groups.has(c.optString("name")))
                put(groups, c.optString("name"), new JSONArray());
            groups.optJSONArray(c.optString("name")).put(jsonObject("full_name", v.opt("full_name"), "properties", v.opt("properties"), "mrp", it.opt("mrp"),
                    "current_quantity_in_order", it.optInt("q"), "discount", it.opt("discount"), "offer", jsonArray(offers)));
            String rate = String.valueOf(c.optInt("tax"));
            double net = Shop.itemValue(it, false) + (taxes.has(rate) ? taxes.optJSONObject(rate).optDouble("net_amt") : 0);
            put(taxes, rate, jsonObject("net_amt", money(net)));
        }
        long balance = shop.balance(user);
        return page("Invoice", null, widget("Invoice", jsonObject("order", jsonObject("reference_number", order.reference, "currency", "INR", "placed_at", stamp(order.placed),
                "preferred_date", order.date, "preferred_time", order.time, "payment_option", order.payment, "user", jsonObject("name", user.name, "default_phone", user.phone),
                order.type.equals("PICKUP") ? "pickup_address" : "address", order.address, "variants", groups, "shipping", order.shipping,
                "packing_charges", order.packing, "shipping_discount", 0, "coupon_discount", order.couponDiscount, "zoppies_used", String.valueOf(order.zoppiesUsed),
                "total_savings", roundMoney(amount(order, true) + order.couponDiscount), "payable_amount", payable(order), "max_food_coupons_allowed", 0),
                "zoppieDetails", jsonObject("zoppiesEarned", order.zoppiesEarned, "zoppiesUsed", order.zoppiesUsed, "zoppies", balance,
                        "zoppiesEarnedValue", money(order.zoppiesEarned / 10.0), "zoppiesUsedValue", money(order.zoppiesUsed / 10.0), "zoppiesValue", money(balance / 10.0)),
                "taxDetails", taxes)));
    }

    private JSONArray rate() {
        Order order = order(params.get("order"));
        double rating;
        try {
            rating = Double.parseDouble(params.get("rating"));
        } catch (RuntimeException e) {
            rating = 0;
        }
        if (order == null || !status(order).equals("COMPLETED") || rating < 1 || rating > 5)
            return jsonArray(message("ERROR", order == null ? "No such order." : "You can rate an order from 1 to 5 once it is delivered."));
        order.rating = rating;
        return jsonArray(message("SUCCESS", "Thank you for rating order " + order.reference + "."));
    }

    // ---- account

    private Object signupForm() {
        if (user != null)
            return jsonObject("name", "GoTo", "data", "my-account.json");
        return jsonArray(widget("SignupForm", jsonObject("touchpointsData", data.optJSONArray("touchpoints"), "pincode", session.pincode)));
    }

    private JSONArray signup() {
        String name = params.getOrDefault("name", "").trim(), phone = params.getOrDefault("phone", "").trim(), email = params.getOrDefault("email", "").trim(),
                pin = params.getOrDefault("pincode", "").trim(), code = params.getOrDefault("referral_code", "").trim();
        User referrer = null;
        for (User x : shop.users.values()) {
            if (x.phone.equals(phone) || !email.isEmpty() && x.email.equalsIgnoreCase(email))
                return jsonArray(message("ERROR", "An account with this phone or e-mail exists already. Please log in."));
            referrer = x.code.equalsIgnoreCase(code) ? x : referrer;
        }
        if (name.isEmpty() || !phone.matches("[789]\\d{9}") || params.getOrDefault("address", "").isBlank())
            return jsonArray(message("ERROR", "Please give your name, a 10 digit mobile number and your address."));
        if (!served(pin))
            return jsonArray(message("ERROR", "Sorry, we do not deliver to " + pin + " yet."));
        if (!code.isEmpty() && referrer == null)
            return jsonArray(message("ERROR", "The referral code " + code + " is not valid."));
        User n = new User();
        n.id = ++shop.nextId;
        n.name = name;
        n.phone = phone;
        n.email = email;
        n.password = String.format("%06d", new Random().nextInt(1_000_000));
        n.code = name.replaceAll("[^A-Za-z]", "").toUpperCase() + n.id;
        n.referrer = referrer;
        shop.users.put(n.id, n);
        shop.addAddress(n, ++shop.nextId, params.get("address").trim(), params.getOrDefault("landmark", "").trim(), pin);
        if (referrer != null)
            referrer.referrals.add(jsonObject("user", n.id, "username", name, "join_time", LocalDate.now().toString(), "shopped", false, "zoppies_earned", 0));
        return jsonArray(message("SUCCESS", "Welcome, " + name + "! Your password is " + n.password + ". Please log in; you can change it in My Account."));
    }

    /** Logs in with username (e-mail or phone) and password; the reply's Message carries the guid for the Authorization header. */
    private JSONArray login() {
        String name = params.getOrDefault("username", "").trim();
        for (User x : shop.users.values())
            if ((x.phone.equals(name) || x.email.equalsIgnoreCase(name)) && !name.isEmpty() && x.password.equals(params.get("password"))) {
                user = x;
                session.user = x.id;
                String guid = UUID.randomUUID().toString();
                shop.guids.put(guid, session);
                return page("Home", null, widget("Message", jsonObject("type", "SUCCESS", "text", "Welcome back, " + x.name + "!", "guid", guid, "user_id", String.valueOf(x.id))));
            }
        return jsonArray(message("ERROR", "The e-mail, phone or password is wrong."));
    }

    private JSONObject logout() {
        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        if (auth != null)
            shop.guids.remove(auth.replaceFirst("^RalviLin ", "").trim());
        session.user = null;
        if (session.coupon != null)
            cookie("coupon", "");
        session.coupon = null;
        return jsonObject("status", "ok");
    }

    private Object changePassword() {
        if (!user.password.equals(params.get("oldPassword")))
            return jsonArray(message("ERROR", "Your current password is wrong."));
        if (params.getOrDefault("newPassword", "").length() < 6)
            return jsonArray(message("ERROR", "The new password needs at least 6 characters."));
        user.password = params.get("newPassword");
        return jsonArray(message("SUCCESS", "Your password is changed."));
    }

    private JSONObject card() {
        Set<Long> mine = new java.util.HashSet<>();
        for (Order order : shop.ordersOf(user))
            for (JSONObject it : order.items)
                mine.add(shop.variants.get(it.optLong("vid")).optLong("pid"));
        return widget("CardAndSnapshot", jsonObject("userDetails", jsonObject("zoppies", shop.balance(user), "last_transaction_time",
                user.transactions.isEmpty() ? JSONObject.NULL : user.transactions.get(0).opt("date"), "my_products_count", mine.size()), "addressesHeading", "Your addresses"));
    }

    private JSONArray myAccount() {
        return page("My account", null, card());
    }

    private JSONArray myProducts() {
        List<JSONObject> l = new ArrayList<>();
        for (Order order : shop.ordersOf(user))
            for (JSONObject it : order.items)
                if (!l.contains(shop.products.get(shop.variants.get(it.optLong("vid")).optLong("pid"))))
                    l.add(shop.products.get(shop.variants.get(it.optLong("vid")).optLong("pid")));
        return page("My products", null, widget("ProductGrid", grid("My products", l)));
    }

    /** The month ?month= (0 = this month, n = n months back): its orders and the amounts by category and brand. */
    private JSONArray summaries() {
        List<Order> mine = shop.ordersOf(user);
        LocalDate first = mine.isEmpty() ? LocalDate.now() : LocalDate.parse(mine.get(mine.size() - 1).date);
        int limit = (int) Math.min(12, java.time.temporal.ChronoUnit.MONTHS.between(first.withDayOfMonth(1), LocalDate.now().withDayOfMonth(1)));
        int month = (int) Math.max(0, Math.min(limit, numberParam("month")));
        String ym = LocalDate.now().minusMonths(month).toString().substring(0, 7);
        List<JSONObject> orders = new ArrayList<>();
        Map<String, Double> byCat = new LinkedHashMap<>(), byBrand = new LinkedHashMap<>();
        double total = 0, saved = 0;
        for (Order order : mine)
            if (!order.cancelled && order.date.startsWith(ym)) {
                orders.add(entry(order));
                total += invoice(order);
                saved += amount(order, true) + order.couponDiscount;
                for (JSONObject it : order.items) {
                    JSONObject pr = shop.products.get(shop.variants.get(it.optLong("vid")).optLong("pid"));
                    byCat.merge(shop.top(shop.categories.get(pr.optLong("category"))).optString("name"), itemValue(it, false), Double::sum);
                    byBrand.merge(shop.brands.get(pr.optLong("brand")).optString("name"), itemValue(it, false), Double::sum);
                }
            }
        return page("Monthly summary", null, widget("monthlySummaries", jsonObject("monthLimit", limit, "selectedMonth", month, "totalShoppingAmount", roundMoney(total),
                "totalSaving", roundMoney(saved), "orders", jsonArray(orders), "categories", amounts(byCat), "brands", amounts(byBrand))));
    }

    private static JSONArray amounts(Map<String, Double> m) {
        JSONArray a = new JSONArray();
        m.forEach((k, v) -> a.put(jsonObject("name", k, "amount", roundMoney(v))));
        return a;
    }

    private JSONArray myZoppies() {
        long earned = 0, spent = 0;
        JSONArray transactions = new JSONArray();
        for (JSONObject t : user.transactions) {
            earned += t.optLong("credit");
            spent += t.optLong("debit");
            transactions.put(jsonObject("date", t.opt("date"), "credit", t.opt("credit"), "debit", t.opt("debit"), "reason", t.opt("reason")));
        }
        return page("My zoppies", null, card(), widget("UserTransactions", jsonObject("zoppieTransactions", jsonObject("balance", shop.balance(user), "total_earned", earned,
                "total_recharged", 0, "total_spent", spent, "total_expired", "0", "transactions", transactions))));
    }

    private JSONArray invite() {
        JSONObject t = data.optJSONObject("invite");
        String bonus = String.valueOf(data.optLong("referralBonus")), text = t.optString("message").replace("{code}", user.code).replace("{bonus}", bonus),
                link = t.optString("store_link");
        int from = (int) Math.min(user.referrals.size(), (Math.max(1, numberParam("page")) - 1) * 10);
        return page("Refer a friend", null, widget("InviteModule", jsonObject("subject", t.opt("subject"), "message", text, "shareText", text,
                "facebook_text", text, "twitterText", text, "whatsappText", text, "app_store_link", link, "play_store_link", link,
                "windows_store_link", link, "referral_title", t.opt("referral_title"), "referral_message", t.optString("referral_message").replace("{bonus}", bonus),
                "inviteThumbUrl", imageUrl("invite"), "referred_users", jsonObject("count", user.referrals.size(),
                        "data", jsonArray(user.referrals.subList(from, Math.min(user.referrals.size(), from + 10)))))));
    }

    private JSONArray notifications() {
        List<JSONObject> l = new ArrayList<>();
        Set<Long> read = user != null ? user.read : session.read;
        for (JSONObject n : list(data.optJSONArray("notifications")))
            l.add(jsonObject("id", idOf(n), "message", n.opt("message"), "image_url", imageUrl("note"), "action", n.opt("action"),
                    "sent_at", stamp(now - n.optLong("days") * DAY), "at", now - n.optLong("days") * DAY));
        if (user != null)
            for (JSONObject n : user.notes)
                l.add(copy(n));
        l.sort(Comparator.comparingLong(n -> -n.optLong("at")));
        for (JSONObject n : l)
            put(n, "read", read.contains(idOf(n)) ? 1 : 0).remove("at");
        return page("Notifications", null, widget("notifications", jsonArray(l)));
    }

    private JSONArray notificationUsed() {
        if (params.containsKey("notification_id"))
            (user != null ? user.read : session.read).add(numberParam("notification_id"));
        return jsonArray(message("SUCCESS", "Noted."));
    }

    private JSONArray device() {
        String uuid = params.getOrDefault("uuid", "");
        if (uuid.isEmpty())
            return jsonArray(message("ERROR", "The device has no uuid."));
        if (path.startsWith("map") && (user == null || !String.valueOf(user.id).equals(params.get("user_id"))))
            return jsonArray(message("ERROR", "Please log in to link this device."));
        shop.devices.put(uuid, jsonObject("token", params.get("token"), "metadata", params.get("metadata"), "user", user == null ? null : user.id, "at", now));
        return jsonArray(message("SUCCESS", path.startsWith("map") ? "Device linked to your account." : "Device registered."));
    }
}
