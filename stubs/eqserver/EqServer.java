/*
 * Stand-in for the app's server (server replacement, stubs/eqserver): the HTTP server and its
 * routes. Serves MyEqService.asmx (SOAP), CheckUpdate.asmx, AuditService.ashx, AudioImport.ashx
 * and the static folders, on 127.0.0.1, backed by an H2 database it creates.
 */
package eqserver;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * The server replacement. Start it with {@link #start(int, String)} (or
 * {@link #startInMemory(int)}), point the app at {@link #address()} (the text typed at login),
 * stop it with {@link #stop()}. The fixed hosts the app names (demo.example, update.example)
 * reach it through the JVM settings {@code -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=<port>}:
 * requests for them then arrive here with an absolute URI, whose path is used.
 */
public final class EqServer {
    public static final int DEFAULT_PORT = 8080;
    private static final AtomicInteger MEMORY_DBS = new AtomicInteger();

    private final HttpServer http;
    private final ExecutorService executor;
    private final Db db;
    private final Files files;
    private final Registry registry;
    private final java.util.concurrent.atomic.AtomicBoolean stopped = new java.util.concurrent.atomic.AtomicBoolean();
    private boolean tempFiles;

    private EqServer(int port, Db db, Files files) throws IOException {
        this.db = db;
        this.files = files;
        this.registry = Areas.registry();
        this.http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 50);
        AtomicInteger n = new AtomicInteger();
        this.executor = Executors.newFixedThreadPool(8, r -> {
            Thread t = new Thread(r, "eqserver-" + n.incrementAndGet());
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(executor);
        http.createContext("/", this::handle);
        http.start();
    }

    /**
     * Starts the server on 127.0.0.1:port (0 = any free port) with the database at jdbcUrl
     * (H2; the MSSQLServer-mode settings are added) and its files in a new temporary folder
     * (deleted by {@link #stop()}).
     */
    public static EqServer start(int port, String jdbcUrl) throws Exception {
        File temp = java.nio.file.Files.createTempDirectory("eqserver-files").toFile();
        try {
            EqServer server = start(port, jdbcUrl, temp);
            server.tempFiles = true;
            return server;
        } catch (Exception | Error e) {
            deleteTree(temp);
            throw e;
        }
    }

    /** Starts the server with the database at jdbcUrl and its files in filesDir. */
    public static EqServer start(int port, String jdbcUrl, File filesDir) throws Exception {
        Db db = new Db(jdbcUrl);
        try {
            Files files = new Files(filesDir);
            UpdateOps.ensurePackages(db, files);
            return new EqServer(port, db, files);
        } catch (Exception | Error e) {
            db.close();
            throw e;
        }
    }

    /** Starts the server with a fresh in-memory database (gone on stop) and a temporary file folder. */
    public static EqServer startInMemory(int port) throws Exception {
        return start(port, Db.memoryUrl("eqserver" + MEMORY_DBS.incrementAndGet()));
    }

    /** Starts the server with database and files kept in folder dataDir (created if needed). */
    public static EqServer startInFolder(int port, File dataDir) throws Exception {
        dataDir.mkdirs();
        return start(port, Db.fileUrl(dataDir), new File(dataDir, "files"));
    }

    /** Stops serving and closes the database. */
    public void stop() {
        if (!stopped.compareAndSet(false, true)) {
            return;
        }
        http.stop(0);
        executor.shutdownNow();
        db.close();
        if (tempFiles) {
            deleteTree(files.root());
        }
    }

    private static void deleteTree(File f) {
        File[] children = f.listFiles();
        if (children != null) {
            for (File c : children) {
                deleteTree(c);
            }
        }
        f.delete();
    }

    /** The port served. */
    public int port() {
        return http.getAddress().getPort();
    }

    /** The server address as typed at the app's login: "127.0.0.1:port". */
    public String address() {
        return "127.0.0.1:" + port();
    }

    /** The database (tests may set up or inspect data through it). */
    public Db db() {
        return db;
    }

    /** The file store. */
    public Files files() {
        return files;
    }

    // ---------------------------------------------------------------- routing

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = Http.path(ex);
            String method = ex.getRequestMethod().toUpperCase(java.util.Locale.ROOT);
            if (method.equals("POST")) {
                if (path.equalsIgnoreCase("/MyEqService.asmx")) {
                    soap(ex, Registry.Endpoint.EQ_SERVICE);
                    return;
                }
                if (path.equalsIgnoreCase("/CheckUpdate.asmx")) {
                    soap(ex, Registry.Endpoint.UPDATE);
                    return;
                }
                if (path.equalsIgnoreCase("/Views/Service/AuditService.ashx")) {
                    audit(ex);
                    return;
                }
                if (path.equalsIgnoreCase("/AudioImport.ashx")) {
                    audioImport(ex);
                    return;
                }
            } else if (method.equals("GET") || method.equals("HEAD")) {
                File f = files.served(path);
                if (f != null) {
                    Http.send(ex, 200, Files.contentType(f.getName()), java.nio.file.Files.readAllBytes(f.toPath()));
                    return;
                }
            }
            Http.sendText(ex, 404, "text/plain; charset=utf-8", "Not found: " + path);
        } catch (Exception e) {
            e.printStackTrace();
            try {
                Http.sendText(ex, 500, "text/plain; charset=utf-8", String.valueOf(e));
            } catch (Exception ignored) {
                ex.close();
            }
        }
    }

    private void soap(HttpExchange ex, Registry.Endpoint endpoint) throws IOException {
        byte[] body = Http.body(ex);
        Soap.Request req;
        try {
            req = Soap.parse(body);
        } catch (Exception e) {
            Http.sendText(ex, 500, Soap.contentType(Soap.NS11), Soap.fault(Soap.NS11, "无法读取请求: " + e.getMessage()));
            return;
        }
        Registry.Entry entry = registry.find(endpoint, req.op);
        if (entry == null) {
            Http.sendText(ex, 500, Soap.contentType(req.envelopeNs), Soap.fault(req.envelopeNs, "未知的操作: " + req.op));
            return;
        }
        String host = Http.host(ex);
        Answer answer;
        try {
            answer = db.tx(tx -> {
                User user = null;
                if (entry.checksHeader) {
                    user = User.check(tx, req.userName, req.password);
                    if (user == null) {
                        return entry.form.authFailure();
                    }
                }
                return entry.op.call(new Call(req.op, req.params, user, tx, files, host));
            });
        } catch (Exception e) {
            System.err.println("eqserver: " + req.op + " failed: " + e);
            e.printStackTrace();
            Http.sendText(ex, 500, Soap.contentType(req.envelopeNs), Soap.fault(req.envelopeNs, String.valueOf(e.getMessage())));
            return;
        }
        Http.sendText(ex, 200, Soap.contentType(req.envelopeNs), Soap.response(req, answer));
    }

    private void audit(HttpExchange ex) throws IOException {
        byte[] body = Http.body(ex);
        Map<String, String> form = Http.form(ex, body);
        String op = form.get("op");
        Registry.Entry entry = registry.find(Registry.Endpoint.AUDIT, op);
        Answer answer;
        if (entry == null) {
            answer = Answer.fail("未知的操作: " + op);
        } else {
            Map<String, String> params = new java.util.LinkedHashMap<>();
            for (Map.Entry<String, String> e : form.entrySet()) {
                params.put(e.getKey().toLowerCase(java.util.Locale.ROOT), e.getValue());
            }
            String host = Http.host(ex);
            try {
                answer = db.tx(tx -> entry.op.call(new Call(op, params, null, tx, files, host)));
            } catch (Exception e) {
                System.err.println("eqserver: AuditService " + op + " failed: " + e);
                e.printStackTrace();
                answer = Answer.fail("服务器错误: " + e.getMessage());
            }
        }
        Http.sendText(ex, 200, "application/json; charset=utf-8", answer.text());
    }

    private void audioImport(HttpExchange ex) throws IOException {
        byte[] body = Http.body(ex);
        String ct = ex.getRequestHeaders().getFirst("Content-Type");
        List<Http.Part> parts = ct == null ? java.util.Collections.emptyList() : Http.multipart(ct, body);
        Answer answer;
        try {
            answer = db.tx(tx -> AudioImport.save(tx, files, parts));
        } catch (Exception e) {
            System.err.println("eqserver: AudioImport failed: " + e);
            e.printStackTrace();
            Http.sendText(ex, 500, "text/plain; charset=utf-8", String.valueOf(e.getMessage()));
            return;
        }
        Http.send(ex, 200, "application/json; charset=utf-8", answer.text().getBytes(StandardCharsets.UTF_8));
    }

    // ---------------------------------------------------------------- command line

    /**
     * {@code java eqserver.EqServer [port] [data folder | mem]}: port defaults to 8080; a data
     * folder keeps database and files between runs, "mem" (the default) starts empty each time.
     */
    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        String data = args.length > 1 ? args[1] : "mem";
        EqServer server = data.equalsIgnoreCase("mem") ? startInMemory(port) : startInFolder(port, new File(data));
        Runtime.getRuntime().addShutdownHook(new Thread(server::stop));
        System.out.println("eqserver: serving http://" + server.address() + "/MyEqService.asmx"
                + " (database " + server.db().url() + ", files " + server.files().root() + ")");
        System.out.println("eqserver: log in as admin / admin; fixed hosts via -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort="
                + server.port());
        Thread.currentThread().join();
    }
}
