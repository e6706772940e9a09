/*
 * Stand-in for the SDK's log server: HTTP on 127.0.0.1 on a free port. It keeps each POST body and
 * answers "OK", as LogUploadUtil expects. Point the SDK at it with LogConfig.LOG_SERVER_PROPERTY.
 */
package cn.uc.paysdk.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class LogServer {
    private final HttpServer mServer;
    private final List<String> mBodies = new CopyOnWriteArrayList<String>();

    public LogServer() throws IOException {
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        mServer.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                InputStream in = exchange.getRequestBody();
                if ("POST".equals(exchange.getRequestMethod())) {
                    mBodies.add(new String(in.readAllBytes(), StandardCharsets.UTF_8));
                }
                byte[] ok = "OK".getBytes(StandardCharsets.UTF_8);
                exchange.sendResponseHeaders(200, ok.length);
                OutputStream out = exchange.getResponseBody();
                out.write(ok);
                out.close();
            }
        });
        mServer.start();
    }

    /** The address to give the SDK as its log server. */
    public String getUrl() {
        return "http://127.0.0.1:" + mServer.getAddress().getPort() + "/psdk/logv2.htm";
    }

    /** Each POST body received so far, UTF-8 decoded, in order. */
    public List<String> getBodies() {
        return mBodies;
    }

    public void stop() {
        mServer.stop(0);
    }
}
