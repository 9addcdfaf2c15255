// Local replacement server for the vendor's web services and the two public APIs the app calls, used by
// the tests and the start runner (no vendor host is reached). start() runs it on 127.0.0.1 and sets the
// system property "galrebex.server", which the app's connection code (RequestSender.serverUrl, the ksoap2
// replacement) uses in place of the scheme and host of each address; the path is kept, so one server
// answers every host by path:
//   SOAP service (POST *.asmx): GetBank, getBillPaymentInformation, SetDeviceToken (kept by device id); every licence call
//     (activation, deactivation, verify/forget code, provider code) is refused.
//   REST api (/api/, /api/bank/): banks/, saveuserdetail and registerUser/... (kept by device id), savebankmessages,
//     get_settings/... (the latest version it holds);
//     saveBazarPayment (purchase log) is refused.
//   support (/SupportRestService.svc/): GetTikectsInfo, InsertSupportlog_Conversation, InsertFileInfo,
//     UpdateSupport_Log_ReadFlag, InsertUserSurvey, Media/<id> (stored uploads).
//   update (/services/LastVersion/), venue search (/v2/venues/search) with its category icons
//     (/img/categories/place_<size>.png), reverse geocode (/maps/api/geocode/json).
// It holds its data in memory, seeded with a small data set on each start(); tests add to it and read what
// it received through the static methods below.
package replacement;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class ReplacementServer {
    public static final String PROPERTY = "galrebex.server";
    /** Host the support service's media links name (reached through galrebex.server like the rest). */
    private static final String SUPPORT_BASE = "http://support-host.example/SupportRestService.svc";
    /** The message of every refused licence/purchase call (shown by the app). */
    public static final String REFUSED = "فعال سازی و خرید در این سرور انجام نمی شود.";

    private static HttpServer server;
    private static String baseUrl;

    private static final Map<String, List<String>> received = new LinkedHashMap<String, List<String>>();
    private static JSONArray banks;
    private static JSONArray bills;
    private static JSONArray venues;
    private static JSONArray places;
    private static Map<String, JSONArray> tickets;
    private static Map<Integer, byte[]> media;
    /** Push registrations by device id: what SetDeviceToken, registerUser and saveuserdetail sent last. */
    private static Map<String, JSONObject> devices;
    private static String lastVersion;
    private static String downloadUrl;
    private static int nextId;

    private ReplacementServer() {
    }

    /**
     * Starts the server (once), puts back the seed data, sets the galrebex.server property and returns
     * the base URL, e.g. "http://127.0.0.1:40123".
     */
    public static synchronized String start() {
        if (server == null) {
            try {
                server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            } catch (IOException e) {
                throw new IllegalStateException("cannot start the replacement server", e);
            }
            server.createContext("/", new HttpHandler() {
                @Override
                public void handle(HttpExchange exchange) throws IOException {
                    serve(exchange);
                }
            });
            server.start();
            baseUrl = "http://127.0.0.1:" + server.getAddress().getPort();
        }
        seed();
        System.setProperty(PROPERTY, baseUrl);
        return baseUrl;
    }

    public static void stop() {
        HttpServer stopped;
        synchronized (ReplacementServer.class) {
            stopped = server;
            server = null;
            if (baseUrl != null && baseUrl.equals(System.getProperty(PROPERTY)))
                System.clearProperty(PROPERTY);
            baseUrl = null;
        }
        // Outside the lock: stop() waits for a request in progress, whose handler takes the lock.
        if (stopped != null)
            stopped.stop(0);
    }

    public static synchronized int port() {
        return server == null ? -1 : server.getAddress().getPort();
    }

    // ---------------------------------------------------------------- data for tests

    /**
     * What the server received for one service name (SOAP method, REST or support function, e.g.
     * "InsertSupportlog_Conversation", "GetBank", "LastVersion", "registerUser"), oldest first: the Input
     * JSON of support calls, the parameters of SOAP/form calls as a JSON object, the body of JSON posts,
     * the path of GET calls.
     */
    public static synchronized List<String> received(String service) {
        List<String> list = received.get(service);
        return list == null ? new ArrayList<String>() : new ArrayList<String>(list);
    }

    /** A message from support in the newest ticket of a package (null or "" for requests without one). */
    public static synchronized int addSupportMessage(String packageNo, String text) {
        JSONObject ticket = openTicket(key(packageNo), text);
        JSONObject conversation = conversation(2, text, "900", 1);
        put(conversation, "ReadFlag", false);
        ticket.optJSONArray("conversations").put(conversation);
        return conversation.optInt("Support_LogId");
    }

    /** The tickets the server holds for a package, as the JSON array GetTikectsInfo answers. */
    public static synchronized String tickets(String packageNo) {
        return ticketsOf(key(packageNo)).toString();
    }

    public static synchronized void setLastVersion(String version, String url) {
        lastVersion = version;
        downloadUrl = url;
    }

    /** status 0: the parsers read a withdrawal SMS, otherwise a deposit. Changed now for GetBank's date. */
    public static synchronized void addBank(int id, String name, String number, String parser1, String parser2,
                                            int status) {
        banks.put(bank(id, name, number, parser1, parser2, status, System.currentTimeMillis()));
    }

    /** A place reverse geocoding finds within 50 km. */
    public static synchronized void addPlace(double lat, double lng, String country, String city, String route) {
        places.put(obj("lat", lat, "lng", lng, "country", country, "city", city, "route", route));
    }

    // ---------------------------------------------------------------- seed data

    private static final String WITHDRAW = "\\\\u0628\\\\u0631\\\\u062F\\\\u0627\\\\u0634\\\\u062A"; // برداشت, as escapeJava writes it
    private static final String DEPOSIT = "\\\\u0648\\\\u0627\\\\u0631\\\\u06CC\\\\u0632"; // واریز
    private static final String AMOUNT = "[0-9]{1,3}(,[0-9]{3})+";

    private static void seed() {
        received.clear();
        banks = new JSONArray();
        banks.put(bank(1, "بانک ملت", "3000111", WITHDRAW, AMOUNT, 0, 1));
        banks.put(bank(2, "بانک ملت", "3000111", DEPOSIT, AMOUNT, 1, 1));
        banks.put(bank(3, "بانک ملی", "3000222", WITHDRAW, AMOUNT, 0, 1));
        banks.put(bank(4, "بانک ملی", "3000222", DEPOSIT, AMOUNT, 1, 1));
        bills = new JSONArray();
        bills.put(obj("email", "user@example.com", "mobile", "09120000000", "BillID", "1117753200140",
                "PaymentID", "12030100", "SaleReferenceId", "118021456", "RegDate", "1403/02/15"));
        venues = new JSONArray();
        venues.put(obj("id", "v1", "name", "کافه نادری", "lat", 35.7006, "lng", 51.4146, "address", "خیابان جمهوری"));
        venues.put(obj("id", "v2", "name", "بازار بزرگ تهران", "lat", 35.6751, "lng", 51.4201, "address", "خیابان پانزده خرداد"));
        venues.put(obj("id", "v3", "name", "پارک ملت", "lat", 35.7797, "lng", 51.4169, "address", "بزرگراه مدرس"));
        venues.put(obj("id", "v4", "name", "میدان نقش جهان", "lat", 32.6575, "lng", 51.6776, "address", "اصفهان"));
        places = new JSONArray();
        places.put(obj("lat", 35.6997, "lng", 51.3380, "country", "ایران", "city", "تهران", "route", "خیابان آزادی"));
        places.put(obj("lat", 32.6539, "lng", 51.6660, "country", "ایران", "city", "اصفهان", "route", "خیابان چهارباغ"));
        places.put(obj("lat", 29.5918, "lng", 52.5837, "country", "ایران", "city", "شیراز", "route", "خیابان زند"));
        tickets = new HashMap<String, JSONArray>();
        media = new HashMap<Integer, byte[]>();
        devices = new HashMap<String, JSONObject>();
        lastVersion = "1.0";
        downloadUrl = "https://wallet-updates.example/download/galrebex.apk";
        nextId = 1000;
    }

    private static JSONObject bank(int id, String name, String number, String parser1, String parser2, int status,
                                   long updated) {
        return obj("id", id, "name", name, "number", number, "parser1", parser1, "parser2", parser2,
                "status", status, "updated", updated);
    }

    // ---------------------------------------------------------------- dispatch

    private static void serve(HttpExchange exchange) throws IOException {
        byte[] body;
        int status = 200;
        String type = "application/json; charset=utf-8";
        try {
            byte[] request = readAll(exchange.getRequestBody());
            String path = exchange.getRequestURI().getPath();
            String method = exchange.getRequestMethod();
            String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
            Object answer;
            synchronized (ReplacementServer.class) {
                if ("POST".equals(method) && (path.endsWith(".asmx")
                        || exchange.getRequestHeaders().getFirst("SOAPAction") != null)) {
                    answer = soap(new String(request, "UTF-8"));
                    type = "text/xml; charset=utf-8";
                } else if (path.contains("/SupportRestService.svc/")) {
                    answer = support(path.substring(path.indexOf("/SupportRestService.svc/") + 24), method,
                            contentType, request);
                } else if (path.endsWith("/services/LastVersion/") || path.endsWith("/services/LastVersion")) {
                    record("LastVersion", formJson(new String(request, "UTF-8")).toString());
                    answer = obj("lastVersion", lastVersion, "downloadURL", downloadUrl).toString();
                } else if (path.startsWith("/img/categories/place_") && path.endsWith(".png")) {
                    answer = venueIcon(path);
                } else if (path.endsWith("/v2/venues/search")) {
                    answer = venueSearch(exchange.getRequestURI().getRawQuery());
                } else if (path.endsWith("/maps/api/geocode/json")) {
                    answer = geocode(exchange.getRequestURI().getRawQuery());
                } else if (path.startsWith("/api/") || path.contains("/api/")) {
                    answer = rest(path.substring(path.indexOf("/api/") + 5), method, new String(request, "UTF-8"));
                } else {
                    answer = null;
                }
            }
            if (answer == null) {
                status = 404;
                body = "not found".getBytes("UTF-8");
                type = "text/plain";
            } else if (answer instanceof byte[]) {
                body = (byte[]) answer;
                type = "application/octet-stream";
            } else {
                body = answer.toString().getBytes("UTF-8");
            }
        } catch (Exception e) {
            status = 500;
            body = String.valueOf(e).getBytes("UTF-8");
            type = "text/plain";
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    // ---------------------------------------------------------------- SOAP service

    private static String soap(String xml) throws Exception {
        XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
        factory.setNamespaceAware(true);
        XmlPullParser parser = factory.newPullParser();
        parser.setInput(new ByteArrayInputStream(xml.getBytes("UTF-8")), "UTF-8");
        String method = null;
        JSONObject params = new JSONObject();
        int depth = -1;
        for (int event = parser.next(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
            if (event != XmlPullParser.START_TAG)
                continue;
            if (method == null && "Body".equals(parser.getName())) {
                parser.nextTag();
                method = parser.getName();
                depth = parser.getDepth();
            } else if (method != null && parser.getDepth() == depth + 1) {
                String name = parser.getName();
                params.put(name, parser.nextText());
            }
        }
        if (method == null)
            return fault("no SOAP body");
        record(method, params.toString());
        String result;
        if ("GetBank".equals(method)) {
            long since = parseLong(params.optString("date"));
            JSONArray list = new JSONArray();
            for (int i = 0; i < banks.length(); i++) {
                JSONObject b = banks.getJSONObject(i);
                if (b.optLong("updated") > since)
                    list.put(obj("BankId", b.opt("id"), "BankName", b.opt("name"), "Tell", b.opt("number"),
                            "Parser1", b.opt("parser1"), "Parser2", b.opt("parser2"), "status", b.opt("status")));
            }
            result = list.toString();
        } else if ("getBillPaymentInformation".equals(method)) {
            JSONObject input = new JSONObject(params.optString("Input", "{}"));
            String email = input.optString("email");
            String mobile = input.optString("mobile");
            JSONArray list = new JSONArray();
            for (int i = 0; i < bills.length(); i++) {
                JSONObject b = bills.getJSONObject(i);
                boolean mine = (email.length() > 0 && email.equalsIgnoreCase(b.optString("email")))
                        || (mobile.length() > 0 && mobile.equals(b.optString("mobile")));
                if (!mine || (input.has("billId") && !input.optString("billId").equals(b.optString("BillID")))
                        || (input.has("paymentId") && !input.optString("paymentId").equals(b.optString("PaymentID"))))
                    continue;
                list.put(obj("BillID", b.opt("BillID"), "PaymentID", b.opt("PaymentID"),
                        "SaleReferenceId", b.opt("SaleReferenceId"), "RegDate", b.opt("RegDate")));
            }
            result = obj("data", list).toString();
        } else if ("SetDeviceToken".equals(method)) {
            JSONObject data = new JSONObject(params.optString("Data", "{}"));
            boolean kept = data.optString("deviceId").length() > 0 && data.optString("deviceToken").length() > 0;
            if (kept)
                devices.put(data.optString("deviceId"), data);
            result = kept ? "True" : "False";
        } else if ("getActivationWizardConfig".equals(method)) {
            // Only how the wizard pages look; every call that would activate is refused below.
            result = obj("showVerifyStep", false).toString();
        } else if ("Final_Activation".equals(method)) {
            // GCode carries a value so that the app reads the refusal and shows its Message.
            result = "Result=False;Message=" + REFUSED + ";GCode=0;";
        } else if ("EditActivationInfo".equals(method)) {
            result = "false";
        } else if ("getActivationInfo".equals(method) || "getProviderGCode".equals(method)) {
            result = obj("result", false, "msg", REFUSED).toString();
        } else if ("Deactivate".equals(method) || "DeactivateByInfo".equals(method)
                || "BazaarDeactivate".equals(method)) {
            result = "Result=False;Message=" + REFUSED + ";";
        } else if ("getVerifyCode".equals(method) || "ForgetActivationCode".equals(method)) {
            result = "invalid";
        } else {
            return fault("unknown method " + method);
        }
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
                + "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>"
                + "<" + method + "Response xmlns=\"http://tempuri.org/\"><" + method + "Result>" + escapeXml(result)
                + "</" + method + "Result></" + method + "Response></soap:Body></soap:Envelope>";
    }

    /**
     * This stub sends faults with HTTP status 200, because serve treats every string answer alike;
     * SOAP 1.1 over HTTP sends a fault with status 500.
     */
    private static String fault(String text) {
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
                + "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body><soap:Fault>"
                + "<faultcode>soap:Client</faultcode><faultstring>" + escapeXml(text) + "</faultstring>"
                + "</soap:Fault></soap:Body></soap:Envelope>";
    }

    // ---------------------------------------------------------------- REST api (wallet, bank, push)

    private static String rest(String function, String method, String body) throws JSONException {
        if (function.startsWith("bank/"))
            function = function.substring(5);
        if ("GET".equals(method) && (function.equals("banks/") || function.equals("banks"))) {
            record("banks", function);
            JSONArray list = new JSONArray();
            for (int i = 0; i < banks.length(); i++) {
                JSONObject b = banks.getJSONObject(i);
                list.put(obj("id", b.opt("id"), "name", b.opt("name"), "number", b.opt("number"),
                        "parser1", b.opt("parser1"), "parser2", b.opt("parser2"), "status", b.opt("status")));
            }
            return obj("Result", true, "banks", list).toString();
        }
        if ("GET".equals(method) && function.startsWith("registerUser/")) {
            record("registerUser", function);
            String[] p = function.split("/", -1);
            if (p.length < 8 || p[1].length() == 0 || p[2].length() == 0)
                return null;
            JSONObject device = obj("deviceId", p[1], "deviceToken", p[2], "os", p[3], "osVersion", p[4],
                    "appVersion", p[5], "packageName", p[6], "appName", p[7]);
            devices.put(p[1], device);
            return device.toString();
        }
        if ("GET".equals(method) && function.startsWith("get_settings/")) {
            record("get_settings", function);
            String[] p = function.split("/", -1);
            return obj("market", p[1], "appVersion", p.length > 2 ? p[2] : "", "lastVersion", lastVersion,
                    "downloadURL", downloadUrl).toString();
        }
        if (!"POST".equals(method))
            return null;
        if (function.equals("saveuserdetail")) {
            record("saveuserdetail", body);
            JSONArray details = new JSONObject(body).optJSONArray("userDetails");
            int kept = 0;
            for (int i = 0; details != null && i < details.length(); i++) {
                JSONObject d = details.getJSONObject(i);
                if (d.optString("DeviceId").length() > 0 && d.optString("Token").length() > 0) {
                    devices.put(d.optString("DeviceId"), d);
                    kept++;
                }
            }
            return obj("Result", kept > 0).toString();
        }
        if (function.equals("savebankmessages")) {
            record("savebankmessages", body);
            JSONArray messages = new JSONObject(body).optJSONArray("messages");
            JSONArray ids = new JSONArray();
            for (int i = 0; messages != null && i < messages.length(); i++)
                ids.put(obj("EntityId", ++nextId));
            return obj("Result", true, "Data", obj("messages", ids)).toString();
        }
        if (function.equals("saveBazarPayment")) {
            record("saveBazarPayment", body);
            return obj("Result", false).toString();
        }
        return null;
    }

    // ---------------------------------------------------------------- support tickets

    private static Object support(String function, String method, String contentType, byte[] request)
            throws Exception {
        if ("GET".equals(method) && function.startsWith("GetTikectsInfo/")) {
            String input = function.substring("GetTikectsInfo/".length());
            record("GetTikectsInfo", input);
            return getTickets(new JSONArray(input).optJSONObject(0));
        }
        if ("GET".equals(method) && function.startsWith("Media/")) {
            String id = function.substring(6);
            if (id.indexOf('/') >= 0)
                id = id.substring(0, id.indexOf('/'));
            return media.get((int) parseLong(id));
        }
        if (!"POST".equals(method))
            return null;
        Map<String, Object> form = contentType != null && contentType.startsWith("multipart/")
                ? multipart(request, contentType) : new HashMap<String, Object>(formFields(new String(request, "UTF-8")));
        String input = form.get("Input") instanceof String ? (String) form.get("Input") : "[{}]";
        record(function, input);
        JSONObject in = new JSONArray(input).optJSONObject(0);
        if (in == null)
            in = new JSONObject();
        String pack = key(in.has("PackageNo") ? in.optString("PackageNo") : null);
        if (function.equals("InsertSupportlog_Conversation")) {
            String text = in.optString("Conversation");
            if (text.trim().length() == 0)
                return result(false, "The message is empty.");
            JSONObject ticket = openTicket(pack, text);
            JSONObject conversation = conversation(1, text, in.optString("UserId"), 1);
            ticket.getJSONArray("conversations").put(conversation);
            return result(true, "").put("TiketCode", ticket.getInt("TiketCode"))
                    .put("Id", conversation.getInt("Support_LogId"));
        }
        if (function.equals("InsertFileInfo")) {
            String fileName = null;
            byte[] bytes = null;
            String fileType = "";
            for (String part : new String[]{"fileSound", "fileBackup", "filePicture"}) {
                if (form.get(part) instanceof Object[]) {
                    Object[] file = (Object[]) form.get(part);
                    fileName = (String) file[0];
                    fileType = (String) file[1];
                    bytes = (byte[]) file[2];
                }
            }
            if (bytes == null)
                return result(false, "No file was sent.");
            JSONObject ticket = null;
            int code = in.optInt("TiketCode");
            for (int i = 0; code > 0 && i < ticketsOf(pack).length(); i++)
                if (ticketsOf(pack).getJSONObject(i).optInt("TiketCode") == code)
                    ticket = ticketsOf(pack).getJSONObject(i);
            if (ticket == null)
                ticket = openTicket(pack, in.optString("Subject"));
            JSONObject conversation = conversation(1, "", in.optString("UserId"), in.optInt("MessageType", 7));
            int id = conversation.getInt("Support_LogId");
            media.put(id, bytes);
            conversation.put("MediaInfo", obj("FileName", fileName, "FileSize", bytes.length, "FileType", fileType,
                    "Description", in.optString("Description"), "Private", in.optInt("Private", 2),
                    "Link", SUPPORT_BASE + "/Media/" + id + "/" + fileName));
            ticket.getJSONArray("conversations").put(conversation);
            return result(true, "").put("Id", id).put("TiketCode", ticket.getInt("TiketCode"));
        }
        if (function.equals("UpdateSupport_Log_ReadFlag")) {
            long until = in.optLong("selectDateTime");
            for (JSONObject c : conversationsOf(pack))
                if (c.optInt("SenderType") == 2 && c.optLong("MiladySendDate") <= until)
                    c.put("ReadFlag", true);
            return result(true, "");
        }
        if (function.equals("InsertUserSurvey")) {
            int code = in.optInt("TiketCode");
            JSONArray options = in.optJSONArray("Options");
            for (JSONArray list : tickets.values()) {
                for (int i = 0; i < list.length(); i++) {
                    JSONObject ticket = list.getJSONObject(i);
                    if (ticket.optInt("TiketCode") != code)
                        continue;
                    for (int o = 0; options != null && o < options.length(); o++) {
                        JSONObject option = options.getJSONObject(o);
                        JSONArray conversations = ticket.getJSONArray("conversations");
                        for (int c = 0; c < conversations.length(); c++) {
                            JSONArray surveys = conversations.getJSONObject(c).optJSONArray("SurveyInfo");
                            for (int s = 0; surveys != null && s < surveys.length(); s++) {
                                JSONObject survey = surveys.getJSONObject(s);
                                if (survey.optInt("SId") == option.optInt("SurveyId"))
                                    survey.getJSONArray("SurveyOptionsInfo").put(obj("OptionId", option.opt("OptionId"),
                                            "Comment", option.optString("Comment"), "SendDate",
                                            String.valueOf(System.currentTimeMillis()), "SId", survey.opt("SId")));
                            }
                        }
                    }
                    return result(true, "Thank you.");
                }
            }
            return result(false, "No such ticket.");
        }
        return null;
    }

    /** [{PackageNo}]: all tickets; with JustUnReadFlag: unread support messages; with TiketCode: the page before. */
    private static String getTickets(JSONObject in) throws JSONException {
        if (in == null)
            in = new JSONObject();
        String pack = key(in.has("PackageNo") ? in.optString("PackageNo") : null);
        JSONArray all = ticketsOf(pack);
        JSONArray out = new JSONArray();
        if (in.has("JustUnReadFlag")) {
            for (int i = 0; i < all.length(); i++) {
                JSONObject ticket = new JSONObject(all.getJSONObject(i).toString());
                JSONArray unread = new JSONArray();
                JSONArray conversations = ticket.getJSONArray("conversations");
                for (int c = 0; c < conversations.length(); c++) {
                    JSONObject conversation = conversations.getJSONObject(c);
                    if (conversation.optInt("SenderType") == 2 && !conversation.optBoolean("ReadFlag"))
                        unread.put(conversation);
                }
                if (unread.length() > 0)
                    out.put(ticket.put("conversations", unread));
            }
        } else if (in.has("TiketCode")) {
            int before = in.optInt("TiketCode");
            JSONObject page = null;
            for (int i = 0; i < all.length(); i++) {
                JSONObject ticket = all.getJSONObject(i);
                int code = ticket.optInt("TiketCode");
                if ((before <= 0 || code < before) && (page == null || code > page.optInt("TiketCode")))
                    page = ticket;
            }
            if (page != null)
                out.put(page);
        } else {
            out = all;
        }
        int lastSeen = 0;
        for (JSONObject c : conversationsOf(pack))
            if (c.optInt("SenderType") == 2 && c.optBoolean("ReadFlag"))
                lastSeen = Math.max(lastSeen, c.optInt("Support_LogId"));
        return result(true, "").put("data", obj("Tikets", out, "LastSeenId", lastSeen,
                "time", System.currentTimeMillis() / 1000)).toString();
    }

    private static JSONObject result(boolean ok, String msg) {
        return obj("result", ok ? "True" : "False", "msg", msg);
    }

    private static String key(String packageNo) {
        return packageNo == null ? "" : packageNo;
    }

    private static JSONArray ticketsOf(String pack) {
        JSONArray list = tickets.get(pack);
        if (list == null) {
            list = new JSONArray();
            tickets.put(pack, list);
        }
        return list;
    }

    private static List<JSONObject> conversationsOf(String pack) throws JSONException {
        List<JSONObject> list = new ArrayList<JSONObject>();
        JSONArray all = ticketsOf(pack);
        for (int i = 0; i < all.length(); i++) {
            JSONArray conversations = all.getJSONObject(i).getJSONArray("conversations");
            for (int c = 0; c < conversations.length(); c++)
                list.add(conversations.getJSONObject(c));
        }
        return list;
    }

    /** The package's newest open ticket, or a new one named after its first message. */
    private static JSONObject openTicket(String pack, String subject) {
        JSONArray list = ticketsOf(pack);
        for (int i = list.length() - 1; i >= 0; i--)
            if (list.optJSONObject(i).optInt("Status") == 1)
                return list.optJSONObject(i);
        String today = new SimpleDateFormat("yyyy/MM/dd", Locale.US).format(new Date(System.currentTimeMillis()));
        String name = subject == null ? "" : subject.length() > 40 ? subject.substring(0, 40) : subject;
        JSONObject ticket = obj("Status", 1, "EndDate", "", "StartDate", today, "TiketCode", ++nextId,
                "Subject", name, "CreateDate", today, "conversations", new JSONArray(),
                "suporters", new JSONArray().put(obj("Name", "پشتیبانی", "Avatar", "", "UserId", "900")));
        list.put(ticket);
        return ticket;
    }

    private static JSONObject conversation(int senderType, String text, String userId, int messageType) {
        long now = System.currentTimeMillis();
        Date date = new Date(now);
        return obj("SenderType", senderType, "Conversation", text, "Support_LogId", ++nextId,
                "SendTime", new SimpleDateFormat("H:m:s", Locale.US).format(date), "reffrencedMessageId", 0,
                "MessageTypeName", messageType == 1 ? "Text" : "File", "UserId", userId, "messageType", messageType,
                "DeliveryFlag", true, "SendDate", new SimpleDateFormat("yyyy/MM/dd", Locale.US).format(date),
                "MiladySendDate", now / 1000, "ReadFlag", senderType == 1, "MediaInfo", new JSONObject(),
                "SurveyInfo", new JSONArray());
    }

    // ---------------------------------------------------------------- venue search and geocode

    private static String venueSearch(String rawQuery) throws Exception {
        Map<String, String> q = formFields(rawQuery);
        record("venues", rawQuery == null ? "" : rawQuery);
        double[] ll = latLng(q.get("ll"));
        String query = q.get("query");
        List<JSONObject> found = new ArrayList<JSONObject>();
        // Without a parsable ll this stub still answers meta code 200 with no venues, and it asks
        // for no client credentials or version parameter; the public venue search rejects such
        // requests with an error code in meta.
        for (int i = 0; ll != null && i < venues.length(); i++) {
            JSONObject v = venues.getJSONObject(i);
            int distance = (int) Math.round(distance(ll[0], ll[1], v.getDouble("lat"), v.getDouble("lng")));
            if (distance > 10000 || (query != null && query.length() > 0 && !v.optString("name").contains(query)))
                continue;
            found.add(obj("id", v.opt("id"), "name", v.opt("name"),
                    "location", obj("lat", v.opt("lat"), "lng", v.opt("lng"), "distance", distance,
                            "address", v.opt("address")),
                    "categories", new JSONArray().put(obj("icon", obj("prefix", baseUrl + "/img/categories/place_",
                            "suffix", ".png")))));
        }
        for (int i = 1; i < found.size(); i++)
            for (int j = i; j > 0 && found.get(j).getJSONObject("location").getInt("distance")
                    < found.get(j - 1).getJSONObject("location").getInt("distance"); j--)
                found.add(j - 1, found.remove(j));
        return obj("meta", obj("code", 200), "response", obj("venues", new JSONArray(found))).toString();
    }

    /** The venue category icon the venue search names: a square PNG of the size in its name (place_88.png). */
    private static byte[] venueIcon(String path) throws IOException {
        // In this stub any size from 1 to 512 gives a plain green square, and other sizes give
        // 404; the public service serves real category artwork.
        int size = (int) parseLong(path.substring(path.lastIndexOf('_') + 1, path.length() - 4));
        if (size <= 0 || size > 512)
            return null;
        java.awt.image.BufferedImage icon = new java.awt.image.BufferedImage(size, size,
                java.awt.image.BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < size; y++)
            for (int x = 0; x < size; x++)
                icon.setRGB(x, y, 0x4CAF50);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        javax.imageio.ImageIO.write(icon, "png", png);
        return png.toByteArray();
    }

    private static String geocode(String rawQuery) throws Exception {
        Map<String, String> q = formFields(rawQuery);
        record("geocode", rawQuery == null ? "" : rawQuery);
        // In this stub the address parameter is read as a "lat,lng" pair, just like latlng, so any
        // street or place text yields ZERO_RESULTS; the public geocoding API treats address as
        // free text and looks it up. No API key is checked here, while the real API refuses a
        // request that has none.
        double[] ll = latLng(q.get("address") != null ? q.get("address") : q.get("latlng"));
        JSONObject best = null;
        double bestDistance = 50000;
        for (int i = 0; ll != null && i < places.length(); i++) {
            JSONObject p = places.getJSONObject(i);
            double d = distance(ll[0], ll[1], p.getDouble("lat"), p.getDouble("lng"));
            if (d <= bestDistance) {
                best = p;
                bestDistance = d;
            }
        }
        if (best == null)
            return obj("status", "ZERO_RESULTS", "results", new JSONArray()).toString();
        JSONArray components = new JSONArray()
                .put(obj("long_name", best.opt("route"), "short_name", best.opt("route"),
                        "types", new JSONArray().put("route")))
                .put(obj("long_name", best.opt("city"), "short_name", best.opt("city"),
                        "types", new JSONArray().put("locality").put("political")))
                .put(obj("long_name", best.opt("country"), "short_name", best.opt("country"),
                        "types", new JSONArray().put("country").put("political")));
        // The geometry location repeats the queried point, not the position of the matched place,
        // and there is never more than one result; the public API gives each result its own
        // coordinates and usually returns several results for a reverse lookup.
        JSONObject result = obj("address_components", components, "formatted_address",
                best.optString("route") + "، " + best.optString("city") + "، " + best.optString("country"),
                "geometry", obj("location", obj("lat", ll[0], "lng", ll[1])));
        return obj("status", "OK", "results", new JSONArray().put(result)).toString();
    }

    private static double[] latLng(String text) {
        if (text == null || text.indexOf(',') < 0)
            return null;
        try {
            String[] parts = text.split(",");
            return new double[]{Double.parseDouble(parts[0].trim()), Double.parseDouble(parts[1].trim())};
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** Metres between two points (haversine). */
    private static double distance(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    // ---------------------------------------------------------------- helpers

    private static void record(String service, String payload) {
        List<String> list = received.get(service);
        if (list == null) {
            list = new ArrayList<String>();
            received.put(service, list);
        }
        list.add(payload);
    }

    private static JSONObject obj(Object... pairs) {
        JSONObject o = new JSONObject();
        for (int i = 0; i + 1 < pairs.length; i += 2)
            put(o, (String) pairs[i], pairs[i + 1]);
        return o;
    }

    private static void put(JSONObject o, String name, Object value) {
        try {
            o.put(name, value == null ? JSONObject.NULL : value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    private static long parseLong(String text) {
        try {
            return Long.parseLong(text.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    private static Map<String, String> formFields(String text) throws UnsupportedEncodingException {
        Map<String, String> map = new LinkedHashMap<String, String>();
        if (text == null || text.length() == 0)
            return map;
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq < 0)
                map.put(URLDecoder.decode(pair, "UTF-8"), "");
            else
                map.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return map;
    }

    private static JSONObject formJson(String text) throws Exception {
        JSONObject o = new JSONObject();
        for (Map.Entry<String, String> e : formFields(text).entrySet())
            o.put(e.getKey(), e.getValue());
        return o;
    }

    /** Fields of a multipart/form-data body: text fields as String, files as {name, type, bytes}. */
    private static Map<String, Object> multipart(byte[] body, String contentType) throws IOException {
        Map<String, Object> fields = new LinkedHashMap<String, Object>();
        int b = contentType.indexOf("boundary=");
        if (b < 0)
            return fields;
        String boundary = contentType.substring(b + 9).split(";")[0].trim();
        if (boundary.startsWith("\""))
            boundary = boundary.substring(1, boundary.length() - 1);
        byte[] delimiter = ("--" + boundary).getBytes("ISO-8859-1");
        int pos = indexOf(body, delimiter, 0);
        while (pos >= 0) {
            int start = pos + delimiter.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-')
                break;
            int next = indexOf(body, delimiter, start);
            if (next < 0)
                break;
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes("ISO-8859-1"), start);
            if (headerEnd < 0 || headerEnd > next)
                break;
            String headers = new String(body, start, headerEnd - start, "UTF-8");
            int dataStart = headerEnd + 4;
            int dataEnd = next - 2; // the CRLF before the delimiter
            byte[] data = new byte[Math.max(0, dataEnd - dataStart)];
            System.arraycopy(body, dataStart, data, 0, data.length);
            String name = headerValue(headers, "name");
            String fileName = headerValue(headers, "filename");
            if (name != null) {
                if (fileName == null) {
                    fields.put(name, new String(data, "UTF-8"));
                } else {
                    String type = "";
                    for (String line : headers.split("\r\n"))
                        if (line.toLowerCase(Locale.US).startsWith("content-type:"))
                            type = line.substring(13).trim();
                    fields.put(name, new Object[]{fileName, type, data});
                }
            }
            pos = next;
        }
        return fields;
    }

    private static String headerValue(String headers, String attribute) {
        String marker = " " + attribute + "=\"";
        int i = headers.indexOf(marker);
        if (i < 0)
            marker = ";" + attribute + "=\"";
        i = headers.indexOf(marker);
        if (i < 0)
            return null;
        int end = headers.indexOf('"', i + marker.length());
        return end < 0 ? null : headers.substring(i + marker.length(), end);
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++)
                if (data[i + j] != pattern[j])
                    continue outer;
            return i;
        }
        return -1;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1)
            out.write(buffer, 0, n);
        in.close();
        return out.toByteArray();
    }

    private static String escapeXml(String text) {
        StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '&': sb.append("&amp;"); break;
                case '"': sb.append("&quot;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }
}
