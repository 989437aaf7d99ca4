// A stand-in for the app's wallpaper web API, which can't be had here: the JDK's HTTP server on a
// loopback port, over a folder of images. Each sub-folder is a category, its first image the
// category's picture; each image in it is a wallpaper, and under thumbnails/ its own thumbnail.
package wallpaperapi;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApiServer {

    /** The paths asked for, in order. */
    public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());

    private final File root;
    private final HttpServer server;

    public ApiServer(File root) throws IOException {
        this.root = root;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/wallpapers/", this::handle);
        server.start();
    }

    /** The address that the app's wallpapers.api setting takes. */
    public String baseUrl() {
        return url("/wallpapers/");
    }

    private String url(String path) {
        InetSocketAddress address = server.getAddress();
        try {
            return new URI("http", null, address.getAddress().getHostAddress(), address.getPort(), path, null, null).toASCIIString();
        } catch (URISyntaxException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** Sub-folders, or the images in a folder, sorted by name so that ids stay the same from run to run. */
    private static List<File> list(File folder, boolean folders) {
        File[] files = folder.listFiles(f -> folders ? f.isDirectory() : URLConnection.guessContentTypeFromName(f.getName()) != null);
        List<File> list = new ArrayList<>(files == null ? Collections.<File>emptyList() : Arrays.asList(files));
        Collections.sort(list);
        return list;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        requests.add(path);
        String[] parts = path.substring("/wallpapers/".length()).split("/");
        try {
            if (parts.length == 1 && parts[0].equals("categories")) {
                JSONArray array = new JSONArray();
                int id = 0;
                for (File category : list(root, true)) {
                    List<File> images = list(category, false);
                    array.put(new JSONObject().put("Id", ++id).put("name", category.getName())
                            .put("img", images.isEmpty() ? "" : imageUrl("images", images.get(0))));
                }
                send(exchange, 200, "application/json", array.toString().getBytes(StandardCharsets.UTF_8));
                return;
            }
            if (parts.length == 2 && parts[0].equals("Category")) {
                // Wallpaper ids count on across the folders in name order, so each is unique.
                int id = 0;
                for (File category : list(root, true)) {
                    JSONArray array = new JSONArray();
                    for (File image : list(category, false)) {
                        array.put(new JSONObject().put("Id", ++id).put("Thumbnail", imageUrl("thumbnails", image)).put("Wallpaper", imageUrl("images", image)));
                    }
                    if (category.getName().equals(parts[1])) {
                        send(exchange, 200, "application/json", array.toString().getBytes(StandardCharsets.UTF_8));
                        return;
                    }
                }
            }
            if (parts.length == 3 && (parts[0].equals("images") || parts[0].equals("thumbnails"))) {
                File category = new File(root, parts[1]);
                for (File image : list(root, true).contains(category) ? list(category, false) : Collections.<File>emptyList()) {
                    if (image.getName().equals(parts[2])) {
                        send(exchange, 200, URLConnection.guessContentTypeFromName(image.getName()), Files.readAllBytes(image.toPath()));
                        return;
                    }
                }
            }
            send(exchange, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    private String imageUrl(String folder, File image) {
        return url("/wallpapers/" + folder + "/" + image.getParentFile().getName() + "/" + image.getName());
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
