/*
 * Stand-in for the company's web/FTP server (SalesDroid test stub, not the real server).
 *
 * StubServer: one process that serves, on this machine only,
 *   - HTTPS on 443 (certificate from the PKCS12 keystore given) and the same handlers over plain
 *     HTTP on 80: the PHP endpoints, php-crud-api reads and the file tree (see Endpoints);
 *   - FTP on config.json's ftp_port with its ftp_user / ftp_password (Apache FtpServer), home
 *     <workDir>/files, writable, passive ports 2130-2140 on 127.0.0.1.
 * Run from the project root:
 *   java -cp <classpath> stubserver.StubServer <keystore.p12> <storepass> <workDir>
 * It reads src/main/assets/config.json, copies stubs/server/seed/files/ to <workDir>/files afresh,
 * loads the seed tables from stubs/server/seed/*.json, and prints "STUB READY" once all listen.
 */
package stubserver;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.apache.ftpserver.DataConnectionConfigurationFactory;
import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.ftplet.UserManager;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.ClearTextPasswordEncryptor;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.ConcurrentLoginPermission;
import org.apache.ftpserver.usermanager.impl.WritePermission;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.stream.Stream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StubServer {

    static final Path CONFIG = Paths.get("src/main/assets/config.json");
    static final Path SEED = Paths.get("stubs/server/seed");
    static final String PASSIVE_PORTS = "2130-2140";

    /** Puts tables and files back as the seed has them. */
    public interface Resetter {
        void reset() throws IOException;
    }

    public static void main(String[] args) throws Exception {
        if (args.length != 3) {
            System.err.println("usage: java -cp <classpath> stubserver.StubServer <keystore.p12> <storepass> <workDir>");
            System.exit(2);
        }
        Path keystore = Paths.get(args[0]);
        char[] storepass = args[1].toCharArray();
        Path workDir = Paths.get(args[2]).toAbsolutePath();

        JsonObject config = JsonParser.parseString(Files.readString(CONFIG, StandardCharsets.UTF_8)).getAsJsonObject();
        int ftpPort = config.has("ftp_port") ? config.get("ftp_port").getAsInt() : 21;
        String ftpUser = config.get("ftp_user").getAsString();
        String ftpPassword = config.get("ftp_password").getAsString();

        Path filesDir = workDir.resolve("files");
        copySeedFiles(SEED.resolve("files"), filesDir);

        DataStore db = new DataStore(SEED);
        db.load();
        StaticFiles files = new StaticFiles(filesDir);
        Resetter resetter = () -> {
            synchronized (StubServer.class) {
                copySeedFiles(SEED.resolve("files"), filesDir);
                db.load();
            }
        };
        Endpoints endpoints = new Endpoints(db, files, resetter);

        ExecutorService pool = Executors.newCachedThreadPool();
        SSLContext ssl = sslContext(keystore, storepass);
        List<HttpServer> servers = new ArrayList<>();
        for (InetAddress addr : loopbacks()) {
            try {
                HttpsServer https = HttpsServer.create(new InetSocketAddress(addr, 443), 64);
                https.setHttpsConfigurator(new HttpsConfigurator(ssl));
                HttpServer http = HttpServer.create(new InetSocketAddress(addr, 80), 64);
                for (HttpServer s : List.of(https, http)) {
                    s.createContext("/", endpoints);
                    s.setExecutor(pool);
                    s.start();
                    servers.add(s);
                }
            } catch (IOException e) {
                if (addr.getAddress().length == 4) throw e; // IPv4 loopback is required, ::1 is optional
                System.out.println("stub: not listening on " + addr.getHostAddress() + ": " + e.getMessage());
            }
        }

        FtpServer ftp = ftpServer(ftpPort, ftpUser, ftpPassword, filesDir);
        ftp.start();

        Runtime.getRuntime().addShutdownHook(new Thread(() -> {
            ftp.stop();
            for (HttpServer s : servers) s.stop(0);
            pool.shutdownNow();
        }));

        System.out.println("stub: https://localhost:443/ and http://localhost:80/, ftp://127.0.0.1:" + ftpPort
                + "/ (user " + ftpUser + "), files in " + filesDir + ", tables " + db.tableNames());
        System.out.println("STUB READY");
        System.out.flush();
    }

    private static List<InetAddress> loopbacks() throws IOException {
        List<InetAddress> list = new ArrayList<>();
        list.add(InetAddress.getByName("127.0.0.1"));
        list.add(InetAddress.getByName("::1"));
        return list;
    }

    private static SSLContext sslContext(Path keystore, char[] pass) throws Exception {
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(keystore)) {
            ks.load(in, pass);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, pass);
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), null, null);
        return ctx;
    }

    private static FtpServer ftpServer(int port, String user, String password, Path home) throws Exception {
        FtpServerFactory sf = new FtpServerFactory();
        ListenerFactory lf = new ListenerFactory();
        lf.setServerAddress("127.0.0.1");
        lf.setPort(port);
        DataConnectionConfigurationFactory dcf = new DataConnectionConfigurationFactory();
        dcf.setPassivePorts(PASSIVE_PORTS);
        dcf.setPassiveAddress("127.0.0.1");
        dcf.setPassiveExternalAddress("127.0.0.1");
        lf.setDataConnectionConfiguration(dcf.createDataConnectionConfiguration());
        sf.addListener("default", lf.createListener());

        PropertiesUserManagerFactory umf = new PropertiesUserManagerFactory();
        umf.setPasswordEncryptor(new ClearTextPasswordEncryptor());
        UserManager um = umf.createUserManager();
        BaseUser u = new BaseUser();
        u.setName(user);
        u.setPassword(password);
        u.setHomeDirectory(home.toString());
        u.setEnabled(true);
        List<Authority> auths = new ArrayList<>();
        auths.add(new WritePermission());
        auths.add(new ConcurrentLoginPermission(0, 0));
        u.setAuthorities(auths);
        um.save(u);
        sf.setUserManager(um);
        return sf.createServer();
    }

    /** Deletes dest and copies the seed tree into it. */
    static void copySeedFiles(Path seed, Path dest) throws IOException {
        if (Files.exists(dest)) {
            try (Stream<Path> walk = Files.walk(dest)) {
                for (Path p : (Iterable<Path>) walk.sorted(Comparator.reverseOrder())::iterator) Files.delete(p);
            }
        }
        Files.createDirectories(dest);
        try (Stream<Path> walk = Files.walk(seed)) {
            for (Path p : (Iterable<Path>) walk::iterator) {
                Path to = dest.resolve(seed.relativize(p).toString());
                if (Files.isDirectory(p)) {
                    Files.createDirectories(to);
                } else if (!p.getFileName().toString().equals(".gitkeep")) {
                    Files.copy(p, to);
                }
            }
        }
    }
}
