// Stand-in for the app's REST back end, the three hosts that BookSearch (api.app-host.example), KeywordFetcher
// (api.readerapp.example) and UnsplashClient (api.backend.example) name: one local HTTP server answering their paths.
// The book search matches the query's words against the titles and authors of catalogue.tsv; the keywords are the
// posted text's most frequent words that aren't common short words; the photo search matches the query's words against
// the tags of photos.tsv; a download report keeps the photo id, and a GET on the same path answers the ids kept.
// Covers and photos are plain PNGs of one colour, made here from the colour the data file gives each item.
//
//     java stubs/backend/BackendServer.java <port> [--exit-with-parent]
//
// With --exit-with-parent the server ends when the process that started it (the Maven build) ends.
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import javax.imageio.ImageIO;

public class BackendServer {

    /** A row of a data file: its columns by name (the file's header line). */
    record Item(Map<String, String> fields) {
        String get(String column) {
            return fields.get(column);
        }
    }

    /** Words too common to be a text's keyword. */
    static final Set<String> COMMON = Set.of("the", "and", "for", "are", "but", "not", "you", "your", "all", "any", "can",
        "her", "his", "him", "she", "was", "one", "our", "out", "has", "had", "have", "how", "its", "who", "with",
        "this", "that", "they", "them", "then", "than", "from", "what", "when", "will", "would", "there", "their",
        "been", "were", "into", "only", "also", "just", "some", "more", "very", "each", "which", "about");

    static List<Item> books;
    static List<Item> photos;
    static final List<String> downloads = Collections.synchronizedList(new ArrayList<>());

    public static void main(String[] args) throws Exception {
        Path dir = Path.of(BackendServer.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getParent();
        books = read(dir.resolve("catalogue.tsv"));
        photos = read(dir.resolve("photos.tsv"));
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
        server.createContext("/", exchange -> {
            try (exchange) {
                answer(exchange);
            } catch (RuntimeException e) {
                send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
            }
        });
        server.start();
        if (Arrays.asList(args).contains("--exit-with-parent")) {
            ProcessHandle.current().parent().ifPresentOrElse(parent -> parent.onExit().thenRun(() -> System.exit(0)),
                () -> System.exit(0));
        }
    }

    /** Rows of a tab-separated file; its first line that isn't a comment (#) names the columns. */
    static List<Item> read(Path file) throws IOException {
        List<String[]> rows = Files.readAllLines(file, StandardCharsets.UTF_8).stream()
            .filter(line -> !line.isBlank() && !line.startsWith("#")).map(line -> line.split("\t")).toList();
        List<Item> items = new ArrayList<>();
        for (String[] row : rows.subList(1, rows.size())) {
            Map<String, String> fields = new LinkedHashMap<>();
            for (int i = 0; i < row.length; i++) {
                fields.put(rows.get(0)[i], row[i]);
            }
            items.add(new Item(fields));
        }
        return items;
    }

    static void answer(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String method = exchange.getRequestMethod();
        Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
        String base = "http://" + exchange.getRequestHeaders().getFirst("Host");
        if (method.equals("GET") && path.equals("/api/books/search/volume/")) {
            json(exchange, searchBooks(words(query.getOrDefault("q", "")), base));
        } else if (method.equals("POST") && path.equals("/api/text/keywords")) {
            String text = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            json(exchange, array(keywords(text)));
        } else if (method.equals("GET") && path.equals("/api/unsplash/search/unsecured-photos/")) {
            json(exchange, "{\"results\":" + searchPhotos(words(query.getOrDefault("query", "")), base) + "}");
        } else if (method.equals("POST") && path.equals("/api/unsplash/download/photo") && query.containsKey("photoid")) {
            downloads.add(query.get("photoid"));
            json(exchange, "{}");
        } else if (method.equals("GET") && path.equals("/api/unsplash/download/photo")) {
            json(exchange, array(downloads));
        } else if (method.equals("GET") && path.startsWith("/images/")) {
            image(exchange, path.substring("/images/".length()));
        } else {
            send(exchange, 404, "text/plain", ("no " + method + " " + path).getBytes(StandardCharsets.UTF_8));
        }
    }

    /** The catalogue's books whose title or authors hold a word starting with each of the query's words. */
    static String searchBooks(List<String> queryWords, String base) {
        List<String> found = new ArrayList<>();
        for (Item book : books) {
            List<String> bookWords = words(book.get("title") + " " + book.get("authors"));
            if (!queryWords.isEmpty() && queryWords.stream().allMatch(q -> bookWords.stream().anyMatch(w -> w.startsWith(q)))) {
                String key = book.get("key");
                found.add("{\"title\":" + string(book.get("title"))
                    + ",\"authors\":" + array(Arrays.asList(book.get("authors").split(";")))
                    + ",\"publisher\":" + string(book.get("publisher"))
                    + ",\"publishedDate\":" + string(book.get("published"))
                    + ",\"language\":" + string(book.get("language"))
                    + ",\"book_key\":" + string(key) + ",\"book_keys\":" + array(List.of(key))
                    + ",\"thumbnail\":" + string(base + "/images/books/" + key + "/thumbnail.png")
                    + ",\"image\":" + string(base + "/images/books/" + key + "/image.png") + "}");
            }
        }
        return "[" + String.join(",", found) + "]";
    }

    /** Up to five of the text's words, the most frequent first (ties in the order they come), leaving out common ones. */
    static List<String> keywords(String text) {
        Map<String, Integer> counts = new LinkedHashMap<>();
        for (String word : words(text)) {
            if (word.length() > 2 && !COMMON.contains(word)) {
                counts.merge(word, 1, Integer::sum);
            }
        }
        return counts.entrySet().stream().sorted((a, b) -> b.getValue() - a.getValue()).limit(5)
            .map(Map.Entry::getKey).collect(Collectors.toList());
    }

    /** The photos with a tag among the query's words, those with the most such tags first. */
    static String searchPhotos(List<String> queryWords, String base) {
        Map<Item, Long> matches = new LinkedHashMap<>();
        for (Item photo : photos) {
            long hits = words(photo.get("tags")).stream().filter(queryWords::contains).count();
            if (hits > 0) {
                matches.put(photo, hits);
            }
        }
        return matches.entrySet().stream().sorted((a, b) -> Long.compare(b.getValue(), a.getValue()))
            .map(e -> {
                String id = e.getKey().get("id");
                return "{\"id\":" + string(id) + ",\"urls\":{\"small\":" + string(base + "/images/photos/" + id + "/small.png")
                    + ",\"regular\":" + string(base + "/images/photos/" + id + "/regular.png") + "}}";
            }).collect(Collectors.joining(",", "[", "]"));
    }

    /** books/KEY/thumbnail.png, books/KEY/image.png, photos/ID/small.png, photos/ID/regular.png: the item's colour. */
    static void image(HttpExchange exchange, String name) throws IOException {
        String[] parts = name.split("/");
        List<Item> items = parts.length != 3 ? List.of() : parts[0].equals("books") ? books : parts[0].equals("photos") ? photos : List.of();
        String idColumn = parts[0].equals("books") ? "key" : "id";
        int[] size = switch (parts.length == 3 ? parts[2] : "") {
            case "thumbnail.png" -> new int[] {64, 96};
            case "image.png" -> new int[] {320, 480};
            case "small.png" -> new int[] {96, 96};
            case "regular.png" -> new int[] {540, 960};
            default -> null;
        };
        for (Item item : items) {
            if (size != null && item.get(idColumn).equals(parts[1])) {
                BufferedImage picture = new BufferedImage(size[0], size[1], BufferedImage.TYPE_INT_RGB);
                int rgb = Color.decode(item.get("colour")).getRGB();
                for (int y = 0; y < size[1]; y++) {
                    for (int x = 0; x < size[0]; x++) {
                        picture.setRGB(x, y, rgb);
                    }
                }
                ByteArrayOutputStream png = new ByteArrayOutputStream();
                ImageIO.write(picture, "png", png);
                send(exchange, 200, "image/png", png.toByteArray());
                return;
            }
        }
        send(exchange, 404, "text/plain", ("no image " + name).getBytes(StandardCharsets.UTF_8));
    }

    /** Lower-case words: runs of letters and digits. */
    static List<String> words(String text) {
        return Arrays.stream(text.toLowerCase().split("[^\\p{L}\\p{N}]+")).filter(w -> !w.isEmpty()).collect(Collectors.toList());
    }

    static Map<String, String> query(String rawQuery) {
        Map<String, String> parameters = new LinkedHashMap<>();
        for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) {
            int equals = pair.indexOf('=');
            if (equals > 0) {
                parameters.put(pair.substring(0, equals), URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
            }
        }
        return parameters;
    }

    static String string(String value) {
        StringBuilder json = new StringBuilder("\"");
        for (char c : value.toCharArray()) {
            if (c == '"' || c == '\\') {
                json.append('\\').append(c);
            } else if (c < 0x20) {
                json.append(String.format("\\u%04x", (int) c));
            } else {
                json.append(c);
            }
        }
        return json.append('"').toString();
    }

    static String array(List<String> values) {
        return values.stream().map(BackendServer::string).collect(Collectors.joining(",", "[", "]"));
    }

    static void json(HttpExchange exchange, String body) throws IOException {
        send(exchange, 200, "application/json; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
    }

    static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
