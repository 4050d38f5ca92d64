// Stand-in for the app's API server (api.example), which can't be had here: an HTTPS server on 127.0.0.1:443
// that prints the text message with the sign-in code, or the push token, that it is sent, and answers ok.
package com.myapp.whitebr;

import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.Map;
import javax.net.ssl.SSLContext;

public class ApiServer {
    public static void main(String[] args) throws Exception {
        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(SSLContext.getDefault()));
        HttpHandler handler = exchange -> {
            Map<String, String> q = new HashMap<>();
            for (String pair : exchange.getRequestURI().getQuery().split("&")) {
                String[] kv = pair.split("=", 2);
                q.put(kv[0], kv[kv.length - 1]);
            }
            System.out.println(q.containsKey("otp") ? "text message to " + q.get("phone") + ": your code is " + q.get("otp")
                    : "push token of " + q.get("phone") + ": " + q.get("token"));
            exchange.sendResponseHeaders(200, 2);
            exchange.getResponseBody().write("ok".getBytes());
            exchange.close();
        };
        server.createContext("/APP/api/otp", handler);
        server.createContext("/APP/api/token", handler);
        server.start();
    }
}
