// Part of the survey server's replacement (SurveyServer): the public call that takes a collector's offline
// responses, as app.logging.SurveyResponseUploader sends them (UrlBuilder.getOfflineResponsesUrl):
//   POST api/v1/public/livesurveys/UNIQUEID/offlineresponses
// with the cookie "offlinesurvey_UNIQUEID=PASSWORD" (the collector's offline password, which
// "public/surveyofflinepassword.do" of CollectorApi hands back) and the fields "answers" (a JSON array of
// stored responses) and "isBrowserNotSupportedForSignQuestion", as a form, or as multipart/form-data with a
// file part "hiddenfile[s][f]" for each answer whose "fileLoc" names it. It answers
// {"updatedResponseCount": n, "failedResponseCount": m}: a response is taken when it has its "responseObj"
// pages and every file it names came with it. A wrong or missing cookie, an unknown collector or a body
// without answers get {"errormessage": ...}.
// Each taken response is kept in the seed in memory under "offlineResponses"."UNIQUEID", with its files
// (name, size, content in base64) and the number of the request that brought it; uploaded(...) reads them.
package server;

import com.sun.net.httpserver.Filter;
import com.sun.net.httpserver.HttpContext;
import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UploadApi extends Filter {

    public static final String UPLOADED = "offlineResponses";

    private static final Pattern OFFLINE_RESPONSES = Pattern.compile("/api/v1/public/livesurveys/([^/]+)/offlineresponses");

    private final JSONObject seed;
    /** Upload requests taken so far, over all collectors. */
    private int requests;

    private UploadApi(SurveyServer server) {
        this.seed = server.getSeed();
    }

    /** Adds this call in front of the server's own. */
    public static void register(HttpContext context, SurveyServer server) {
        context.getFilters().add(new UploadApi(server));
    }

    /** The responses the server has taken for the collector of this unique id, in the order they came. */
    public static JSONArray uploaded(SurveyServer server, String uniqueId) {
        synchronized (server.getSeed()) {
            JSONObject all = server.getSeed().optJSONObject(UPLOADED);
            JSONArray list = all == null ? null : all.optJSONArray(uniqueId);
            return list == null ? new JSONArray() : list;
        }
    }

    @Override
    public String description() {
        return "offline responses upload";
    }

    @Override
    public void doFilter(HttpExchange exchange, Chain chain) throws IOException {
        Matcher call = OFFLINE_RESPONSES.matcher(exchange.getRequestURI().getPath());
        if (!call.matches()) {
            chain.doFilter(exchange);
            return;
        }
        try {
            if (!exchange.getRequestMethod().equals("POST")) {
                sendJson(exchange, 400, error("METHOD_NOT_SUPPORTED"));
            } else {
                upload(exchange, call.group(1));
            }
        } catch (Exception e) {
            try {
                sendJson(exchange, 500, error(String.valueOf(e)));
            } catch (JSONException ignored) {
            }
        } finally {
            exchange.close();
        }
    }

    private void upload(HttpExchange exchange, String uniqueId) throws IOException, JSONException {
        String password;
        synchronized (seed) {
            password = CollectorApi.offlinePassword(seed, uniqueId);
        }
        if (password == null) {
            sendJson(exchange, 404, error("INVALID_SURVEY"));
            return;
        }
        String cookie = cookie(exchange, "offlinesurvey_" + uniqueId);
        if (cookie == null || !cookie.equals(password)) {
            sendJson(exchange, 401, error("INVALID_OFFLINE_PASSWORD"));
            return;
        }
        byte[] body;
        try (InputStream in = exchange.getRequestBody()) {
            body = in.readAllBytes();
        }
        Map<String, String> fields = new HashMap<>();
        Map<String, JSONObject> files = new HashMap<>();
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("multipart/form-data")) {
            parseMultipart(body, boundary(type), fields, files);
        } else {
            fields.putAll(SurveyServer.parseQuery(new String(body, StandardCharsets.UTF_8)));
        }
        JSONArray answers;
        try {
            answers = new JSONArray(fields.getOrDefault("answers", ""));
        } catch (JSONException e) {
            sendJson(exchange, 400, error("INVALID_ANSWERS"));
            return;
        }
        int updated = 0;
        int failed = 0;
        synchronized (seed) {
            requests++;
            JSONObject all = seed.optJSONObject(UPLOADED);
            if (all == null) {
                all = new JSONObject();
                seed.put(UPLOADED, all);
            }
            JSONArray kept = all.optJSONArray(uniqueId);
            if (kept == null) {
                kept = new JSONArray();
                all.put(uniqueId, kept);
            }
            for (int i = 0; i < answers.length(); i++) {
                JSONObject response = answers.optJSONObject(i);
                JSONArray named = response == null || response.optJSONArray("responseObj") == null
                        ? null : fileLocations(response);
                if (named == null || !filesCame(named, files)) {
                    failed++;
                    continue;
                }
                JSONArray responseFiles = new JSONArray();
                for (int f = 0; f < named.length(); f++) {
                    responseFiles.put(files.get(named.getString(f)));
                }
                kept.put(new JSONObject().put("response", response).put("files", responseFiles).put("request", requests));
                updated++;
            }
        }
        sendJson(exchange, 200, new JSONObject().put("updatedResponseCount", updated).put("failedResponseCount", failed));
    }

    private static boolean filesCame(JSONArray named, Map<String, JSONObject> files) {
        for (int f = 0; f < named.length(); f++) {
            if (!files.containsKey(named.optString(f))) {
                return false;
            }
        }
        return true;
    }

    /** The "fileLoc" names of a response's file answers (one per question, or one per file of each row). */
    private static JSONArray fileLocations(JSONObject response) throws JSONException {
        JSONArray names = new JSONArray();
        JSONArray pages = response.getJSONArray("responseObj");
        for (int p = 0; p < pages.length(); p++) {
            JSONArray answers = pages.getJSONObject(p).optJSONArray("PAGERESPONSE");
            for (int q = 0; answers != null && q < answers.length(); q++) {
                JSONObject answer = answers.getJSONObject(q);
                if (!"file_upload".equals(answer.optString("QUESTION_TYPE"))) {
                    continue;
                }
                JSONArray rows = answer.optJSONArray("ANSWER");
                if (rows == null) {
                    if (answer.has("fileLoc")) {
                        names.put(answer.getString("fileLoc"));
                    }
                    continue;
                }
                for (int r = 0; r < rows.length(); r++) {
                    JSONArray rowFiles = rows.getJSONObject(r).optJSONArray("ANSWER");
                    for (int f = 0; rowFiles != null && f < rowFiles.length(); f++) {
                        JSONObject file = rowFiles.optJSONObject(f);
                        if (file != null && file.has("fileLoc")) {
                            names.put(file.getString("fileLoc"));
                        }
                    }
                }
            }
        }
        return names;
    }

    private static String cookie(HttpExchange exchange, String name) {
        for (String header : exchange.getRequestHeaders().getOrDefault("Cookie", java.util.List.of())) {
            for (String pair : header.split(";")) {
                int eq = pair.indexOf('=');
                if (eq > 0 && pair.substring(0, eq).trim().equals(name)) {
                    return pair.substring(eq + 1).trim();
                }
            }
        }
        return null;
    }

    private static String boundary(String contentType) {
        for (String param : contentType.split(";")) {
            String p = param.trim();
            if (p.startsWith("boundary=")) {
                String value = p.substring("boundary=".length());
                return value.startsWith("\"") && value.endsWith("\"") ? value.substring(1, value.length() - 1) : value;
            }
        }
        return "";
    }

    /** Splits a multipart/form-data body into its text fields and its file parts (name, size, base64). */
    private static void parseMultipart(byte[] body, String boundary, Map<String, String> fields, Map<String, JSONObject> files)
            throws JSONException {
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int start = indexOf(body, delimiter, 0);
        Set<String> seen = new HashSet<>();
        while (start >= 0) {
            int partStart = start + delimiter.length;
            if (partStart + 1 < body.length && body[partStart] == '-' && body[partStart + 1] == '-') {
                return;
            }
            partStart += 2;
            int next = indexOf(body, delimiter, partStart);
            if (next < 0) {
                return;
            }
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), partStart);
            if (headersEnd < 0 || headersEnd > next) {
                return;
            }
            String headers = new String(body, partStart, headersEnd - partStart, StandardCharsets.UTF_8);
            int contentStart = headersEnd + 4;
            int contentEnd = next - 2;
            byte[] content = java.util.Arrays.copyOfRange(body, contentStart, Math.max(contentStart, contentEnd));
            String name = dispositionParam(headers, "name");
            String fileName = dispositionParam(headers, "filename");
            if (name != null && seen.add(name)) {
                if (fileName == null) {
                    fields.put(name, new String(content, StandardCharsets.UTF_8));
                } else {
                    files.put(name, new JSONObject().put("field", name).put("name", fileName)
                            .put("size", content.length).put("base64", Base64.getEncoder().encodeToString(content)));
                }
            }
            start = next;
        }
    }

    private static String dispositionParam(String headers, String param) {
        Matcher m = Pattern.compile("(?i)content-disposition:.*?;\\s*" + param + "=\"([^\"]*)\"").matcher(headers);
        return m.find() ? m.group(1) : null;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static JSONObject error(String message) throws JSONException {
        return new JSONObject().put("errormessage", message);
    }

    private static void sendJson(HttpExchange exchange, int code, JSONObject body) throws IOException {
        SurveyServer.send(exchange, code, "application/json; charset=utf-8", body.toString().getBytes(StandardCharsets.UTF_8));
    }
}
