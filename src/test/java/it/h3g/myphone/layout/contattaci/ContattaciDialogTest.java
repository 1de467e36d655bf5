/*
 * Starts a local HTTP server, points the contact.url system property at it, opens the contact form
 * from the drawer, and checks what the form posts and what it shows. The server records each
 * request as path plus body and answers with the status held in answer, which a test may change
 * before posting. A form that fails validation must post nothing. A 200 answer closes the form
 * with a success alert, while a 400 answer or an unreachable server shows an error alert and keeps
 * the form open. After each test the server is stopped and the property reset.
 */
package it.h3g.myphone.layout.contattaci;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import it.h3g.myphone.start.Phone;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The contact form, posted to a server on this machine that answers as the contact server does. */
@RunWith(RobolectricTestRunner.class)
public class ContattaciDialogTest {

    @Rule
    public TemporaryFolder storage = new TemporaryFolder();

    /**
     * Filled from the server's handler thread, one "path body" entry per request.
     */
    private final List<String> received = new ArrayList<>();
    private HttpServer server;
    private int answer = 200;

    private Phone form() throws Exception {
        // Port 0 lets the system pick a free port, which is read back from getAddress when the URL
        // is built.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            received.add(exchange.getRequestURI().getPath() + " " + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            // A length of -1 sends the status with no response body.
            exchange.sendResponseHeaders(answer, -1);
            exchange.close();
        });
        server.start();
        System.setProperty("contact.url", "http://127.0.0.1:" + server.getAddress().getPort() + "/");
        Phone phone = new Phone(storage.getRoot()).launch();
        phone.run("menu drawer_info");
        return phone;
    }

    @After
    public void stop() {
        server.stop(0);
        // Reset so that a later test does not post to this test's port; stop(0) closes the server
        // without waiting.
        System.setProperty("contact.url", "http://127.0.0.1:8098/");
    }

    private static String answered(Phone phone) {
        // Polls up to 100 times with wait 100, about 10 s, until any alert title shows; it returns
        // the screen even on timeout, so the caller's assertion prints what was shown.
        for (int i = 0; i < 100 && !phone.screen().contains("alertTitle"); i++)
            phone.run("wait 100");
        return phone.screen();
    }

    @Test
    public void theFormIsCheckedThenPostedAndTheAnswerShown() throws Exception {
        Phone phone = form();
        assertEquals("toast: Inserisci un indirizzo email valido", phone.run("tap button_invia"));
        // An address with no dot after the @ part is refused just like an empty one.
        phone.run("type text_mail mario.rossi@example");
        assertEquals("toast: Inserisci un indirizzo email valido", phone.run("tap button_invia"));
        phone.run("type text_mail mario.rossi@example.com");
        phone.run("type text_messaggio troppo");
        // "troppo" has 6 characters, below the 10 the form requires.
        assertEquals("toast: Il messaggio deve contenere almeno 10 caratteri", phone.run("tap button_invia"));
        assertTrue(received.isEmpty());

        phone.run("type text_messaggio Il telefono si scarica in fretta");
        phone.run("tap button_invia");
        assertTrue(answered(phone).contains("alertTitle: Messaggio inviato"));
        assertEquals(1, received.size());
        // The body is form-encoded: @ becomes %40 and a space becomes %20.
        assertTrue(received.get(0), received.get(0).startsWith("/contattaci email=mario.rossi%40example.com&messaggio=Il%20telefono"));
        assertTrue(received.get(0), received.get(0).endsWith("&versione_app=1.0.3"));
        assertTrue(!(phone.dialog() instanceof ContattaciDialog));
    }

    @Test
    public void aRefusedOrUnreachablePostShowsTheErrorAndKeepsTheForm() throws Exception {
        Phone phone = form();
        // Set after the form is open and before the post; the handler reads answer when the
        // request arrives, so this post gets 400.
        answer = 400;
        phone.run("type text_mail mario.rossi@example.com");
        phone.run("type text_messaggio Il telefono si scarica in fretta");
        phone.run("tap button_invia");
        assertTrue(answered(phone).contains("alertTitle: Invio non riuscito. Riprova più tardi."));
        phone.run("button positive");
        assertTrue(phone.dialog() instanceof ContattaciDialog);

        // With the server stopped the connection fails, and the form must show the same error it
        // shows for a refused post.
        server.stop(0);
        phone.run("tap button_invia");
        assertTrue(answered(phone).contains("alertTitle: Invio non riuscito. Riprova più tardi."));
        phone.run("button positive");
        assertTrue(phone.dialog() instanceof ContattaciDialog);
    }
}
