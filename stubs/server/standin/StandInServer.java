/*
 * Stand-in for the servers the app talks to, which can't be had (main code keeps their *.example hosts):
 * passport (auth cookie api_v2/get_auth_cookie, host map app/host, remote config app/config), garbage
 * (garbage/type_enum, garbage/image_tag), weather (City/getCityWeather), push (user/update, user/location),
 * feedback (feedBack/getCategories, getList, submit, isReadCheck), photo upload (upload3.php), analytics
 * (rtanalysis/dcdatacoll.do) and plain file downloads (GET /files/<name>).
 *
 * It runs on loopback as an http proxy plus an https tunnel (CONNECT) and points this JVM at them through
 * http(s).proxyHost/Port; its certificate (stubs/data/standin.p12) is trusted through javax.net.ssl.trustStore,
 * which the pom's surefire settings point at. Data lives in
 * stubs/data (garbage types come from the app's own asset). Image recognition is a plain stand-in: it decodes the
 * uploaded picture, takes its mean colour and answers the tags of the nearest colour in stubs/data/image_tags.json
 * within MAX_COLOUR_DISTANCE, else none.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.Provider;
import java.security.Security;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.GZIPInputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import okhttp3.Headers;
import okhttp3.HttpUrl;
import okhttp3.Protocol;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;
import okio.Buffer;
import okio.ByteString;

public final class StandInServer {
    /** The AES key the app's cipher (ApiUtils.createCipher) holds. */
    private static final String AES_KEY = "YOUR_AES_KEY";
    /** How far (in RGB) a picture's mean colour may lie from a table colour and still take its tags. */
    private static final double MAX_COLOUR_DISTANCE = 60;
    private static StandInServer running;
    /** Set for the instance that StandInListener starts in the system class loader: see serve. */
    volatile boolean closeConnections;

    private final File data = new File("stubs/data");
    private final MockWebServer http = new MockWebServer();
    private final MockWebServer https = new MockWebServer();
    private final List<Exchange> requests = new CopyOnWriteArrayList<>();
    private final Map<String, Map<String, String>> pushUsers = new HashMap<>();
    private final List<JsonObject> feedback = new ArrayList<>();
    private final List<JsonObject> unread = new ArrayList<>();
    private final List<JsonObject> analytics = new ArrayList<>();
    private final Map<String, byte[]> uploads = new HashMap<>();
    private final JsonArray imageTags;
    private final JsonObject config;
    private final JsonObject weather;
    private final JsonObject feedbackData;

    /**
     * Starts the servers once per class loader and points the JVM's proxy settings at them. Each Robolectric
     * sandbox loads this class anew, so a later sandbox's servers would take the settings over: every call
     * points them back at the caller's.
     */
    public static synchronized StandInServer start() throws Exception {
        if (running == null) {
            running = new StandInServer();
        }
        running.pointJvmHere();
        return running;
    }

    /** The settings that point this JVM (OkHttp and HttpURLConnection alike) at the stand-in. */
    private void pointJvmHere() {
        System.setProperty("http.proxyHost", http.getHostName());
        System.setProperty("http.proxyPort", String.valueOf(http.getPort()));
        System.setProperty("https.proxyHost", https.getHostName());
        System.setProperty("https.proxyPort", String.valueOf(https.getPort()));
    }

    private StandInServer() throws Exception {
        config = read("config.json").getAsJsonObject();
        weather = read("weather.json").getAsJsonObject();
        feedbackData = read("feedback.json").getAsJsonObject();
        imageTags = read("image_tags.json").getAsJsonArray();
        Logger.getLogger(MockWebServer.class.getName()).setLevel(Level.WARNING);

        // the certificate the run trusts (surefire sets javax.net.ssl.trustStore to this file)
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(new File(data, "standin.p12"))) {
            keys.load(in, "standin".toCharArray());
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, "standin".toCharArray());
        // The JDK's TLS classes read their EC groups once, and fail to when Robolectric's Conscrypt provider
        // comes first: let them load without it.
        Provider conscrypt = Security.getProvider("Conscrypt");
        Security.removeProvider("Conscrypt");
        SSLContext tls;
        try {
            tls = SSLContext.getInstance("TLS");
            tls.init(keyManagers.getKeyManagers(), null, null);
            tls.getSocketFactory().createSocket().close();
        } finally {
            if (conscrypt != null) Security.insertProviderAt(conscrypt, 1);
        }
        Dispatcher dispatcher = new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return serve(request);
            }

            @Override
            public MockResponse peek() {
                return new MockResponse().setSocketPolicy(SocketPolicy.UPGRADE_TO_SSL_AT_END);
            }
        };
        https.setDispatcher(dispatcher);
        https.setProtocols(Collections.singletonList(Protocol.HTTP_1_1));
        https.useHttps(tls.getSocketFactory(), true);
        http.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return serve(request);
            }
        });
        InetAddress loopback = InetAddress.getByName("localhost");
        http.start(loopback, 0);
        https.start(loopback, 0);
    }

    /** Every request received, in order. */
    public List<Exchange> requests() {
        return requests;
    }

    /** The last request to this path (e.g. "/garbage/type_enum"), or null. */
    public Exchange lastRequest(String path) {
        for (int i = requests.size() - 1; i >= 0; i--) {
            if (requests.get(i).url.encodedPath().equals(path)) return requests.get(i);
        }
        return null;
    }

    /** Whether the passport handed out this auth cookie value (any class loader's stand-in: the value is signed). */
    public boolean issuedCookie(String value) {
        return value.length() == 48 && value.substring(32).equals(sign(value.substring(0, 32)));
    }

    /** Push registrations by device_token: the fields of user/update and user/location. */
    public synchronized Map<String, Map<String, String>> pushUsers() {
        return new HashMap<>(pushUsers);
    }

    /** Submitted feedback records, oldest first. */
    public synchronized List<JsonObject> feedback() {
        return new ArrayList<>(feedback);
    }

    /** Analytics rows received (the "d" list of each upload), each with the upload's "c" under "c". */
    public synchronized List<JsonObject> analyticsRows() {
        return new ArrayList<>(analytics);
    }

    /** Uploaded photos by file name (served back under /files/name). */
    public synchronized Map<String, byte[]> uploads() {
        return new HashMap<>(uploads);
    }

    /** A remote config value of a group, as served by app/config. */
    public synchronized String config(String group, String key) {
        JsonObject values = config.getAsJsonObject("groups").getAsJsonObject(group);
        return values == null || !values.has(key) ? null : values.get(key).getAsString();
    }

    /**
     * The listener's instance closes each connection it answers: a test's stand-in points the proxy settings at
     * itself before the app's next request, which a pooled connection would still send here.
     */
    private MockResponse serve(RecordedRequest request) {
        if ("CONNECT".equals(request.getMethod())) {
            return new MockResponse().setSocketPolicy(SocketPolicy.UPGRADE_TO_SSL_AT_END);
        }
        MockResponse answer = answer(request);
        return closeConnections ? answer.setHeader("Connection", "close") : answer;
    }

    private synchronized MockResponse answer(RecordedRequest request) {
        Exchange x = new Exchange(request);
        requests.add(x);
        try {
            switch (x.url.encodedPath()) {
                case "/api_v2/get_auth_cookie": return authCookie(x);
                case "/app/host": return hosts();
                case "/app/config": return config(x);
                case "/garbage/type_enum": return ok(read(new File("src/main/assets/garbage.json")));
                case "/garbage/image_tag": return imageTag(x);
                case "/City/getCityWeather": return weather(x);
                case "/user/update": case "/user/location": return push(x);
                case "/feedBack/getCategories": return ok(feedbackData.get("categories"));
                case "/feedBack/submit": return submitFeedback(x);
                case "/feedBack/getList": return feedbackList(x);
                case "/feedBack/isReadCheck": return readCheck();
                case "/upload3.php": return upload(x);
                case "/rtanalysis/dcdatacoll.do": return analytics(x);
                default: return file(x);
            }
        } catch (Exception e) {
            return new MockResponse().setResponseCode(500).setBody(String.valueOf(e));
        }
    }

    private MockResponse authCookie(Exchange x) {
        String id = UUID.randomUUID().toString().replace("-", "");
        String value = id + sign(id);
        String host = x.url.host();
        return json(result(1, "ok", null)).addHeader("Set-Cookie", "dratetia_auth=" + value
                + "; Domain=" + host.substring(host.indexOf('.') + 1) + "; Path=/; Max-Age=2592000; Secure; HttpOnly");
    }

    private MockResponse hosts() throws Exception {
        JsonObject data = new JsonObject();
        data.addProperty("hosts", encrypt(read("hosts.json").toString()));
        return json(result(1, "ok", data));
    }

    /** app/config?project=&key=group[&update_time=]: the group's values, encrypted, unless unchanged. */
    private MockResponse config(Exchange x) throws Exception {
        String group = x.param("key");
        if (group == null || group.isEmpty()) return json(result(0, "key required", null));
        JsonObject data = new JsonObject();
        String updateTime = config.get("update_time").getAsString();
        data.addProperty("update_time", updateTime);
        if (!updateTime.equals(x.param("update_time"))) {
            JsonObject values = config.getAsJsonObject("groups").getAsJsonObject(group);
            data.addProperty("config", encrypt(values == null ? "{}" : values.toString()));
        }
        return json(result(1, "ok", data));
    }

    /** The tags of the table colour nearest the picture's mean colour; none for a picture it can't decode. */
    private MockResponse imageTag(Exchange x) throws IOException {
        byte[] image = x.part("image");
        if (image == null) return json(result(1, "image required", null));
        JsonArray tags = new JsonArray();
        BufferedImage picture;
        try {
            picture = ImageIO.read(new ByteArrayInputStream(image));
        } catch (IOException e) {
            picture = null;
        }
        if (picture == null) return ok(tags);
        // the mean red, green and blue
        double[] mean = new double[3];
        double pixels = (double) picture.getWidth() * picture.getHeight();
        for (int py = 0; py < picture.getHeight(); py++) {
            for (int px = 0; px < picture.getWidth(); px++) {
                int rgb = picture.getRGB(px, py);
                for (int c = 0; c < 3; c++) mean[c] += (rgb >> (16 - 8 * c) & 0xFF) / pixels;
            }
        }
        double nearest = MAX_COLOUR_DISTANCE;
        for (JsonElement row : imageTags) {
            int colour = Integer.parseInt(row.getAsJsonObject().get("colour").getAsString().substring(1), 16);
            double squares = 0;
            for (int c = 0; c < 3; c++) {
                squares += Math.pow(mean[c] - (colour >> (16 - 8 * c) & 0xFF), 2);
            }
            if (Math.sqrt(squares) <= nearest) {
                nearest = Math.sqrt(squares);
                tags = row.getAsJsonObject().getAsJsonArray("tags");
            }
        }
        return ok(tags);
    }

    /** Looks the city up by its code, adcode or name, whichever of cityCode/addressCode carries it. */
    private MockResponse weather(Exchange x) {
        for (String wanted : new String[]{x.param("cityCode"), x.param("addressCode")}) {
            if (wanted == null || wanted.isEmpty()) continue;
            for (Map.Entry<String, JsonElement> city : weather.entrySet()) {
                JsonObject w = city.getValue().getAsJsonObject();
                if (wanted.equals(city.getKey()) || wanted.equals(w.get("adcode").getAsString())
                        || wanted.equals(w.get("city").getAsString())) {
                    return ok(w);
                }
            }
        }
        return json(result(1, "unknown city", null));
    }

    private MockResponse push(Exchange x) {
        String token = x.param("device_token");
        if (token == null || token.isEmpty()) return json(result(1, "device_token required", null));
        Map<String, String> user = pushUsers.computeIfAbsent(token, k -> new HashMap<>());
        for (String name : x.form().queryParameterNames()) {
            user.put(name, x.form().queryParameter(name));
        }
        return json(result(0, "ok", null));
    }

    private MockResponse submitFeedback(Exchange x) {
        String content = x.param("content");
        if (content == null || content.trim().isEmpty()) return json(result(1, "content required", null));
        JsonObject record = new JsonObject();
        record.addProperty("id", feedback.size() + 1);
        record.addProperty("type", 1);
        for (String name : new String[]{"carNumber", "content", "contactInfo", "extraInfo"}) {
            record.addProperty(name, x.param(name));
        }
        // the category ids sent are described by their names from the category tree
        JsonArray level = feedbackData.getAsJsonArray("categories");
        String[] descs = {"categoryDesc", "subCategoryDesc", "subCategory3Desc"};
        String[] ids = {"category", "subCategory", "subCategory3"};
        for (int i = 0; i < ids.length && level != null; i++) {
            JsonArray next = null;
            for (JsonElement e : level) {
                JsonObject c = e.getAsJsonObject();
                if (c.get("id").getAsString().equals(x.param(ids[i]))) {
                    record.addProperty(descs[i], c.get("name").getAsString());
                    next = c.getAsJsonArray("sub_categories");
                }
            }
            level = next;
        }
        JsonArray images = new JsonArray();
        String imageUrl = x.param("imageUrl");
        for (String url : imageUrl == null ? new String[0] : imageUrl.split(",")) {
            if (!url.trim().isEmpty()) images.add(url.trim());
        }
        record.add("imageUrl", images);
        record.addProperty("cTime", System.currentTimeMillis() / 1000);
        feedback.add(record);
        unread.add(record);
        JsonObject data = new JsonObject();
        data.addProperty("id", record.get("id").getAsInt());
        return json(result(0, "ok", data));
    }

    /** getList?currentPage=1..&pageSize=n: newest first; the records listed count as read. */
    private MockResponse feedbackList(Exchange x) {
        int page = Math.max(1, parseInt(x.param("currentPage"), 1));
        int size = Math.max(1, parseInt(x.param("pageSize"), 20));
        List<JsonObject> newestFirst = new ArrayList<>(feedback);
        Collections.reverse(newestFirst);
        JsonArray list = new JsonArray();
        for (int i = (page - 1) * size; i < Math.min(newestFirst.size(), page * size); i++) {
            list.add(newestFirst.get(i));
            unread.remove(newestFirst.get(i));
        }
        JsonObject data = new JsonObject();
        data.addProperty("page", page);
        data.add("list", list);
        return ok(data);
    }

    private MockResponse readCheck() {
        JsonObject data = new JsonObject();
        data.addProperty("read_status", unread.isEmpty() ? "0" : "1");
        return ok(data);
    }

    /** upload3.php: multipart "type" and the file part "temp"; the file is kept and served back. */
    private MockResponse upload(Exchange x) throws IOException {
        byte[] image = x.part("temp");
        if (image == null || image.length == 0) return json(result(1, "file required", null));
        String name = digest(image).substring(0, 16) + ".jpg";
        uploads.put(name, image);
        JsonObject data = new JsonObject();
        data.addProperty("url", x.url.newBuilder().encodedPath("/files/" + name).query(null).build().toString());
        return ok(data);
    }

    /** dcdatacoll.do: a gzipped JSON {c:{...}, d:[rows]}; the rows are stored. */
    private MockResponse analytics(Exchange x) {
        JsonObject upload;
        try (GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(x.body))) {
            upload = JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (Exception e) {
            return json(result(1, "bad data", null));
        }
        for (JsonElement row : upload.getAsJsonArray("d")) {
            row.getAsJsonObject().add("c", upload.get("c"));
            analytics.add(row.getAsJsonObject());
        }
        return json(result(0, "ok", null));
    }

    /** GET /files/name: an uploaded photo or a file of stubs/data/files. */
    private MockResponse file(Exchange x) throws IOException {
        String path = x.url.encodedPath();
        if (!path.startsWith("/files/") || path.contains("..")) return new MockResponse().setResponseCode(404);
        String name = path.substring("/files/".length());
        byte[] bytes = uploads.get(name);
        File file = new File(data, "files/" + name);
        if (bytes == null && file.isFile()) bytes = Files.readAllBytes(file.toPath());
        if (bytes == null) return new MockResponse().setResponseCode(404);
        String type = Files.probeContentType(new File(name).toPath());
        return new MockResponse().setHeader("Content-Type", type == null ? "application/octet-stream" : type)
                .setBody(new Buffer().write(bytes));
    }

    private static JsonObject result(int code, String msg, JsonElement data) {
        JsonObject result = new JsonObject();
        result.addProperty("code", code);
        result.addProperty("msg", msg);
        if (data != null) result.add("data", data);
        return result;
    }

    private static MockResponse ok(JsonElement data) {
        return json(result(0, "ok", data));
    }

    private static MockResponse json(JsonObject body) {
        return new MockResponse().setHeader("Content-Type", "application/json; charset=utf-8").setBody(body.toString());
    }

    private static String encrypt(String plain) throws Exception {
        byte[] key = Arrays.copyOf(AES_KEY.getBytes(StandardCharsets.UTF_8), 32);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(new byte[16]));
        return Base64.getEncoder().encodeToString(cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8)));
    }

    private static String digest(byte[] bytes) {
        try {
            return ByteString.of(MessageDigest.getInstance("SHA-256").digest(bytes)).hex();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String sign(String id) {
        return digest((AES_KEY + id).getBytes(StandardCharsets.UTF_8)).substring(0, 16);
    }

    private static int parseInt(String value, int otherwise) {
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return otherwise;
        }
    }

    private JsonElement read(String name) throws IOException {
        return read(new File(data, name));
    }

    private static JsonElement read(File file) throws IOException {
        return JsonParser.parseString(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
    }

    /** One request as the app addressed it. */
    public static final class Exchange {
        /** The url the app asked for (its own host, not the proxy's). */
        public final HttpUrl url;
        public final Headers headers;
        public final byte[] body;

        Exchange(RecordedRequest request) {
            String line = request.getRequestLine();
            String target = line.substring(line.indexOf(' ') + 1, line.lastIndexOf(' '));
            url = HttpUrl.get(target.startsWith("/")
                    ? (request.getHandshake() != null ? "https://" : "http://") + request.getHeader("Host") + target
                    : target);
            headers = request.getHeaders();
            body = request.getBody().readByteArray();
        }

        /** A query parameter, else a field of a url-encoded form body. */
        public String param(String name) {
            String value = url.queryParameter(name);
            return value != null ? value : form().queryParameter(name);
        }

        /** The url-encoded form body as a url's query (empty when the body is no form). */
        HttpUrl form() {
            String type = headers.get("Content-Type");
            String query = type != null && type.startsWith("application/x-www-form-urlencoded")
                    ? new String(body, StandardCharsets.UTF_8) : "";
            return HttpUrl.get("http://form/").newBuilder().encodedQuery(query).build();
        }

        /** The bytes of a multipart/form-data part with this name, or null. */
        public byte[] part(String name) throws IOException {
            String type = headers.get("Content-Type");
            if (type == null || !type.contains("boundary=")) return null;
            ByteString delimiter = ByteString.encodeUtf8("--" + type.substring(type.indexOf("boundary=") + 9));
            Buffer all = new Buffer().write(body);
            long start = all.indexOf(delimiter);
            while (start >= 0) {
                all.skip(start + delimiter.size());
                long end = all.indexOf(delimiter);
                if (end < 0) return null;
                ByteString part = all.readByteString(end);
                long headerEnd = part.indexOf(ByteString.encodeUtf8("\r\n\r\n"));
                String partHeaders = part.substring(0, (int) Math.max(headerEnd, 0)).utf8();
                if (headerEnd >= 0 && partHeaders.contains("name=\"" + name + "\"")) {
                    // the part's content ends with the CRLF before the next delimiter
                    return part.substring((int) headerEnd + 4, part.size() - 2).toByteArray();
                }
                start = 0;
            }
            return null;
        }
    }
}
