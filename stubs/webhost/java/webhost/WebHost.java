// Stand-in for the radio's web host and the product search, used by the tests and the start.
package webhost;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Deque;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedDeque;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import static java.nio.charset.StandardCharsets.UTF_8;

/** Answers by host and path the requests that reach it as the JVM's http proxy. */
public class WebHost {
    private static final String SITE = "http://www.radiohost.example";
    private static final int METAINT = 8192;
    private static final DateTimeFormatter HH_MM = DateTimeFormatter.ofPattern("HH:mm");

    private final Path root = Paths.get(System.getProperty("user.dir"));
    private final Path data = root.resolve("stubs/webhost/data");
    // Per station, the titles its streams sent, newest first.
    private final Map<String, Deque<String[]>> played = new ConcurrentHashMap<>();
    private final ExecutorService pool = Executors.newCachedThreadPool();
    private final HttpServer server;

    private WebHost() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.setExecutor(pool);
        server.start();
    }

    public static WebHost start() throws IOException {
        return new WebHost();
    }

    public void useAsProxy() {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port()));
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        pool.shutdownNow();
    }

    private void handle(HttpExchange ex) {
        URI uri = ex.getRequestURI();
        String host = uri.getHost() != null ? uri.getHost() : String.valueOf(ex.getRequestHeaders().getFirst("Host"));
        host = host.replaceFirst(":\\d+$", "").toLowerCase();
        String path = String.valueOf(uri.getPath());
        String id = path.replaceFirst("^/\\w+/", "");
        try {
            if (host.equals("webservices.amazon.com") && path.equals("/onca/xml")) {
                search(ex, params(uri.getRawQuery()));
            } else if (!host.equals("www.radiohost.example")) {
                // Any other host gets a 404 here, and nothing is forwarded onward as a real proxy
                // would do.
                send(ex, 404, "text/plain", "Not Found\n");
            } else if (path.equals("/radio.json")) {
                send(ex, 200, "application/json", Files.readAllBytes(data.resolve("radio.json")));
            } else if (path.matches("/(logos|covers)/[\\w-]+\\.png") && Files.isRegularFile(data.resolve(path.substring(1)))) {
                send(ex, 200, "image/png", Files.readAllBytes(data.resolve(path.substring(1))));
            } else if (path.matches("/streams/\\w+") && playlist(id) != null) {
                stream(ex, id);
            } else if (path.matches("/lastplayed/\\w+") && playlist(id) != null) {
                lastPlayed(ex, id);
            } else if (path.equals("/songinfo")) {
                songInfo(ex, decode(params(uri.getRawQuery()).get("key")));
            } else {
                send(ex, 404, "text/plain", "Not Found\n");
            }
        } catch (IOException e) {
            // the client hung up
        } finally {
            ex.close();
        }
    }

    private void stream(HttpExchange ex, String id) throws IOException {
        boolean icy = "1".equals(ex.getRequestHeaders().getFirst("Icy-MetaData"));
        ex.getResponseHeaders().set("Content-Type", "audio/mpeg");
        if (icy) {
            ex.getResponseHeaders().set("icy-metaint", String.valueOf(METAINT));
        }
        ex.sendResponseHeaders(200, 0);
        OutputStream out = ex.getResponseBody();
        byte[] audio = new byte[METAINT];
        // The audio is a repeating byte pattern, not MPEG frames a decoder could play, despite the
        // audio/mpeg type.
        for (int i = 0; i < audio.length; i++) {
            audio[i] = (byte) (i * 31);
        }
        try {
            // Each title gets one block of audio and metadata, then a three-second pause, and the
            // stream ends after the last title, whereas a live station's stream keeps running.
            for (String song : playlist(id)) {
                out.write(audio);
                if (icy) {
                    byte[] text = ("StreamTitle='" + song + "';").getBytes(UTF_8);
                    byte[] block = new byte[1 + (text.length + 15) / 16 * 16];
                    block[0] = (byte) ((text.length + 15) / 16);
                    System.arraycopy(text, 0, block, 1, text.length);
                    out.write(block);
                }
                out.flush();
                if (icy) {
                    played.computeIfAbsent(id, k -> new ConcurrentLinkedDeque<>())
                            .addFirst(new String[]{LocalTime.now().format(HH_MM), song});
                }
                Thread.sleep(3000);
            }
        } catch (InterruptedException e) {
            // stopped
        }
        out.close();
    }

    private void lastPlayed(HttpExchange ex, String id) throws IOException {
        List<String[]> songs = new ArrayList<>();
        if (played.containsKey(id)) {
            songs.addAll(played.get(id));
        } else {
            List<String> playlist = playlist(id);
            for (int i = 0; i < Math.min(3, playlist.size()); i++) {
                songs.add(new String[]{LocalTime.now().minusMinutes(4 * i).format(HH_MM), playlist.get(i)});
            }
        }
        send(ex, 200, "application/json", songs.stream()
                .map(s -> "{\"time\": \"" + s[0] + "\", \"song\": \"" + json(s[1]) + "\"}")
                .collect(Collectors.joining(",\n ", "[", "]\n")));
    }

    private void songInfo(HttpExchange ex, String key) throws IOException {
        String cover = null;
        for (String[] row : catalog()) {
            if ((row[0] + " - " + row[1]).equalsIgnoreCase(key)) {
                cover = row[2];
                break;
            } else if (cover == null && row[0].equalsIgnoreCase(key)) {
                cover = row[2];
            }
        }
        if (cover == null) {
            send(ex, 404, "text/plain", "Not Found\n");
        } else {
            send(ex, 200, "application/json", "{\"imageUrl\": \"" + SITE + "/covers/" + cover + "-large.png\", "
                    + "\"smallImageUrl\": \"" + SITE + "/covers/" + cover + "-small.png\"}\n");
        }
    }

    private void search(HttpExchange ex, Map<String, String> query) throws IOException {
        String signature = decode(query.remove("Signature"));
        String toSign = "GET\nwebservices.amazon.com\n/onca/xml\n" + query.entrySet().stream()
                .map(e -> e.getKey() + "=" + e.getValue()).collect(Collectors.joining("&"));
        String key = appString("aws_access_key");
        String secret = appString("aws_secret");
        // The timestamp is only checked for presence; Amazon's service also rejects a timestamp
        // too far from its own clock.
        if (key == null || secret == null || signature == null || !key.equals(decode(query.get("AWSAccessKeyId")))
                || query.getOrDefault("Timestamp", "").isEmpty()
                || !signature.equals(sign(secret, toSign))) {
            // Amazon answers a failed check with an XML error body, not plain text.
            send(ex, 403, "text/plain", "Forbidden\n");
            return;
        }
        String artist = decode(query.get("Artist"));
        String title = decode(query.get("Title"));
        StringBuilder xml = new StringBuilder("<ItemSearchResponse><Items>");
        for (String[] row : catalog()) {
            if (row[1].equalsIgnoreCase(title) && (artist == null || row[0].equalsIgnoreCase(artist))) {
                xml.append("<Item><ASIN>").append(row[3]).append("</ASIN><DetailPageURL>http://webservices.amazon.com/dp/")
                        .append(row[3]).append("</DetailPageURL></Item>");
            }
        }
        // Each match carries only its ASIN and link, whereas Amazon's response also holds the
        // request, the totals and a namespace.
        send(ex, 200, "text/xml", xml.append("</Items></ItemSearchResponse>\n").toString());
    }

    private static String sign(String secret, String text) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(secret.getBytes(UTF_8), "HmacSHA256"));
            return Base64.getEncoder().encodeToString(mac.doFinal(text.getBytes(UTF_8)));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The app's string resource of that name, or null. */
    private String appString(String name) {
        try {
            Matcher m = Pattern.compile("<string name=\"" + name + "\">([^<]*)</string>")
                    .matcher(Files.readString(root.resolve("src/main/res/values/strings.xml")));
            return m.find() ? m.group(1) : null;
        } catch (IOException e) {
            return null;
        }
    }

    /** The station's titles, or null when it has no playlist. */
    private List<String> playlist(String id) throws IOException {
        Path file = data.resolve("playlists/" + id + ".txt");
        return Files.isRegularFile(file) ? lines(file) : null;
    }

    private List<String[]> catalog() throws IOException {
        return lines(data.resolve("catalog.tsv")).stream().map(l -> l.split("\t")).collect(Collectors.toList());
    }

    private static List<String> lines(Path file) throws IOException {
        return Files.readAllLines(file, UTF_8).stream().filter(l -> !l.isBlank()).collect(Collectors.toList());
    }

    /** Query parameters by name, still URL-encoded, sorted by name. */
    private static Map<String, String> params(String rawQuery) {
        Map<String, String> params = new TreeMap<>();
        for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) {
            int eq = pair.indexOf('=');
            params.put(eq < 0 ? pair : pair.substring(0, eq), eq < 0 ? "" : pair.substring(eq + 1));
        }
        return params;
    }

    private static String decode(String value) {
        return value == null ? null : URLDecoder.decode(value, UTF_8);
    }

    private static String json(String text) {
        return text.replace("\\", "\\\\").replace("\"", "\\\"");
    }

    private static void send(HttpExchange ex, int code, String type, String body) throws IOException {
        send(ex, code, type, body.getBytes(UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        ex.getResponseBody().write(body);
    }
}
