package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.io.IOException;
import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Stand-in for the shop chain's API server, which can't be had here. It answers every endpoint the
 * app calls (form fields POSTed to {@code /smt_*.php}) with the Shift_JIS XML envelope
 * {@code <result code message><response>…</response></result>}, computed from an in-memory store
 * seeded from {@code seed.xml} beside this file: logins check the password, registrations add
 * accounts and cards, reading a notice or coupon marks it read (a coupon also used), bookings are
 * kept. The web pages (questionnaire, store map, payment, takeover) are plain HTML showing what
 * was posted.
 */
public class ShopServer {
    public static final int PORT = 8480;
    /** The seed file, relative to the project's root. */
    public static final String SEED = "stubs/server/seed.xml";
    static final Charset SJIS = Charset.forName("Shift_JIS");
    /** How long an answer takes, as over a phone's network: the screen that asked is laid out first. */
    static final long LATENCY_MILLIS = 100;

    private final HttpServer http;
    private final Document store;
    private int accountCounter;
    /** How often the list of each kind has been sent. */
    private final Map<String, Integer> listsSent = new LinkedHashMap<>();

    public ShopServer(int port) throws Exception {
        store = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(SEED));
        // A date given in the seed as "+N" is N days from today.
        NodeList every = store.getElementsByTagName("*");
        for (int i = 0; i < every.getLength(); i++) {
            NamedNodeMap attrs = every.item(i).getAttributes();
            for (int a = 0; a < attrs.getLength(); a++) {
                Node attr = attrs.item(a);
                if (attr.getNodeName().endsWith("date") && attr.getNodeValue().matches("\\+\\d+")) {
                    attr.setNodeValue(daysFromNow(Integer.parseInt(attr.getNodeValue().substring(1))));
                }
            }
        }
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
    }

    public static ShopServer start(int port) throws Exception {
        ShopServer server = new ShopServer(port);
        server.http.start();
        return server;
    }

    public void stop() {
        http.stop(0);
    }

    public static void main(String[] args) throws Exception {
        start(PORT);
        System.out.println("Stand-in shop server on http://127.0.0.1:" + PORT + "/");
    }

    /** A reply: the code and message of the envelope, and the inside of its response element. */
    static final class Reply {
        final int code;
        final String message;
        final String body;

        Reply(int code, String message, String body) {
            this.code = code;
            this.message = message;
            this.body = body;
        }
    }

    static Reply ok(String body) {
        return new Reply(0, "", body);
    }

    static Reply error(int code, String message) {
        return new Reply(code, message, null);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().replaceFirst("^/", "");
        Map<String, String> p = readForm(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        String query = exchange.getRequestURI().getRawQuery();
        if (query != null) {
            p.putAll(readForm(query));
        }
        try {
            Thread.sleep(LATENCY_MILLIS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        byte[] out;
        String type = "text/xml; charset=Shift_JIS";
        synchronized (this) {
            if (name.startsWith("smt_web_") || name.equals("smt_flag.php")) {
                out = page(name, p).getBytes(SJIS);
                type = "text/html; charset=Shift_JIS";
            } else {
                Reply r = answer(name, p);
                if (r == null) {
                    exchange.sendResponseHeaders(404, -1);
                    exchange.close();
                    return;
                }
                StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"Shift_JIS\"?><result code=\"")
                        .append(r.code).append("\" message=\"").append(escape(r.message)).append("\">");
                if (r.body != null) {
                    xml.append("<response>").append(r.body).append("</response>");
                }
                out = xml.append("</result>").toString().getBytes(SJIS);
            }
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    static Map<String, String> readForm(String form) {
        Map<String, String> params = new LinkedHashMap<>();
        for (String pair : form.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return params;
    }

    /** The answer of one API endpoint, or null for an unknown one. */
    Reply answer(String name, Map<String, String> p) {
        String hc = p.getOrDefault("headcode", ""), sc = p.getOrDefault("storecode", "");
        String inc = p.get("incorporateid"), acc = p.get("accountid");
        Element card = inc == null ? null : find("card", "incorporateid", inc);
        Element account = acc == null ? null : find("account", "accountid", acc);
        switch (name) {
            case "smt_version.php":
                return ok(xml(find("version", null, null)));
            case "smt_account_info.php": {
                Element company = find("company", "headcode", hc);
                if (company == null) return error(1, "Unknown company");
                return ok("<status new=\"1\" online=\"" + company.getAttribute("online") + "\" takeover=\""
                        + company.getAttribute("takeover") + "\" online_url=\"" + escape(company.getAttribute("online_url")) + "\"/>");
            }
            case "smt_login.php": {
                if (account == null || !account.getAttribute("pass").equals(p.get("pass"))) {
                    return error(3, "The account ID or password is wrong");
                }
                return ok(login(account));
            }
            case "smt_password_login.php": {
                if (account == null || !account.getAttribute("pass").equals(p.get("pass"))) return error(3, "Wrong password");
                List<Element> cards = all("card", "accountid", acc);
                return cards.isEmpty() ? error(1, "No card") : ok(storeInfo(cards.get(0)));
            }
            case "smt_shop_info.php":
                return card == null || !sameHead(card.getAttribute("headcode"), hc) ? error(1, "Unknown card") : ok(storeInfo(card));
            case "smt_head_key.php": {
                Element company = find("company", "headcode", hc);
                if (company == null || !company.getAttribute("headkey").equalsIgnoreCase(p.getOrDefault("headkey", ""))) {
                    return error(1, "Unknown company key");
                }
                return ok(text("headcode", hc) + text("head_name", company.getAttribute("head_name")) + text("presence", "1"));
            }
            case "smt_setup.php": {
                if (card == null) return error(1, "Unknown card");
                if (find("account", "accountid", acc) != null) return error(2, "The account ID is already used");
                String phone = p.getOrDefault("phone", "");
                if (!phone.matches("\\d{10,11}")) return error(3, "The phone number is wrong");
                Element created = store.createElement("account");
                created.setAttribute("accountid", acc);
                created.setAttribute("pass", p.getOrDefault("pass", ""));
                created.setAttribute("phone", phone);
                store.getDocumentElement().appendChild(created);
                card.setAttribute("accountid", acc);
                return ok(storeInfo(card));
            }
            case "smt_store.php": {
                // The app reads 2 as already registered to this member, 3 as authentication
                // failed, 4 as invalid information.
                if (card == null || !sameHead(card.getAttribute("headcode"), hc) || !card.getAttribute("storecode").equals(sc)) {
                    return error(4, "Unknown card");
                }
                if (account != null && card.getAttribute("accountid").equals(acc)) return error(2, "The card is already registered");
                if (account == null || !card.getAttribute("accountid").isEmpty()) return error(3, "The card belongs to another member");
                card.setAttribute("accountid", acc);
                return ok(storeInfo(card));
            }
            case "smt_contact.php": {
                Element owner = card == null ? null : find("account", "accountid", card.getAttribute("accountid"));
                String phone = p.getOrDefault("phone", "");
                if (owner == null || !owner.getAttribute("phone").equals(phone)) return error(1, "The phone number is not registered");
                owner.setAttribute("confirmid", confirmCode(phone));
                owner.setAttribute("email", p.getOrDefault("emailaddress", ""));
                return ok(storeInfo(card));
            }
            case "smt_confirm.php": {
                Element owner = card == null ? null : find("account", "accountid", card.getAttribute("accountid"));
                if (owner == null) return error(1, "Unknown card");
                boolean right = owner.hasAttribute("confirmid") && owner.getAttribute("confirmid").equals(p.get("confirmid"));
                return ok(text("status", right ? "0" : "1") + text("accountid", owner.getAttribute("accountid"))
                        + text("incorporateid", inc));
            }
            case "smt_phone_lookup.php": {
                Element pending = find("registration", "phone", p.getOrDefault("phone", ""));
                return ok(text("status", pending == null ? "0" : "1"));
            }
            case "smt_registration.php":
                return ok(register(p));
            case "smt_phone_confirm.php":
                return ok(confirmRegistration(p));
            case "smt_email.php": {
                Element pending = find("registration", "phone", p.getOrDefault("phone", ""));
                if (pending == null) {
                    return ok(text("validation_flag", "1") + "<info id=\"PHONE\" message=\"" + urlEncode("No registration for this phone") + "\"/>");
                }
                pending.setAttribute("email", p.getOrDefault("emailaddress", ""));
                return ok(text("validation_flag", "0"));
            }
            case "smt_incorporate.php": {
                Element owner = card == null ? null : find("account", "accountid", card.getAttribute("accountid"));
                if (owner == null) return error(1, "Unknown card");
                return ok(text("zip", owner.getAttribute("zip")) + text("address1", owner.getAttribute("address1"))
                        + text("address2", owner.getAttribute("address2")));
            }
            case "smt_address.php": {
                Element owner = card == null ? null : find("account", "accountid", card.getAttribute("accountid"));
                if (owner == null) return error(1, "Unknown card");
                for (String key : new String[] {"zip", "address1", "address2"}) owner.setAttribute(key, p.getOrDefault(key, ""));
                return ok("");
            }
            case "smt_company.php":
                if (card == null || !card.getAttribute("headcode").equals(hc)) return error(1, "Unknown card");
                for (Element each : all("card", "accountid", card.getAttribute("accountid"))) {
                    if (each.getAttribute("headcode").equals(hc)) each.setAttribute("accountid", "");
                }
                return ok("");
            case "smt_token.php":
                if (account != null) account.setAttribute("token", p.getOrDefault("new_token", ""));
                return ok("");
            case "smt_status.php":
                return ok(xml(first("banner")) + xml(first("popup")));
            case "smt_coupon_wallet.php":
                return ok(wallet(acc));
            case "smt_coupon_list.php":
                return ok(listFor("coupon", acc, hc));
            case "smt_questionnaire_list.php":
                return ok(listFor("questionnaire", acc, hc));
            case "smt_notice_list.php":
                if (p.containsKey("heads[0][headcode]")) {
                    for (int i = 0; p.containsKey("heads[" + i + "][incorporateid]"); i++) {
                        Element each = find("card", "incorporateid", p.get("heads[" + i + "][incorporateid]"));
                        if (each != null) each.setAttribute("notice", p.get("heads[" + i + "][notice]"));
                    }
                    return ok("");
                }
                return ok(listFor("notice", acc != null ? acc : ownerOf(card), hc));
            case "smt_info.php":
                return detail(find("notice", "infoid", p.get("infoid")), false);
            case "smt_coupon.php":
                return detail(find("coupon", "couponid", p.get("couponid")), true);
            case "smt_sales_journal.php":
                return ok(journal(acc, hc, sc, p));
            case "smt_slip.php": {
                Element slip = slip(p);
                if (slip == null) return error(1, "Unknown slip");
                slip.setAttribute("ref", "1");
                Element receipt = first(slip, "receipt");
                return ok(xml(receipt));
            }
            case "smt_reserve.php": {
                Element slip = slip(p);
                if (slip == null) return error(1, "Unknown slip");
                for (Element line : sentLines(slip, p)) line.setAttribute("reserveflag", "1");
                slip.setAttribute("reserveflag", "1");
                slip.setAttribute("reservedate", p.getOrDefault("reservedate", ""));
                slip.setAttribute("reservetime", p.getOrDefault("reservetime", ""));
                return ok("");
            }
            case "smt_price.php": {
                // An answered price question: status 1 accepts the price, 2 declines it.
                Element line = line(slip(p), p.get("lineno"));
                if (line == null) return error(1, "Unknown slip");
                if ("1".equals(p.get("status"))) line.setAttribute("pricestring", p.getOrDefault("info_price", ""));
                Element question = first(line, "bodyinfo");
                if (question != null) line.removeChild(question);
                return ok("");
            }
            case "smt_delivery.php":
                if (p.containsKey("slipno")) {
                    Element slip = slip(p);
                    if (slip == null) return error(1, "Unknown slip");
                    boolean cancel = "1".equals(p.get("cancelflag"));
                    for (Element line : sentLines(slip, p)) {
                        line.setAttribute("lockerflag", cancel ? "0" : "1");
                        line.setAttribute("lockerdate", cancel ? "" : p.getOrDefault("requestdate", ""));
                    }
                    slip.setAttribute("lockerflag", cancel ? "0" : "1");
                    return ok(text("presence", "0") + text("result", cancel ? "The locker booking is cancelled" : "The locker is booked"));
                }
                return card == null ? error(1, "Unknown card") : ok(delivery(card, sc));
            case "smt_slip_items.php":
                if (card == null) return error(1, "Unknown card");
                book(card, "delivery", p);
                return ok("");
            case "smt_store_info.php":
                return card == null ? error(1, "Unknown card") : ok(pickup(card));
            case "smt_cancel_slip.php":
                if (card == null) return error(1, "Unknown card");
                book(card, "pickup", p);
                return ok("");
            case "smt_store_status.php": {
                Element shop = shop(hc, sc);
                return shop == null ? error(1, "Unknown store") : ok(texts(first(shop, "status")));
            }
            default:
                return null;
        }
    }

    /** The login reply: accountid, keep, and per company a member element holding its stores. */
    private String login(Element account) {
        StringBuilder out = new StringBuilder(text("accountid", account.getAttribute("accountid")))
                .append(text("keep", account.getAttribute("keep")));
        Map<String, StringBuilder> members = new LinkedHashMap<>();
        for (Element card : all("card", "accountid", account.getAttribute("accountid"))) {
            StringBuilder member = members.get(card.getAttribute("headcode"));
            if (member == null) {
                member = new StringBuilder("<member");
                NamedNodeMap attrs = card.getAttributes();
                for (int i = 0; i < attrs.getLength(); i++) {
                    Node a = attrs.item(i);
                    if (!a.getNodeName().equals("accountid") && !a.getNodeName().equals("storecode")
                            && !a.getNodeName().equals("customercode")) {
                        member.append(' ').append(a.getNodeName()).append("=\"").append(escape(a.getNodeValue())).append('"');
                    }
                }
                member.append('>');
                members.put(card.getAttribute("headcode"), member);
            }
            Element company = find("company", "headcode", card.getAttribute("headcode"));
            Element shop = shop(card.getAttribute("headcode"), card.getAttribute("storecode"));
            member.append("<stores").append(attributes(shop)).append(" head_name=\"").append(escape(company.getAttribute("head_name")))
                    .append("\" customercode=\"").append(card.getAttribute("customercode")).append("\"/>");
        }
        for (StringBuilder member : members.values()) out.append(member).append("</member>");
        return out.toString();
    }

    private String storeInfo(Element card) {
        Element company = find("company", "headcode", card.getAttribute("headcode"));
        Element shop = shop(card.getAttribute("headcode"), card.getAttribute("storecode"));
        return text("headcode", card.getAttribute("headcode")) + text("head_name", company.getAttribute("head_name"))
                + text("store_name", shop.getAttribute("storename"))
                + text("presence", card.getAttribute("accountid").isEmpty() ? "0" : "1")
                + text("accountid", card.getAttribute("accountid"));
    }

    /**
     * Checks the form (an error names its field as the app does: PHONE, PASSWORD, NAME), then keeps
     * it as a pending registration with its confirmation code.
     */
    private String register(Map<String, String> p) {
        StringBuilder errors = new StringBuilder();
        String phone = p.getOrDefault("phone", "");
        if (!phone.matches("\\d{10,11}")) errors.append("<info id=\"PHONE\" message=\"").append(urlEncode("Enter 10 or 11 digits")).append("\"/>");
        if (!p.getOrDefault("password", "").matches("(?=.*[A-Za-z])(?=.*\\d).{8,12}")) {
            errors.append("<info id=\"PASSWORD\" message=\"").append(urlEncode("8 to 12 letters and digits")).append("\"/>");
        }
        if (p.getOrDefault("name", "").isEmpty()) errors.append("<info id=\"NAME\" message=\"").append(urlEncode("Enter your name")).append("\"/>");
        if (errors.length() > 0) return text("presence", "0") + text("validation_flag", "1") + errors;
        Element pending = find("registration", "phone", phone);
        if (pending == null) {
            pending = store.createElement("registration");
            store.getDocumentElement().appendChild(pending);
        }
        for (Map.Entry<String, String> e : p.entrySet()) {
            if (e.getKey().matches("[a-zA-Z0-9_]+")) pending.setAttribute(e.getKey(), e.getValue());
        }
        pending.setAttribute("confirmid", confirmCode(phone));
        return text("presence", "0") + text("validation_flag", "0");
    }

    /** A right code turns the pending registration into an account with a new card of the company. */
    private String confirmRegistration(Map<String, String> p) {
        Element pending = find("registration", "phone", p.getOrDefault("phone", ""));
        if (pending == null) return text("status", "2");
        if (!pending.getAttribute("confirmid").equals(p.get("confirmid"))) return text("status", "1");
        String hc = pending.getAttribute("headcode");
        Element company = find("company", "headcode", hc);
        Element shop = company == null ? null : first(company, "store");
        if (shop == null) return text("status", "2");
        // Named as the Login screen names an account: the ID the member knows (the form's mail
        // address), then the company code.
        String id = pending.getAttribute("emailaddress") + hc, inc = "WEB" + hc + (++accountCounter);
        Element account = store.createElement("account");
        account.setAttribute("accountid", id);
        account.setAttribute("pass", pending.getAttribute("password"));
        account.setAttribute("phone", pending.getAttribute("phone"));
        account.setAttribute("email", pending.getAttribute("emailaddress"));
        account.setAttribute("zip", pending.getAttribute("zip"));
        Element card = (Element) find("card", "headcode", hc).cloneNode(false);
        card.setAttribute("incorporateid", inc);
        card.setAttribute("storecode", shop.getAttribute("storecode"));
        card.setAttribute("customercode", ean13(String.format(Locale.ROOT, "49%010d", 9000000 + accountCounter)));
        card.setAttribute("accountid", id);
        card.setAttribute("point", "0");
        store.getDocumentElement().appendChild(account);
        store.getDocumentElement().appendChild(card);
        pending.getParentNode().removeChild(pending);
        return text("status", "0") + text("accountid", id) + text("incorporateid", inc);
    }

    /** One push per unread slip (type 1), notice (2), coupon (3) and unanswered questionnaire (4). */
    private String wallet(String acc) {
        StringBuilder out = new StringBuilder(text("validterm", "30"));
        String expiration = daysFromNow(30) + "235959";
        for (Element slip : all("sale_header", "accountid", acc)) {
            if (!"1".equals(slip.getAttribute("ref"))) {
                out.append(push(1, slip.getAttribute("slipno"), slip, expiration)
                        .replace("/>", " busidate=\"" + slip.getAttribute("busidate") + "\" seqno=\"" + slip.getAttribute("seqno")
                                + "\" slipseqno=\"" + slip.getAttribute("slipseqno") + "\"/>"));
            }
        }
        for (Element notice : visible("notice", acc)) {
            if (!"1".equals(notice.getAttribute("ref"))) out.append(push(2, notice.getAttribute("infoid"), notice, expiration));
        }
        for (Element coupon : visible("coupon", acc)) {
            if (!"1".equals(coupon.getAttribute("ref"))) out.append(push(3, coupon.getAttribute("couponid"), coupon, expiration));
        }
        for (Element question : visible("questionnaire", acc)) {
            if (!"1".equals(question.getAttribute("answer"))) out.append(push(4, question.getAttribute("questionid"), question, expiration));
        }
        return out.toString();
    }

    private static String push(int type, String id, Element item, String expiration) {
        return "<push type=\"" + type + "\" id=\"" + escape(id) + "\" headcode=\"" + item.getAttribute("headcode")
                + "\" storecode=\"" + item.getAttribute("storecode") + "\" expiration=\"" + expiration + "\"/>";
    }

    /**
     * Notices, coupons or questionnaires of the member's companies; of one company when hc is given.
     * An item seeded as later="n" is published once the list of its kind has been sent n times.
     */
    private String listFor(String tag, String acc, String hc) {
        StringBuilder out = new StringBuilder();
        for (Element item : visible(tag, acc)) {
            if (hc.isEmpty() || hc.equals(item.getAttribute("headcode"))) {
                out.append('<').append(tag).append(attributes(item)).append("/>");
            }
        }
        int sent = listsSent.merge(tag, 1, Integer::sum);
        for (Element item : all(tag, null, null)) {
            if (item.hasAttribute("later") && Integer.parseInt(item.getAttribute("later")) <= sent) item.removeAttribute("later");
        }
        return out.toString();
    }

    private List<Element> visible(String tag, String acc) {
        List<String> companies = new ArrayList<>();
        for (Element card : all("card", "accountid", acc == null ? "" : acc)) companies.add(card.getAttribute("headcode"));
        List<Element> result = new ArrayList<>();
        for (Element item : all(tag, null, null)) {
            if (companies.contains(item.getAttribute("headcode")) && !item.hasAttribute("later")) result.add(item);
        }
        return result;
    }

    private String ownerOf(Element card) {
        return card == null ? null : card.getAttribute("accountid");
    }

    /** A notice's or coupon's detail; reading marks it read, and a coupon shown at the counter used. */
    private Reply detail(Element item, boolean coupon) {
        if (item == null) return error(1, "Not found");
        item.setAttribute("ref", "1");
        if (coupon) {
            item.setAttribute("used_flag", "1");
            item.setAttribute("remaining", "0");
        }
        return ok(inner(first(item, "detail")) + "<shop store_phone=\"" + escape(item.getAttribute("store_phone")) + "\"/>"
                + text("head_name", item.getAttribute("head_name"))
                + text("store_name", item.getAttribute("store_name")) + text("start_date", item.getAttribute("start_date"))
                + text("end_date", item.getAttribute("end_date")));
    }

    /** Ten slips a page from start_number (1-based), newest first as seeded; eod when no more. */
    private String journal(String acc, String hc, String sc, Map<String, String> p) {
        int start = Math.max(1, Integer.parseInt(p.getOrDefault("start_number", "1")));
        String filter = p.getOrDefault("status_filter", "-1");
        List<Element> slips = new ArrayList<>();
        for (Element slip : all("sale_header", "accountid", acc)) {
            if ((hc.isEmpty() || hc.equals(slip.getAttribute("headcode"))) && (sc.isEmpty() || sc.equals(slip.getAttribute("storecode")))
                    && (filter.equals("-1") || filter.equals(slip.getAttribute("status"))
                        || (filter.equals("1001") && "1".equals(slip.getAttribute("lockerflag"))))) {
                slips.add(slip);
            }
        }
        StringBuilder out = new StringBuilder(text("eod", start + 9 >= slips.size() ? "1" : "0"));
        for (int i = start - 1; i < Math.min(slips.size(), start + 9); i++) {
            out.append("<sale_header").append(attributes(slips.get(i))).append("/>");
        }
        return out.toString();
    }

    private Element slip(Map<String, String> p) {
        for (Element slip : all("sale_header", "slipno", p.getOrDefault("slipno", ""))) {
            if (slip.getAttribute("busidate").equals(p.get("busidate")) && slip.getAttribute("headcode").equals(p.get("headcode"))) {
                return slip;
            }
        }
        return null;
    }

    /** The line of a slip with the line number, or null. */
    private static Element line(Element slip, String lineNo) {
        if (slip == null) return null;
        NodeList lines = slip.getElementsByTagName("sale_body");
        for (int i = 0; i < lines.getLength(); i++) {
            if (((Element) lines.item(i)).getAttribute("lineno").equals(lineNo)) return (Element) lines.item(i);
        }
        return null;
    }

    /** The lines of a slip that a booking names as lineno[0], lineno[1], … */
    private static List<Element> sentLines(Element slip, Map<String, String> p) {
        List<Element> lines = new ArrayList<>();
        for (int i = 0; p.containsKey("lineno[" + i + "]"); i++) {
            Element line = line(slip, p.get("lineno[" + i + "]"));
            if (line != null) lines.add(line);
        }
        return lines;
    }

    /** Head codes as the app sends them: "0001" from a QR code, "01" from manual entry. */
    static boolean sameHead(String a, String b) {
        return a.replaceFirst("^0+(?=.)", "").equals(b.replaceFirst("^0+(?=.)", ""));
    }

    /**
     * The delivery form of a store: its unfinished lines and the slots of the next three days; once
     * requested, only the requested lines, whose names make the item text, one a line.
     */
    private String delivery(Element card, String sc) {
        Element shop = shop(card.getAttribute("headcode"), sc.isEmpty() ? card.getAttribute("storecode") : sc);
        Element booked = first(card, "delivery");
        StringBuilder out = new StringBuilder(), names = new StringBuilder();
        for (Element slip : all("sale_header", "accountid", card.getAttribute("accountid"))) {
            if (!slip.getAttribute("headcode").equals(card.getAttribute("headcode"))) continue;
            NodeList lines = slip.getElementsByTagName("sale_body");
            for (int i = 0; i < lines.getLength(); i++) {
                Element line = (Element) lines.item(i);
                if (!"1".equals(line.getAttribute("status")) || booked != null && !requested(booked, slip, line)) continue;
                names.append(names.length() == 0 ? "" : "\n").append(line.getAttribute("multicharname"));
                out.append("<item seqno=\"").append(slip.getAttribute("seqno")).append("\" slipseqno=\"").append(slip.getAttribute("slipseqno"))
                        .append("\" tagno=\"").append(line.getAttribute("tagno")).append("\" multicharname=\"").append(escape(line.getAttribute("multicharname")))
                        .append("\" pluraltag=\"0\" deliverydate=\"").append(line.getAttribute("finishdate")).append("\" deliverytime=\"")
                        .append(line.getAttribute("finishtime").isEmpty() ? "" : line.getAttribute("finishtime").substring(0, 4))
                        .append("\" lineno=\"").append(line.getAttribute("lineno")).append("\" busidate=\"").append(slip.getAttribute("busidate"))
                        .append("\" slipno=\"").append(slip.getAttribute("slipno")).append("\"/>");
            }
        }
        String itemText = booked != null ? names.toString() : shop == null ? "" : shop.getAttribute("deliverymsg");
        return text("delivery_item_text", itemText) + text("requestflag", booked != null ? "1" : "0")
                + "<delivery_item>" + out + "</delivery_item>" + days(booked);
    }

    /** Whether a delivery request names the line of the slip. */
    private static boolean requested(Element booked, Element slip, Element line) {
        NodeList items = booked.getElementsByTagName("item");
        for (int i = 0; i < items.getLength(); i++) {
            Element item = (Element) items.item(i);
            if (item.getAttribute("slipno").equals(slip.getAttribute("slipno")) && item.getAttribute("lineno").equals(line.getAttribute("lineno"))) {
                return true;
            }
        }
        return false;
    }

    /** The pick-up form: booked or not, and the days and times on offer (or the booked one). */
    private String pickup(Element card) {
        Element booked = first(card, "pickup");
        return text("requestflag", booked != null ? "1" : "0") + days(booked);
    }

    /** The next three days with every time slot, or only the booked day and slot. */
    private String days(Element booked) {
        StringBuilder out = new StringBuilder();
        for (int d = 1; d <= 3; d++) {
            String date = daysFromNow(d);
            if (booked != null && !booked.getAttribute("requestdate").equals(date)) continue;
            out.append("<date requestdate=\"").append(date).append("\" date_code=\"").append(date).append("\">");
            for (Element zone : all("timezone", null, null)) {
                if (booked == null || booked.getAttribute("timezone").equals(zone.getAttribute("code"))) {
                    out.append("<timezone").append(attributes(zone)).append("/>");
                }
            }
            out.append("</date>");
        }
        return out.toString();
    }

    /** cancelflag 0 books the date and slot for the card, 1 cancels the booking. */
    private void book(Element card, String kind, Map<String, String> p) {
        Element booked = first(card, kind);
        if (booked != null) card.removeChild(booked);
        if (!"1".equals(p.get("cancelflag"))) {
            booked = store.createElement(kind);
            booked.setAttribute("requestdate", p.getOrDefault("requestdate", ""));
            booked.setAttribute("timezone", p.getOrDefault("timezone", ""));
            // The lines a delivery request names as item[0][slipno], item[0][lineno], …
            for (int i = 0; p.containsKey("item[" + i + "][lineno]"); i++) {
                Element item = store.createElement("item");
                item.setAttribute("slipno", p.getOrDefault("item[" + i + "][slipno]", ""));
                item.setAttribute("lineno", p.get("item[" + i + "][lineno]"));
                booked.appendChild(item);
            }
            card.appendChild(booked);
        }
    }

    /** The web pages: the terms of use, and plain pages showing what was posted. */
    private String page(String name, Map<String, String> p) {
        if (name.equals("smt_flag.php")) {
            Element company = find("company", "headcode", p.getOrDefault("headcode", ""));
            return "<html><body><h1>Terms of use</h1><p>" + escape(company == null ? "" : company.getAttribute("head_name"))
                    + " member service. By using the app you agree to these terms.</p></body></html>";
        }
        StringBuilder out = new StringBuilder("<html><body><h1>").append(escape(name)).append("</h1><ul>");
        for (Map.Entry<String, String> e : p.entrySet()) {
            out.append("<li>").append(escape(e.getKey())).append(" = ").append(escape(e.getValue())).append("</li>");
        }
        return out.append("</ul></body></html>").toString();
    }

    // ---- the store ----

    private Element shop(String hc, String sc) {
        Element company = find("company", "headcode", hc);
        if (company == null) return null;
        NodeList shops = company.getElementsByTagName("store");
        for (int i = 0; i < shops.getLength(); i++) {
            if (((Element) shops.item(i)).getAttribute("storecode").equals(sc)) return (Element) shops.item(i);
        }
        return null;
    }

    private Element find(String tag, String attribute, String value) {
        List<Element> found = all(tag, attribute, value);
        return found.isEmpty() ? null : found.get(0);
    }

    private List<Element> all(String tag, String attribute, String value) {
        List<Element> result = new ArrayList<>();
        NodeList nodes = store.getDocumentElement().getChildNodes();
        for (int i = 0; i < nodes.getLength(); i++) {
            if (nodes.item(i) instanceof Element && nodes.item(i).getNodeName().equals(tag)) {
                Element e = (Element) nodes.item(i);
                if (attribute == null || e.getAttribute(attribute).equals(value)) result.add(e);
            }
        }
        return result;
    }

    private Element first(String tag) {
        return find(tag, null, null);
    }

    private static Element first(Element parent, String tag) {
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && n.getNodeName().equals(tag)) return (Element) n;
        }
        return null;
    }

    /** The day the given number of days from today, as yyyyMMdd. */
    private static String daysFromNow(int days) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, days);
        return new SimpleDateFormat("yyyyMMdd", Locale.ROOT).format(c.getTime());
    }

    /** The confirmation code "sent" to a phone: its last four digits reversed. */
    static String confirmCode(String phone) {
        String last = phone.length() >= 4 ? phone.substring(phone.length() - 4) : phone;
        return new StringBuilder(last).reverse().toString();
    }

    /** Twelve digits with the EAN-13 check digit added. */
    static String ean13(String twelve) {
        int sum = 0;
        for (int i = 0; i < 12; i++) sum += (twelve.charAt(i) - '0') * (i % 2 == 0 ? 1 : 3);
        return twelve + (10 - sum % 10) % 10;
    }

    // ---- XML ----

    static String xml(Element e) {
        if (e == null) return "";
        String inside = inner(e);
        return "<" + e.getNodeName() + attributes(e) + (inside.isEmpty() ? "/>" : ">" + inside + "</" + e.getNodeName() + ">");
    }

    static String inner(Element e) {
        StringBuilder out = new StringBuilder();
        if (e == null) return "";
        for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) out.append(xml((Element) n));
            else if (n.getNodeType() == Node.TEXT_NODE && !n.getNodeValue().trim().isEmpty()) out.append(escape(n.getNodeValue()));
        }
        return out.toString();
    }

    static String attributes(Element e) {
        StringBuilder out = new StringBuilder();
        NamedNodeMap attrs = e.getAttributes();
        for (int i = 0; i < attrs.getLength(); i++) {
            if (attrs.item(i).getNodeName().equals("accountid")) continue;
            out.append(' ').append(attrs.item(i).getNodeName()).append("=\"").append(escape(attrs.item(i).getNodeValue())).append('"');
        }
        return out.toString();
    }

    /** Each attribute of the element as a text element of the same name. */
    static String texts(Element e) {
        StringBuilder out = new StringBuilder();
        NamedNodeMap attrs = e.getAttributes();
        for (int i = 0; i < attrs.getLength(); i++) out.append(text(attrs.item(i).getNodeName(), attrs.item(i).getNodeValue()));
        return out.toString();
    }

    static String text(String tag, String value) {
        return "<" + tag + ">" + escape(value) + "</" + tag + ">";
    }

    static String escape(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    static String urlEncode(String s) {
        return java.net.URLEncoder.encode(s, StandardCharsets.UTF_8);
    }
}
