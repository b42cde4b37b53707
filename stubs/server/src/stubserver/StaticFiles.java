/*
 * Stand-in for the company's web/FTP server (SalesDroid test stub, not the real server).
 *
 * StaticFiles: serves <workDir>/files over HTTP(S), the same folder tree the FTP server has as
 * its root. A folder answers an Apache-style index page whose links' text equals their href (what
 * Ivy's ApacheURLLister accepts); a file answers its bytes with Content-Length and Last-Modified.
 * Repeated slashes in a path count as one (the app asks for downloads/salesdroid//APP_FILE).
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class StaticFiles {

    private final Path root;

    public StaticFiles(Path root) {
        this.root = root.toAbsolutePath().normalize();
    }

    public Path root() {
        return root;
    }

    public int serve(HttpExchange ex, String rawPath) throws IOException {
        String method = ex.getRequestMethod().toUpperCase();
        if (!method.equals("GET") && !method.equals("HEAD")) {
            return Endpoints.send(ex, 405, "text/plain", "Method not allowed".getBytes(StandardCharsets.UTF_8));
        }
        String path = URLDecoder.decode(rawPath.replace("+", "%2B"), StandardCharsets.UTF_8);
        Path target = root.resolve(path.replaceFirst("^/+", "")).normalize();
        if (!target.startsWith(root) || !Files.exists(target)) {
            return Endpoints.send(ex, 404, "text/html; charset=utf-8",
                    ("<html><body><h1>Not Found</h1><p>" + esc(path) + "</p></body></html>").getBytes(StandardCharsets.UTF_8));
        }
        if (Files.isDirectory(target)) {
            if (!path.endsWith("/")) {
                ex.getResponseHeaders().set("Location", rawPath + "/");
                return Endpoints.send(ex, 301, "text/plain", "Moved".getBytes(StandardCharsets.UTF_8));
            }
            return Endpoints.send(ex, 200, "text/html; charset=utf-8", index(path, target).getBytes(StandardCharsets.UTF_8));
        }
        long len = Files.size(target);
        ex.getResponseHeaders().set("Content-Type", contentType(target.getFileName().toString()));
        ex.getResponseHeaders().set("Last-Modified", DateTimeFormatter.RFC_1123_DATE_TIME
                .format(Files.getLastModifiedTime(target).toInstant().atOffset(ZoneOffset.UTC)));
        if (method.equals("HEAD")) {
            ex.getResponseHeaders().set("Content-Length", String.valueOf(len));
            ex.sendResponseHeaders(200, -1);
            return 200;
        }
        ex.sendResponseHeaders(200, len == 0 ? -1 : len);
        if (len > 0) {
            try (OutputStream os = ex.getResponseBody(); InputStream in = Files.newInputStream(target)) {
                in.transferTo(os);
            }
        }
        return 200;
    }

    private static String index(String path, Path dir) throws IOException {
        List<String> names = new ArrayList<>();
        try (DirectoryStream<Path> ds = Files.newDirectoryStream(dir)) {
            for (Path p : ds) names.add(p.getFileName().toString() + (Files.isDirectory(p) ? "/" : ""));
        }
        Collections.sort(names);
        StringBuilder sb = new StringBuilder();
        sb.append("<!DOCTYPE HTML PUBLIC \"-//W3C//DTD HTML 3.2 Final//EN\">\n<html>\n<head>\n<title>Index of ")
                .append(esc(path)).append("</title>\n</head>\n<body>\n<h1>Index of ").append(esc(path)).append("</h1>\n<ul>\n");
        if (!"/".equals(path)) sb.append("<li><a href=\"../\">Parent Directory</a></li>\n");
        for (String n : names) {
            String href = URLEncoder.encode(n.endsWith("/") ? n.substring(0, n.length() - 1) : n, StandardCharsets.UTF_8)
                    .replace("+", "%20") + (n.endsWith("/") ? "/" : "");
            // the link text equals the href whenever the name needs no escaping
            sb.append("<li><a href=\"").append(href).append("\">").append(esc(n)).append("</a></li>\n");
        }
        sb.append("</ul>\n</body>\n</html>\n");
        return sb.toString();
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static String contentType(String name) {
        String n = name.toLowerCase();
        if (n.endsWith(".jpg") || n.endsWith(".jpeg")) return "image/jpeg";
        if (n.endsWith(".png")) return "image/png";
        if (n.endsWith(".gif")) return "image/gif";
        if (n.endsWith(".pdf")) return "application/pdf";
        if (n.endsWith(".apk")) return "application/vnd.android.package-archive";
        if (n.endsWith(".html") || n.endsWith(".htm")) return "text/html; charset=utf-8";
        if (n.endsWith(".txt")) return "text/plain; charset=utf-8";
        return "application/octet-stream";
    }
}
