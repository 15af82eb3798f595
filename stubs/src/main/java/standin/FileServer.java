/* Stand-in for the server the app downloads firmware and safety-rule files from: a small HTTP file server on loopback. */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Serves the files it is given, by name, at http://127.0.0.1:port/name (GET and HEAD, with byte
 * ranges as downloaders ask for them); any other path answers 404.
 */
public class FileServer implements AutoCloseable {
  private static final Pattern RANGE = Pattern.compile("bytes=(\\d+)-(\\d*)");
  private final HttpServer server;
  private final Map<String, byte[]> files;

  public FileServer(Map<String, byte[]> files) throws Exception {
    this.files = files;
    server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    server.createContext("/", this::serve);
    server.start();
  }

  public String getAddress() {
    return "http://127.0.0.1:" + server.getAddress().getPort();
  }

  private void serve(HttpExchange exchange) throws java.io.IOException {
    byte[] file = files.get(exchange.getRequestURI().getPath().substring(1));
    if (file == null) {
      exchange.sendResponseHeaders(404, -1);
      exchange.close();
      return;
    }
    int from = 0;
    int to = file.length - 1;
    int status = 200;
    String range = exchange.getRequestHeaders().getFirst("Range");
    Matcher m = range == null ? null : RANGE.matcher(range);
    // Only one bytes=first-last or bytes=first- range gets 206; a suffix or multi-range header
    // gets the whole file with 200.
    if (m != null && m.matches()) {
      from = Integer.parseInt(m.group(1));
      if (!m.group(2).isEmpty()) to = Math.min(to, Integer.parseInt(m.group(2)));
      status = 206;
      exchange.getResponseHeaders().add("Content-Range", "bytes " + from + "-" + to + "/" + file.length);
    }
    // A start past the end still gets 206 with no body, not the 416 that HTTP gives.
    int length = Math.max(0, to - from + 1);
    exchange.getResponseHeaders().add("Accept-Ranges", "bytes");
    exchange.getResponseHeaders().add("Content-Type", "application/octet-stream");
    boolean body = !exchange.getRequestMethod().equals("HEAD") && length > 0;
    exchange.getResponseHeaders().add("Content-Length", String.valueOf(length));
    exchange.sendResponseHeaders(status, body ? length : -1);
    if (body) {
      try (OutputStream out = exchange.getResponseBody()) {
        out.write(file, from, length);
      }
    }
    exchange.close();
  }

  @Override
  public void close() {
    server.stop(0);
  }
}
