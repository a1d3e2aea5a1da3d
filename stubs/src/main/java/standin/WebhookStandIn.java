// Stand-in for a Discord webhook: accepts POSTs on 127.0.0.1, prints each body and answers 204.
package standin;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import com.sun.net.httpserver.HttpServer;

public final class WebhookStandIn {

    /** Every body received, in order. */
    public final List<String> bodies = new CopyOnWriteArrayList<>();

    private final HttpServer http;

    /** Listens on the port of this machine's loopback address (0 takes a free one). */
    public WebhookStandIn(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", exchange -> {
            if (!exchange.getRequestMethod().equals("POST")) {
                exchange.sendResponseHeaders(405, -1);
            } else {
                String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                System.out.println("[webhook] " + body);
                bodies.add(body);
                exchange.sendResponseHeaders(204, -1);
            }
            exchange.close();
        });
        http.start();
    }

    /** The URL to put in discord.webhook-url. */
    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/webhook";
    }

    public void stop() {
        http.stop(0);
    }
}
