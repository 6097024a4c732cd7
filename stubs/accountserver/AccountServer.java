/*
 * Stand-in for the game's account server (its sign-in service), which can't be reached here.
 * GET /20ans/eg_serv.php?email=E answers {"result":"1"} when E is one of the activated accounts
 * (accounts.txt beside this file, one e-mail a line), {"result":"0"} otherwise. It listens on
 * 127.0.0.1 port 80, where Configuration's DEV setting points the app's login and its probes.
 * By hand, from the project's folder: java stubs/accountserver/AccountServer.java
 */
package accountserver;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashSet;
import java.util.Set;

public class AccountServer {

    public static final Path ACCOUNTS = Paths.get("stubs", "accountserver", "accounts.txt");

    public static HttpServer start(Path accounts) throws IOException {
        Set<String> activated = new HashSet<>();
        for (String line : Files.readAllLines(accounts)) {
            activated.add(line.trim());
        }
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        server.createContext("/20ans/eg_serv.php", exchange -> {
            String email = "";
            String query = exchange.getRequestURI().getRawQuery();
            for (String param : query == null ? new String[0] : query.split("&")) {
                if (param.startsWith("email=")) {
                    email = URLDecoder.decode(param.substring(6), StandardCharsets.UTF_8);
                }
            }
            String result = !email.isEmpty() && activated.contains(email) ? "1" : "0";
            byte[] body = ("{\"result\":\"" + result + "\"}").getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        start(args.length > 0 ? Paths.get(args[0]) : ACCOUNTS);
        System.out.println("Account server on http://127.0.0.1/20ans/eg_serv.php");
    }
}
