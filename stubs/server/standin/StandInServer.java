/*
 * Stand-in for the Jianyu app server (HTTP) and push server (gRPC ctpush.PushService), which can't be
 * had here. It answers the paths the app calls (ApiService, AppCheckUpdateUtil, PushUtil, AppUtil) from
 * the request, its own state and the files in stubs/server/data, and prints every request it receives.
 * Each line typed on standard input (one MsgResp as JSON) is pushed to the open PushMsg streams: to
 * those of its "pushId", or to all of them when the line has none. GET /standin/received lists what
 * the reporting paths (error log, update log, statistics, push callback, brand) were sent.
 *
 * Start: mvn -q test-compile exec:java -Dexec.classpathScope=test -Dexec.mainClass=standin.StandInServer
 *            -Dexec.args="--http 8080 --grpc 50051 --version 9.9.9"
 * Point the app at it with -Djianyu.server=http://127.0.0.1:8080.
 */
package standin;

import com.fentador.jianyu.grpc.PushProtos;
import com.fentador.jianyu.grpc.PushServiceGrpc;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import io.grpc.InsecureServerCredentials;
import io.grpc.Server;
import io.grpc.Status;
import io.grpc.okhttp.OkHttpServerBuilder;
import io.grpc.stub.ServerCallStreamObserver;
import io.grpc.stub.StreamObserver;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * All state is static and shared across threads. main fills opt, data, uploads and grpcPort before
 * either server starts. handle reads them on the HTTP pool threads. streams is shared between
 * Push, which adds and removes observers, and readStdin, which sends to them.
 */
public class StandInServer {

    /**
     * USAGE is also the list of accepted options: main accepts an argument only when USAGE
     * contains it followed by a space. A new option must therefore be written here as "--name "
     * with a trailing space, or main rejects it.
     */
    static final String USAGE = "options: --http PORT (8080, 0: a free one) --grpc PORT (50051, 0: a free one)"
            + " --version NEWEST (1.0.0) --tipspace SECONDS (60) --browser-update N (1) --force"
            + " --splash-date MS (the file's date) --heartbeat SECONDS (30) --data DIR (stubs/server/data)"
            + " --bind ADDRESS (127.0.0.1)";
    /** The reporting paths: what is posted there is kept and printed. */
    static final Set<String> REPORTS = new java.util.HashSet<>(Arrays.asList("jyapp/errLogs/Receive",
            "jyapp/free/newVersionUpdateLog", "jyapp/free/message/receive", "jyapp/pushmessage/callback",
            "jyapp/free/message/brand"));
    /**
     * Together with REPORTS, these are the paths that answer 405 to any method but POST. The GET
     * paths handled in handle appear in neither list.
     */
    static final List<String> OTHER_POSTS = Arrays.asList("publicapply/free/getStartAd", "filemanage/upload",
            "jyapp/filemanage/upload", "jyapp/free/checkUpdate");
    static final Gson gson = new Gson();

    /**
     * Option name without the leading "--" mapped to its value; "force" maps to "true". Readers
     * use getOrDefault with the same defaults that USAGE shows.
     */
    static Map<String, String> opt = new HashMap<>();
    /**
     * data is the absolute data folder. uploads is a fresh temp folder that the shutdown hook
     * empties and removes.
     */
    static Path data, uploads;
    /**
     * The port the gRPC server actually bound, which differs from --grpc when that is 0.
     * jyapp/free/config reports this port.
     */
    static int grpcPort;
    /**
     * Numbers kept uploads so that two uploads with the same file name don't overwrite each other:
     * the first "x.png" is kept as "1_x.png", the next as "2_x.png".
     */
    static final AtomicInteger uploadCount = new AtomicInteger();
    /** What the app posted to the reporting paths, oldest first. */
    static final List<Map<String, String>> received = Collections.synchronizedList(new ArrayList<>());
    /** Registered push ids and their open PushMsg streams. */
    static final Map<String, List<StreamObserver<PushProtos.MsgResp>>> streams = new ConcurrentHashMap<>();

    public static void main(String[] args) throws Exception {
        // For example, "--http 0 --force" gives http=0 and force=true; for a valued option the ++i
        // inside the put skips past the value.
        for (int i = 0; i < args.length; i++) {
            String key = args[i].replaceFirst("^--", "");
            boolean flag = key.equals("force");
            // Rejects a name without "--", a name USAGE doesn't list, and a valued option given
            // last with no value; && binds tighter, so the last test reads (!flag && i + 1 ==
            // args.length).
            if (!args[i].startsWith("--") || !USAGE.contains(args[i] + " ") || !flag && i + 1 == args.length) {
                throw new IllegalArgumentException("bad option " + args[i] + "; " + USAGE);
            }
            opt.put(key, flag ? "true" : args[++i]);
        }
        // The relative default resolves against the working directory, so without --data the
        // server must be started in the project folder.
        data = Paths.get(opt.getOrDefault("data", "stubs/server/data")).toAbsolutePath();
        if (!Files.isDirectory(data)) {
            throw new IllegalArgumentException("no data folder " + data + " (start in the project folder or give --data)");
        }
        // Kept uploads are written straight into this folder, with path separators stripped from
        // their names. Deleting its files and then the folder therefore clears it at exit.
        uploads = Files.createTempDirectory("standin-files");
        Runtime.getRuntime().addShutdownHook(new Thread(() -> {
            for (java.io.File f : uploads.toFile().listFiles()) f.delete();
            uploads.toFile().delete();
        }));
        // policy.json must hold a "name" array and a "content" string. A name missing from the
        // content only warns, but a missing field throws and stops startup.
        JsonObject policy = read("policy.json").getAsJsonObject();
        for (JsonElement name : policy.getAsJsonArray("name")) {
            if (!policy.get("content").getAsString().contains(name.getAsString())) {
                System.out.println("WARNING: policy.json: name " + name + " does not stand in the content");
            }
        }
        String bind = opt.getOrDefault("bind", "127.0.0.1");
        // Port 0 binds a free port, which is why the banner prints http.getAddress().getPort()
        // rather than the option. A backlog of 0 selects the system default.
        HttpServer http = HttpServer.create(new InetSocketAddress(bind, Integer.parseInt(opt.getOrDefault("http", "8080"))), 0);
        http.createContext("/", StandInServer::handle);
        // A cached pool lets a slow request, such as a large upload, run without holding up the
        // others.
        http.setExecutor(Executors.newCachedThreadPool());
        http.start();
        // Plaintext gRPC on the same bind address as HTTP; the Push instance handles every call.
        Server grpc = OkHttpServerBuilder.forPort(new InetSocketAddress(bind, Integer.parseInt(opt.getOrDefault("grpc", "50051"))),
                InsecureServerCredentials.create()).addService(new Push()).build().start();
        grpcPort = grpc.getPort();
        System.out.println("stand-in app server: http://" + bind + ":" + http.getAddress().getPort()
                + "  push server (gRPC): " + bind + ":" + grpcPort + "  newest version: " + opt.getOrDefault("version", "1.0.0")
                + "  data: " + data + "  uploads: " + uploads);
        System.out.println("type a push message a line, e.g. {\"pushId\":\"jy-...\",\"msgType\":1,\"title\":\"t\",\"body\":\"b\","
                + "\"url\":\"/jyapp/x\",\"pushType\":\"message\",\"menuName\":\"message\",\"redDot\":\"1\",\"msgId\":\"m1\","
                + "\"channelId\":\"default_channel\",\"category\":\"msg\"} (no pushId: to every stream)");
        // The stdin reader is a daemon, so it never keeps the JVM alive. The process lives exactly
        // as long as the gRPC server that main waits on.
        Thread stdin = new Thread(StandInServer::readStdin, "stdin");
        stdin.setDaemon(true);
        stdin.start();
        grpc.awaitTermination();
    }

    /**
     * Parses the data file on every call, so edits to policy.json or channels.json show up on the
     * next request without a restart.
     */
    static JsonElement read(String name) throws IOException {
        return new JsonParser().parse(new String(Files.readAllBytes(data.resolve(name)), UTF_8));
    }

    // ---- HTTP: the app server ----

    static void handle(HttpExchange ex) throws IOException {
        // Any exception raised while parsing or routing, such as a non-numeric modify_date, is
        // answered as a 400 JSON error by the catch below.
        try {
            String method = ex.getRequestMethod();
            // Leading slashes are stripped, so "//jyapp/free/policy" matches the same route as
            // "/jyapp/free/policy".
            String path = ex.getRequestURI().getPath().replaceFirst("^/+", "");
            byte[] body = readAll(ex);
            Map<String, String> form = new LinkedHashMap<>();
            Map<String, byte[]> files = new LinkedHashMap<>();
            // Query parameters go in first, so a body field of the same name overwrites them.
            parseForm(ex.getRequestURI().getRawQuery(), form);
            // A missing Content-Type becomes the string "null", which matches neither branch, so
            // the body is then ignored.
            String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
            if (type.startsWith("application/x-www-form-urlencoded")) {
                parseForm(new String(body, UTF_8), form);
            } else if (type.startsWith("multipart/form-data")) {
                // Takes the boundary out of the header: "multipart/form-data; boundary=\"abc\"; x"
                // yields abc.
                parseMultipart(body, type.replaceFirst(".*boundary=\"?([^\";]+)\"?.*", "$1"), form, files);
            }
            List<String> fileNames = new ArrayList<>();
            files.forEach((name, bytes) -> fileNames.add(name + " (" + bytes.length + " bytes)"));
            System.out.println(method + " /" + path + (form.isEmpty() ? "" : " " + form) + (files.isEmpty() ? "" : " files " + fileNames));
            String host = ex.getRequestHeaders().getFirst("Host");
            // URLs handed back to the app are built from the Host header, so they point at the
            // server exactly as the device addressed it.
            String base = "http://" + (host != null ? host : ex.getLocalAddress().getHostString() + ":" + ex.getLocalAddress().getPort());
            // HEAD is routed like GET, and send then leaves out the body.
            boolean get = method.equals("GET") || method.equals("HEAD");

            if (path.startsWith("files/") && get) {
                serveFile(ex, path.substring("files/".length()));
            } else if (path.equals("jyapp/free/policy") && get) {
                JsonObject answer = new JsonObject();
                answer.addProperty("status", 1);
                answer.add("data", read("policy.json"));
                json(ex, 200, answer);
            } else if (path.equals("jyapp/free/config") && get) {
                json(ex, 200, map("err", 0, "pushGrpcServer", URI.create(base).getHost() + ":" + grpcPort,
                        "pushGrpcHeartBeat", Integer.parseInt(opt.getOrDefault("heartbeat", "30"))));
            } else if (path.equals("standin/received") && get) {
                // Locks the list because Gson iterates it while other HTTP threads may be adding
                // reports.
                synchronized (received) {
                    json(ex, 200, received);
                }
            } else if (!method.equals("POST") && (REPORTS.contains(path) || OTHER_POSTS.contains(path))) {
                json(ex, 405, map("err", 1, "msg", method + " not allowed"));
            } else if (path.equals("publicapply/free/getStartAd")) {
                Path splash = data.resolve("splash.png");
                // By default the ad date is splash.png's modification time in milliseconds;
                // --splash-date fixes it instead.
                long date = Long.parseLong(opt.getOrDefault("splash-date", String.valueOf(Files.getLastModifiedTime(splash).toMillis())));
                // The url is sent only when the ad is newer than the app's copy. With date 2000,
                // posted 1500 gets the splash url and posted 2000 gets "". A missing modify_date
                // counts as 0.
                long posted = Long.parseLong(form.getOrDefault("modify_date", "0").trim());
                json(ex, 200, map("error_code", 0, "data", map("modify_date", date, "url", date > posted ? base + "/files/splash.png" : "")));
            } else if (path.equals("filemanage/upload") || path.equals("jyapp/filemanage/upload")) {
                if (files.isEmpty()) {
                    json(ex, 200, map("err", 1, "msg", "no file in the upload"));
                } else {
                    // Only the first file part of the upload is kept.
                    Map.Entry<String, byte[]> file = files.entrySet().iterator().next();
                    // Strips any directory part, then replaces characters outside the safe set:
                    // the third upload of "C:\pics\my photo.png" is kept as "3_my_photo.png".
                    String name = uploadCount.incrementAndGet() + "_" + file.getKey().replaceAll(".*[/\\\\]", "").replaceAll("[^A-Za-z0-9._-]", "_");
                    Files.write(uploads.resolve(name), file.getValue());
                    System.out.println("  kept " + uploads.resolve(name));
                    json(ex, 200, map("err", 0, "url", base + "/files/" + name));
                }
            } else if (path.equals("jyapp/free/checkUpdate")) {
                String newest = opt.getOrDefault("version", "1.0.0");
                // need is 0 for no update, 1 to offer one, and 2 to force one with --force. With
                // newest 9.9.9 and a posted "1.2", need is 1, or 2 with --force; a missing version
                // compares as all zeros.
                int need = compareVersions(newest, form.getOrDefault("version", "")) > 0 ? (opt.containsKey("force") ? 2 : 1) : 0;
                json(ex, 200, map("version", newest, "tipspace", Integer.parseInt(opt.getOrDefault("tipspace", "60")),
                        "isNeedUpdate", need, "isBrowserUpdate", Integer.parseInt(opt.getOrDefault("browser-update", "1")),
                        "apkurl", base + "/files/app.apk"));
            } else if (REPORTS.contains(path)) {
                // A LinkedHashMap keeps "path" first and the form fields in posted order when GET
                // /standin/received lists the reports.
                Map<String, String> kept = new LinkedHashMap<>();
                kept.put("path", "/" + path);
                kept.putAll(form);
                received.add(kept);
                System.out.println("  kept as report #" + received.size());
                json(ex, 200, map("err", 0, "flag", true));
            } else {
                json(ex, 404, map("err", 1, "msg", "no such path: /" + path));
            }
        } catch (Exception e) {
            System.out.println("  error: " + e);
            json(ex, 400, map("err", 1, "msg", String.valueOf(e)));
        }
    }

    /**
     * Reads until read returns 0 or -1 and returns the whole request body in memory.
     */
    static byte[] readAll(HttpExchange ex) throws IOException {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = ex.getRequestBody().read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    /**
     * A pair without "=" becomes a key with an empty value, and a repeated key keeps its last
     * value. URLDecoder also turns "+" into a space.
     */
    static void parseForm(String s, Map<String, String> form) throws IOException {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            form.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                    eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }

    /** Fields go to form, file parts to files (by file name). */
    static void parseMultipart(byte[] body, String boundary, Map<String, String> form, Map<String, byte[]> files) {
        // ISO-8859-1 maps every byte to one char and back, so file bytes survive the string split
        // unchanged. Text fields are re-decoded as UTF-8 below.
        for (String part : new String(body, ISO_8859_1).split(Pattern.quote("--" + boundary))) {
            // The preamble and the closing "--" piece have no blank line, so they are skipped.
            int head = part.indexOf("\r\n\r\n");
            if (head < 0) continue;
            String headers = part.substring(0, head);
            // Removes the CRLF that comes just before the next boundary line.
            String content = part.substring(head + 4).replaceFirst("\r\n$", "");
            String name = attribute(headers, "name"), fileName = attribute(headers, "filename");
            // A part with a filename goes to files, keyed by that name, so two parts with the same
            // file name keep only the last.
            if (fileName != null) {
                files.put(fileName, content.getBytes(ISO_8859_1));
            } else if (name != null) {
                form.put(name, new String(content.getBytes(ISO_8859_1), UTF_8));
            }
        }
    }

    static String attribute(String headers, String key) {
        // Requires a quoted value. The leading "; " class stops "name" from matching inside
        // "filename": in `; name="a"; filename="b"`, looking up name gives a.
        Matcher m = Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(headers);
        return m.find() ? m.group(1) : null;
    }

    /** An upload, or a file of the data folder (splash.png, app.apk). */
    static void serveFile(HttpExchange ex, String name) throws IOException {
        // An upload is looked up first, then a data-folder file of the same name.
        Path file = uploads.resolve(name).normalize();
        if (!Files.isRegularFile(file)) file = data.resolve(name).normalize();
        // Names with a separator or a leading dot are refused, so only files lying directly in one
        // of the two folders are served.
        if (name.contains("/") || name.contains("\\") || name.startsWith(".") || !Files.isRegularFile(file)) {
            json(ex, 404, map("err", 1, "msg", "no such file: " + name));
            return;
        }
        // The ".apk" case is set by hand. Any other name the JDK can't type falls back to
        // application/octet-stream.
        String type = name.endsWith(".apk") ? "application/vnd.android.package-archive" : URLConnection.guessContentTypeFromName(name);
        ex.getResponseHeaders().set("Content-Type", type != null ? type : "application/octet-stream");
        byte[] bytes = Files.readAllBytes(file);
        System.out.println("  -> 200 " + file + " (" + bytes.length + " bytes)");
        send(ex, 200, bytes);
    }

    /**
     * Every JSON answer is printed with its status code before it is sent.
     */
    static void json(HttpExchange ex, int code, Object answer) throws IOException {
        String text = gson.toJson(answer);
        System.out.println("  -> " + code + " " + text);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        send(ex, code, text.getBytes(UTF_8));
    }

    static void send(HttpExchange ex, int code, byte[] bytes) throws IOException {
        boolean head = ex.getRequestMethod().equals("HEAD");
        // With HttpServer, -1 means no body, which is used for HEAD. A length of 0 means a chunked
        // body of any length, so an empty file is still sent correctly.
        ex.sendResponseHeaders(code, head ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            if (!head) out.write(bytes);
        }
    }

    /**
     * Takes alternating key and value arguments; an odd count throws, which handle turns into a
     * 400. Insertion order is kept in the JSON.
     */
    static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) m.put((String) keysAndValues[i], keysAndValues[i + 1]);
        return m;
    }

    /** Dotted numeric versions: > 0 when a is newer than b (missing or non-numeric parts count as 0). */
    static int compareVersions(String a, String b) {
        // Compares part by part, numerically: "1.10" is newer than "1.9" because 10 > 9, and "2"
        // equals "2.0".
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int c = Long.compare(number(x, i), number(y, i));
            if (c != 0) return c;
        }
        return 0;
    }

    static long number(String[] parts, int i) {
        // Keeps only the leading digits of a part: "2-beta" counts as 2 and "rc1" as 0. A digit
        // run too long for a long throws NumberFormatException.
        String digits = i < parts.length ? parts[i].replaceAll("\\D.*", "") : "";
        return digits.isEmpty() ? 0 : Long.parseLong(digits);
    }

    // ---- gRPC: the push server ----

    static class Push extends PushServiceGrpc.PushServiceImplBase {
        @Override
        public void register(PushProtos.RegReq req, StreamObserver<PushProtos.RegResp> out) {
            // The id depends only on key and uuid, using the first 8 hex digits of a name-based
            // UUID. A device that registers again gets the same pushId, and putIfAbsent keeps its
            // open streams.
            String pushId = req.getKey() + "-" + java.util.UUID.nameUUIDFromBytes(req.getUuid().getBytes(UTF_8)).toString().substring(0, 8);
            streams.putIfAbsent(pushId, new CopyOnWriteArrayList<>());
            System.out.println("gRPC Register key=" + req.getKey() + " uuid=" + req.getUuid() + " -> pushId " + pushId);
            out.onNext(PushProtos.RegResp.newBuilder().setPushId(pushId).build());
            out.onCompleted();
        }

        @Override
        public void pushMsg(PushProtos.MsgReq req, StreamObserver<PushProtos.MsgResp> out) {
            // The call is never completed here, so the stream stays open and messages reach it
            // only from readStdin.
            List<StreamObserver<PushProtos.MsgResp>> list = streams.get(req.getPushId());
            System.out.println("gRPC PushMsg pushId=" + req.getPushId() + (list == null ? " -> not registered" : " -> stream open"));
            if (list == null) {
                out.onError(Status.NOT_FOUND.withDescription("pushId not registered: " + req.getPushId()).asRuntimeException());
                return;
            }
            list.add(out);
            ((ServerCallStreamObserver<PushProtos.MsgResp>) out).setOnCancelHandler(() -> {
                list.remove(out);
                System.out.println("gRPC PushMsg stream of " + req.getPushId() + " closed");
            });
        }

        @Override
        public void pushBack(PushProtos.MsgPushReq req, StreamObserver<PushProtos.MsgPushResp> out) {
            System.out.println("gRPC PushBack action=" + req.getAction() + " msgId=" + req.getMsgId() + " userId=" + req.getUserId());
            // Acknowledges every PushBack with status 1; only the log line records it.
            out.onNext(PushProtos.MsgPushResp.newBuilder().setStatus(1).build());
            out.onCompleted();
        }

        @Override
        public void heartBeat(PushProtos.MsgReq req, StreamObserver<PushProtos.MsgPushResp> out) {
            System.out.println("gRPC HeartBeat pushId=" + req.getPushId());
            out.onNext(PushProtos.MsgPushResp.newBuilder().setStatus(1).build());
            out.onCompleted();
        }

        @Override
        public void getChannels(PushProtos.ChannelReq req, StreamObserver<PushProtos.ChannelResp> out) {
            try {
                PushProtos.ChannelResp.Builder resp = PushProtos.ChannelResp.newBuilder();
                // channels.json is an object of brand name to an array of channel objects; each
                // channel object's fields are copied in by fill. A malformed file becomes an
                // INTERNAL error.
                for (Map.Entry<String, JsonElement> brand : read("channels.json").getAsJsonObject().entrySet()) {
                    PushProtos.Channels.Builder channels = PushProtos.Channels.newBuilder();
                    for (JsonElement channel : brand.getValue().getAsJsonArray()) {
                        channels.addChannels(fill(PushProtos.Channel.newBuilder(), channel.getAsJsonObject()));
                    }
                    resp.putChannels(brand.getKey(), channels.build());
                }
                System.out.println("gRPC GetChannels -> " + resp.getChannelsMap().keySet());
                out.onNext(resp.build());
                out.onCompleted();
            } catch (Exception e) {
                System.out.println("gRPC GetChannels error: " + e);
                out.onError(Status.INTERNAL.withDescription(String.valueOf(e)).asRuntimeException());
            }
        }
    }

    /** Sets each JSON field through the builder's setter of that name (String, or long for numbers). */
    static <B> B fill(B builder, JsonObject fields) throws ReflectiveOperationException {
        // For each field it tries the String setter first, then the long setter. For "title":"t"
        // the call is setTitle("t"). A field with neither setter, or an empty key, throws, and the
        // caller reports the error.
        for (Map.Entry<String, JsonElement> field : fields.entrySet()) {
            String setter = "set" + Character.toUpperCase(field.getKey().charAt(0)) + field.getKey().substring(1);
            try {
                builder.getClass().getMethod(setter, String.class).invoke(builder, field.getValue().getAsString());
            } catch (NoSuchMethodException e) {
                builder.getClass().getMethod(setter, long.class).invoke(builder, field.getValue().getAsLong());
            }
        }
        return builder;
    }

    /** Each line: one MsgResp as JSON, pushed to the streams of its pushId (all streams without one). */
    static void readStdin() {
        try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, UTF_8))) {
            for (String line; (line = in.readLine()) != null; ) {
                if (line.trim().isEmpty()) continue;
                try {
                    JsonObject fields = new JsonParser().parse(line).getAsJsonObject();
                    // pushId is taken out before fill, so it only selects the target streams and
                    // is never looked up as a setter.
                    JsonElement to = fields.remove("pushId");
                    PushProtos.MsgResp msg = fill(PushProtos.MsgResp.newBuilder(), fields).build();
                    List<StreamObserver<PushProtos.MsgResp>> targets = new ArrayList<>();
                    if (to == null) {
                        // Copies the observers into targets first. CopyOnWriteArrayList lets a
                        // stream close during the send without upsetting the loop.
                        streams.values().forEach(targets::addAll);
                    } else {
                        // An unknown pushId gives no targets, which prints "pushed to 0
                        // stream(s)".
                        targets.addAll(streams.getOrDefault(to.getAsString(), Collections.emptyList()));
                    }
                    int sent = 0;
                    for (StreamObserver<PushProtos.MsgResp> stream : targets) {
                        try {
                            stream.onNext(msg);
                            sent++;
                        } catch (RuntimeException e) {
                            System.out.println("a stream is gone: " + e);
                        }
                    }
                    System.out.println("pushed to " + sent + " stream(s)" + (to == null ? "" : " of " + to.getAsString()));
                } catch (Exception e) {
                    // A line that isn't a JSON object or has no matching setter is reported, and
                    // reading goes on with the next line.
                    System.out.println("not a push message (" + e + "): " + line);
                }
            }
        } catch (IOException e) {
            // When standard input closes or fails, only the reader stops; both servers keep
            // running.
            System.out.println("standard input: " + e);
        }
    }
}
