// Stand-in for the app's contact server (the "contattaci" API that ContattaciDialog posts the contact form to
// through net/ContactAPI), which is not here. It listens on 127.0.0.1 at the given port, takes the form
// (POST .../contattaci, application/x-www-form-urlencoded, fields email, messaggio, modello_dispositivo,
// versione_os, versione_app), prints each form it receives and answers 200; a request without one of those
// fields, or with an empty e-mail or message, gets 400; any other path 404, any other method 405.
// Run: java stubs/contact-server/ContactServer.java PORT   (then point the app at it: -Dcontact.url=http://127.0.0.1:PORT/)

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

public class ContactServer {

    static final String[] FIELDS = {"email", "messaggio", "modello_dispositivo", "versione_os", "versione_app"};

    public static void main(String[] args) throws IOException {
        if (args.length != 1) {
            System.err.println("usage: java stubs/contact-server/ContactServer.java PORT");
            System.exit(2);
        }
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
        server.createContext("/", ContactServer::handle);
        server.start();
        System.out.println("contact server: listening on http://127.0.0.1:" + server.getAddress().getPort() + "/");
    }

    static void handle(HttpExchange exchange) throws IOException {
        try {
            if (!exchange.getRequestURI().getPath().endsWith("/contattaci")) {
                answer(exchange, 404, "not found");
            } else if (!exchange.getRequestMethod().equals("POST")) {
                answer(exchange, 405, "use POST");
            } else {
                Map<String, String> form = parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
                for (String field : FIELDS) {
                    String value = form.get(field);
                    if (value == null || ((field.equals("email") || field.equals("messaggio")) && value.trim().isEmpty())) {
                        System.out.println("contact server: refused a form without '" + field + "': " + form);
                        answer(exchange, 400, "missing field " + field);
                        return;
                    }
                }
                System.out.println("contact server: received " + form);
                answer(exchange, 200, "");
            }
        } catch (IllegalArgumentException e) {
            answer(exchange, 400, "malformed form: " + e.getMessage());
        }
    }

    static Map<String, String> parse(String body) {
        Map<String, String> form = new LinkedHashMap<>();
        for (String pair : body.split("&")) {
            if (pair.isEmpty())
                continue;
            int eq = pair.indexOf('=');
            String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            form.put(name, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return form;
    }

    static void answer(HttpExchange exchange, int code, String text) throws IOException {
        byte[] body = text.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
