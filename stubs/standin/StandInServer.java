/*
 * Stand-in for the operator's self-care server and the ringtone (CRBT) server, which can't be had
 * here. JDK only; it keeps its state in memory, seeded from an XML file (seed.xml beside it), and
 * answers the request XML that the app posts as the form field "xml": /selfcare with root
 * "responc", /mobilehit with root "responce".
 * Run: java -cp target/test-classes standin.StandInServer 8080 stubs/standin/seed.xml
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class StandInServer {

    public static class Account {
        public String phone, password, name, tariff, plan;
        public double balance;
        public final List<Map<String, String>> extras = new ArrayList<>();
        public final List<Map<String, String>> bonuses = new ArrayList<>();
        /** text, date (ddMMyyyyHHmm), status */
        public final List<Map<String, String>> requests = new ArrayList<>();
        /** date (dd.MM.yyyy), text, qty */
        public final List<Map<String, String>> rows = new ArrayList<>();
        public final Map<String, String> services = new HashMap<>();
        /** name|phone|comment of each callback request */
        public final List<String> callbacks = new ArrayList<>();
        public final List<String> rates = new ArrayList<>();
    }

    public final Map<String, Account> accounts = new LinkedHashMap<>();
    public final Map<String, String> tokens = new HashMap<>();
    /** phone|melodyID of each confirmed ring, giver|destination|melodyID of each gift */
    public final List<String> ringOrders = new ArrayList<>();
    public final List<String> gifts = new ArrayList<>();
    /** Every request XML received, in order. */
    public final List<String> received = new ArrayList<>();
    private final Map<String, String> texts = new HashMap<>();
    public final List<Map<String, String>> tariffs = new ArrayList<>();
    private final List<Map<String, String>> services = new ArrayList<>();
    private final List<Map<String, String>> contents = new ArrayList<>();
    private final List<Map<String, String>> slides = new ArrayList<>();
    public final List<Map<String, String>> categories = new ArrayList<>();
    private final List<Map<String, String>> rings = new ArrayList<>();
    private final HttpServer http;

    public static void main(String[] args) throws Exception {
        StandInServer server = new StandInServer(Integer.parseInt(args[0]), new File(args[1]));
        server.start();
        System.out.println("Stand-in server at " + server.url());
    }

    public StandInServer(int port, File seed) throws Exception {
        load(DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(seed).getDocumentElement());
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/selfcare", exchange -> answer(exchange, "responc"));
        http.createContext("/mobilehit", exchange -> answer(exchange, "responce"));
    }

    public void start() {
        http.start();
    }

    public void stop() {
        http.stop(0);
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    // ---------------------------------------------------------------- seed

    private static Map<String, String> attrs(Element e) {
        Map<String, String> map = new LinkedHashMap<>();
        for (int i = 0; i < e.getAttributes().getLength(); i++) {
            Node a = e.getAttributes().item(i);
            map.put(a.getNodeName(), a.getNodeValue());
        }
        return map;
    }

    private static List<Element> children(Element parent) {
        List<Element> list = new ArrayList<>();
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) list.add((Element) n);
        }
        return list;
    }

    /** Seed dates are given as days before today, so the data is always current. */
    private static String daysAgo(Map<String, String> a, String pattern) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, -Integer.parseInt(a.remove("daysAgo")));
        return new SimpleDateFormat(pattern).format(c.getTime());
    }

    private void load(Element root) {
        for (Element e : children(root)) {
            Map<String, String> a = attrs(e);
            switch (e.getTagName()) {
                case "texts": texts.putAll(a); break;
                case "tariff": tariffs.add(a); break;
                case "service": services.add(a); break;
                case "content": contents.add(a); break;
                case "slide": slides.add(a); break;
                case "category": categories.add(a); break;
                case "ring": rings.add(a); break;
                case "account": loadAccount(e, a); break;
                default: throw new IllegalArgumentException("unknown seed element " + e.getTagName());
            }
        }
    }

    private void loadAccount(Element e, Map<String, String> a) {
        Account acc = new Account();
        acc.phone = a.get("phone");
        acc.password = a.get("password");
        acc.name = a.get("name");
        acc.tariff = a.get("tariff");
        acc.plan = a.getOrDefault("plan", "");
        acc.balance = Double.parseDouble(a.get("balance"));
        for (Map<String, String> s : services) acc.services.put(s.get("id"), s.get("status"));
        for (Element c : children(e)) {
            Map<String, String> ca = attrs(c);
            switch (c.getTagName()) {
                case "extra": acc.extras.add(ca); break;
                case "bonus": acc.bonuses.add(ca); break;
                case "request": ca.put("date", daysAgo(ca, "ddMMyyyyHHmm")); acc.requests.add(ca); break;
                case "row": ca.put("date", daysAgo(ca, "dd.MM.yyyy")); acc.rows.add(ca); break;
                case "status": acc.services.put(ca.get("id"), ca.get("value")); break;
                default: throw new IllegalArgumentException("unknown account element " + c.getTagName());
            }
        }
        accounts.put(acc.phone, acc);
    }

    // ---------------------------------------------------------------- http

    private void answer(HttpExchange exchange, String root) throws IOException {
        String body;
        try {
            Element request = parse(exchange.getRequestBody());
            body = "responc".equals(root) ? selfCare(request) : mobileHit(request);
        } catch (Exception e) {
            body = error("responc".equals(root) ? "error_code" : "error", "999", "Bad request: " + e);
        }
        byte[] bytes = ("<" + root + ">" + body + "</" + root + ">").getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private Element parse(InputStream in) throws Exception {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        byte[] chunk = new byte[4096];
        for (int n; (n = in.read(chunk)) > 0; ) buffer.write(chunk, 0, n);
        String xml = null;
        for (String pair : buffer.toString("UTF-8").split("&")) {
            if (pair.startsWith("xml=")) xml = URLDecoder.decode(pair.substring(4), "UTF-8");
        }
        synchronized (this) {
            received.add(xml);
        }
        Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new InputSource(new StringReader(xml)));
        return doc.getDocumentElement();
    }

    private static String field(Element e, String name) {
        NodeList list = e.getElementsByTagName(name);
        return list.getLength() == 0 ? null : list.item(0).getTextContent().trim();
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static String el(String name, Object value) {
        return value == null ? "" : "<" + name + ">" + esc(String.valueOf(value)) + "</" + name + ">";
    }

    private static String error(String element, String code, String text) {
        return el(element, code) + el("text", text);
    }

    private static String ok(String text) {
        return el("error_code", "0") + el("text", text);
    }

    private static String money(double value) {
        return String.format(Locale.US, "%.2f", value);
    }

    // ---------------------------------------------------------------- self-care

    private synchronized String selfCare(Element rq) throws ParseException {
        String code = field(rq, "code");
        if ("1".equals(code)) return login(field(rq, "phone"), field(rq, "pass"));
        if ("12260".equals(code)) {
            return el("error_code", "0") + el("url", texts.get("url")) + el("payme", texts.get("payme"))
                    + el("payfriend", texts.get("payfriend"));
        }
        if ("12261".equals(code)) return ok(texts.get("usage"));
        if ("12258".equals(code)) return el("error_code", "0") + items(contents, null, null);
        if ("12263".equals(code)) {
            Account acc = accounts.get(field(rq, "phone"));
            if (acc == null || !acc.password.equals(field(rq, "pass"))) {
                return error("error_code", "631", "Неверный номер или пароль");
            }
            acc.rates.add(field(rq, "rate"));
            return ok(String.format(texts.get("rate"), field(rq, "rate")));
        }
        String phone = tokens.get(String.valueOf(field(rq, "id")));
        Account acc = phone == null ? null : accounts.get(phone);
        if (acc == null) return error("error_code", "798", "Сессия истекла");
        switch (code) {
            case "7": return el("error_code", "0") + profile(acc);
            case "46": return el("error_code", "0") + tariffList(acc);
            case "12255": return el("error_code", "0") + slideList();
            case "11": return el("error_code", "0") + balanceRows(acc, field(rq, "date"));
            case "43": return el("error_code", "0") + archive(acc, monthAgo());
            case "45": return el("error_code", "0") + archive(acc, new SimpleDateFormat("dd.MM.yyyy").parse(field(rq, "date")));
            case "41": return el("error_code", "0") + items(services, acc, "main");
            case "12265": return el("error_code", "0") + items(services, acc, "internet");
            case "12259": return serviceDetail(acc, field(rq, "serviceId"));
            case "42": return order(acc, (Element) rq.getElementsByTagName("aOperations").item(0));
            case "12264": return tariffDetail(field(rq, "tariffid"));
            case "47": return orderTariff(acc, field(rq, "packet_id"));
            case "37": return transfer(acc, field(rq, "nomer"), field(rq, "summa"));
            case "22": return changePassword(acc, field(rq, "pass"));
            case "12262":
                acc.callbacks.add(field(rq, "username") + "|" + field(rq, "phone") + "|" + field(rq, "comments"));
                return ok("Заявка принята");
            default: return error("error_code", "999", "Неизвестный запрос " + code);
        }
    }

    private String login(String phone, String pass) {
        Account acc = accounts.get(phone);
        if (acc == null) return error("error_code", "632", "Абонент не найден");
        if (!acc.password.equals(pass)) return error("error_code", "631", "Неверный номер или пароль");
        tokens.values().remove(phone);
        String token = UUID.randomUUID().toString();
        tokens.put(token, phone);
        return el("error_code", "0") + el("id", token);
    }

    private static String list(String wrapper, String entry, List<Map<String, String>> rows, String... names) {
        StringBuilder sb = new StringBuilder("<" + wrapper + ">");
        for (Map<String, String> row : rows) {
            sb.append("<").append(entry).append(">");
            for (String name : names) sb.append(el(name, row.get(name)));
            sb.append("</").append(entry).append(">");
        }
        return sb.append("</").append(wrapper).append(">").toString();
    }

    private String profile(Account acc) {
        return "<phone_num_data>" + el("abonent", acc.name) + el("phone_num", acc.phone)
                + el("phone_num_converted", "+380" + acc.phone) + el("tariff", acc.tariff)
                + el("saldo", money(acc.balance))
                + list("bonuses", "bonus", acc.bonuses, "title", "value")
                + list("extra", "extra", acc.extras, "title", "value", "type") + "</phone_num_data>";
    }

    private String tariffList(Account acc) {
        List<Map<String, String>> rows = new ArrayList<>();
        for (Map<String, String> t : tariffs) {
            Map<String, String> row = new HashMap<>(t);
            row.put("active", t.get("id").equals(acc.plan) ? "1" : "0");
            rows.add(row);
        }
        return list("tariffs", "tariff", rows, "id", "name", "active");
    }

    private String slideList() {
        return list("slides", "slide", slides, "picture", "title", "descr", "serviceId");
    }

    private String balanceRows(Account acc, String date) {
        List<Map<String, String>> rows = new ArrayList<>();
        for (Map<String, String> row : acc.rows) {
            if (row.get("date").equals(date)) rows.add(row);
        }
        return list("founds_flow", "row", rows, "text", "qty", "date");
    }

    private static Date monthAgo() {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.MONTH, -1);
        return c.getTime();
    }

    private String archive(Account acc, Date from) throws ParseException {
        List<Map<String, String>> rows = new ArrayList<>();
        for (Map<String, String> r : acc.requests) {
            if (!new SimpleDateFormat("ddMMyyyyHHmm").parse(r.get("date")).before(from)) rows.add(r);
        }
        return list("task", "request", rows, "text", "date", "status");
    }

    private static String fee(Map<String, String> s) {
        return "<fee>" + el("price", s.get("price")) + el("currency", s.get("currency"))
                + el("period", s.get("period")) + el("interval", s.get("interval")) + "</fee>";
    }

    /** Services of one group with the account's statuses, or content items when acc is null. */
    private String items(List<Map<String, String>> source, Account acc, String group) {
        StringBuilder sb = new StringBuilder("<items>");
        for (Map<String, String> s : source) {
            if (acc != null && !s.get("group").equals(group)) continue;
            sb.append("<item>").append(el("serviceId", s.get("id"))).append(el("title", s.get("title")))
                    .append(el("status", acc == null ? s.get("status") : acc.services.get(s.get("id"))))
                    .append(el("picture", s.get("picture"))).append(el("largepicture", s.get("picture")))
                    .append(el("prescription", s.get("prescription"))).append(el("descr", s.get("descr")))
                    .append(el("sms", s.get("sms"))).append(fee(s)).append(el("phone", s.get("phone")))
                    .append("</item>");
        }
        return sb.append("</items>").toString();
    }

    private Map<String, String> find(List<Map<String, String>> list, String id) {
        for (Map<String, String> m : list) {
            if (m.get("id").equals(id)) return m;
        }
        return null;
    }

    private String serviceDetail(Account acc, String id) {
        Map<String, String> s = find(services, id);
        if (s == null) return error("error_code", "404", "Услуга не найдена");
        return el("error_code", "0") + "<service>" + el("serviceId", id) + el("title", s.get("title"))
                + el("picture", s.get("picture")) + el("descr", s.get("descr")) + el("phone", s.get("phone"))
                + fee(s) + el("status", acc.services.get(id)) + "</service>";
    }

    private void addRequest(Account acc, String text) {
        Map<String, String> r = new HashMap<>();
        r.put("text", text);
        r.put("date", new SimpleDateFormat("ddMMyyyyHHmm").format(new Date()));
        r.put("status", "Выполнена");
        acc.requests.add(r);
    }

    /** qty 1 connects the service, qty 0 disconnects it; status 2 can't be changed. */
    private String order(Account acc, Element operation) {
        String id = operation == null ? null : field(operation, "id");
        Map<String, String> s = find(services, String.valueOf(id));
        if (s == null) return error("error_code", "404", "[0404] Услуга не найдена");
        if ("2".equals(acc.services.get(id))) {
            return error("error_code", "5", "[0005] Услуга недоступна на вашем тарифе");
        }
        boolean connect = "1".equals(field(operation, "qty"));
        acc.services.put(id, connect ? "1" : "0");
        String text = (connect ? "Услуга «%s» подключена" : "Услуга «%s» отключена");
        addRequest(acc, String.format(text, s.get("title")));
        return ok(String.format(text, s.get("title")));
    }

    private String tariffDetail(String id) {
        Map<String, String> t = find(tariffs, String.valueOf(id));
        if (t == null) return error("error_code", "404", "Тариф не найден");
        return el("error_code", "0") + el("price", t.get("price")) + el("currency", t.get("currency"))
                + el("interval", t.get("interval")) + el("fulldescr", t.get("descr"));
    }

    private String orderTariff(Account acc, String id) {
        Map<String, String> t = find(tariffs, String.valueOf(id));
        if (t == null) return error("error_code", "404", "[0404] Тариф не найден");
        acc.plan = id;
        addRequest(acc, "Подключение тарифа «" + t.get("name") + "»");
        return ok("Тарифный план «" + t.get("name") + "» подключён");
    }

    private String transfer(Account from, String nomer, String summa) {
        Account to = accounts.get(nomer);
        double sum = Double.parseDouble(summa);
        if (to == null || to == from) return error("error_code", "601", "Получатель не найден");
        if (sum < 10 || sum > 100 || from.balance - sum < 5) {
            return error("error_code", "602", "Недостаточно средств");
        }
        from.balance -= sum;
        to.balance += sum;
        String today = new SimpleDateFormat("dd.MM.yyyy").format(new Date());
        Map<String, String> out = new HashMap<>();
        out.put("date", today);
        out.put("text", "Перевод на номер " + to.phone);
        out.put("qty", "-" + money(sum));
        from.rows.add(out);
        Map<String, String> in = new HashMap<>();
        in.put("date", today);
        in.put("text", "Перевод с номера " + from.phone);
        in.put("qty", money(sum));
        to.rows.add(in);
        return ok("Перевод выполнен");
    }

    private String changePassword(Account acc, String pass) {
        if (pass == null || pass.isEmpty()) return error("error_code", "633", "Пустой пароль");
        acc.password = pass;
        return ok("Пароль изменён");
    }

    // ---------------------------------------------------------------- ringtones

    private synchronized String mobileHit(Element rq) {
        String action = field(rq, "action");
        switch (String.valueOf(action)) {
            case "categories-list":
                return el("error", "0") + list("categories", "category", categories, "id", "name");
            case "mobapp-rings-list": {
                List<Map<String, String>> rows = new ArrayList<>();
                for (Map<String, String> r : rings) {
                    if (r.get("category").equals(field(rq, "categoryID"))) rows.add(r);
                }
                return el("error", "0") + list("rings", "ring", rows, "id", "name", "artist", "picture", "link", "price");
            }
            case "CONFIRM-MELODY":
                if (find(rings, field(rq, "melodyID")) == null || !accounts.containsKey(field(rq, "phone"))) {
                    return error("error", "10", "Мелодия или абонент не найдены");
                }
                ringOrders.add(field(rq, "phone") + "|" + field(rq, "melodyID"));
                return el("error", "0");
            case "make-gift":
                String destination = field(rq, "destination");
                if (find(rings, field(rq, "melodyID")) == null || destination == null || !destination.matches("\\d{9}")) {
                    return error("error", "10", "Неверный номер получателя");
                }
                gifts.add(field(rq, "giver") + "|" + destination + "|" + field(rq, "melodyID"));
                return el("error", "0");
            default:
                return error("error", "999", "Неизвестное действие " + action);
        }
    }
}
