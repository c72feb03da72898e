/*
 * Stand-in for the app's server, which can't be had: a small HTTP server on this machine that
 * keeps users, OTPs, shops, products and inquiries in memory, seeded from stubs/server/seed.txt,
 * and answers the requests the app makes (shared/SERVER.md) in the same XML.
 * An OTP and a new user's password, which a real server would send by SMS, are printed here.
 *
 * Start: java stubs/server/stubserver/ShopServer.java [port] [seed file]
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

public class ShopServer {

    static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("dd-MM-yyyy");

    static class User {
        String mobile, password, usertype, name, email, stateId, city, pincode, address;
    }

    public static class Shop {
        public String owner, status, name, categoryId, description, mobile, whatsapp, email, stateId, district,
                address, pincode, gst, opening, closing, reason = "", latitude = "", longitude = "";
        public List<String> images = new ArrayList<>();
    }

    static class Product {
        String id, owner, subcategoryId, name, description, mrp, discountType, discount, size, colour, details, outOfStock;
        List<String> images = new ArrayList<>();
    }

    public static class Inquiry {
        public int id, count;
        public String productId, buyer, remarks = "";
        public LocalDate date, updateDate;
        public boolean closed;
    }

    final List<String> usertypes = new ArrayList<>();
    final Map<String, String> states = new LinkedHashMap<>();
    final Map<String, String> shopCategories = new LinkedHashMap<>();
    final Map<String, String> categories = new LinkedHashMap<>();
    final Map<String, String[]> subcategories = new LinkedHashMap<>(); // id -> {categoryId, name}
    final Map<String, User> users = new LinkedHashMap<>();
    final Map<String, Map<String, String>> pendingRegistrations = new TreeMap<>(); // mobile -> request with its OTP
    final Map<String, Shop> shops = new LinkedHashMap<>();
    final Map<String, Product> products = new LinkedHashMap<>();
    final List<Inquiry> inquiries = new ArrayList<>();
    final Map<String, byte[]> uploadedImages = new TreeMap<>();
    final SecureRandom random = new SecureRandom();
    /** The address of each request, as the app sent it. */
    public final List<String> addresses = Collections.synchronizedList(new ArrayList<>());
    private HttpServer http;

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        Path seed = Path.of(args.length > 1 ? args[1] : "stubs/server/seed.txt");
        ShopServer server = start(port, seed);
        System.out.println("Server replacement on http://localhost:" + server.port() + "/ (seed " + seed + ")");
    }

    /** Starts a server on the loopback address; port 0 takes a free one. */
    public static ShopServer start(int port, Path seed) throws IOException {
        ShopServer server = new ShopServer();
        server.load(seed);
        server.http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.http.createContext("/", server::handle);
        server.http.start();
        return server;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://localhost:" + port() + "/";
    }

    public void stop() {
        http.stop(0);
    }

    // ---- seed data

    synchronized void load(Path seed) throws IOException {
        for (String line : Files.readAllLines(seed, StandardCharsets.UTF_8)) {
            if (line.isBlank() || line.startsWith("#")) {
                continue;
            }
            String[] f = line.split("\\|", -1);
            switch (f[0]) {
                case "usertype": usertypes.add(f[1]); break;
                case "state": states.put(f[1], f[2]); break;
                case "shopcategory": shopCategories.put(f[1], f[2]); break;
                case "category": categories.put(f[1], f[2]); break;
                case "subcategory": subcategories.put(f[1], new String[]{f[2], f[3]}); break;
                case "user": {
                    User u = new User();
                    u.mobile = f[1]; u.password = f[2]; u.usertype = f[3]; u.name = f[4]; u.email = f[5];
                    u.stateId = f[6]; u.city = f[7]; u.pincode = f[8]; u.address = f[9];
                    users.put(u.mobile, u);
                    break;
                }
                case "shop": {
                    Shop s = new Shop();
                    s.owner = f[1]; s.status = f[2]; s.name = f[3]; s.categoryId = f[4]; s.description = f[5];
                    s.mobile = f[6]; s.whatsapp = f[7]; s.email = f[8]; s.stateId = f[9]; s.district = f[10];
                    s.address = f[11]; s.pincode = f[12]; s.gst = f[13]; s.opening = f[14]; s.closing = f[15];
                    s.reason = f[16];
                    s.images = seedImages(f[17]);
                    shops.put(s.owner, s);
                    break;
                }
                case "product": {
                    Product p = new Product();
                    p.id = f[1]; p.owner = f[2]; p.subcategoryId = f[3]; p.name = f[4]; p.description = f[5];
                    p.mrp = f[6]; p.discountType = f[7]; p.discount = f[8]; p.size = f[9]; p.colour = f[10];
                    p.details = f[11]; p.outOfStock = f[12];
                    p.images = seedImages(f[13]);
                    products.put(p.id, p);
                    break;
                }
                case "inquiry": {
                    Inquiry q = new Inquiry();
                    q.id = Integer.parseInt(f[1]); q.productId = f[2]; q.buyer = f[3]; q.date = date(f[4]);
                    q.closed = Boolean.parseBoolean(f[5]); q.remarks = f[6];
                    q.updateDate = f[7].isEmpty() ? null : date(f[7]);
                    q.count = Integer.parseInt(f[8]);
                    inquiries.add(q);
                    break;
                }
                default: throw new IOException("unknown seed record: " + line);
            }
        }
    }

    private static LocalDate date(String text) {
        return text.equals("today") ? LocalDate.now() : LocalDate.parse(text, DATE);
    }

    private static List<String> seedImages(String names) {
        List<String> images = new ArrayList<>();
        for (String name : names.split(",")) {
            if (!name.isEmpty()) {
                images.add(name + ".png");
            }
        }
        return images;
    }

    // ---- HTTP

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            addresses.add(exchange.getRequestURI().toString());
            if (path.startsWith("/img/")) {
                serveImage(exchange, path.substring(5));
                return;
            }
            Map<String, String> p = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
            parseForm(exchange.getRequestURI().getRawQuery(), p);
            if (exchange.getRequestMethod().equals("POST")) {
                parseForm(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), p);
            }
            String base = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/img/";
            String page = path.substring(path.lastIndexOf('/') + 1).toLowerCase();
            String answer;
            synchronized (this) {
                switch (page) {
                    case "login.aspx": answer = login(p); break;
                    case "register.aspx": answer = register(p); break;
                    case "gettypelist.aspx": answer = typeList(p, base); break;
                    case "shopreg.aspx": answer = shopRegistration(p, base); break;
                    case "product.aspx": answer = product(p, base); break;
                    case "productenquiry.aspx": answer = productInquiry(p); break;
                    default:
                        send(exchange, 404, "text/plain", "no such page".getBytes(StandardCharsets.UTF_8));
                        return;
                }
            }
            boolean html = answer.startsWith("<html");
            send(exchange, 200, html ? "text/html; charset=utf-8" : "text/xml; charset=utf-8",
                    answer.getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void parseForm(String form, Map<String, String> into) {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private synchronized void serveImage(HttpExchange exchange, String name) throws IOException {
        byte[] uploaded = uploadedImages.get(name);
        if (uploaded != null) {
            send(exchange, 200, "image/jpeg", uploaded);
        } else if (name.endsWith(".png")) {
            send(exchange, 200, "image/png", solidPng(name.hashCode()));
        } else {
            send(exchange, 404, "text/plain", new byte[0]);
        }
    }

    /** A 64x64 picture in one colour, taken from the name: the seed's pictures. */
    static byte[] solidPng(int seed) {
        int w = 64;
        byte[] raw = new byte[w * (1 + 3 * w)];
        for (int y = 0; y < w; y++) {
            for (int x = 0; x < w; x++) {
                int i = y * (1 + 3 * w) + 1 + 3 * x;
                raw[i] = (byte) (seed >> 16 | 0x40);
                raw[i + 1] = (byte) (seed >> 8 | 0x40);
                raw[i + 2] = (byte) (seed | 0x40);
            }
        }
        Deflater deflater = new Deflater();
        deflater.setInput(raw);
        deflater.finish();
        byte[] buffer = new byte[raw.length + 64];
        byte[] idat = java.util.Arrays.copyOf(buffer, deflater.deflate(buffer));
        byte[] ihdr = {0, 0, 0, (byte) w, 0, 0, 0, (byte) w, 8, 2, 0, 0, 0};
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        out.writeBytes(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(out, "IHDR", ihdr);
        chunk(out, "IDAT", idat);
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(java.io.ByteArrayOutputStream out, String type, byte[] data) {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        writeInt(out, data.length);
        out.writeBytes(t);
        out.writeBytes(data);
        writeInt(out, (int) crc.getValue());
    }

    private static void writeInt(java.io.ByteArrayOutputStream out, int v) {
        out.write(v >>> 24);
        out.write(v >>> 16);
        out.write(v >>> 8);
        out.write(v);
    }

    // ---- XML answers

    static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /** &lt;Tag&gt;value&lt;/Tag&gt; for each tag, value pair. */
    static String tags(String... tagsAndValues) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < tagsAndValues.length; i += 2) {
            sb.append('<').append(tagsAndValues[i]).append('>').append(esc(tagsAndValues[i + 1]))
                    .append("</").append(tagsAndValues[i]).append('>');
        }
        return sb.toString();
    }

    static String status(boolean success, String message, String... more) {
        return "<NewDataSet><data>" + tags("status", success ? "Success" : "Failure", "message", message)
                + tags(more) + "</data></NewDataSet>";
    }

    static String list(List<String> records) {
        StringBuilder sb = new StringBuilder("<NewDataSet>");
        for (String record : records) {
            sb.append("<Recharge>").append(record).append("</Recharge>");
        }
        return sb.append("</NewDataSet>").toString();
    }

    private User signedIn(Map<String, String> p) {
        User u = users.get(p.getOrDefault("UserName", ""));
        return u != null && u.password.equals(p.get("Password")) ? u : null;
    }

    private static final String BAD_LOGIN = status(false, "Invalid username or password");

    // ---- pages

    String login(Map<String, String> p) {
        User u = signedIn(p);
        return u == null ? BAD_LOGIN : status(true, "Welcome " + u.name, "Usertype", u.usertype, "Name", u.name);
    }

    String register(Map<String, String> p) {
        String mobile = p.getOrDefault("Mobile", "");
        if (!mobile.matches("\\d{10}")) {
            return status(false, "Please enter a valid 10 digit mobile number");
        }
        if (users.containsKey(mobile)) {
            return status(false, "Mobile number " + mobile + " is already registered");
        }
        for (String field : new String[]{"Name", "Email", "Usertype", "State", "City", "PinCode", "Address"}) {
            if (p.getOrDefault(field, "").isBlank()) {
                return status(false, field + " is required");
            }
        }
        if (!usertypes.contains(p.get("Usertype")) || !states.containsKey(p.get("State"))) {
            return status(false, "Unknown user type or state");
        }
        if ("1".equals(p.get("ReqMode"))) {
            Map<String, String> pending = pendingRegistrations.get(mobile);
            if (pending == null || !pending.get("OTP").equals(p.get("OTP"))) {
                return status(false, "Invalid OTP");
            }
            pendingRegistrations.remove(mobile);
            User u = new User();
            u.mobile = mobile; u.name = p.get("Name"); u.email = p.get("Email"); u.usertype = p.get("Usertype");
            u.stateId = p.get("State"); u.city = p.get("City"); u.pincode = p.get("PinCode"); u.address = p.get("Address");
            u.password = String.format("%06d", random.nextInt(1_000_000));
            users.put(mobile, u);
            System.out.println("Password for " + mobile + ": " + u.password);
            return status(true, "Registration successful. Your password is " + u.password);
        }
        Map<String, String> pending = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        pending.putAll(p);
        pending.put("OTP", String.format("%06d", random.nextInt(1_000_000)));
        pendingRegistrations.put(mobile, pending);
        System.out.println("OTP for " + mobile + ": " + pending.get("OTP"));
        return status(true, "OTP sent to " + mobile);
    }

    /** The OTP last sent to mobile, as the SMS would carry it; null when none is waiting. */
    public synchronized String otpFor(String mobile) {
        Map<String, String> pending = pendingRegistrations.get(mobile);
        return pending == null ? null : pending.get("OTP");
    }

    String typeList(Map<String, String> p, String base) {
        List<String> out = new ArrayList<>();
        switch (p.getOrDefault("ReqMode", "")) {
            case "0":
                usertypes.forEach(t -> out.add(tags("User", t)));
                return list(out);
            case "1":
                states.forEach((id, name) -> out.add(tags("State", name, "StateId", id)));
                return list(out);
            case "2":
                shopCategories.forEach((id, name) -> out.add(tags("Name", name, "Id", id)));
                return list(out);
            case "3":
                if (signedIn(p) == null) return BAD_LOGIN;
                categories.forEach((id, name) -> out.add(tags("CategoryId", id, "CategoryName", name,
                        "Image", base + "category-" + id + ".png")));
                return list(out);
            case "4":
                if (signedIn(p) == null) return BAD_LOGIN;
                String category = p.getOrDefault("Value1", "");
                subcategories.forEach((id, s) -> {
                    if (category.isEmpty() || category.equals(s[0])) {
                        out.add(tags("SubCategoryId", id, "SubCategoryName", s[1], "CategoryId", s[0],
                                "Image", base + "subcategory-" + id + ".png"));
                    }
                });
                return list(out);
            default:
                return status(false, "Unknown ReqMode");
        }
    }

    String shopRegistration(Map<String, String> p, String base) {
        User u = signedIn(p);
        if (u == null) return BAD_LOGIN;
        String mode = p.getOrDefault("ReqMode", "");
        Shop shop = shops.get(u.mobile);
        if (mode.equals("1")) {
            if (shop != null && !shop.status.equals("Rejected")) {
                return status(false, "Your shop is already registered (" + shop.status + ")");
            }
            for (String field : new String[]{"ShopCategory", "ShopName", "Mobile", "Whatsapp", "Description", "Email",
                    "State", "Address", "District", "Pincode", "OpeningTime", "ClosingTime", "Image1"}) {
                if (p.getOrDefault(field, "").isBlank()) {
                    return status(false, field + " is required");
                }
            }
            if (!shopCategories.containsKey(p.get("ShopCategory")) || !states.containsKey(p.get("State"))) {
                return status(false, "Unknown shop category or state");
            }
            Shop s = new Shop();
            s.owner = u.mobile; s.status = "Pending"; s.name = p.get("ShopName"); s.categoryId = p.get("ShopCategory");
            s.description = p.get("Description"); s.mobile = p.get("Mobile"); s.whatsapp = p.get("Whatsapp");
            s.email = p.get("Email"); s.stateId = p.get("State"); s.district = p.get("District");
            s.address = p.get("Address"); s.pincode = p.get("Pincode"); s.gst = p.getOrDefault("GST", "");
            s.opening = p.get("OpeningTime"); s.closing = p.get("ClosingTime");
            s.latitude = p.getOrDefault("Latitude", ""); s.longitude = p.getOrDefault("Longitude", "");
            for (int i = 1; i <= 4; i++) {
                String image = p.getOrDefault("Image" + i, "");
                if (!image.isBlank()) {
                    String name = "shop-" + u.mobile + "-" + i + ".jpg";
                    uploadedImages.put(name, Base64.getMimeDecoder().decode(image));
                    s.images.add(name);
                }
            }
            shops.put(u.mobile, s);
            return status(true, "Your shop is registered and waits for approval");
        }
        if (!mode.equals("0") && !mode.equals("2")) {
            return status(false, "Unknown ReqMode");
        }
        if (shop == null) {
            return status(true, "No shop registered", "ShopStatus", "New");
        }
        List<String> fields = new ArrayList<>(List.of("ShopStatus", shop.status, "ShopName", shop.name,
                "ShopCatId", shop.categoryId, "Description", shop.description, "Mobile", shop.mobile,
                "WhatsAppNo", shop.whatsapp, "Email", shop.email, "StateId", shop.stateId, "District", shop.district,
                "Address", shop.address, "Pincode", shop.pincode, "GSTNo", shop.gst,
                "OpeningTime", shop.opening, "ClosingTime", shop.closing, "Reason", shop.reason));
        for (int i = 0; i < 4; i++) {
            fields.add("Image" + (i + 1));
            fields.add(i < shop.images.size() ? base + shop.images.get(i) : "");
        }
        String slider = "";
        if (mode.equals("2")) {
            fields.addAll(List.of("StateName", states.get(shop.stateId), "ShopCatName", shopCategories.get(shop.categoryId)));
            slider = slider(shop.images, base);
        }
        return status(true, "Shop details", fields.toArray(new String[0])).replace("</NewDataSet>", slider + "</NewDataSet>");
    }

    static String slider(List<String> images, String base) {
        StringBuilder sb = new StringBuilder();
        images.forEach(image -> sb.append("<slider>").append(tags("sliderimage", base + image)).append("</slider>"));
        return sb.toString();
    }

    static String money(double value) {
        return value % 1 == 0 ? String.valueOf((long) value) : String.format("%.2f", value);
    }

    static double total(Product p) {
        double mrp = Double.parseDouble(p.mrp), discount = Double.parseDouble(p.discount);
        return p.discountType.equals("%") ? mrp - mrp * discount / 100 : mrp - discount;
    }

    /** A product as the lists show it; Discount is the text the list shows, empty for none. */
    private String listed(Product p, String base) {
        String discount = Double.parseDouble(p.discount) <= 0 ? ""
                : p.discountType.equals("%") ? p.discount + "% off" : "\u20B9" + p.discount + " off";
        return tags("Id", p.id, "PName", p.name, "Image", base + p.images.get(0), "MRP", p.mrp,
                "Discount", discount, "TotalAmount", money(total(p)), "isOutOfStock", p.outOfStock,
                "SubCategoryId", p.subcategoryId, "SubCategoryName", subcategories.get(p.subcategoryId)[1]);
    }

    String product(Map<String, String> p, String base) {
        User u = signedIn(p);
        if (u == null) return BAD_LOGIN;
        String value1 = p.getOrDefault("Value1", "");
        Product product = products.get(value1);
        List<String> out = new ArrayList<>();
        switch (p.getOrDefault("ReqMode", "")) {
            case "2": {
                if (product == null) return status(false, "Product not found");
                String[] sub = subcategories.get(product.subcategoryId);
                return status(true, "Product details", "ProductName", product.name, "Description", product.description,
                        "Category", categories.get(sub[0]), "subcategory", sub[1], "MRP", product.mrp,
                        "Discounttype", product.discountType, "Discount", product.discount,
                        "DiscountAmount", money(Double.parseDouble(product.mrp) - total(product)),
                        "TotalAmount", money(total(product)), "ProductStatus", "Active", "Size", product.size,
                        "PColor", product.colour, "Details", product.details, "isOutOfStock", product.outOfStock)
                        .replace("</NewDataSet>", slider(product.images, base) + "</NewDataSet>");
            }
            case "3":
                for (String subcategory : subcategories.keySet()) {
                    products.values().stream().filter(x -> x.subcategoryId.equals(subcategory))
                            .forEach(x -> out.add(listed(x, base)));
                }
                return list(out);
            case "4":
                products.values().stream().filter(x -> x.subcategoryId.equals(value1)).forEach(x -> out.add(listed(x, base)));
                return list(out);
            case "5": {
                if (product == null) return "<html><body><p>Product not found</p></body></html>";
                return "<html><body><h3>" + esc(product.name) + "</h3><p>" + esc(product.details) + "</p><table>"
                        + "<tr><td>Size</td><td>" + esc(product.size) + "</td></tr>"
                        + "<tr><td>MRP</td><td>&#8377;" + esc(product.mrp) + "</td></tr>"
                        + "<tr><td>Price</td><td>&#8377;" + money(total(product)) + "</td></tr>"
                        + "<tr><td>In stock</td><td>" + (product.outOfStock.equalsIgnoreCase("yes") ? "No" : "Yes") + "</td></tr>"
                        + "</table></body></html>";
            }
            case "6":
                if (product == null) return status(false, "Product not found");
                if (!product.owner.equals(u.mobile)) return status(false, "You can delete only your own shop's products");
                products.remove(value1);
                return status(true, "Product deleted");
            case "7": {
                String text = value1.toLowerCase();
                products.values().stream().filter(x -> x.name.toLowerCase().contains(text)).forEach(x ->
                        out.add(tags("Id", x.id, "PName", x.name, "SubCategoryName", subcategories.get(x.subcategoryId)[1],
                                "Image", base + x.images.get(0))));
                return out.isEmpty() ? status(false, "No product found") : list(out);
            }
            default:
                return status(false, "Unknown ReqMode");
        }
    }

    String productInquiry(Map<String, String> p) {
        User u = signedIn(p);
        if (u == null) return BAD_LOGIN;
        switch (p.getOrDefault("ReqMode", "")) {
            case "0": {
                Product product = products.get(p.getOrDefault("Value1", ""));
                Shop shop = product == null ? null : shops.get(product.owner);
                if (shop == null) return status(false, "Product not found");
                Inquiry q = inquiries.stream().filter(x -> !x.closed && x.productId.equals(product.id) && x.buyer.equals(u.mobile))
                        .findFirst().orElse(null);
                if (q == null) {
                    q = new Inquiry();
                    q.id = inquiries.stream().mapToInt(x -> x.id).max().orElse(0) + 1;
                    q.productId = product.id;
                    q.buyer = u.mobile;
                    inquiries.add(q);
                }
                q.count++;
                q.date = LocalDate.now();
                return status(true, "Your inquiry is sent to the shop", "ShopName", shop.name,
                        "ShopDescription", shop.description, "ShopMobile", shop.mobile, "ShopWhatsAppNo", shop.whatsapp,
                        "ShopEmail", shop.email, "ShopState", states.get(shop.stateId), "ShopDistrict", shop.district,
                        "ShopAddress", shop.address, "ShopPincode", shop.pincode,
                        "ShopTiming", shop.opening + " - " + shop.closing);
            }
            case "1": {
                LocalDate from = LocalDate.parse(p.get("Value1"), DATE), to = LocalDate.parse(p.get("Value2"), DATE);
                String category = p.getOrDefault("Value3", ""), subcategory = p.getOrDefault("Value4", "");
                List<String> out = new ArrayList<>();
                for (Inquiry q : inquiries) {
                    Product product = products.get(q.productId);
                    if (product == null || !product.owner.equals(u.mobile) || q.date.isBefore(from) || q.date.isAfter(to)) {
                        continue;
                    }
                    String[] sub = subcategories.get(product.subcategoryId);
                    if ((!category.isEmpty() && !category.equals(sub[0])) || (!subcategory.isEmpty() && !subcategory.equals(product.subcategoryId))) {
                        continue;
                    }
                    out.add(tags("UserName", users.get(q.buyer).name, "PName", product.name, "Category", categories.get(sub[0]),
                            "subCategory", sub[1], "MRP", product.mrp, "Discounttype", product.discountType,
                            "Discount", product.discount, "TotalAmount", money(total(product)), "Date", q.date.format(DATE),
                            "UpdateDate", q.updateDate == null ? "" : q.updateDate.format(DATE),
                            "TotalCount", String.valueOf(q.count), "Status", String.valueOf(q.closed), "Id", String.valueOf(q.id)));
                }
                return list(out);
            }
            case "2": {
                String remarks = p.getOrDefault("Value2", "");
                Inquiry q = inquiries.stream().filter(x -> String.valueOf(x.id).equals(p.get("Value1"))).findFirst().orElse(null);
                Product product = q == null ? null : products.get(q.productId);
                if (product == null || !product.owner.equals(u.mobile)) return status(false, "Inquiry not found");
                if (remarks.isBlank()) return status(false, "Please enter remarks");
                q.closed = true;
                q.remarks = remarks;
                q.updateDate = LocalDate.now();
                return status(true, "Inquiry closed");
            }
            default:
                return status(false, "Unknown ReqMode");
        }
    }

    // ---- what tests read back

    public synchronized Shop shop(String owner) {
        return shops.get(owner);
    }

    public synchronized boolean hasUser(String mobile, String password) {
        User u = users.get(mobile);
        return u != null && u.password.equals(password);
    }

    public synchronized boolean hasProduct(String id) {
        return products.containsKey(id);
    }

    public synchronized List<Inquiry> inquiries() {
        return new ArrayList<>(inquiries);
    }
}
