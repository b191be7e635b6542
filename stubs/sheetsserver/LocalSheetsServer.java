/*
 * Stand-in for the Google Sheets v4 server (sheets.googleapis.com), which these machines cannot
 * reach and which would need a signed-in Google account. A local HTTP server on 127.0.0.1 that
 * keeps spreadsheets in memory and answers the calls util.EnviarGoogleDocs makes through the
 * served Sheets client: spreadsheets.get, spreadsheets.create, spreadsheets.values.clear and
 * spreadsheets.values.append. Point the client at start()'s URL with the system property
 * "sheets.rootUrl". Every sheet is the single grid "Sheet1"; a range's sheet name is ignored.
 */
package sheetsserver;

import com.google.api.client.json.JsonFactory;
import com.google.api.client.json.jackson2.JacksonFactory;
import com.google.api.services.sheets.v4.model.AppendValuesResponse;
import com.google.api.services.sheets.v4.model.ClearValuesResponse;
import com.google.api.services.sheets.v4.model.Sheet;
import com.google.api.services.sheets.v4.model.SheetProperties;
import com.google.api.services.sheets.v4.model.Spreadsheet;
import com.google.api.services.sheets.v4.model.SpreadsheetProperties;
import com.google.api.services.sheets.v4.model.UpdateValuesResponse;
import com.google.api.services.sheets.v4.model.ValueRange;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

public class LocalSheetsServer {

    private static final String SHEET_TITLE = "Sheet1";
    /** A1 notation: optional sheet name, then a cell or two cells with optional column or row. */
    private static final Pattern RANGE =
            Pattern.compile("(?:.*!)?([A-Z]*)([0-9]*)(?::([A-Z]*)([0-9]*))?");

    private final JsonFactory jsonFactory = JacksonFactory.getDefaultInstance();
    /** Spreadsheet id to its title, in creation order. */
    private final Map<String, String> titles = new LinkedHashMap<>();
    /** Spreadsheet id to its rows; index 0 is row 1. Rows hold no trailing empty rows. */
    private final Map<String, List<List<Object>>> sheets = new LinkedHashMap<>();
    private HttpServer server;

    /**
     * Starts listening on a free port of 127.0.0.1 and returns the root URL to give the client,
     * e.g. "http://127.0.0.1:41234/".
     */
    public synchronized String start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    /** Ids of the spreadsheets created so far, oldest first. */
    public synchronized List<String> spreadsheetIds() {
        return new ArrayList<>(sheets.keySet());
    }

    /** A copy of a spreadsheet's rows (row 1 first), or null for an unknown id. */
    public synchronized List<List<Object>> rows(String spreadsheetId) {
        List<List<Object>> rows = sheets.get(spreadsheetId);
        if (rows == null) {
            return null;
        }
        List<List<Object>> copy = new ArrayList<>();
        for (List<Object> row : rows) {
            copy.add(new ArrayList<>(row));
        }
        return copy;
    }

    /**
     * No Authorization header is read, so every request is served; the real service answers 401 to
     * a request without a valid token.
     */
    private void handle(HttpExchange exchange) throws IOException {
        try {
            // Each path segment is decoded by itself, so an encoded '/' in a range stays inside
            // its segment.
            String[] raw = exchange.getRequestURI().getRawPath().split("/");
            List<String> path = new ArrayList<>();
            for (String segment : raw) {
                if (!segment.isEmpty()) {
                    path.add(URLDecoder.decode(segment.replace("+", "%2B"), "UTF-8"));
                }
            }
            String method = exchange.getRequestMethod();
            if (path.size() < 2 || !path.get(0).equals("v4") || !path.get(1).equals("spreadsheets")) {
                sendError(exchange, 404, "NOT_FOUND", "Unknown path");
            } else if (path.size() == 2 && method.equals("POST")) {
                send(exchange, create(readBody(exchange, Spreadsheet.class)));
            } else if (path.size() == 3 && method.equals("GET")) {
                send(exchange, get(path.get(2)));
            } else if (path.size() == 5 && path.get(3).equals("values") && method.equals("POST")) {
                String rangeAndVerb = path.get(4);
                int colon = rangeAndVerb.lastIndexOf(':');
                String verb = colon < 0 ? "" : rangeAndVerb.substring(colon + 1);
                String range = colon < 0 ? rangeAndVerb : rangeAndVerb.substring(0, colon);
                if (verb.equals("clear")) {
                    send(exchange, clear(path.get(2), range));
                } else if (verb.equals("append")) {
                    // valueInputOption is never read, so cells keep the sent values as they are;
                    // the real API rejects an append without it, and with USER_ENTERED it parses
                    // numbers and formulas.
                    String insertDataOption = queryParameter(exchange, "insertDataOption");
                    send(exchange, append(path.get(2), range, insertDataOption,
                            readBody(exchange, ValueRange.class)));
                } else {
                    sendError(exchange, 404, "NOT_FOUND", "Unknown method " + verb);
                }
            } else {
                sendError(exchange, 404, "NOT_FOUND", "Unknown path");
            }
        } catch (SheetsError e) {
            sendError(exchange, e.code, e.status, e.getMessage());
        } catch (RuntimeException e) {
            sendError(exchange, 500, "INTERNAL", String.valueOf(e));
        } finally {
            exchange.close();
        }
    }

    private synchronized Spreadsheet create(Spreadsheet request) {
        String id = UUID.randomUUID().toString().replace("-", "");
        String title = request != null && request.getProperties() != null
                && request.getProperties().getTitle() != null
                ? request.getProperties().getTitle() : "Untitled spreadsheet";
        titles.put(id, title);
        sheets.put(id, new ArrayList<List<Object>>());
        return describe(id);
    }

    private synchronized Spreadsheet get(String id) {
        rowsOf(id);
        return describe(id);
    }

    private synchronized ClearValuesResponse clear(String id, String a1) {
        List<List<Object>> rows = rowsOf(id);
        int[] r = parseRange(a1);
        for (int row = r[1]; row <= Math.min(r[3], rows.size()); row++) {
            List<Object> cells = rows.get(row - 1);
            for (int col = r[0]; col <= Math.min(r[2], cells.size()); col++) {
                cells.set(col - 1, "");
            }
        }
        trim(rows);
        // The cleared range is echoed with Sheet1 in front; the real API reports it bounded to the
        // sheet's limits.
        return new ClearValuesResponse().setSpreadsheetId(id).setClearedRange(SHEET_TITLE + "!" + a1);
    }

    /**
     * Writes the rows at the end of the data, starting no earlier than the range's first row and
     * at its first column. INSERT_ROWS and OVERWRITE are the same here, since nothing lies below
     * the data.
     */
    private synchronized AppendValuesResponse append(String id, String a1, String insertDataOption,
                                                     ValueRange body) {
        List<List<Object>> rows = rowsOf(id);
        if (insertDataOption != null && !insertDataOption.equals("INSERT_ROWS")
                && !insertDataOption.equals("OVERWRITE")) {
            throw new SheetsError(400, "INVALID_ARGUMENT", "Invalid insertDataOption " + insertDataOption);
        }
        int[] r = parseRange(a1);
        List<List<Object>> values = body == null || body.getValues() == null
                ? Collections.<List<Object>>emptyList() : body.getValues();
        int firstRow = Math.max(r[1], rows.size() + 1);
        while (rows.size() < firstRow - 1) {
            rows.add(new ArrayList<Object>());
        }
        int columns = 0;
        for (List<Object> value : values) {
            List<Object> row = new ArrayList<>();
            for (int col = 1; col < r[0]; col++) {
                row.add("");
            }
            row.addAll(value);
            rows.add(row);
            columns = Math.max(columns, value.size());
        }
        trim(rows);
        UpdateValuesResponse updates = new UpdateValuesResponse()
                .setSpreadsheetId(id)
                .setUpdatedRows(values.size())
                .setUpdatedColumns(columns)
                .setUpdatedCells(values.size() * columns);
        if (!values.isEmpty()) {
            updates.setUpdatedRange(SHEET_TITLE + "!" + column(r[0]) + firstRow + ":"
                    + column(r[0] + columns - 1) + (firstRow + values.size() - 1));
        }
        return new AppendValuesResponse().setSpreadsheetId(id).setUpdates(updates);
    }

    private List<List<Object>> rowsOf(String id) {
        List<List<Object>> rows = sheets.get(id);
        if (rows == null) {
            throw new SheetsError(404, "NOT_FOUND", "Requested entity was not found.");
        }
        return rows;
    }

    private Spreadsheet describe(String id) {
        Sheet sheet = new Sheet().setProperties(new SheetProperties()
                .setSheetId(0).setTitle(SHEET_TITLE).setIndex(0).setSheetType("GRID"));
        List<Sheet> sheetList = new ArrayList<>();
        sheetList.add(sheet);
        // The URL points at this server, which answers 404 there; the real API gives a link to the
        // spreadsheet in Google Sheets.
        return new Spreadsheet()
                .setSpreadsheetId(id)
                .setProperties(new SpreadsheetProperties().setTitle(titles.get(id)))
                .setSheets(sheetList)
                .setSpreadsheetUrl(server == null ? null : "http://127.0.0.1:"
                        + server.getAddress().getPort() + "/spreadsheets/d/" + id);
    }

    /** Drops empty cells at the end of each row and empty rows at the end of the sheet. */
    private static void trim(List<List<Object>> rows) {
        for (List<Object> row : rows) {
            while (!row.isEmpty() && isEmpty(row.get(row.size() - 1))) {
                row.remove(row.size() - 1);
            }
        }
        while (!rows.isEmpty() && rows.get(rows.size() - 1).isEmpty()) {
            rows.remove(rows.size() - 1);
        }
    }

    private static boolean isEmpty(Object cell) {
        return cell == null || cell.toString().isEmpty();
    }

    /**
     * {first column, first row, last column, last row}, 1-based; a missing bound is open
     * ("A:J" covers every row, "A2" one cell).
     */
    private static int[] parseRange(String a1) {
        Matcher m = RANGE.matcher(a1);
        // A bare sheet name such as "Sheet1" is rejected here, though the real API reads it as the
        // whole sheet.
        if (!m.matches() || (m.group(1).isEmpty() && m.group(2).isEmpty())) {
            throw new SheetsError(400, "INVALID_ARGUMENT", "Unable to parse range: " + a1);
        }
        int firstCol = m.group(1).isEmpty() ? 1 : columnNumber(m.group(1));
        int firstRow = m.group(2).isEmpty() ? 1 : Integer.parseInt(m.group(2));
        if (m.group(3) == null) {
            return new int[]{firstCol, firstRow,
                    m.group(1).isEmpty() ? Integer.MAX_VALUE : firstCol,
                    m.group(2).isEmpty() ? Integer.MAX_VALUE : firstRow};
        }
        int lastCol = m.group(3).isEmpty() ? Integer.MAX_VALUE : columnNumber(m.group(3));
        int lastRow = m.group(4).isEmpty() ? Integer.MAX_VALUE : Integer.parseInt(m.group(4));
        return new int[]{firstCol, firstRow, lastCol, lastRow};
    }

    private static int columnNumber(String letters) {
        int n = 0;
        for (char c : letters.toCharArray()) {
            n = n * 26 + (c - 'A' + 1);
        }
        return n;
    }

    private static String column(int number) {
        StringBuilder letters = new StringBuilder();
        for (int n = number; n > 0; n = (n - 1) / 26) {
            letters.insert(0, (char) ('A' + (n - 1) % 26));
        }
        return letters.toString();
    }

    private static String queryParameter(HttpExchange exchange, String name) throws IOException {
        String query = exchange.getRequestURI().getRawQuery();
        if (query != null) {
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0 && URLDecoder.decode(pair.substring(0, eq), "UTF-8").equals(name)) {
                    return URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
                }
            }
        }
        return null;
    }

    /** The client gzips request bodies unless told not to. */
    private <T> T readBody(HttpExchange exchange, Class<T> type) throws IOException {
        InputStream in = exchange.getRequestBody();
        if ("gzip".equalsIgnoreCase(exchange.getRequestHeaders().getFirst("Content-Encoding"))) {
            in = new GZIPInputStream(in);
        }
        return jsonFactory.fromInputStream(in, StandardCharsets.UTF_8, type);
    }

    private void send(HttpExchange exchange, Object model) throws IOException {
        write(exchange, 200, jsonFactory.toString(model));
    }

    private void sendError(HttpExchange exchange, int code, String status, String message)
            throws IOException {
        Map<String, Object> error = new LinkedHashMap<>();
        error.put("code", code);
        error.put("message", message);
        error.put("status", status);
        write(exchange, code, jsonFactory.toString(Collections.singletonMap("error", error)));
    }

    private static void write(HttpExchange exchange, int code, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** An error answered with the given HTTP code and Google API status. */
    private static class SheetsError extends RuntimeException {
        final int code;
        final String status;

        SheetsError(int code, String status, String message) {
            super(message);
            this.code = code;
            this.status = status;
        }
    }
}
