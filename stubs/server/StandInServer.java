// Stand-in for the server behind api/ApiService, which cannot be had here (see README).
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.imageio.ImageIO;

/**
 * Stand-in for the assessment server behind the app's api/ApiService and its captcha portal, which
 * can't be had here. It serves both on one address on this machine, from stubs/server/data.json:
 * captchas per cookie session, the OAuth2 password grant, mobile verification tokens, this month's
 * schedules, their questions, image uploads and saved answers, all kept in memory.
 */
public final class StandInServer {

    private static final String CAPTCHA_LETTERS = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";

    private final SecureRandom random = new SecureRandom();
    private final HttpServer http;
    private final Map<String, JsonObject> users = new HashMap<>();
    private final Map<Integer, JsonObject> schedules = new HashMap<>();
    private final JsonArray facilities;
    private final Map<String, String> captchaBySession = new HashMap<>();
    private final Map<String, String> captchaByImage = new HashMap<>();
    private final Map<String, String> userByAccessToken = new HashMap<>();
    private final Set<String> verificationTokens = new HashSet<>();
    private final Map<Integer, JsonObject> savedDetails = new HashMap<>();
    /** Uploaded images by schedule, each {ImageURL, AssessmentImageId, AssessmentScheduleId, QuestionMasterId}. */
    private final Map<Integer, JsonArray> images = new HashMap<>();
    private final Map<String, byte[]> imageBytes = new HashMap<>();
    private int lastImageId = 0;
    private String lastCaptcha;

    /** Loads the data file and serves on 127.0.0.1 at a free port. */
    public static StandInServer start(String dataFile) throws IOException {
        return new StandInServer(dataFile);
    }

    private StandInServer(String dataFile) throws IOException {
        JsonObject data;
        try (FileReader reader = new FileReader(dataFile)) {
            data = new JsonParser().parse(reader).getAsJsonObject();
        }
        for (JsonElement user : data.getAsJsonArray("users")) {
            users.put(user.getAsJsonObject().get("username").getAsString(), user.getAsJsonObject());
        }
        // Every schedule is for the month in which the server runs.
        Calendar now = Calendar.getInstance();
        for (JsonElement element : data.getAsJsonArray("schedules")) {
            JsonObject schedule = element.getAsJsonObject();
            schedule.addProperty("Year", now.get(Calendar.YEAR));
            schedule.addProperty("Month", String.valueOf(now.get(Calendar.MONTH) + 1));
            schedule.addProperty("Status", "Scheduled");
            schedule.addProperty("IsActive", true);
            schedule.addProperty("IsDeleted", false);
            schedule.addProperty("AssessorName", users.get(schedule.get("user").getAsString()).get("name").getAsString());
            schedules.put(schedule.get("AssessmentScheduleId").getAsInt(), schedule);
        }
        facilities = data.getAsJsonArray("facilities");
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", exchange -> {
            try {
                handle(exchange);
            } catch (RuntimeException e) {
                send(exchange, 400, "text/plain", String.valueOf(e.getMessage()));
            } finally {
                exchange.close();
            }
        });
        http.start();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    /** What a user reads off the captcha image last drawn. */
    public synchronized String lastCaptchaText() {
        return lastCaptcha;
    }

    public void stop() {
        http.stop(0);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(1);
        Map<String, String> query = parseForm(exchange.getRequestURI().getRawQuery());
        byte[] body = exchange.getRequestBody().readAllBytes();

        if (path.equalsIgnoreCase("Home/generateCaptcha")) {
            String session = cookie(exchange, "session");
            if (session == null || !captchaBySession.containsKey(session)) {
                session = token();
                exchange.getResponseHeaders().add("Set-Cookie", "session=" + session + "; Path=/");
            }
            StringBuilder text = new StringBuilder();
            for (int i = 0; i < 5; i++) text.append(CAPTCHA_LETTERS.charAt(random.nextInt(CAPTCHA_LETTERS.length())));
            String image = "Captcha/" + token() + ".png";
            captchaBySession.put(session, text.toString());
            captchaByImage.put(image, text.toString());
            lastCaptcha = text.toString();
            send(exchange, 200, "application/json", "\"" + image + "\"");
        } else if (captchaByImage.containsKey(path)) {
            send(exchange, 200, "image/png", drawCaptcha(captchaByImage.get(path)));
        } else if (path.equalsIgnoreCase("Home/checkcaptch")) {
            String expected = captchaBySession.get(cookie(exchange, "session"));
            boolean valid = expected != null && expected.equalsIgnoreCase(query.get("captcha"));
            send(exchange, 200, "application/json", String.valueOf(valid));
        } else if (path.equalsIgnoreCase("HOME/GetMobileToken")) {
            String token = token();
            verificationTokens.add(token);
            send(exchange, 200, "text/plain", token);
        } else if (path.equals("token")) {
            Map<String, String> form = parseForm(new String(body, StandardCharsets.UTF_8));
            JsonObject user = users.get(form.get("username"));
            // In the OAuth2 password grant the password parameter is the plain value. Here it is
            // Base64-decoded before it is compared with the user's password from the data file.
            String password = new String(Base64.getDecoder().decode(form.getOrDefault("password", "")), StandardCharsets.UTF_8);
            JsonObject reply = new JsonObject();
            if (!"password".equals(form.get("grant_type"))) {
                reply.addProperty("error", "unsupported_grant_type");
                send(exchange, 400, "application/json", reply.toString());
            } else if (user == null || !user.get("password").getAsString().equals(password)) {
                reply.addProperty("error", "invalid_grant");
                reply.addProperty("error_description", "The user name or password is incorrect.");
                send(exchange, 400, "application/json", reply.toString());
            } else {
                // The reply carries no expires_in, which OAuth2 recommends, and the access token
                // stays valid until the server stops.
                String accessToken = token();
                userByAccessToken.put(accessToken, form.get("username"));
                reply.addProperty("access_token", accessToken);
                reply.addProperty("token_type", "bearer");
                send(exchange, 200, "application/json", reply.toString());
            }
        } else if (imageBytes.containsKey(path)) {
            send(exchange, 200, "image/jpeg", imageBytes.get(path));
        } else if (path.startsWith("api/")) {
            String authorization = exchange.getRequestHeaders().getFirst("authorization");
            String user = authorization != null && authorization.toLowerCase().startsWith("bearer ")
                    ? userByAccessToken.get(authorization.substring(7)) : null;
            if (user == null || !verificationTokens.contains(exchange.getRequestHeaders().getFirst("RequestVerificationToken"))) {
                send(exchange, 401, "text/plain", "Authorization has been denied for this request.");
            } else {
                handleApi(exchange, path, query, body, user);
            }
        } else {
            send(exchange, 404, "text/plain", "Not found");
        }
    }

    private void handleApi(HttpExchange exchange, String path, Map<String, String> query, byte[] body, String user) throws IOException {
        if (path.equals("api/AssessmentList/Search")) {
            JsonObject request = new JsonParser().parse(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
            JsonArray result = new JsonArray();
            for (JsonObject schedule : schedules.values()) {
                if (schedule.get("user").getAsString().equals(user)
                        && schedule.get("Year").getAsInt() == request.get("Year").getAsInt()
                        && schedule.get("Month").getAsInt() == request.get("Month").getAsInt()
                        && schedule.get("Status").getAsString().equalsIgnoreCase(request.get("Status").getAsString())) {
                    result.add(schedule);
                }
            }
            JsonObject reply = new JsonObject();
            reply.add("Result", result);
            reply.addProperty("Total", result.size());
            send(exchange, 200, "application/json", reply.toString());
            return;
        }
        int scheduleId = Integer.parseInt(query.getOrDefault("AssessmentScheduleId", query.getOrDefault("ScheduleId", "0")));
        JsonObject schedule = schedules.get(scheduleId);
        if (path.equals("api/AssessmentQuestion/AddOrUpdate")) {
            JsonObject detail = new JsonParser().parse(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
            scheduleId = detail.get("AssessmentScheduleId").getAsInt();
            schedule = schedules.get(scheduleId);
            if (schedule == null || !schedule.get("user").getAsString().equals(user)) {
                send(exchange, 404, "text/plain", "No such schedule");
                return;
            }
            savedDetails.put(scheduleId, detail);
            schedule.addProperty("Status", detail.get("AssessmentStatus").getAsString());
            send(exchange, 200, "text/plain", "Saved");
        } else if (schedule == null || !schedule.get("user").getAsString().equals(user)) {
            send(exchange, 404, "text/plain", "No such schedule");
        } else if (path.equals("api/AssessmentQuestion/GetAll")) {
            send(exchange, 200, "application/json", detail(schedule).toString());
        } else if (path.equals("api/AssessmentQuestion/Upload")) {
            byte[] file = part(exchange.getRequestHeaders().getFirst("Content-Type"), body, "userfile");
            if (file == null) {
                send(exchange, 400, "text/plain", "No userfile part");
                return;
            }
            JsonObject image = new JsonObject();
            String url = "Images/" + scheduleId + "/" + (++lastImageId) + ".jpg";
            image.addProperty("ImageURL", url);
            image.addProperty("AssessmentImageId", lastImageId);
            image.addProperty("AssessmentScheduleId", scheduleId);
            image.addProperty("QuestionMasterId", Integer.parseInt(query.get("QId")));
            imageBytes.put(url, file);
            images.computeIfAbsent(scheduleId, id -> new JsonArray()).add(image);
            JsonArray reply = new JsonArray();
            reply.add(image);
            send(exchange, 200, "application/json", reply.toString());
        } else if (path.equals("api/AssessmentQuestion/ClearImages")) {
            JsonArray removed = images.remove(scheduleId);
            if (removed != null) {
                for (JsonElement image : removed) imageBytes.remove(image.getAsJsonObject().get("ImageURL").getAsString());
            }
            send(exchange, 200, "text/plain", "Cleared");
        } else {
            send(exchange, 404, "text/plain", "Not found");
        }
    }

    /**
     * The saved answers if any, else the questionnaire with yes, no and n-a for each question;
     * either way each question lists the images stored for it.
     */
    private JsonObject detail(JsonObject schedule) {
        int scheduleId = schedule.get("AssessmentScheduleId").getAsInt();
        JsonObject detail = savedDetails.get(scheduleId);
        if (detail == null) {
            detail = new JsonObject();
            detail.addProperty("AssessmentScheduleId", scheduleId);
            for (String key : new String[]{"BusinessUnitName", "SiteName", "Year", "Month", "AssessorName"}) {
                detail.add(key, schedule.get(key));
            }
            detail.add("SiteNumber", schedule.get("SiteNo"));
            detail.add("AssessmentStatus", schedule.get("Status"));
            JsonArray model = new JsonParser().parse(facilities.toString()).getAsJsonArray();
            for (JsonElement facility : model) {
                facility.getAsJsonObject().addProperty("AssessmentScheduleId", scheduleId);
                for (JsonElement sub : facility.getAsJsonObject().getAsJsonArray("SubFacility")) {
                    for (JsonElement question : sub.getAsJsonObject().getAsJsonArray("Questions")) {
                        question.getAsJsonObject().addProperty("AssessmentScheduleId", scheduleId);
                        JsonArray controls = new JsonArray();
                        String[] names = {"Yes", "No", "N/A"};
                        for (int i = 0; i < names.length; i++) {
                            JsonObject control = new JsonObject();
                            control.addProperty("QuestionValueId", i + 1);
                            control.addProperty("QuestionValueName", names[i]);
                            controls.add(control);
                        }
                        question.getAsJsonObject().add("ControlTypes", controls);
                    }
                }
            }
            detail.add("QuestionFacilityModel", model);
        }
        JsonArray stored = images.getOrDefault(scheduleId, new JsonArray());
        for (JsonElement facility : detail.getAsJsonArray("QuestionFacilityModel")) {
            for (JsonElement sub : facility.getAsJsonObject().getAsJsonArray("SubFacility")) {
                for (JsonElement element : sub.getAsJsonObject().getAsJsonArray("Questions")) {
                    JsonObject question = element.getAsJsonObject();
                    JsonArray own = new JsonArray();
                    for (JsonElement image : stored) {
                        if (image.getAsJsonObject().get("QuestionMasterId").equals(question.get("QuestionMasterId"))) own.add(image);
                    }
                    question.add("AssessmentImages", own);
                    question.addProperty("ImageExists", own.size() > 0);
                }
            }
        }
        return detail;
    }

    private static byte[] drawCaptcha(String text) throws IOException {
        BufferedImage image = new BufferedImage(160, 50, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(0xFFF8E1));
        g.fillRect(0, 0, 160, 50);
        g.setColor(new Color(0x263238));
        g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 30));
        g.drawString(text, 18, 37);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    /** The content of the multipart part with this name, or null. */
    private static byte[] part(String contentType, byte[] body, String name) {
        if (contentType == null || !contentType.contains("boundary=")) return null;
        String delimiter = "--" + contentType.substring(contentType.indexOf("boundary=") + 9);
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split(delimiter)) {
            int headersEnd = part.indexOf("\r\n\r\n");
            if (headersEnd > 0 && part.substring(0, headersEnd).contains("name=\"" + name + "\"")) {
                return part.substring(headersEnd + 4, part.lastIndexOf("\r\n")).getBytes(StandardCharsets.ISO_8859_1);
            }
        }
        return null;
    }

    private static Map<String, String> parseForm(String encoded) {
        Map<String, String> values = new HashMap<>();
        if (encoded == null) return values;
        for (String pair : encoded.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                values.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return values;
    }

    private static String cookie(HttpExchange exchange, String name) {
        String header = exchange.getRequestHeaders().getFirst("Cookie");
        if (header == null) return null;
        for (String cookie : header.split(";")) {
            String[] pair = cookie.trim().split("=", 2);
            if (pair.length == 2 && pair[0].equals(name)) return pair[1];
        }
        return null;
    }

    private String token() {
        byte[] bytes = new byte[18];
        random.nextBytes(bytes);
        return Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
    }

    private static void send(HttpExchange exchange, int status, String contentType, String body) throws IOException {
        send(exchange, status, contentType, body.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
