// Stand-in for Baidu AI's image-processing API (token, selfie_anime, colourize): answers with the sent image tinted.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.Base64;
import java.util.UUID;
import javax.imageio.ImageIO;

import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * Runs a local HTTP server that answers Baidu's token request and two image-processing requests
 * with JSON, each with status 200.
 */
public class BaiduServer {
    private static HttpServer server;
    private static final String TOKEN = "24." + UUID.randomUUID().toString().replace("-", "");

    /** Starts once (later calls reuse it) and returns the base URL for baidu.aip. */
    public static synchronized String start() throws IOException {
        if (server == null) {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            // Any client id and secret get the fixed token here, whereas Baidu's real token
            // endpoint checks them and refuses unknown credentials.
            server.createContext("/oauth/2.0/token", ex -> send(ex,
                    String.valueOf(ex.getRequestURI().getQuery()).contains("grant_type=client_credentials")
                            ? "{\"access_token\":\"" + TOKEN + "\",\"expires_in\":2592000}"
                            : "{\"error\":\"unsupported_grant_type\",\"error_description\":\"The authorization grant type is not supported\"}"));
            for (String api : new String[]{"selfie_anime", "colourize"}) {
                server.createContext("/rest/2.0/image-process/v1/" + api, ex -> send(ex, process(ex)));
            }
            server.start();
        }
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    private static String process(HttpExchange ex) throws IOException {
        String body = new String(ex.getRequestBody().readAllBytes(), UTF_8);
        if (!("&" + ex.getRequestURI().getQuery() + "&").contains("&access_token=" + TOKEN + "&")) {
            return error(110, "Access token invalid or no longer valid");
        }
        String image = null;
        for (String field : body.split("&")) {
            if (field.startsWith("image=")) {
                image = URLDecoder.decode(field.substring(6), UTF_8);
            }
        }
        if (image == null || image.isEmpty()) {
            return error(216101, "not enough param");
        }
        BufferedImage in = null;
        try {
            in = ImageIO.read(new ByteArrayInputStream(Base64.getMimeDecoder().decode(image)));
        } catch (Exception ignored) {
        }
        if (in == null) {
            return error(216201, "image format error");
        }
        // The same pixels with half the blue: a warm tint
        BufferedImage out = new BufferedImage(in.getWidth(), in.getHeight(), BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < in.getHeight(); y++) {
            for (int x = 0; x < in.getWidth(); x++) {
                int p = in.getRGB(x, y);
                // Only tints the sent image, unlike the real selfie_anime and colourize, which
                // return a restyled picture.
                out.setRGB(x, y, p & 0xFFFF00 | (p & 0xFF) / 2);
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(out, "png", png);
        return "{\"log_id\":1,\"image\":\"" + Base64.getEncoder().encodeToString(png.toByteArray()) + "\"}";
    }

    private static String error(int code, String msg) {
        return "{\"error_code\":" + code + ",\"error_msg\":\"" + msg + "\"}";
    }

    private static void send(HttpExchange ex, String json) throws IOException {
        byte[] b = json.getBytes(UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json");
        ex.sendResponseHeaders(200, b.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(b);
        }
    }
}
