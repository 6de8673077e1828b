// Stand-in for the app's web services (SignUp, AccountApi, PaymentApi, SpeedDial, WebCall and
// SetupInfo under /webapi/), on the JDK's HTTP server at 127.0.0.1 with its state in memory.
// Sign-in and billing are plain stand-ins: balances start at 0 and no pin is valid until
// addPin is called. Every request it received stays readable through received().
package stubs;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class WebStub {
    public static final int QUICK_CODES = 20;

    public static class Account {
        public String email, password, name, surname, phone, birthdate;
        public int carrier;
        public float balance;
        public LinkedHashMap<String, Integer> quickCodes = new LinkedHashMap<String, Integer>();
        public Map<String, String> setupInfo = new HashMap<String, String>();
    }

    public final Map<String, Account> accounts = new LinkedHashMap<String, Account>();
    public final Map<String, Float> pins = new HashMap<String, Float>();
    private final List<String> paths = new ArrayList<String>();
    private final List<Map<String, String>> params = new ArrayList<Map<String, String>>();
    private final HttpServer server;
    private final Gson gson = new Gson();

    public WebStub() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/webapi/", this::handle);
        server.start();
    }

    /** The address for the app's ixrerix.server setting. */
    public String address() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public Account addAccount(String email, String password, String phone, int carrier) {
        Account a = new Account();
        a.email = email;
        a.password = password;
        a.phone = phone;
        a.carrier = carrier;
        accounts.put(email, a);
        return a;
    }

    public void addPin(String pin, float amount) {
        pins.put(pin, amount);
    }

    /** The parameters of each request received on a path ending with the given text, in order. */
    public synchronized List<Map<String, String>> received(String pathEnd) {
        List<Map<String, String>> found = new ArrayList<Map<String, String>>();
        for (int i = 0; i < paths.size(); i++)
            if (paths.get(i).endsWith(pathEnd))
                found.add(params.get(i));
        return found;
    }

    private Account byPhone(String phone) {
        for (Account a : accounts.values())
            if (a.phone != null && (a.phone.equals(phone) || ("357" + a.phone).equals(phone)))
                return a;
        return null;
    }

    private Account signedIn(Map<String, String> p) {
        Account a = accounts.get(p.get("Username"));
        return a != null && a.password.equals(p.get("Password")) ? a : null;
    }

    private static Map<String, String> parse(String query) {
        Map<String, String> p = new LinkedHashMap<String, String>();
        if (query == null || query.isEmpty())
            return p;
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0)
                p.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return p;
    }

    private synchronized String answer(String path, Map<String, String> p) {
        paths.add(path);
        params.add(p);
        String call = path.substring("/webapi/".length());
        switch (call) {
            case "SignUp/SignIn": {
                Account a = accounts.get(p.get("username"));
                Map<String, Object> reply = new LinkedHashMap<String, Object>();
                reply.put("Success", a != null && a.password.equals(p.get("password")));
                if (a != null && a.password.equals(p.get("password"))) {
                    reply.put("Name", a.name);
                    reply.put("Surname", a.surname);
                    reply.put("PhoneNumber", a.phone);
                    reply.put("Carrier", a.carrier);
                    reply.put("DateOfBirth", a.birthdate);
                }
                return gson.toJson(reply);
            }
            case "SignUp/Signup": {
                if (accounts.containsKey(p.get("Email")))
                    return "\"This e-mail is already registered.\"";
                Account a = addAccount(p.get("Email"), p.get("Password"), p.get("Phone"), Integer.parseInt(p.get("carrier")));
                a.name = p.get("Name");
                a.surname = p.get("Surname");
                a.birthdate = p.get("Birthdate");
                return "\"ok\"";
            }
            case "AccountApi/GetCurrentCarrier": {
                Account a = byPhone(p.get("phone"));
                return a == null ? "-1" : String.valueOf(a.carrier);
            }
            case "PaymentApi/ReadBalance": {
                Account a = signedIn(p);
                return a == null ? null : String.valueOf(a.balance);
            }
            case "PaymentApi/ConsumePin": {
                Account a = accounts.get(p.get("Username"));
                Float amount = pins.remove(p.get("Pin"));
                if (a == null || amount == null)
                    return error(a == null ? "Unknown account." : "Unknown pin.");
                a.balance += amount;
                return gson.toJson(Map.of("Error", false, "Amount", amount));
            }
            case "PaymentApi/TransferAmount": {
                Account from = signedIn(p);
                Account to = byPhone(p.get("PhoneTarget"));
                float amount;
                try {
                    amount = Float.parseFloat(p.get("Amount"));
                } catch (Exception e) {
                    return error("Invalid amount.");
                }
                if (from == null || to == null || amount <= 0)
                    return error(from == null ? "Unknown account." : to == null ? "Unknown target phone." : "Invalid amount.");
                if (from.balance < amount)
                    return error("Insufficient balance.");
                from.balance -= amount;
                to.balance += amount;
                return gson.toJson(Map.of("Error", false, "Amount", amount));
            }
            case "SpeedDial/AddSingle": {
                Account a = signedIn(p);
                if (a == null)
                    return gson.toJson(Map.of("Error", true, "Description", "Unknown account."));
                String number = p.get("NumberToAdd");
                Map<String, Object> reply = new LinkedHashMap<String, Object>();
                reply.put("Error", false);
                reply.put("AnyPhoneRemoved", false);
                Integer code = a.quickCodes.get(number);
                if (code == null) {
                    if (a.quickCodes.size() >= QUICK_CODES) {
                        String oldest = a.quickCodes.keySet().iterator().next();
                        code = a.quickCodes.remove(oldest);
                        reply.put("AnyPhoneRemoved", true);
                        reply.put("PhoneRemoved", oldest);
                    } else {
                        code = a.quickCodes.size() + 1;
                    }
                    a.quickCodes.put(number, code);
                }
                reply.put("Code", code);
                return gson.toJson(reply);
            }
            case "WebCall/PlaceMccCall":
                return signedIn(p) == null ? "{\"Error\":true}" : "{\"Error\":false}";
            case "SetupInfo/SetDefault":
            case "SetupInfo/SetLocalCalls":
            case "SetupInfo/SetVersionNumber": {
                Account a = accounts.get(p.get("Username"));
                if (a == null)
                    a = byPhone(p.get("PhoneNumber"));
                if (a == null)
                    return null;
                a.setupInfo.putAll(p);
                return "\"ok\"";
            }
            default:
                return null;
        }
    }

    private String error(String reason) {
        return gson.toJson(Map.of("Error", true, "Amount", 0, "Reason", reason));
    }

    private void handle(HttpExchange exchange) throws IOException {
        String query = exchange.getRequestURI().getRawQuery();
        if ("POST".equals(exchange.getRequestMethod())) {
            try (InputStream in = exchange.getRequestBody()) {
                query = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        }
        String reply = answer(exchange.getRequestURI().getPath(), parse(query));
        byte[] body = (reply == null ? "Not found" : reply).getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(reply == null ? 404 : 200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** Runs on its own until stopped, printing its address. */
    public static void main(String[] args) throws IOException {
        System.out.println(new WebStub().address());
    }
}
