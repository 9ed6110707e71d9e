/*
 * Stand-in for the servers the app calls, which can't be had here: the site www.animetox.com (category,
 * search and post pages, pictures), the quote service v.api.aa1.cn, the random picture service
 * api.uomg.com and the code service atlas-auth.example. It answers on ports 80 and 443 of this machine,
 * building every answer from its data file (site.tsv). The https certificate is made with keytool on first
 * start; the app's JVM trusts it as its trust store and maps the host names here with stubs/hosts.
 *
 * Run: java stubs/site/SiteStandIn.java stubs/site/site.tsv KEYSTORE.p12
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.Executors;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class SiteStandIn {
    static final String SITE = "http://www.animetox.com";
    static final int PAGE_SIZE = 4;
    static final String PASSWORD = "stand-in";

    record Post(String id, String category, String date, String title, String content) {
        String label() {
            switch (category) {
                case "pixiv": return "P站美图";
                case "anime": return "动画番剧";
                case "manga": return "漫画";
                default: return category;
            }
        }
    }

    static final List<Post> posts = new ArrayList<>();
    static final List<String> quotes = new ArrayList<>();
    static String code = "";
    static final Random random = new Random();

    public static void main(String[] args) throws Exception {
        for (String line : Files.readAllLines(Path.of(args[0]))) {
            String[] f = line.split("\t");
            if (f[0].equals("code")) code = f[1];
            if (f[0].equals("quote")) quotes.add(f[1]);
            if (f[0].equals("post")) posts.add(new Post(f[1], f[2], f[3], f[4], f[5]));
        }
        HttpServer http = HttpServer.create(new InetSocketAddress(80), 0);
        HttpsServer https = HttpsServer.create(new InetSocketAddress(443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(tls(new File(args[1]))));
        for (HttpServer server : new HttpServer[]{http, https}) {
            server.createContext("/", SiteStandIn::handle);
            server.setExecutor(Executors.newCachedThreadPool());
            server.start();
        }
    }

    static SSLContext tls(File keystore) throws Exception {
        if (!keystore.exists()) {
            Process keytool = new ProcessBuilder("keytool", "-genkeypair", "-alias", "stand-in", "-keyalg", "RSA",
                    "-dname", "CN=stand-in", "-ext", "SAN=dns:v.api.aa1.cn,dns:api.uomg.com", "-validity", "3650",
                    "-storetype", "PKCS12", "-keystore", keystore.getPath(), "-storepass", PASSWORD).inheritIO().start();
            if (keytool.waitFor() != 0) throw new IOException("keytool failed");
        }
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(keystore)) {
            store.load(in, PASSWORD.toCharArray());
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(store, PASSWORD.toCharArray());
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keys.getKeyManagers(), null, null);
        return context;
    }

    static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getRawQuery();
        String[] parts = path.split("/");
        try {
            if (path.startsWith("/category/")) {
                String category = parts[parts.length - 3];
                page(exchange, category, Integer.parseInt(parts[parts.length - 1]), p -> p.category().equals(category));
            } else if (path.startsWith("/page/") && query != null && query.startsWith("s=")) {
                String keyword = URLDecoder.decode(query.substring(2), StandardCharsets.UTF_8);
                page(exchange, null, Integer.parseInt(parts[2]), p -> p.title().contains(keyword));
            } else if (path.startsWith("/post/")) {
                post(exchange, parts[2]);
            } else if (path.startsWith("/large/") || path.startsWith("/cover/")) {
                picture(exchange, path);
            } else if (path.equals("/api/rand.img1")) {
                picture(exchange, "rand-" + random.nextInt(1000));
            } else if (path.equals("/api/yiyan/index.php")) {
                String quote = quotes.get(random.nextInt(quotes.size()));
                send(exchange, 200, "text/plain", quote.substring(0, quote.lastIndexOf('-')).getBytes(StandardCharsets.UTF_8));
            } else if (path.equals("/api/api-renjian/index.php")) {
                send(exchange, 200, "text/plain", quotes.get(random.nextInt(quotes.size())).getBytes(StandardCharsets.UTF_8));
            } else if (path.equals("/Atlas/SMDM.php")) {
                send(exchange, 200, "text/plain", code.getBytes(StandardCharsets.UTF_8));
            } else {
                html(exchange, 404, "<p>404</p>");
            }
        } catch (RuntimeException e) {
            html(exchange, 404, "<p>404</p>");
        }
    }

    /** A category page (category given) or a search page (category null) of the posts that match. */
    static void page(HttpExchange exchange, String category, int page, Predicate<Post> match) throws IOException {
        List<Post> found = posts.stream().filter(match).collect(Collectors.toList());
        int pages = (found.size() + PAGE_SIZE - 1) / PAGE_SIZE;
        if (page < 1 || page > pages) {
            html(exchange, 404, "<p>404</p>");
            return;
        }
        StringBuilder body = new StringBuilder("<div id=\"main-contents\">\n");
        for (Post p : found.subList((page - 1) * PAGE_SIZE, Math.min(page * PAGE_SIZE, found.size()))) {
            String img = "<img style=\"background-image:url( " + SITE + "/cover/" + p.id() + ".jpg )\">";
            String link = "<a class=\"post-list-link\" href=\"" + SITE + "/post/" + p.id() + "\">" + img + "</a>";
            if (category != null) {
                body.append("<div class=\"post-list-item\">").append(link)
                        .append("<div class=\"post-list-date date updated ef\">").append(p.date()).append("</div>")
                        .append("<h2>").append(p.title()).append("</h2></div>\n");
            } else {
                body.append("<div class=\"post-list-mag\">").append(link)
                        .append("<div class=\"post-list-meta vcard\"><span>").append(p.label()).append("</span><span>")
                        .append(p.date()).append("</span><h2>").append(p.title()).append("</h2></div></div>\n");
            }
        }
        body.append("</div>\n");
        if (category == null) {
            body.append("<div class=\"pagination\">");
            for (int i = 1; i <= pages; i++) {
                body.append("<a href=\"/page/").append(i).append("?s=\" class=\"inactive\" >")
                        .append(i == pages ? "<span>" + i + "</span>" : i).append("</a>");
            }
            body.append("</div>\n");
        }
        html(exchange, 200, body.toString());
    }

    /** A picture post holds <p>s of a thumbnail and its large jpg; any other post, <p>s of links. */
    static void post(HttpExchange exchange, String id) throws IOException {
        Post p = posts.stream().filter(x -> x.id().equals(id)).findFirst().orElseThrow();
        StringBuilder body = new StringBuilder("<h1>" + p.title() + "</h1><p>" + p.date() + "</p>\n");
        if (p.category().equals("pixiv")) {
            for (int i = 1; i <= Integer.parseInt(p.content()); i++) {
                body.append("<p><img src=\"").append(SITE).append("/cover/").append(id).append('-').append(i)
                        .append(".jpg\"><img src=\"").append(SITE).append("/large/").append(id).append('-').append(i)
                        .append(".jpg\"></p>\n");
            }
        } else {
            for (String link : p.content().split(";")) {
                String[] l = link.split("=", 2);
                body.append("<p><a href=\"").append(l[1]).append("\">").append(l[0]).append("</a></p>\n");
            }
        }
        html(exchange, 200, body.toString());
    }

    /** A small JPEG of one plain colour, worked out from the name. */
    static void picture(HttpExchange exchange, String name) throws IOException {
        BufferedImage image = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
        Color colour = Color.getHSBColor((name.hashCode() & 0xffff) / 65536f, 0.6f, 0.9f);
        for (int x = 0; x < image.getWidth(); x++) {
            for (int y = 0; y < image.getHeight(); y++) {
                image.setRGB(x, y, colour.getRGB());
            }
        }
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        ImageIO.write(image, "jpg", jpeg);
        send(exchange, 200, "image/jpeg", jpeg.toByteArray());
    }

    static void html(HttpExchange exchange, int status, String body) throws IOException {
        String page = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"></head><body>\n" + body + "</body></html>\n";
        send(exchange, status, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
    }

    static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
