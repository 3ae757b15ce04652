// Replacement for the config CDN, the attribution API and the play hit server, which can't be had
// here: one HTTPS server on 127.0.0.1:443, reached by their own names through stubs/hosts, with the
// key pair that the build makes. It answers from a folder:
//   GET /apps/{name}/playkit.json  that folder's apps/{name}/playkit.json, or 404 where there is none
//   GET /read/{screen}/{app}       the text in attribution/{screen}/{app}, or an empty body
//   GET /play/hit/{uuid}/{aid}     prints the hit
// and prints each request it gets.
package playkit;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.SSLContext;

public class PlaykitServer {
    /** Every request's path, in the order they came. */
    public final List<String> requests = new CopyOnWriteArrayList<>();
    private final HttpsServer server;

    public PlaykitServer(final File folder) throws Exception {
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(SSLContext.getDefault()));
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String path = exchange.getRequestURI().getPath();
                System.out.println("PlaykitServer: " + exchange.getRequestMethod() + " https://"
                    + exchange.getRequestHeaders().getFirst("Host") + exchange.getRequestURI());
                requests.add(path);
                String[] parts = path.split("/");
                int status = 200;
                byte[] body = new byte[0];
                if (parts.length == 4 && parts[1].equals("apps")) {
                    File file = new File(folder, path);
                    if (file.isFile()) {
                        body = Files.readAllBytes(file.toPath());
                    } else {
                        status = 404;
                    }
                } else if (parts.length == 4 && parts[1].equals("read")) {
                    File file = new File(folder, "attribution/" + parts[2] + "/" + parts[3]);
                    if (file.isFile()) {
                        body = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).trim()
                            .getBytes(StandardCharsets.UTF_8);
                    }
                } else if (parts.length == 5 && path.startsWith("/play/hit/")) {
                    System.out.println("PlaykitServer: hit uuid " + parts[3] + " aid " + parts[4]);
                } else {
                    status = 404;
                }
                exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            }
        });
        server.start();
    }

    public void stop() {
        server.stop(0);
    }
}
