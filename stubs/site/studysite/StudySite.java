// Stand-in for the study site (www.study.example and www.study-site.example), which
// cannot be had here: the endpoints the app's code calls, served from the data it is
// given, on port 80 of the loopback address. stubs/hosts points both names at it.
package studysite;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

public class StudySite {
    static final String BASE = "http://www.study.example";
    private static StudySite running;

    public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    public final List<byte[]> uploads = Collections.synchronizedList(new ArrayList<byte[]>());
    public final List<Map<String, String>> payments = Collections.synchronizedList(new ArrayList<Map<String, String>>());
    final List<String[]> images = new ArrayList<String[]>();   // id, title
    final Map<String, byte[]> files = new HashMap<String, byte[]>();
    final List<String[]> messages = new ArrayList<String[]>(); // uid, time, text
    int version;
    /** While set, every request fails (404), as on a site that is down. */
    public volatile boolean down;

    /** Starts the stand-in once in this JVM and answers it with no data held. */
    public static synchronized StudySite start() throws IOException {
        if (running == null) {
            StudySite site = new StudySite();
            HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 80), 0);
            server.createContext("/", site::handle);
            server.setExecutor(Executors.newCachedThreadPool());
            server.start();
            running = site;
        }
        running.reset();
        return running;
    }

    public synchronized void reset() {
        requests.clear();
        uploads.clear();
        payments.clear();
        images.clear();
        files.clear();
        messages.clear();
        version = 0;
        down = false;
    }

    public synchronized void addImage(String id, String title, byte[] data) {
        images.add(new String[] {id, title});
        files.put("/img/" + images.size(), data);
    }

    /** A message for the user, stamped with the time it is added. */
    public synchronized void addMessage(String uid, String text) {
        messages.add(new String[] {uid, String.valueOf(System.currentTimeMillis() / 1000), text});
    }

    public synchronized void setVersion(int version, byte[] apk) {
        this.version = version;
        files.put("/apk/study.apk", apk);
    }

    void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        Map<String, String> q = query(ex.getRequestURI().getRawQuery());
        byte[] body = readAll(ex.getRequestBody());
        requests.add(ex.getRequestMethod() + " " + ex.getRequestURI());
        byte[] answer;
        synchronized (this) {
            if (path.equals("/port/http_imglink.aspx")) {
                StringBuilder data = new StringBuilder();
                Charset gbk = Charset.forName("GBK");
                for (int i = 0; i < images.size(); i++) {
                    data.append(i > 0 ? "," : "").append("{\"id\":\"").append(images.get(i)[0])
                        .append("\",\"title\":\"").append(Base64.getEncoder().encodeToString(images.get(i)[1].getBytes(gbk)))
                        .append("\",\"src\":\"").append(BASE).append("/img/").append(i + 1).append("\"}");
                }
                answer = text("{\"status\":\"1\",\"data\":[" + data + "]}");
            } else if (path.equals("/port/http_msg.aspx")) {
                String found = "";
                for (String[] m : messages) {
                    if (m[0].equals(q.get("uid")) && Long.parseLong(m[1]) > Long.parseLong(q.get("last"))) {
                        found = "<<<" + Base64.getEncoder().encodeToString(m[2].getBytes(StandardCharsets.UTF_8)) + ">>>";
                    }
                }
                answer = text(found);
            } else if (path.equals("/port/http_upfile.aspx")) {
                uploads.add(body);
                String name = "/up/" + uploads.size();
                files.put(name, body);
                answer = text("http://www.study-site.example" + name);
            } else if (path.equals("/onlinepay/AliPay/call_back_url.aspx")) {
                payments.add(q);
                answer = text("result:" + (1000 + payments.size()));
            } else if (path.equals("/port/http_version.aspx")) {
                answer = text(version == 0 ? "{\"status\":\"0\"}"
                    : "{\"status\":\"1\",\"version\":" + version + ",\"url\":\"" + BASE + "/apk/study.apk\"}");
            } else {
                answer = files.get(path);
            }
        }
        if (answer == null || down) {
            ex.sendResponseHeaders(404, -1);
        } else {
            ex.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
            ex.sendResponseHeaders(200, answer.length);
            OutputStream out = ex.getResponseBody();
            out.write(answer);
            out.close();
        }
        ex.close();
    }

    static byte[] text(String s) {
        return s.getBytes(StandardCharsets.UTF_8);
    }

    static Map<String, String> query(String raw) throws IOException {
        Map<String, String> q = new HashMap<String, String>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int p = pair.indexOf('=');
                if (p > 0) q.put(pair.substring(0, p), URLDecoder.decode(pair.substring(p + 1), "UTF-8"));
            }
        }
        return q;
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }
}
