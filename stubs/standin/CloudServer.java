/*
 * Stand-in for the app's cloud server, which can't be had. Plain JDK (com.sun.net.httpserver),
 * everything kept in memory. It answers the host names the app calls (server.example and
 * api.example: /webapp/RlkMars/mars, operation in form field "mcd"; captcha.example:
 * /webapp/RlkAccount/userCenter/api) once they point at this machine (-Djdk.net.hosts.file).
 * Replies are {"head":{"mcd":..},"body":{"result":..,...}} as ShouHuanStore, VolleyTest and
 * RankFragment read them. A person would read the captcha picture and the SMS code: both are
 * logged to System.out and can be read back with lastCaptchaText() and lastSmsCode(phone).
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public class CloudServer {
    private static final String MARS_PATH = "/webapp/RlkMars/mars";
    private static final String CAPTCHA_PATH = "/webapp/RlkAccount/userCenter/api";
    /** Where stored files (head icons, the offered app) are fetched. */
    private static final String FILE_URL = "http://api.example" + MARS_PATH + "?headId=";
    private static final List<String> DEVICE_OPS = Arrays.asList("104001", "104002", "104003", "104004");
    private static final List<String> TOKEN_OPS = Arrays.asList("107001", "103002", "103001");
    private static final String[] INT_FIELDS = { "sex", "age", "hour", "min", "goalStep" };

    static {
        System.setProperty("java.awt.headless", "true");
    }

    private static class Account {
        String uid, phone, email, username, password, token, imei;
        String lastDate = "0";
        final Map<String, Object> profile = new LinkedHashMap<String, Object>();
        final TreeMap<String, Map<String, Object>> sportDays = new TreeMap<String, Map<String, Object>>();
        final Map<String, Map<String, Object>> subSteps = new LinkedHashMap<String, Map<String, Object>>();
        final TreeMap<String, Map<String, Object>> sleepDays = new TreeMap<String, Map<String, Object>>();
        final Map<String, List<Object>> subSleeps = new HashMap<String, List<Object>>();
        final Map<String, Integer> rankSteps = new HashMap<String, Integer>();
    }

    private static class Sms {
        String code, useType;
        long expires;
    }

    private final Map<String, Account> accounts = new LinkedHashMap<String, Account>();
    /** captcha key to its text; "" for a key from 109008, which carries no picture */
    private final Map<String, String> captchas = new HashMap<String, String>();
    private final Map<String, Sms> smsCodes = new HashMap<String, Sms>();
    private final Map<String, String> mails = new HashMap<String, String>();
    private final Map<String, byte[]> files = new HashMap<String, byte[]>();
    private final SecureRandom random = new SecureRandom();
    private Map<String, Object> appOffer;
    private String lastCaptchaKey;
    private int nextUid = 10001;
    private int fileCount = 0;
    private static final long SMS_VALIDITY = 10 * 60 * 1000L;
    private boolean smsClosed = false;
    private HttpServer server;

    public static void main(String[] args) throws IOException {
        new CloudServer().start(args.length > 0 ? Integer.parseInt(args[0]) : 80);
    }

    /** Listens on port 80 of the address the app's host names are pointed at (the hosts file). */
    public void start() throws IOException {
        start(InetAddress.getByName("api.example"), 80);
    }

    /** Listens on the loopback address; port 0 picks a free one (see getPort). */
    public void start(int port) throws IOException {
        start(InetAddress.getLoopbackAddress(), port);
    }

    private void start(InetAddress address, int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(address, port), 0);
        server.createContext(MARS_PATH, ex -> handle(ex, false));
        server.createContext(CAPTCHA_PATH, ex -> handle(ex, true));
        server.start();
        System.out.println("CloudServer: listening on port " + getPort());
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    // ---- what a person would read, and the server's settings ----

    public synchronized String lastSmsCode(String phone) {
        Sms s = smsCodes.get(phone);
        return s == null ? null : s.code;
    }

    public synchronized String lastCaptchaText() {
        return captchas.get(lastCaptchaKey);
    }

    /** The last mail sent to this address (password reset), or null. */
    public synchronized String lastMail(String email) {
        return mails.get(email);
    }

    /** With SMS closed, asking a code for registering (useType 2) registers the phone at once. */
    public synchronized void setSmsClosed(boolean closed) {
        smsClosed = closed;
    }

    /** Offers an app version to 105001; apk may be null. */
    public synchronized void offerApp(int versionCode, String versionName, String description, byte[] apk) {
        appOffer = new LinkedHashMap<String, Object>();
        appOffer.put("versionCode", versionCode);
        appOffer.put("versionName", versionName);
        appOffer.put("description", description);
        appOffer.put("fileUrl", store("app-" + versionCode + ".apk", apk));
    }

    // ---- HTTP ----

    private void handle(HttpExchange ex, boolean captchaHost) throws IOException {
        Map<String, Object> p = params(ex);
        if (captchaHost) {
            captcha(ex);
            return;
        }
        if (p.get("headId") != null) {
            byte[] data = file(str(p, "headId"));
            if (data == null) {
                ex.sendResponseHeaders(404, -1);
                ex.close();
            } else {
                send(ex, "application/octet-stream", data);
            }
            return;
        }
        String mcd = str(p, "mcd");
        Map<String, Object> answer;
        try {
            answer = answer(mcd, p);
        } catch (RuntimeException e) {
            e.printStackTrace();
            Map<String, Object> body = new LinkedHashMap<String, Object>();
            body.put("result", 2014); // parameter error
            answer = reply(mcd, body);
        }
        send(ex, "application/json;charset=UTF-8", json(answer).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(200, data.length == 0 ? -1 : data.length);
        ex.getResponseBody().write(data);
        ex.close();
    }

    /** Query string plus the form or multipart body; a multipart file part becomes byte[]. */
    private static Map<String, Object> params(HttpExchange ex) throws IOException {
        Map<String, Object> p = new HashMap<String, Object>();
        form(ex.getRequestURI().getRawQuery(), p);
        byte[] body = ex.getRequestBody().readAllBytes();
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("multipart/form-data")) {
            multipart(body, type.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1"), p);
        } else {
            form(new String(body, StandardCharsets.UTF_8), p);
        }
        return p;
    }

    private static void form(String text, Map<String, Object> p) {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                p.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
    }

    private static void multipart(byte[] body, String boundary, Map<String, Object> p) {
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        Pattern name = Pattern.compile("(?<![a-zA-Z])name=\"([^\"]*)\"");
        int at = indexOf(body, delim, 0);
        while (at >= 0) {
            int start = at + delim.length + 2; // past the CRLF (or "--" at the end)
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int next = headEnd < 0 ? -1 : indexOf(body, delim, headEnd + 4);
            if (next < 0) {
                break;
            }
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            byte[] data = Arrays.copyOfRange(body, headEnd + 4, next - 2);
            Matcher m = name.matcher(head);
            if (m.find()) {
                p.put(m.group(1), head.contains("filename=") ? data : new String(data, StandardCharsets.UTF_8));
            }
            at = next;
        }
    }

    private static int indexOf(byte[] data, byte[] what, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - what.length; i++) {
            for (int j = 0; j < what.length; j++) {
                if (data[i + j] != what[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    // ---- captcha (21017) ----

    private void captcha(HttpExchange ex) throws IOException {
        String alphabet = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
        StringBuilder text = new StringBuilder();
        String key;
        synchronized (this) {
            for (int i = 0; i < 4; i++) {
                text.append(alphabet.charAt(random.nextInt(alphabet.length())));
            }
            key = newToken();
            captchas.put(key, text.toString());
            lastCaptchaKey = key;
        }
        System.out.println("CloudServer: captcha " + key + " reads " + text);
        BufferedImage image = new BufferedImage(100, 40, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        g.setColor(new Color(235, 240, 250));
        g.fillRect(0, 0, 100, 40);
        g.setColor(new Color(150, 160, 180));
        g.setStroke(new BasicStroke(2));
        g.drawLine(0, random.nextInt(40), 100, random.nextInt(40));
        g.setColor(new Color(20, 40, 120));
        g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 26));
        g.drawString(text.toString(), 12, 30);
        g.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        ex.getResponseHeaders().set("key", key);
        ex.getResponseHeaders().set("IMGCODE", md5(text.toString().toLowerCase()));
        send(ex, "image/png", png.toByteArray());
    }

    // ---- the operations of /webapp/RlkMars/mars ----

    private synchronized Map<String, Object> answer(String mcd, Map<String, Object> p) {
        Map<String, Object> body = new LinkedHashMap<String, Object>();
        Account a;
        String phone, password, date;
        int code;
        // Sport and sleep go with the phone (imei) of the last login; rank, city, profile and the
        // icon upload with its token. After a login elsewhere they answer 8.
        String op = String.valueOf(mcd);
        boolean byDevice = DEVICE_OPS.contains(op), byToken = TOKEN_OPS.contains(op);
        a = byDevice ? device(p) : byToken ? auth(p) : null;
        if ((byDevice || byToken) && a == null) {
            body.put("result", 8);
            if (op.equals("104001") || op.equals("104003")) { // VolleyTest reads it before the result
                body.put("last_date", accounts.containsKey(str(p, "uid")) ? accounts.get(str(p, "uid")).lastDate : "0");
            }
            return reply(mcd, body);
        }
        switch (op) {
        case "101003": // login by phone, mail or user name; the password comes as MD5 hex
            a = find(str(p, "username"));
            if (a == null) {
                code = 6110;
            } else if (!a.password.equalsIgnoreCase(String.valueOf(str(p, "password")))) {
                code = 6112;
            } else {
                code = 0;
                a.token = newToken();
                a.imei = str(p, "imei");
                body.putAll(a.profile);
                body.put("token", a.token);
                body.put("uid", a.uid);
                body.put("last_date", a.lastDate);
            }
            body.put("result", code);
            break;
        case "109008": // a key to ask an SMS code again without a new picture; answered at top level
            Map<String, Object> top = new LinkedHashMap<String, Object>();
            String key = newToken();
            captchas.put(key, "");
            top.put("code", 1);
            top.put("key", key);
            return top;
        case "109005": // SMS code, useType 2 = register, 1 = reset password
            phone = str(p, "phone");
            password = str(p, "password");
            String useType = str(p, "useType");
            boolean register = "2".equals(useType);
            if (empty(phone) || !(register || "1".equals(useType))) {
                code = 2014;
            } else if (!captchaOk(p)) {
                code = 6101;
            } else if (register && byPhone(phone) != null) {
                code = 6104;
            } else if (!register && byPhone(phone) == null) {
                code = 6105;
            } else if (register && password != null && !standard(password)) {
                code = 6106;
            } else if (register && smsClosed) {
                code = empty(password) ? 2014 : 0;
                if (code == 0) {
                    create(phone, null, phone, password);
                }
            } else {
                code = 0;
                Sms s = new Sms();
                s.code = String.format("%06d", random.nextInt(1000000));
                s.useType = useType;
                s.expires = System.currentTimeMillis() + SMS_VALIDITY;
                smsCodes.put(phone, s);
                System.out.println("CloudServer: SMS to +" + str(p, "phoneCountryCode") + " " + phone + ": " + s.code);
            }
            body.put("result", code);
            body.put("phoneMessageClose", smsClosed && register ? 1 : 0);
            break;
        case "109004": // register by phone with the SMS code
            phone = str(p, "phone");
            password = str(p, "password");
            if (empty(phone) || empty(password) || empty(str(p, "messageCode"))) {
                code = 2014;
            } else if (byPhone(phone) != null) {
                code = 6104;
            } else if (!standard(password)) {
                code = 6106;
            } else if ((code = smsCheck(phone, "2", str(p, "messageCode"))) == 0) {
                create(phone, null, phone, password);
            }
            body.put("result", code);
            break;
        case "109003": // register by mail with the captcha
            String email = str(p, "email");
            String username = str(p, "username");
            password = str(p, "password");
            if (empty(email) || empty(username) || empty(password)) {
                code = 2014;
            } else if (!captchaOk(p)) {
                code = 6101;
            } else if (byName(username) != null) {
                code = 6113;
            } else if (byEmail(email) != null) {
                code = 6111;
            } else if (!standard(password)) {
                code = 6106;
            } else {
                code = 0;
                create(null, email, username, password);
            }
            body.put("result", code);
            break;
        case "108001": // reset by mail: a new password is mailed
            if (!captchaOk(p)) {
                code = 6101;
            } else if ((a = byEmail(str(p, "username"))) == null) {
                code = 6114;
            } else {
                code = 0;
                password = "pw" + String.format("%06d", random.nextInt(1000000));
                a.password = md5(password);
                mails.put(a.email, "Your new password: " + password);
                System.out.println("CloudServer: mail to " + a.email + ": new password " + password);
            }
            body.put("result", code);
            break;
        case "109002": // reset by phone with the SMS code
            a = byPhone(str(p, "username"));
            if (a == null) {
                code = 6105;
            } else if ((code = smsCheck(a.phone, "1", str(p, "messageCode"))) == 0) {
                a.password = md5(str(p, "password"));
            }
            body.put("result", code);
            break;
        case "107002": // server time
            body.put("result", accounts.containsKey(str(p, "uid")) ? "success" : "fail");
            body.put("current_date", today(p).toString());
            break;
        case "104001": // one sport day (date left out: today) and today's segments
            date = empty(str(p, "date")) ? today(p).toString() : str(p, "date");
            Map<String, Object> day = new LinkedHashMap<String, Object>();
            for (String k : new String[] { "step", "kilometer", "calories", "week", "month" }) {
                day.put(k, num(p.get(k)));
            }
            a.sportDays.put(date, day);
            for (Object o : list(str(p, "subSteps"))) {
                @SuppressWarnings("unchecked")
                Map<String, Object> sub = (Map<String, Object>) o;
                a.subSteps.put(String.valueOf(sub.get("startTime")), sub);
            }
            a.lastDate = today(p).toString();
            body.put("result", 0);
            body.put("last_date", a.lastDate);
            break;
        case "104002": // sport days from startDate, and the segments
            List<Object> sports = new ArrayList<Object>();
            for (Map.Entry<String, Map<String, Object>> e : a.sportDays.entrySet()) {
                if (digits(e.getKey()).compareTo(digits(str(p, "startDate"))) >= 0) {
                    Map<String, Object> item = new LinkedHashMap<String, Object>();
                    item.put("date", e.getKey());
                    item.putAll(e.getValue());
                    int goal = (Integer) a.profile.get("goalStep");
                    item.put("percent", goal <= 0 ? 0 : Math.round(((Number) item.get("step")).doubleValue() * 100 / goal));
                    sports.add(item);
                }
            }
            body.put("result", 0);
            body.put("sportsList", sports);
            body.put("subStepList", numbers(new ArrayList<Object>(a.subSteps.values())));
            break;
        case "104003": // one night (date left out: today) and its blocks
            date = empty(str(p, "date")) ? today(p).format(DateTimeFormatter.BASIC_ISO_DATE) : str(p, "date");
            Map<String, Object> night = new LinkedHashMap<String, Object>();
            for (String k : new String[] { "sleepStartTime", "sleepEndTime", "sleepTurnData" }) {
                night.put(k, str(p, k));
            }
            night.put("sleepTime", num(p.get("sleepTime")));
            night.put("deepSleepTime", num(p.get("deepSleepTime")));
            night.put("ligthSleepTime", num(p.get("lightSleepTime"))); // the name VolleyTest reads
            a.sleepDays.put(date, night);
            a.subSleeps.put(date, list(str(p, "subSleeps")));
            a.lastDate = today(p).toString();
            body.put("result", 0);
            body.put("last_date", a.lastDate);
            break;
        case "104004": // nights from startDate, and their blocks
            List<Object> nights = new ArrayList<Object>();
            List<Object> blocks = new ArrayList<Object>();
            for (Map.Entry<String, Map<String, Object>> e : a.sleepDays.entrySet()) {
                if (digits(e.getKey()).compareTo(digits(str(p, "startDate"))) >= 0) {
                    Map<String, Object> item = new LinkedHashMap<String, Object>();
                    item.put("date", e.getKey());
                    item.putAll(e.getValue());
                    nights.add(item);
                    blocks.addAll(a.subSleeps.get(e.getKey()));
                }
            }
            body.put("result", 0);
            body.put("sleepList", nights);
            body.put("subSleepList", numbers(blocks));
            break;
        case "107001": // rank of the day over all accounts, from uploaded and sent steps
            final String rankDate = empty(str(p, "date")) ? today(p).toString() : str(p, "date");
            Integer sent = a.rankSteps.get(rankDate);
            a.rankSteps.put(rankDate, Math.max(sent == null ? 0 : sent, Integer.parseInt(str(p, "step"))));
            List<Account> all = new ArrayList<Account>(accounts.values());
            Collections.sort(all, (x, y) -> steps(y, rankDate) - steps(x, rankDate));
            List<Object> rankList = new ArrayList<Object>();
            int below = 0;
            for (int i = 0; i < all.size(); i++) {
                Account r = all.get(i);
                Map<String, Object> item = new LinkedHashMap<String, Object>();
                item.put("rank", i + 1);
                item.put("name", r.profile.get("name"));
                item.put("step", steps(r, rankDate));
                item.put("icon", r.profile.get("icon"));
                rankList.add(item);
                if (steps(r, rankDate) < steps(a, rankDate)) {
                    below++;
                }
            }
            body.put("result", 0);
            body.put("rank", all.indexOf(a) + 1);
            body.put("rankPersent", (all.size() > 1 ? below * 100 / (all.size() - 1) : 100) + "%");
            body.put("step", steps(a, rankDate));
            body.put("rankList", rankList);
            break;
        case "103002": // city
            a.profile.put("cityId", str(p, "cityId"));
            body.put("result", 0);
            break;
        case "103001": // profile
            if (p.containsKey("goalSteps")) {
                p.put("goalStep", p.get("goalSteps"));
            }
            for (String k : a.profile.keySet()) {
                if (p.containsKey(k) && !k.equals("icon") && !k.equals("cityId")) {
                    a.profile.put(k, Arrays.asList(INT_FIELDS).contains(k) ? (Object) Integer.valueOf(str(p, k)) : str(p, k));
                }
            }
            body.put("result", 0);
            break;
        case "109006": // head icon upload; VolleyTest reads result as a string and always reads icon
            a = auth(p);
            if (a == null) {
                body.put("result", "8");
            } else if (!(p.get("headIcon") instanceof byte[])) {
                body.put("result", "2");
            } else {
                a.profile.put("icon", store("head-" + a.uid + "-" + (++fileCount) + ".jpg", (byte[]) p.get("headIcon")));
                body.put("result", "1");
            }
            body.put("icon", a == null ? "" : a.profile.get("icon"));
            break;
        case "105001": // app update: type 0 = a newer version is offered
            offer(body, appOffer, p);
            body.put("packageName", str(p, "packageName"));
            break;
        default:
            body.put("result", 2014);
        }
        if (Integer.valueOf(6106).equals(body.get("result"))) {
            body.put("info", "password_not_standard");
        }
        if (Integer.valueOf(0).equals(body.get("result"))) { // a granted request uses up its picture key
            captchas.remove(String.valueOf(str(p, "key")));
        }
        return reply(mcd, body);
    }

    private static Map<String, Object> reply(String mcd, Map<String, Object> body) {
        Map<String, Object> head = new LinkedHashMap<String, Object>();
        head.put("mcd", num(mcd));
        Map<String, Object> r = new LinkedHashMap<String, Object>();
        r.put("head", head);
        r.put("body", body);
        return r;
    }

    private static void offer(Map<String, Object> body, Map<String, Object> offer, Map<String, Object> p) {
        int have = empty(str(p, "versionCode")) ? 0 : Integer.parseInt(str(p, "versionCode"));
        boolean newer = offer != null && (Integer) offer.get("versionCode") > have;
        body.put("result", 0);
        body.put("type", newer ? 0 : 1);
        if (newer) {
            body.putAll(offer);
        }
    }

    // ---- accounts ----

    private Account create(String phone, String email, String name, String password) {
        Account a = new Account();
        a.uid = String.valueOf(nextUid++);
        a.phone = phone;
        a.email = email;
        a.username = email == null ? null : name;
        a.password = md5(password);
        a.profile.put("name", name);
        a.profile.put("sex", 0);
        a.profile.put("age", 1990); // the year of birth, as PersonalConfig keeps it
        a.profile.put("height", "170");
        a.profile.put("weight", "60.0");
        a.profile.put("hour", 8);
        a.profile.put("min", 0);
        a.profile.put("signature", null);
        a.profile.put("favoriteSport", null);
        a.profile.put("goalStep", 10000);
        a.profile.put("cityId", "000"); // no city yet
        a.profile.put("icon", FILE_URL + "default");
        accounts.put(a.uid, a);
        System.out.println("CloudServer: account " + a.uid + " registered for " + name);
        return a;
    }

    private Account find(String name) {
        Account a = byPhone(name);
        if (a == null) {
            a = byEmail(name);
        }
        return a != null ? a : byName(name);
    }

    private Account byPhone(String phone) {
        for (Account a : accounts.values()) {
            if (a.phone != null && a.phone.equals(phone)) {
                return a;
            }
        }
        return null;
    }

    private Account byEmail(String email) {
        for (Account a : accounts.values()) {
            if (a.email != null && a.email.equalsIgnoreCase(email)) {
                return a;
            }
        }
        return null;
    }

    private Account byName(String name) {
        for (Account a : accounts.values()) {
            if (a.username != null && a.username.equals(name)) {
                return a;
            }
        }
        return null;
    }

    /** The account by uid and token; null when the token was replaced by a login elsewhere. */
    private Account auth(Map<String, Object> p) {
        Account a = accounts.get(str(p, "uid"));
        return a != null && a.token != null && a.token.equals(str(p, "token")) ? a : null;
    }

    /** The account by uid when its last login came from this phone (imei); else null. */
    private Account device(Map<String, Object> p) {
        Account a = accounts.get(str(p, "uid"));
        return a != null && a.token != null && String.valueOf(a.imei).equals(String.valueOf(str(p, "imei"))) ? a : null;
    }

    private static int steps(Account a, String date) {
        Map<String, Object> day = a.sportDays.get(date);
        Integer sent = a.rankSteps.get(date);
        int uploaded = day != null && day.get("step") instanceof Number ? ((Number) day.get("step")).intValue() : 0;
        return Math.max(uploaded, sent == null ? 0 : sent);
    }

    /** As the app checks: at least 6 characters, not only digits and not only letters. */
    private static boolean standard(String password) {
        return password.length() >= 6 && !password.matches("[0-9]*") && !password.matches("[a-zA-Z]*");
    }

    /** A captcha key holds until a request with it is granted; its text is compared without case. */
    private boolean captchaOk(Map<String, Object> p) {
        String text = captchas.get(String.valueOf(str(p, "key")));
        return text != null && (text.isEmpty() || text.equalsIgnoreCase(str(p, "imageCode")));
    }

    private int smsCheck(String phone, String useType, String code) {
        Sms s = smsCodes.get(phone);
        if (s == null || !s.useType.equals(useType) || s.expires < System.currentTimeMillis()) {
            return 6107;
        }
        if (!s.code.equals(code)) {
            return 6108;
        }
        smsCodes.remove(phone);
        return 0;
    }

    private String store(String name, byte[] data) {
        if (data != null) {
            files.put(name, data);
        }
        return FILE_URL + name;
    }

    private synchronized byte[] file(String name) {
        return files.get(name);
    }

    private String newToken() {
        return new BigInteger(128, random).toString(16);
    }

    // ---- small helpers ----

    private static String str(Map<String, Object> p, String k) {
        Object v = p.get(k);
        return v instanceof String ? (String) v : null;
    }

    private static boolean empty(String s) {
        return s == null || s.trim().isEmpty();
    }

    private static String digits(String s) {
        return s == null ? "" : s.replaceAll("[^0-9]", "");
    }

    private static LocalDate today(Map<String, Object> p) {
        int zone = 0;
        try {
            zone = Math.max(-18, Math.min(18, Integer.parseInt(str(p, "timeZone"))));
        } catch (NumberFormatException e) {
        }
        return LocalDate.now(ZoneOffset.ofHours(zone));
    }

    private static String md5(String text) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            return String.format("%032x", new BigInteger(1, md.digest(text.getBytes(StandardCharsets.UTF_8))));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The app sends numbers as text; they go back as JSON numbers. */
    private static Object num(Object v) {
        if (v instanceof String && ((String) v).matches("-?\\d{1,18}")) {
            return Long.valueOf((String) v);
        }
        if (v instanceof String && ((String) v).matches("-?\\d+\\.\\d+")) {
            return Double.valueOf((String) v);
        }
        return v;
    }

    private static List<Object> numbers(List<Object> items) {
        List<Object> out = new ArrayList<Object>();
        for (Object o : items) {
            Map<String, Object> m = new LinkedHashMap<String, Object>();
            for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) { // times "HHMM" stay text
                m.put(String.valueOf(e.getKey()), String.valueOf(e.getKey()).matches("startTime|endTime") ? e.getValue() : num(e.getValue()));
            }
            out.add(m);
        }
        return out;
    }

    private static String json(Object o) {
        if (o == null || o instanceof Number || o instanceof Boolean) {
            return String.valueOf(o);
        }
        StringBuilder sb = new StringBuilder();
        if (o instanceof Map) {
            for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) {
                sb.append(sb.length() == 0 ? "{" : ",").append(json(String.valueOf(e.getKey()))).append(':').append(json(e.getValue()));
            }
            return sb.length() == 0 ? "{}" : sb.append('}').toString();
        }
        if (o instanceof List) {
            for (Object v : (List<?>) o) {
                sb.append(sb.length() == 0 ? "[" : ",").append(json(v));
            }
            return sb.length() == 0 ? "[]" : sb.append(']').toString();
        }
        sb.append('"');
        for (char c : o.toString().toCharArray()) {
            if (c == '"' || c == '\\') {
                sb.append('\\').append(c);
            } else if (c < 0x20) {
                sb.append(String.format("\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        return sb.append('"').toString();
    }

    /** Reads the JSON arrays the app sends inside a form field; numbers stay text. */
    private static List<Object> list(String text) {
        if (empty(text)) {
            return new ArrayList<Object>();
        }
        @SuppressWarnings("unchecked")
        List<Object> l = (List<Object>) parse(text, new int[1]);
        return l;
    }

    private static Object parse(String s, int[] at) {
        while (Character.isWhitespace(s.charAt(at[0]))) {
            at[0]++;
        }
        char c = s.charAt(at[0]);
        if (c == '[' || c == '{') {
            boolean array = c == '[';
            List<Object> l = new ArrayList<Object>();
            Map<String, Object> m = new LinkedHashMap<String, Object>();
            at[0]++;
            while (s.charAt(at[0]) != (array ? ']' : '}')) {
                if (s.charAt(at[0]) == ',' || Character.isWhitespace(s.charAt(at[0]))) {
                    at[0]++;
                } else if (array) {
                    l.add(parse(s, at));
                } else {
                    String k = (String) parse(s, at);
                    while (s.charAt(at[0]) != ':') {
                        at[0]++;
                    }
                    at[0]++;
                    m.put(k, parse(s, at));
                }
            }
            at[0]++;
            return array ? l : m;
        }
        StringBuilder sb = new StringBuilder();
        if (c == '"') {
            while ((c = s.charAt(++at[0])) != '"') {
                if (c == '\\') {
                    c = s.charAt(++at[0]);
                    if (c == 'u') {
                        c = (char) Integer.parseInt(s.substring(at[0] + 1, at[0] + 5), 16);
                        at[0] += 4;
                    } else if ("nrtbf".indexOf(c) >= 0) {
                        c = "\n\r\t\b\f".charAt("nrtbf".indexOf(c));
                    }
                }
                sb.append(c);
            }
            at[0]++;
            return sb.toString();
        }
        while (",]} \t\r\n".indexOf(s.charAt(at[0])) < 0) {
            sb.append(s.charAt(at[0]++));
        }
        return sb.toString().equals("null") ? null : sb.toString();
    }
}
