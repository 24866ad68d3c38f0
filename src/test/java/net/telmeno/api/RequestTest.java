/*
 * Robolectric tests of Request against a fresh EchoServer. They check how GET puts parameters in
 * the query and sends headers, how POST sends them as a form body, and what each method answers on
 * a 404 or an invalid address.
 */
package net.telmeno.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RequestTest {

    private final EchoServer echo;

    public RequestTest() throws Exception {
        // JUnit builds one instance per test method, so each test gets its own server, which
        // @After stops.
        echo = new EchoServer();
    }

    @After
    public void stop() {
        echo.server.stop(0);
    }

    @Test
    public void getSendsParametersInTheQueryAndTheHeaders() throws Exception {
        Request req = new Request(echo.url("/search"));
        req.addParameter("q", "a b");
        req.addParameter("page", "2");
        req.addHeader("X-Token", "secret");
        String reply = req.get();
        // Either parameter order is accepted; the space is sent as %20 and the header reaches the
        // server.
        assertTrue(reply, reply.equals("GET /search?q=a%20b&page=2\nsecret\n")
                || reply.equals("GET /search?page=2&q=a%20b\nsecret\n"));
    }

    @Test
    public void postSendsParametersAsTheFormBody() throws Exception {
        Request req = new Request(echo.url("/form"));
        req.addParameter("name", "x");
        req.addParameter("name", "y");
        req.addParameter("text", "z");
        String reply = req.post();
        // A repeated name is expected to keep only its last value, and either order is accepted.
        assertTrue(reply, reply.equals("POST /form\rnull\rname=y&text=z\r")
                || reply.equals("POST /form\rnull\rtext=z&name=y\r"));
    }

    @Test
    public void failuresAnswerEmptyOrNull() throws Exception {
        // On a 404, get answers "" and post answers null; an address that cannot be parsed also
        // gives "" from get.
        assertEquals("", new Request(echo.url("/missing")).get());
        assertNull(new Request(echo.url("/missing")).post());
        assertEquals("", new Request("not a url").get());
    }
}
