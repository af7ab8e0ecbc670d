/*
 * Stand-in for the Unicom operator's proxy (UnicomAccess.proxyHost and its HTTP and TCP ports, the settings
 * PROXY_HOST, PROXY_PORT_HTTP and PROXY_PORT_TCP), which can't be had here: a listener on 127.0.0.1 that
 * takes what the app sends through the proxy, a CONNECT tunnel or a request in absolute form, keeps its
 * request line and has the content server serve it (the only origin there is here).
 */
package contentserver;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class UnicomProxy {

    private final ServerSocket listener;
    private final int origin;
    /** The request line of every request taken through the proxy, in order. */
    public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());

    public UnicomProxy(ContentServer server) throws IOException {
        origin = Integer.parseInt(server.getHost().substring(server.getHost().indexOf(':') + 1));
        listener = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        Thread accept = new Thread(() -> {
            try {
                while (true) {
                    Socket client = listener.accept();
                    new Thread(() -> relay(client), "unicom-proxy").start();
                }
            } catch (IOException e) {
                // closed
            }
        }, "unicom-proxy");
        accept.setDaemon(true);
        accept.start();
    }

    public int getPort() {
        return listener.getLocalPort();
    }

    private void relay(Socket client) {
        try (Socket app = client; Socket up = new Socket(InetAddress.getLoopbackAddress(), origin)) {
            String head = readHead(app.getInputStream());
            requests.add(head.substring(0, Math.max(0, head.indexOf("\r\n"))));
            // Every request reaches the content server, whatever host its CONNECT or absolute URL
            // names; a real HTTP proxy connects to the host named in the request line.
            if (head.startsWith("CONNECT ")) {
                app.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
            } else {
                up.getOutputStream().write(head.getBytes(StandardCharsets.ISO_8859_1));
            }
            new Thread(() -> pipe(up, app), "unicom-proxy").start();
            pipe(app, up);
        } catch (IOException e) {
            // the app or the server closed the connection
        }
    }

    /** The request line and headers, read byte by byte so that nothing after them is taken. */
    private static String readHead(InputStream in) throws IOException {
        ByteArrayOutputStream head = new ByteArrayOutputStream();
        for (int b; !head.toString(StandardCharsets.ISO_8859_1).endsWith("\r\n\r\n") && (b = in.read()) >= 0; ) {
            head.write(b);
        }
        return head.toString(StandardCharsets.ISO_8859_1);
    }

    /** Copies until one side ends, then closes both. */
    private static void pipe(Socket from, Socket to) {
        try {
            from.getInputStream().transferTo(to.getOutputStream());
        } catch (IOException e) {
            // closed
        }
        try {
            from.close();
            to.close();
        } catch (IOException e) {
            // already closed
        }
    }
}
