// Stand-in for the Sina Weibo open API service (api.weibo.com and its OAuth2 token endpoint),
// which can't be reached here. Plain Java on the JDK's HTTP server, listening on 127.0.0.1: it
// keeps users, statuses, comments, pictures and tokens in memory and answers the API paths the
// app uses from them, with the real service's JSON shapes and error codes.
package com.sina.weibo.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class WeiboService {

    /** System property: the port to listen on (0 or unset: any free port). */
    public static final String PORT_PROPERTY = "weibo.standin.port";
    /** System property: the folder of the PNG files served (default: this package's images/). */
    public static final String IMAGES_PROPERTY = "weibo.standin.images";

    /** How long an issued token lasts, in seconds. */
    static final long TOKEN_SECONDS = 30L * 24 * 3600;
    /** The avatar files by size: profile_image_url, avatar_large, avatar_hd. */
    static final Map<String, String> AVATARS = Map.of(
            "50", "avatar.png", "180", "avatar_large.png", "hd", "avatar_hd.png");
    /** The sizes a posted picture is served in (the app swaps "thumbnail" for the others). */
    static final List<String> PICTURE_SIZES = List.of("thumbnail", "bmiddle", "large");
    /** Text of a repost sent without any. */
    static final String REPOST_TEXT = "转发微博";

    /** An account. The fields a test may set are the profile's free parts. */
    public static class User {
        public final long id;
        public final String screenName;
        public final long createdAt;
        public String description = "";
        public String location = "";
        public boolean verified;
        public int followersCount;
        public int friendsCount;

        User(long id, String screenName, long createdAt) {
            this.id = id;
            this.screenName = screenName;
            this.createdAt = createdAt;
        }
    }

    static class Status {
        final long id;
        final User user;
        final String text;
        final long createdAt;
        final Status retweeted;
        final List<String> pictures;
        int repostsCount;
        int commentsCount;

        Status(long id, User user, String text, long createdAt, Status retweeted,
                List<String> pictures) {
            this.id = id;
            this.user = user;
            this.text = text;
            this.createdAt = createdAt;
            this.retweeted = retweeted;
            this.pictures = pictures;
        }
    }

    static class Comment {
        final long id;
        final User user;
        final String text;
        final long createdAt;
        final Status status;

        Comment(long id, User user, String text, long createdAt, Status status) {
            this.id = id;
            this.user = user;
            this.text = text;
            this.createdAt = createdAt;
            this.status = status;
        }
    }

    static class Token {
        final User user;
        long expiresAt;

        Token(User user, long expiresAt) {
            this.user = user;
            this.expiresAt = expiresAt;
        }
    }

    /** A refused request: HTTP status, the service's error code and message. */
    static class ApiError extends Exception {
        final int status;
        final int code;

        ApiError(int status, int code, String message) {
            super(message);
            this.status = status;
            this.code = code;
        }
    }

    private final String appKey;
    private final String appName;
    private final File images = new File(System.getProperty(IMAGES_PROPERTY,
            "stubs/com/sina/weibo/standin/images"));
    private final SecureRandom random = new SecureRandom();

    /** Read by the file server too, which takes no lock. */
    private final Map<Long, User> usersById = new ConcurrentHashMap<Long, User>();
    private final Map<String, User> usersByName = new HashMap<String, User>();
    /** All statuses, oldest first. */
    private final List<Status> statuses = new ArrayList<Status>();
    private final Map<Long, Status> statusesById = new HashMap<Long, Status>();
    /** All comments, oldest first. */
    private final List<Comment> comments = new ArrayList<Comment>();
    private final Map<String, Token> tokens = new HashMap<String, Token>();
    /** Picture bytes by file name ("<hex id>.<ext>"), served under thumbnail/, bmiddle/, large/. */
    private final Map<String, byte[]> pictures = new ConcurrentHashMap<String, byte[]>();

    /** Statuses and comments share one id sequence, so a later item always has a larger id. */
    private long nextId = 4000000000000000L;
    private long nextUid = 1000000001L;
    private long nextPicture = 1;
    private long clockOffset;

    private HttpServer server;
    private ExecutorService executor;
    private String baseUrl;

    /**
     * A service that accepts requests from the app with this key; appName is the "from" its
     * statuses and comments show.
     */
    public WeiboService(String appKey, String appName) {
        this.appKey = appKey;
        this.appName = appName;
    }

    /** Starts listening on 127.0.0.1 and returns the base url, http://127.0.0.1:PORT. */
    public String start() throws IOException {
        int port = Integer.parseInt(System.getProperty(PORT_PROPERTY, "0"));
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        // Several threads: posting a picture url of this service fetches it from itself.
        executor = Executors.newCachedThreadPool();
        server.setExecutor(executor);
        server.start();
        baseUrl = "http://127.0.0.1:" + server.getAddress().getPort();
        return baseUrl;
    }

    /** The base url start() returned. */
    public String baseUrl() {
        return baseUrl;
    }

    /** Stops listening. */
    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** Creates an account; it signs in by its screen name at /oauth2/access_token. */
    public synchronized User createUser(String screenName) {
        User user = new User(nextUid++, screenName, now());
        usersById.put(user.id, user);
        usersByName.put(screenName, user);
        return user;
    }

    /** Makes every token issued to this account expired (its requests then get 21327). */
    public synchronized void expireTokens(String screenName) {
        for (Token token : tokens.values()) {
            if (token.user.screenName.equals(screenName)) {
                token.expiresAt = System.currentTimeMillis() - 1;
            }
        }
    }

    /** Moves the clock that dates new statuses and comments by millis (negative: the past). */
    public synchronized void setClockOffset(long millis) {
        clockOffset = millis;
    }

    /**
     * Runs the service until the process ends: args are the app key, the app name, and the
     * screen names of the accounts to create. Prints the base url.
     */
    public static void main(String[] args) throws IOException {
        WeiboService service = new WeiboService(args[0], args[1]);
        for (int i = 2; i < args.length; i++) {
            service.createUser(args[i]);
        }
        System.out.println(service.start());
    }

    private long now() {
        return System.currentTimeMillis() + clockOffset;
    }

    // ---- HTTP ----

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        try {
            if (path.startsWith("/2/") || path.startsWith("/oauth2/")) {
                String body = api(path, params(exchange));
                send(exchange, 200, "application/json;charset=UTF-8",
                        body.getBytes(StandardCharsets.UTF_8));
            } else {
                byte[] file = file(path);
                if (file == null) {
                    send(exchange, 404, "text/plain", new byte[0]);
                } else {
                    send(exchange, 200, contentType(path), file);
                }
            }
        } catch (ApiError e) {
            Map<String, Object> error = new LinkedHashMap<String, Object>();
            error.put("error", e.getMessage());
            error.put("error_code", e.code);
            error.put("request", path);
            send(exchange, e.status, "application/json;charset=UTF-8",
                    Json.write(error).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static Map<String, String> params(HttpExchange exchange) throws IOException {
        Map<String, String> params = new HashMap<String, String>();
        decode(exchange.getRequestURI().getRawQuery(), params);
        decode(new String(read(exchange.getRequestBody()), StandardCharsets.UTF_8), params);
        return params;
    }

    private static void decode(String query, Map<String, String> params) throws IOException {
        if (query == null || query.isEmpty()) {
            return;
        }
        for (String pair : query.split("&")) {
            int equals = pair.indexOf('=');
            String name = equals < 0 ? pair : pair.substring(0, equals);
            String value = equals < 0 ? "" : pair.substring(equals + 1);
            params.put(URLDecoder.decode(name, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body)
            throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) != -1; ) {
            bytes.write(buffer, 0, n);
        }
        in.close();
        return bytes.toByteArray();
    }

    private static String contentType(String path) {
        if (path.endsWith(".png")) {
            return "image/png";
        } else if (path.endsWith(".gif")) {
            return "image/gif";
        }
        return "image/jpeg";
    }

    /**
     * Files: /avatar/{50,180,hd}/UID.png (the account's avatars), /{thumbnail,bmiddle,large}/NAME
     * (a posted picture in each size), /files/NAME (the PNG files of the images folder, for
     * posting as pictures). Null when there is no such file.
     */
    private byte[] file(String path) throws IOException {
        String[] parts = path.split("/");
        String name = null;
        if (parts.length == 4 && parts[1].equals("avatar")) {
            String uid = parts[3].replace(".png", "");
            if (!uid.matches("[0-9]+") || !usersById.containsKey(Long.parseLong(uid))) {
                return null;
            }
            name = AVATARS.get(parts[2]);
        } else if (parts.length == 3 && parts[1].equals("files")) {
            name = parts[2];
        } else if (parts.length == 3 && PICTURE_SIZES.contains(parts[1])) {
            return pictures.get(parts[2]);
        }
        File file = name == null ? null : new File(images, name);
        return file != null && file.isFile() ? Files.readAllBytes(file.toPath()) : null;
    }

    // ---- API ----

    private synchronized String api(String path, Map<String, String> params) throws ApiError {
        if (path.equals("/oauth2/access_token")) {
            return accessToken(params);
        }
        if (!appKey.equals(params.get("source"))) {
            throw new ApiError(400, 10006, "source paramter(appkey) is missing");
        }
        User user = caller(params);
        switch (path) {
            case "/2/statuses/home_timeline.json":
                return homeTimeline(params);
            case "/2/statuses/update.json":
                return update(user, params);
            case "/2/statuses/repost.json":
                return repost(user, params);
            case "/2/comments/show.json":
                return commentsShow(params);
            case "/2/comments/create.json":
                return commentsCreate(user, params);
            case "/2/users/show.json":
                return usersShow(params);
            default:
                throw new ApiError(404, 10020, "Request Api not found!");
        }
    }

    /** Signs in: client_id (the app key), grant_type=password, username (a screen name). */
    private String accessToken(Map<String, String> params) throws ApiError {
        if (!appKey.equals(params.get("client_id"))) {
            throw new ApiError(400, 21324, "invalid_client");
        }
        User user = usersByName.get(required(params, "username"));
        if (user == null) {
            throw new ApiError(400, 21325, "invalid_grant");
        }
        String token = "2.00" + new BigInteger(130, random).toString(32);
        tokens.put(token, new Token(user, System.currentTimeMillis() + TOKEN_SECONDS * 1000));
        Map<String, Object> answer = new LinkedHashMap<String, Object>();
        answer.put("access_token", token);
        answer.put("remind_in", String.valueOf(TOKEN_SECONDS));
        answer.put("expires_in", TOKEN_SECONDS);
        answer.put("uid", String.valueOf(user.id));
        return Json.write(answer);
    }

    /** The account whose access_token the request carries. */
    private User caller(Map<String, String> params) throws ApiError {
        String accessToken = params.get("access_token");
        if (accessToken == null || accessToken.isEmpty()) {
            throw new ApiError(403, 21301, "auth by Null spi!");
        }
        Token token = tokens.get(accessToken);
        if (token == null) {
            throw new ApiError(403, 21332, "invalid_access_token");
        }
        if (token.expiresAt <= System.currentTimeMillis()) {
            throw new ApiError(403, 21327, "expired_token");
        }
        return token.user;
    }

    /** All statuses, newest first, with since_id, max_id, count and page. */
    private String homeTimeline(Map<String, String> params) throws ApiError {
        List<Object> page = page(statuses, params, 20);
        Map<String, Object> answer = new LinkedHashMap<String, Object>();
        answer.put("statuses", page);
        answer.put("total_number", statuses.size());
        return Json.write(answer);
    }

    /** Posts status; url names pictures (several separated by commas) the service copies. */
    private String update(User user, Map<String, String> params) throws ApiError {
        String text = required(params, "status");
        for (int i = statuses.size() - 1; i >= 0; i--) {
            Status latest = statuses.get(i);
            if (latest.user == user) {
                if (latest.text.equals(text)) {
                    throw new ApiError(400, 20019, "repeat content!");
                }
                break;
            }
        }
        List<String> names = new ArrayList<String>();
        String urls = params.get("url");
        if (urls != null && !urls.isEmpty()) {
            for (String url : urls.split(",")) {
                names.add(copyPicture(url));
            }
        }
        Status status = new Status(nextId++, user, text, now(), null, names);
        add(status);
        return Json.write(status(status));
    }

    /**
     * Reposts status id with text status. The repost quotes the original (the status itself or,
     * for a repost, what it reposts). is_comment 1 comments status id, 2 its original, 3 both.
     */
    private String repost(User user, Map<String, String> params) throws ApiError {
        Status target = status(params);
        Status original = target.retweeted != null ? target.retweeted : target;
        String text = params.get("status");
        if (text == null || text.isEmpty()) {
            text = REPOST_TEXT;
        }
        Status repost = new Status(nextId++, user, text, now(), original, new ArrayList<String>());
        add(repost);
        target.repostsCount++;
        if (original != target) {
            original.repostsCount++;
        }
        int isComment = intParam(params, "is_comment", 0);
        if (isComment == 1 || isComment == 3) {
            comment(user, text, target);
        }
        if ((isComment == 2 || isComment == 3) && original != target) {
            comment(user, text, original);
        }
        return Json.write(status(repost));
    }

    /** The comments on status id, newest first, with since_id, max_id, count and page. */
    private String commentsShow(Map<String, String> params) throws ApiError {
        Status status = status(params);
        List<Comment> onStatus = new ArrayList<Comment>();
        for (Comment comment : comments) {
            if (comment.status == status) {
                onStatus.add(comment);
            }
        }
        Map<String, Object> answer = new LinkedHashMap<String, Object>();
        answer.put("comments", page(onStatus, params, 50));
        answer.put("total_number", onStatus.size());
        return Json.write(answer);
    }

    /** Comments status id; comment_ori=1 on a repost also comments its original. */
    private String commentsCreate(User user, Map<String, String> params) throws ApiError {
        String text = required(params, "comment");
        Status status = status(params);
        Comment comment = comment(user, text, status);
        if (intParam(params, "comment_ori", 0) == 1 && status.retweeted != null) {
            comment(user, text, status.retweeted);
        }
        return Json.write(comment(comment));
    }

    /** The user by uid or screen_name. */
    private String usersShow(Map<String, String> params) throws ApiError {
        User user;
        if (params.containsKey("uid")) {
            user = usersById.get(longParam(params, "uid"));
        } else {
            user = usersByName.get(required(params, "screen_name"));
        }
        if (user == null) {
            throw new ApiError(400, 20003, "User does not exists!");
        }
        return Json.write(user(user));
    }

    private void add(Status status) {
        statuses.add(status);
        statusesById.put(status.id, status);
    }

    private Comment comment(User user, String text, Status status) {
        Comment comment = new Comment(nextId++, user, text, now(), status);
        comments.add(comment);
        status.commentsCount++;
        return comment;
    }

    /** The status the id parameter names. */
    private Status status(Map<String, String> params) throws ApiError {
        required(params, "id");
        Status status = statusesById.get(longParam(params, "id"));
        if (status == null) {
            throw new ApiError(400, 20101, "target weibo does not exist!");
        }
        return status;
    }

    /**
     * One page of items (oldest first, ids rising) as JSON, newest first: ids above since_id and
     * at most max_id (0: no bound), page (from 1) of count items.
     */
    private List<Object> page(List<?> items, Map<String, String> params, int defaultCount)
            throws ApiError {
        long sinceId = longParam(params, "since_id");
        long maxId = longParam(params, "max_id");
        int count = intParam(params, "count", defaultCount);
        int page = intParam(params, "page", 1);
        if (count <= 0) {
            count = defaultCount;
        }
        if (page <= 0) {
            page = 1;
        }
        int skip = (page - 1) * count;
        List<Object> result = new ArrayList<Object>();
        for (int i = items.size() - 1; i >= 0 && result.size() < count; i--) {
            Object item = items.get(i);
            long id = item instanceof Status ? ((Status) item).id : ((Comment) item).id;
            if ((sinceId > 0 && id <= sinceId) || (maxId > 0 && id > maxId)) {
                continue;
            }
            if (skip > 0) {
                skip--;
            } else {
                result.add(item instanceof Status
                        ? status((Status) item) : comment((Comment) item));
            }
        }
        return result;
    }

    /** Copies the picture at url, as the real service does, and returns its file name. */
    private String copyPicture(String url) throws ApiError {
        byte[] data;
        try {
            data = read(new URL(url).openStream());
        } catch (IOException e) {
            throw new ApiError(400, 10008, "param error, url: " + e);
        }
        String name = url.substring(url.lastIndexOf('/') + 1);
        String extension = name.contains(".") ? name.substring(name.lastIndexOf('.')) : ".jpg";
        name = Long.toHexString(nextPicture++) + Long.toHexString(random.nextLong()) + extension;
        pictures.put(name, data);
        return name;
    }

    private static String required(Map<String, String> params, String name) throws ApiError {
        String value = params.get(name);
        if (value == null || value.isEmpty()) {
            throw new ApiError(400, 10016,
                    "miss required parameter (" + name + "), see doc for more info.");
        }
        return value;
    }

    private static long longParam(Map<String, String> params, String name) throws ApiError {
        String value = params.get(name);
        try {
            return value == null || value.isEmpty() ? 0 : Long.parseLong(value);
        } catch (NumberFormatException e) {
            throw new ApiError(400, 10017,
                    "parameter (" + name + ")'s value invalid, see doc for more info.");
        }
    }

    private static int intParam(Map<String, String> params, String name, int defaultValue)
            throws ApiError {
        return params.containsKey(name) ? (int) longParam(params, name) : defaultValue;
    }

    // ---- JSON ----

    private static String date(long time) {
        return new SimpleDateFormat("EEE MMM dd HH:mm:ss ZZZ yyyy", Locale.US)
                .format(new Date(time));
    }

    private Map<String, Object> user(User user) {
        int statusesCount = 0;
        for (Status status : statuses) {
            if (status.user == user) {
                statusesCount++;
            }
        }
        Map<String, Object> json = new LinkedHashMap<String, Object>();
        json.put("id", user.id);
        json.put("idstr", String.valueOf(user.id));
        json.put("screen_name", user.screenName);
        json.put("name", user.screenName);
        json.put("location", user.location);
        json.put("description", user.description);
        json.put("profile_image_url", baseUrl + "/avatar/50/" + user.id + ".png");
        json.put("profile_url", "u/" + user.id);
        json.put("followers_count", user.followersCount);
        json.put("friends_count", user.friendsCount);
        json.put("statuses_count", statusesCount);
        json.put("created_at", date(user.createdAt));
        json.put("verified", user.verified);
        json.put("avatar_large", baseUrl + "/avatar/180/" + user.id + ".png");
        json.put("avatar_hd", baseUrl + "/avatar/hd/" + user.id + ".png");
        return json;
    }

    private String source() {
        return "<a href=\"http://weibo.com/\" rel=\"nofollow\">" + appName + "</a>";
    }

    private Map<String, Object> status(Status status) {
        Map<String, Object> json = new LinkedHashMap<String, Object>();
        json.put("created_at", date(status.createdAt));
        json.put("id", status.id);
        json.put("mid", String.valueOf(status.id));
        json.put("idstr", String.valueOf(status.id));
        json.put("text", status.text);
        json.put("source", source());
        if (!status.pictures.isEmpty()) {
            String first = status.pictures.get(0);
            json.put("thumbnail_pic", baseUrl + "/thumbnail/" + first);
            json.put("bmiddle_pic", baseUrl + "/bmiddle/" + first);
            json.put("original_pic", baseUrl + "/large/" + first);
        }
        json.put("user", user(status.user));
        if (status.retweeted != null) {
            json.put("retweeted_status", status(status.retweeted));
        }
        json.put("reposts_count", status.repostsCount);
        json.put("comments_count", status.commentsCount);
        json.put("attitudes_count", 0);
        List<Object> pictureUrls = new ArrayList<Object>();
        for (String picture : status.pictures) {
            Map<String, Object> url = new LinkedHashMap<String, Object>();
            url.put("thumbnail_pic", baseUrl + "/thumbnail/" + picture);
            pictureUrls.add(url);
        }
        json.put("pic_urls", pictureUrls);
        return json;
    }

    private Map<String, Object> comment(Comment comment) {
        Map<String, Object> json = new LinkedHashMap<String, Object>();
        json.put("created_at", date(comment.createdAt));
        json.put("id", comment.id);
        json.put("text", comment.text);
        json.put("source", source());
        json.put("user", user(comment.user));
        json.put("mid", String.valueOf(comment.id));
        json.put("idstr", String.valueOf(comment.id));
        json.put("status", status(comment.status));
        return json;
    }
}
