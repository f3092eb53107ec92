// Stand-in for the effect-asset server behind PhotoUtils.BASE: placeholder images for the names under src/main/assets.
package standin;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** GET /<folder>/source/<name>; run from the project root (LANG=C.UTF-8 for the asset folders). */
public class AssetServer {
    private static final Pattern FRAME = Pattern.compile("(.+)_(left|up|right|down)_edge\\.png");
    private static HttpServer server;

    /** Starts once (later calls reuse it) and returns the base URL for photoeffects.assets. */
    public static synchronized String start() throws IOException {
        if (server == null) {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            server.createContext("/", ex -> {
                String[] p = ex.getRequestURI().getPath().split("/");
                byte[] body = p.length == 4 && p[2].equals("source") ? image(p[1], p[3]) : null;
                if (body == null) {
                    ex.sendResponseHeaders(404, -1);
                } else {
                    ex.getResponseHeaders().set("Content-Type", "image/png");
                    ex.sendResponseHeaders(200, body.length);
                    try (OutputStream out = ex.getResponseBody()) {
                        out.write(body);
                    }
                }
                ex.close();
            });
            server.start();
        }
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    // The placeholder for a name of the matching asset folder, else null
    private static byte[] image(String folder, String name) throws IOException {
        String dir = null;
        String file = null;
        switch (folder) {
            case "posterSource": dir = "大片"; file = "poster"; break;
            case "paperSource": dir = "卡纸"; file = "mat"; break;
            case "wallSource": dir = "墙体"; file = "bg"; break;
            case "sceneSource": dir = "场景"; file = "bg"; break;
            case "frameSource":
                Matcher m = FRAME.matcher(name);
                if (m.matches()) {
                    dir = "边框";
                    name = m.group(1) + ".png";
                    file = m.group(2).equals("left") || m.group(2).equals("right") ? "frame_v" : "frame_h";
                }
        }
        if (dir == null || !new File("src/main/assets/" + dir, name).isFile()) {
            return null;
        }
        return Files.readAllBytes(Paths.get("stubs/servers/assets/" + file + ".png"));
    }
}
