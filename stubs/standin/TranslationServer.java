/*
 * Serves fixed answers on loopback: four languages, six pairs that all go through English, a
 * word-for-word glossary that leaves unknown words unchanged, and a coupon path that always
 * answers 403 whatever the key. Its replies therefore say nothing about what the real services
 * return.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * STAND-IN for the translation service and the coupon server, which cannot be had here: a small
 * HTTP server on loopback. GET languages lists the pairs it serves, POST translate translates word
 * for word with the glossary below (unknown words stay as they are), and GET coupon refuses every
 * code, as a licence check's stand-in must. Requests without an "LC apiKey=" key are refused.
 */
public class TranslationServer {
    /**
     * Code, name and full name of each language, in the glossary's column order.
     */
    private static final String[][] LANGUAGES = {
            {"eng", "English", "English (United Kingdom)"},
            {"fra", "French", "French (France)"},
            {"ger", "German", "German (Germany)"},
            {"spa", "Spanish", "Spanish (Spain)"},
    };
    /**
     * English to and from each other language; no pair between two others.
     */
    private static final String[][] PAIRS = {
            {"eng", "fra"}, {"eng", "ger"}, {"eng", "spa"}, {"fra", "eng"}, {"ger", "eng"}, {"spa", "eng"},
    };
    private static final String[][] GLOSSARY = {
            {"hello", "bonjour", "hallo", "hola"},
            {"goodbye", "au revoir", "auf Wiedersehen", "adiós"},
            {"yes", "oui", "ja", "sí"},
            {"no", "non", "nein", "no"},
            {"please", "s'il vous plaît", "bitte", "por favor"},
            {"thanks", "merci", "danke", "gracias"},
            {"friend", "ami", "Freund", "amigo"},
            {"water", "eau", "Wasser", "agua"},
            {"bread", "pain", "Brot", "pan"},
            {"house", "maison", "Haus", "casa"},
            {"cat", "chat", "Katze", "gato"},
            {"dog", "chien", "Hund", "perro"},
            {"good", "bon", "gut", "bueno"},
            {"night", "nuit", "Nacht", "noche"},
            {"my", "mon", "mein", "mi"},
    };
    private static final Pattern WORD = Pattern.compile("[\\p{L}']+");

    private HttpServer mServer;
    private int mPort;

    /**
     * Starts on a free port of this machine's loopback, or again on the port it had.
     */
    public void start() throws IOException {
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), mPort), 0);
        mPort = mServer.getAddress().getPort();
        mServer.createContext("/languages", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                answer(exchange, languages());
            }
        });
        mServer.createContext("/translate", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                answer(exchange, translate(read(exchange.getRequestBody())));
            }
        });
        mServer.createContext("/coupon", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                send(exchange, 403, "{\"error\": \"invalid coupon code\"}");
            }
        });
        mServer.start();
    }

    public void stop() {
        mServer.stop(0);
    }

    /**
     * The base URL, ending in "/".
     */
    public String getUrl() {
        return "http://" + mServer.getAddress().getAddress().getHostAddress() + ":" + mServer.getAddress().getPort() + "/";
    }

    /**
     * Points the app's settings (the system properties translation.api.url and coupon.server.url)
     * at this server.
     */
    public void setAsServices() {
        System.setProperty("translation.api.url", getUrl());
        System.setProperty("coupon.server.url", getUrl() + "coupon");
    }

    private void answer(HttpExchange exchange, JSONObject reply) throws IOException {
        String key = exchange.getRequestHeaders().getFirst("Authorization");
        if (key == null || !key.startsWith("LC apiKey=") || key.length() == "LC apiKey=".length()) {
            send(exchange, 401, "{\"error\": \"no api key\"}");
        } else if (reply.has("error")) {
            send(exchange, 400, reply.toString());
        } else {
            send(exchange, 200, reply.toString());
        }
    }

    private static void send(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        return out.toString("UTF-8");
    }

    private static JSONObject languages() {
        JSONArray pairs = new JSONArray();
        try {
            for (String[] pair : PAIRS) {
                pairs.put(new JSONObject().put("languagePair", new JSONObject()
                        .put("from", language(pair[0])).put("to", language(pair[1]))));
            }
            return new JSONObject().put("languagePairs", pairs);
        } catch (Exception e) {
            return error(e.toString());
        }
    }

    private static JSONObject language(String code) throws Exception {
        String[] language = LANGUAGES[column(code)];
        return new JSONObject().put("code", language[0]).put("name", language[1]).put("fullName", language[2]);
    }

    private static int column(String code) {
        for (int i = 0; i < LANGUAGES.length; i++) {
            if (LANGUAGES[i][0].equals(code)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Reads {"text": URL-encoded text, "from": code, "to": code}.
     */
    private static JSONObject translate(String body) {
        try {
            JSONObject request = new JSONObject(body);
            String from = request.getString("from");
            String to = request.getString("to");
            boolean served = false;
            for (String[] pair : PAIRS) {
                served |= pair[0].equals(from) && pair[1].equals(to);
            }
            if (!served) {
                return error("pair not served: " + from + "-" + to);
            }
            String text = URLDecoder.decode(request.getString("text"), "UTF-8");
            return new JSONObject().put("translation", translate(text, column(from), column(to)));
        } catch (Exception e) {
            return error(e.toString());
        }
    }

    private static String translate(String text, int from, int to) {
        Matcher word = WORD.matcher(text);
        StringBuffer translation = new StringBuffer();
        while (word.find()) {
            String found = word.group();
            for (String[] entry : GLOSSARY) {
                if (entry[from].equalsIgnoreCase(found)) {
                    found = entry[to];
                    if (Character.isUpperCase(word.group().charAt(0))) {
                        found = Character.toUpperCase(found.charAt(0)) + found.substring(1);
                    }
                    break;
                }
            }
            word.appendReplacement(translation, Matcher.quoteReplacement(found));
        }
        word.appendTail(translation);
        return translation.toString();
    }

    private static JSONObject error(String message) {
        try {
            return new JSONObject().put("error", message);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
