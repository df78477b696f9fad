// Stand-in for the estimation app's server behind FileUploadDownloadService, which is not to be
// had. It runs on this machine (127.0.0.1) with the JDK's HTTP server: it turns an uploaded
// estimation HTML into a real PDF (jsoup, then openhtmltopdf), serves that PDF back by name, and
// refuses every promo code.
package estimationserver;

import com.google.gson.JsonObject;
import com.openhtmltopdf.outputdevice.helper.BaseRendererBuilder;
import com.openhtmltopdf.pdfboxout.PdfRendererBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.jsoup.Jsoup;
import org.jsoup.helper.W3CDom;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class EstimationServer {

    private static final String PREFIX = "/estimation-subscription/";
    private static final File FONT_DIR = new File("/usr/share/fonts/truetype/dejavu");

    private final HttpServer server;
    private final Path storeDir;
    private final Map<String, Path> storedPdfs = new ConcurrentHashMap<>();

    private EstimationServer(HttpServer server, Path storeDir) {
        this.server = server;
        this.storeDir = storeDir;
    }

    /** Starts on 127.0.0.1 at the given port; 0 picks a free one. */
    public static EstimationServer start(int port) throws IOException {
        HttpServer httpServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        EstimationServer estimationServer =
                new EstimationServer(httpServer, Files.createTempDirectory("estimation-pdfs"));
        httpServer.createContext(PREFIX + "upload-estimation-pdf", estimationServer::upload);
        httpServer.createContext(PREFIX + "download-estimation-pdf", estimationServer::download);
        httpServer.createContext(PREFIX + "subscription-detail", estimationServer::subscriptionDetail);
        httpServer.start();
        return estimationServer;
    }

    /** The base URL for the app's Retrofit, ending in "/". */
    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
        for (Path pdf : storedPdfs.values()) {
            pdf.toFile().delete();
        }
        storedPdfs.clear();
        storeDir.toFile().delete();
    }

    private void upload(HttpExchange exchange) throws IOException {
        if (!checkRequest(exchange, "POST")) {
            return;
        }
        String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        byte[] html = multipartPart(contentType, exchange.getRequestBody().readAllBytes(), "file");
        if (html == null) {
            sendError(exchange, 400, "A multipart/form-data part named \"file\" is required.");
            return;
        }
        byte[] pdf;
        try {
            pdf = htmlToPdf(html);
        } catch (Exception e) {
            sendError(exchange, 500, "Could not make a PDF of the estimation: " + e.getMessage());
            return;
        }
        String fileName = "estimation-" + UUID.randomUUID() + ".pdf";
        Path path = storeDir.resolve(fileName);
        Files.write(path, pdf);
        storedPdfs.put(fileName, path);
        JsonObject body = new JsonObject();
        body.addProperty("file_name", fileName);
        send(exchange, 200, "application/json; charset=utf-8", body.toString().getBytes(StandardCharsets.UTF_8));
    }

    private void download(HttpExchange exchange) throws IOException {
        if (!checkRequest(exchange, "GET")) {
            return;
        }
        String fileName = queryParameters(exchange).get("file_name");
        Path path = fileName == null ? null : storedPdfs.get(fileName);
        if (path == null) {
            sendError(exchange, 404, "No estimation PDF named " + fileName + ".");
            return;
        }
        send(exchange, 200, "application/pdf", Files.readAllBytes(path));
    }

    /** A promo code would grant a subscription, so this stand-in refuses every one. */
    private void subscriptionDetail(HttpExchange exchange) throws IOException {
        if (!checkRequest(exchange, "GET")) {
            return;
        }
        String promoCode = queryParameters(exchange).get("promo_code");
        if (promoCode == null || promoCode.trim().isEmpty()) {
            sendError(exchange, 400, "Promo code is required.");
        } else {
            sendError(exchange, 400, "Promo code is not valid.");
        }
    }

    private byte[] htmlToPdf(byte[] html) throws IOException {
        // The HTML is not well-formed XML, so jsoup parses it first; its charset comes from a
        // byte order mark or meta tag, else UTF-8.
        org.jsoup.nodes.Document parsed = Jsoup.parse(new ByteArrayInputStream(html), null, "");
        org.w3c.dom.Document document = new W3CDom().fromJsoup(parsed);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        PdfRendererBuilder builder = new PdfRendererBuilder();
        // The estimation HTML asks for DejaVu Sans, which also has the currency signs.
        useFont(builder, "DejaVuSans.ttf", 400, BaseRendererBuilder.FontStyle.NORMAL);
        useFont(builder, "DejaVuSans-Bold.ttf", 700, BaseRendererBuilder.FontStyle.NORMAL);
        useFont(builder, "DejaVuSans-Oblique.ttf", 400, BaseRendererBuilder.FontStyle.ITALIC);
        useFont(builder, "DejaVuSans-BoldOblique.ttf", 700, BaseRendererBuilder.FontStyle.ITALIC);
        // The HTML's body is 700px wide (plus padding) for a phone screen, too wide for A4 within
        // the default 0.5in margins: pages are 9in wide, in A4 proportions.
        builder.useDefaultPageSize(9f, 9f * 297 / 210, BaseRendererBuilder.PageSizeUnits.INCHES);
        builder.withW3cDocument(document, storeDir.toUri().toString());
        builder.toStream(out);
        builder.run();
        return out.toByteArray();
    }

    private static void useFont(PdfRendererBuilder builder, String file, int weight, BaseRendererBuilder.FontStyle style) {
        File font = new File(FONT_DIR, file);
        if (font.isFile()) {
            builder.useFont(font, "DejaVu Sans", weight, style, true);
        }
    }

    /**
     * The content of the named part of a multipart/form-data body, or null. Parts are separated by
     * CRLF "--" boundary; each has headers, an empty line, then its content.
     */
    static byte[] multipartPart(String contentType, byte[] body, String name) {
        String boundary = null;
        if (contentType != null && contentType.toLowerCase().startsWith("multipart/form-data")) {
            for (String parameter : contentType.split(";")) {
                String p = parameter.trim();
                if (p.toLowerCase().startsWith("boundary=")) {
                    boundary = p.substring("boundary=".length());
                    if (boundary.length() >= 2 && boundary.startsWith("\"") && boundary.endsWith("\"")) {
                        boundary = boundary.substring(1, boundary.length() - 1);
                    }
                }
            }
        }
        if (boundary == null || boundary.isEmpty()) {
            return null;
        }
        // A leading CRLF lets the first boundary match the same delimiter as the others.
        byte[] data = new byte[body.length + 2];
        data[0] = '\r';
        data[1] = '\n';
        System.arraycopy(body, 0, data, 2, body.length);
        byte[] delimiter = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] headerEnd = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);

        int position = indexOf(data, delimiter, 0);
        while (position >= 0) {
            int partStart = position + delimiter.length;
            if (partStart + 2 > data.length || (data[partStart] == '-' && data[partStart + 1] == '-')) {
                return null; // closing boundary
            }
            int headersStart = indexOf(data, new byte[]{'\r', '\n'}, partStart);
            int headersEnd = headersStart < 0 ? -1 : indexOf(data, headerEnd, headersStart);
            int next = headersEnd < 0 ? -1 : indexOf(data, delimiter, headersEnd + headerEnd.length);
            if (next < 0) {
                return null;
            }
            // The header block runs from the CRLF after the boundary line to the empty line.
            String headers = new String(data, headersStart, headersEnd + 2 - headersStart, StandardCharsets.ISO_8859_1);
            if (name.equals(partName(headers))) {
                int contentStart = headersEnd + headerEnd.length;
                byte[] content = new byte[next - contentStart];
                System.arraycopy(data, contentStart, content, 0, content.length);
                return content;
            }
            position = next;
        }
        return null;
    }

    private static String partName(String headers) {
        for (String line : headers.split("\r\n")) {
            if (!line.toLowerCase().startsWith("content-disposition:")) {
                continue;
            }
            for (String parameter : line.substring(line.indexOf(':') + 1).split(";")) {
                String p = parameter.trim();
                if (p.toLowerCase().startsWith("name=")) {
                    String value = p.substring("name=".length());
                    if (value.length() >= 2 && value.startsWith("\"") && value.endsWith("\"")) {
                        value = value.substring(1, value.length() - 1);
                    }
                    return value;
                }
            }
        }
        return null;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static Map<String, String> queryParameters(HttpExchange exchange) {
        Map<String, String> parameters = new HashMap<>();
        String query = exchange.getRequestURI().getRawQuery();
        if (query != null) {
            for (String pair : query.split("&")) {
                int equals = pair.indexOf('=');
                String key = equals < 0 ? pair : pair.substring(0, equals);
                String value = equals < 0 ? "" : pair.substring(equals + 1);
                parameters.putIfAbsent(URLDecoder.decode(key, StandardCharsets.UTF_8),
                        URLDecoder.decode(value, StandardCharsets.UTF_8));
            }
        }
        return parameters;
    }

    /** Answers 404 for paths beyond the context's own and 405 for other methods; true if the request may go on. */
    private static boolean checkRequest(HttpExchange exchange, String method) throws IOException {
        if (!exchange.getRequestURI().getPath().equals(exchange.getHttpContext().getPath())) {
            sendError(exchange, 404, "Not found.");
            return false;
        }
        if (!exchange.getRequestMethod().equals(method)) {
            exchange.getResponseHeaders().set("Allow", method);
            sendError(exchange, 405, "Method not allowed.");
            return false;
        }
        return true;
    }

    private static void sendError(HttpExchange exchange, int status, String reason) throws IOException {
        JsonObject body = new JsonObject();
        body.addProperty("errors", reason);
        send(exchange, status, "application/json; charset=utf-8", body.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
