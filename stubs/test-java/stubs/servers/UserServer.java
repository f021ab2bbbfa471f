/*
 * Stand-in for the app's user server (accounts, sign-up, sign-in, sessions, profile, lesson
 * progress), on localhost at BuildConfig.USER_SERVER_URL. Accounts live in memory; passwords are
 * kept as salted SHA-256 hashes. Lesson and assessment results are scored from the sent scores
 * (native, sentence stress, word stress and listening scores). The catalog holds the Pro plans the paywalls name
 * (one month, three months, one year on Google Play). Purchases are never granted: the purchase
 * list is empty and a posted purchase is refused.
 */
package stubs.servers;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

public class UserServer extends JsonServer {

    static final class Account {
        final String userId = UUID.randomUUID().toString();
        String email;
        String salt;
        String passwordHash;
        String deviceId;
        boolean host;
        final JsonObject profile = new JsonObject();
        final Map<String, List<String>> playedLessons = new LinkedHashMap<>();
        final Map<String, Float> lessonNativeScores = new LinkedHashMap<>();
        /** Per skill (sis, wss, wss_target, lis), each lesson's score in it. */
        final Map<String, Map<String, Float>> lessonSkillScores = new LinkedHashMap<>();
        final Map<String, int[]> days = new LinkedHashMap<>();
        final JsonArray assessmentTests = new JsonArray();
        final Map<String, JsonObject> bucket = new LinkedHashMap<>();
        int points;
    }

    /** The Pro plans the paywalls name (one_month, three_months, one_year): sku, title, price in USD. */
    private static final String[][] PLANS = {
            {"one_month_membership", "1 Month", "9.99"},
            {"three_months_membership", "3 Months", "19.99"},
            {"one_year_membership", "1 Year", "59.99"}};

    private final SecureRandom random = new SecureRandom();
    private final Map<String, Account> byEmail = new HashMap<>();
    private final Map<String, Account> byDevice = new HashMap<>();
    private final Map<String, Account> sessions = new HashMap<>();
    private final Map<String, Account> refreshTokens = new HashMap<>();

    private String hash(String salt, String password) {
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            byte[] digest = md.digest((salt + ":" + password).getBytes(StandardCharsets.UTF_8));
            return Base64.getEncoder().encodeToString(digest);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A date format of the given pattern in UTC. */
    private static SimpleDateFormat utc(String pattern) {
        SimpleDateFormat f = new SimpleDateFormat(pattern, Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f;
    }

    private static String today() {
        return utc("yyyy-MM-dd").format(new Date());
    }

    /** Today as a statistics day, in the yyyyMMdd form the app matches days with. */
    private static String statisticsDay() {
        return utc("yyyyMMdd").format(new Date());
    }

    private Account newAccount(String email, String username) {
        Account a = new Account();
        a.email = email;
        a.profile.addProperty("user_id", a.userId);
        a.profile.addProperty("username", username != null ? username : "");
        if (email != null) {
            a.profile.addProperty("email", email);
        }
        a.profile.addProperty("registration_date", today());
        a.profile.addProperty("finish_onboard", false);
        return a;
    }

    private JsonObject session(Account a) {
        String session = UUID.randomUUID().toString();
        String refresh = UUID.randomUUID().toString();
        sessions.put(session, a);
        refreshTokens.put(refresh, a);
        JsonObject o = new JsonObject();
        o.addProperty("session_token", session);
        o.addProperty("refresh_token", refresh);
        return o;
    }

    /** The user id and username of a session token's account (for servers that trust these sessions); null when unknown. */
    public synchronized String[] sessionUser(String token) {
        Account a = token == null ? null : sessions.get(token);
        return a == null ? null : new String[]{a.userId, str(a.profile, "username")};
    }

    /** The user id and username of every account this server holds. */
    public synchronized Map<String, String> userNames() {
        Map<String, String> names = new LinkedHashMap<>();
        for (Account a : byEmail.values()) {
            names.put(a.userId, str(a.profile, "username"));
        }
        for (Account a : byDevice.values()) {
            names.put(a.userId, str(a.profile, "username"));
        }
        return names;
    }

    /** How many lessons the account of a user id has finished since the given UTC day (yyyy-MM-dd), that day included. */
    public synchronized int lessonsFinishedSince(String userId, String fromDay) {
        for (Account a : sessions.values()) {
            if (a.userId.equals(userId)) {
                return lessonsFinished(a, utc("yyyy-MM-dd").parse(fromDay, new java.text.ParsePosition(0)).getTime(), Long.MAX_VALUE);
            }
        }
        return 0;
    }

    private Account caller(RecordedRequest request) {
        String token = request.getHeader("x-session-token");
        return token == null ? null : sessions.get(token);
    }

    @Override
    public synchronized MockResponse dispatch(RecordedRequest request) {
        String method = request.getMethod();
        String path = path(request);
        JsonObject body = "GET".equals(method) ? new JsonObject() : body(request);

        if (path.equals("v1/account") && method.equals("POST")) {
            return register(body);
        }
        if (path.equals("v1/account/login") && method.equals("POST")) {
            return login(body);
        }
        if (path.equals("v1/account/refresh-session") && method.equals("POST")) {
            Account a = refreshTokens.remove(str(body, "refresh_token"));
            if (a == null) {
                return error(401, "Invalid refresh token");
            }
            return json(200, session(a));
        }
        if (path.equals("v1/password/reset")) {
            JsonObject o = new JsonObject();
            boolean known = byEmail.containsKey(query(request, "e"));
            o.addProperty("success", known);
            return json(known ? 200 : 404, o);
        }

        Account a = caller(request);
        if (a == null) {
            return error(401, "Not signed in");
        }

        switch (method + " " + path) {
            case "GET v1/account":
                return json(200, a.profile);
            case "PATCH v1/account":
                return upgrade(a, body);
            case "DELETE v1/account":
                return deleteAccount(a, body);
            case "GET v1/account/logout": {
                sessions.values().removeIf(x -> x == a);
                JsonObject o = new JsonObject();
                o.addProperty("success", true);
                return json(200, o);
            }
            case "GET v2/account/firebase_token":
                return json(200, firebaseToken(a));
            case "GET v2/account/state":
                return json(200, state(a));
            case "POST v2/lesson/results":
                return lessonResults(a, body);
            case "POST v2/assessment/results":
                return assessmentResults(a, body);
            case "GET v1/statistics/days":
                return json(200, statistics(a));
            case "GET v1/levels": {
                JsonObject o = new JsonObject();
                o.addProperty("points", a.points);
                o.addProperty("level", a.points / 1000 + 1);
                return json(200, o);
            }
            case "POST v1/levels":
                a.points += body.has("points") ? body.get("points").getAsInt() : 0;
                return new MockResponse().setResponseCode(200);
            case "GET v1/bucket":
                return json(200, bucket(a, query(request, "bucket_id")));
            case "POST v1/bucket": {
                String id = str(body, "bucket_id") + "/" + str(body, "exercise_id");
                a.bucket.put(id, body);
                return new MockResponse().setResponseCode(200);
            }
            case "DELETE v1/bucket":
                a.bucket.remove(query(request, "bucket_id") + "/" + query(request, "exercise_id"));
                return new MockResponse().setResponseCode(200);
            case "GET v1/purchase": {
                JsonObject o = new JsonObject();
                o.add("subscriptions", new JsonArray());
                return json(200, o);
            }
            case "POST v1/purchase":
                return error(403, "Purchase not verified");
            case "GET v2/catalog":
                return json(200, catalog());
            case "GET v1/referral/info":
                return json(200, referralInfo(a));
            case "GET v1/challenges/completed-lessons":
                return json(200, completedLessons(a, query(request, "start_date"), query(request, "end_date")));
            case "GET v1/referral/user-referral":
            case "GET v1/referral/link": {
                JsonObject o = new JsonObject();
                o.addProperty("referral_url", url("referral/" + a.userId));
                return json(200, o);
            }
            case "POST v1/account/reset":
                a.playedLessons.clear();
                a.lessonNativeScores.clear();
                a.lessonSkillScores.clear();
                a.days.clear();
                while (a.assessmentTests.size() > 0) {
                    a.assessmentTests.remove(0);
                }
                a.points = 0;
                return new MockResponse().setResponseCode(200);
            case "POST v1/exercise/summary":
            case "POST v1/user/questionnaire":
            case "POST v1/recording":
                return new MockResponse().setResponseCode(200);
            default:
                return error(404, "Unknown endpoint " + method + " " + path);
        }
    }

    /** The lessons the account finished in the window from start to end (epoch ms, either may be absent). */
    private static JsonObject completedLessons(Account a, String start, String end) {
        JsonObject o = new JsonObject();
        o.addProperty("count", lessonsFinished(a, start == null ? Long.MIN_VALUE : Long.parseLong(start),
                end == null ? Long.MAX_VALUE : Long.parseLong(end)));
        return o;
    }

    /** How many lessons the account finished on the (UTC) days that meet the window from..to (epoch ms). */
    private static int lessonsFinished(Account a, long from, long to) {
        SimpleDateFormat f = utc("yyyyMMdd");
        int count = 0;
        for (Map.Entry<String, int[]> day : a.days.entrySet()) {
            long dayStart = f.parse(day.getKey(), new java.text.ParsePosition(0)).getTime();
            if (dayStart <= to && dayStart + 24L * 60 * 60 * 1000 > from) {
                count += day.getValue()[0];
            }
        }
        return count;
    }

    private MockResponse register(JsonObject body) {
        String email = str(body, "email");
        String password = str(body, "password");
        if (email == null || email.isEmpty() || password == null || password.isEmpty()) {
            return error(400, "Email and password are required");
        }
        String key = email.toLowerCase(Locale.ROOT);
        if (byEmail.containsKey(key)) {
            return error(409, "Account already exists");
        }
        Account a = newAccount(key, str(body, "username"));
        a.salt = Long.toHexString(random.nextLong());
        a.passwordHash = hash(a.salt, password);
        for (String field : new String[]{"native_language", "native_score", "referred_by", "self_proficiency",
                "learning_purpose", "learning_commitment"}) {
            if (body.has(field) && !body.get(field).isJsonNull()) {
                a.profile.add(field, body.get(field));
            }
        }
        byEmail.put(key, a);

        JsonObject result = new JsonObject();
        result.addProperty("user_id", a.userId);
        result.addProperty("username", str(a.profile, "username"));
        result.add("profile", a.profile);
        if (body.has("referred_by") && !body.get("referred_by").isJsonNull()) {
            result.add("referred_by", body.get("referred_by"));
        }
        return json(201, result);
    }

    private MockResponse login(JsonObject body) {
        String email = str(body, "email");
        String password = str(body, "password");
        String deviceId = str(body, "device_id");
        Account a;
        if (email != null && password != null) {
            a = byEmail.get(email.toLowerCase(Locale.ROOT));
            if (a == null) {
                return error(404, "No account with this email");
            }
            if (!a.passwordHash.equals(hash(a.salt, password))) {
                return error(401, "Wrong password");
            }
        } else if (email == null && str(body, "facebook_token") == null) {
            // No credentials: a guest (or host, when a device id is sent) account for this device.
            String key = deviceId != null ? deviceId : "guest-" + UUID.randomUUID();
            a = byDevice.get(key);
            if (a == null) {
                a = newAccount(null, "");
                a.deviceId = key;
                a.host = deviceId != null;
                a.profile.addProperty("host", a.host);
                byDevice.put(key, a);
            }
        } else {
            return error(401, "Social sign-in is not available");
        }
        JsonObject result = session(a);
        result.add("profile", a.profile);
        return json(200, result);
    }

    private MockResponse upgrade(Account a, JsonObject body) {
        for (Map.Entry<String, JsonElement> e : body.entrySet()) {
            if (e.getKey().equals("password") || e.getValue().isJsonNull()) {
                continue;
            }
            if (e.getKey().equals("email")) {
                String key = e.getValue().getAsString().toLowerCase(Locale.ROOT);
                if (byEmail.containsKey(key) && byEmail.get(key) != a) {
                    return error(409, "Email already used");
                }
                byEmail.remove(a.email);
                a.email = key;
                byEmail.put(key, a);
            }
            a.profile.add(e.getKey(), e.getValue());
        }
        String password = str(body, "password");
        if (password != null) {
            a.salt = Long.toHexString(random.nextLong());
            a.passwordHash = hash(a.salt, password);
        }
        JsonObject result = new JsonObject();
        result.add("profile", a.profile);
        return json(200, result);
    }

    private MockResponse deleteAccount(Account a, JsonObject body) {
        String password = str(body, "password");
        if (a.passwordHash != null && (password == null || !a.passwordHash.equals(hash(a.salt, password)))) {
            return error(401, "Wrong password");
        }
        if (a.email != null) {
            byEmail.remove(a.email);
        }
        if (a.deviceId != null) {
            byDevice.remove(a.deviceId);
        }
        sessions.values().removeIf(x -> x == a);
        refreshTokens.values().removeIf(x -> x == a);
        JsonObject o = new JsonObject();
        o.addProperty("success", true);
        return json(200, o);
    }

    /** A custom token as Firebase takes it: an unsigned JWT whose uid claim is the user id. */
    private JsonObject firebaseToken(Account a) {
        Base64.Encoder enc = Base64.getUrlEncoder().withoutPadding();
        JsonObject claims = new JsonObject();
        claims.addProperty("uid", a.userId);
        claims.addProperty("iat", System.currentTimeMillis() / 1000);
        String token = enc.encodeToString("{\"alg\":\"none\",\"typ\":\"JWT\"}".getBytes(StandardCharsets.UTF_8))
                + "." + enc.encodeToString(claims.toString().getBytes(StandardCharsets.UTF_8)) + ".";
        JsonObject o = new JsonObject();
        o.addProperty("token", token);
        return o;
    }

    private static float mean(Iterable<Float> values) {
        float sum = 0;
        int n = 0;
        for (Float v : values) {
            if (v != null) {
                sum += v;
                n++;
            }
        }
        return n == 0 ? 0 : sum / n;
    }

    private static JsonObject skill(Float global, Float lesson) {
        JsonObject o = new JsonObject();
        if (global != null) {
            o.addProperty("global", global);
        }
        if (lesson != null) {
            o.addProperty("lesson", lesson);
        }
        return o;
    }

    /** The catalog: each Pro plan, sold on Google Play under its sku. */
    private static JsonArray catalog() {
        JsonArray products = new JsonArray();
        for (String[] plan : PLANS) {
            JsonObject product = new JsonObject();
            product.addProperty("sku", plan[0]);
            product.addProperty("title", plan[1]);
            product.addProperty("description", plan[1] + " of Pro");
            product.addProperty("price", "$" + plan[2]);
            JsonObject options = new JsonObject();
            options.addProperty("google_play_store", plan[0]);
            product.add("payment_options", options);
            products.add(product);
        }
        return products;
    }

    private JsonObject state(Account a) {
        JsonObject o = new JsonObject();
        JsonArray modules = new JsonArray();
        for (Map.Entry<String, List<String>> e : a.playedLessons.entrySet()) {
            JsonObject m = new JsonObject();
            m.addProperty("module_id", e.getKey());
            m.add("lessons", GSON.toJsonTree(e.getValue()));
            modules.add(m);
        }
        float average = mean(a.lessonNativeScores.values());
        o.add("modules", modules);
        o.add("assessment_tests", a.assessmentTests);
        o.addProperty("average_native_score", average);
        o.addProperty("ons", average);
        o.addProperty("bootstrap", a.lessonNativeScores.isEmpty());
        return o;
    }

    /**
     * Scores a finished lesson from its exercises: the lesson's native score is the mean of the
     * exercises' native scores, points are the sum of their scores, stars follow the native score
     * (80+: 3, 60+: 2, above 0: 1). The native score is held only for a lesson that sent native scores,
     * and eps is the global one, their mean. Each skill (see addSkills) is held per lesson, and answered with
     * the lesson's value and its global score, the mean over the account's lessons that had it.
     */
    private MockResponse lessonResults(Account a, JsonObject body) {
        String moduleId = str(body, "module_id");
        String lessonId = str(body, "lesson_id");
        if (moduleId == null || lessonId == null) {
            return error(400, "module_id and lesson_id are required");
        }
        List<Float> natives = new ArrayList<>();
        List<Float> nativesUser = new ArrayList<>();
        Map<String, List<Float>> skills = new LinkedHashMap<>();
        int points = 0;
        JsonArray scores = body.has("scores") && body.get("scores").isJsonArray() ? body.getAsJsonArray("scores") : new JsonArray();
        for (JsonElement e : scores) {
            JsonObject s = e.getAsJsonObject();
            if (s.has("native_score") && !s.get("native_score").isJsonNull()) {
                natives.add(s.get("native_score").getAsFloat());
            }
            if (s.has("native_score_user") && !s.get("native_score_user").isJsonNull()) {
                nativesUser.add(s.get("native_score_user").getAsFloat());
            }
            if (s.has("score") && !s.get("score").isJsonNull()) {
                points += s.get("score").getAsInt();
            }
            addSkills(skills, s);
        }
        float lessonNative = mean(natives);
        int stars = lessonNative >= 80 ? 3 : lessonNative >= 60 ? 2 : lessonNative > 0 ? 1 : 0;

        if (!natives.isEmpty()) {
            a.lessonNativeScores.put(moduleId + "/" + lessonId, lessonNative);
        }
        List<String> played = a.playedLessons.computeIfAbsent(moduleId, k -> new ArrayList<>());
        if (!played.contains(lessonId)) {
            played.add(lessonId);
        }
        a.points += points;
        int[] day = a.days.computeIfAbsent(statisticsDay(), k -> new int[2]);
        day[0]++;
        day[1] += body.has("time_spent") && !body.get("time_spent").isJsonNull() ? body.get("time_spent").getAsInt() : 0;

        float global = mean(a.lessonNativeScores.values());
        JsonObject result = new JsonObject();
        result.add("ons", skill(global, lessonNative));
        result.add("ons_user", skill(null, nativesUser.isEmpty() ? lessonNative : mean(nativesUser)));
        result.add("ns", skill(null, lessonNative));
        result.add("points", skill(null, (float) points));
        result.addProperty("eps", global);
        result.add("eps_user", skill(null, nativesUser.isEmpty() ? lessonNative : mean(nativesUser)));
        for (Map.Entry<String, List<Float>> e : skills.entrySet()) {
            a.lessonSkillScores.computeIfAbsent(e.getKey(), k -> new LinkedHashMap<>()).put(moduleId + "/" + lessonId, mean(e.getValue()));
        }
        answerSkills(result, a, skills, "lesson");
        result.add("skills_scores", new JsonObject());
        result.addProperty("stars", stars);
        result.addProperty("bootstrap", false);
        return json(200, result);
    }

    /**
     * Adds a sent score's skills: sentence stress (sis) is its sentence prominence percentage, word
     * stress (wss and wss_target) its target stress percentage, and listening (lis) the share of
     * points of an answer sent without speech.
     */
    private static void addSkills(Map<String, List<Float>> skills, JsonObject s) {
        addSkill(skills, "sis", s, "sentence_prominence_score_percentage");
        addSkill(skills, "wss", s, "target_stress_score_percentage");
        addSkill(skills, "wss_target", s, "target_stress_score_percentage");
        if (!s.has("native_score") && s.has("score") && s.has("max_score") && !s.get("max_score").isJsonNull()
                && s.get("max_score").getAsInt() > 0) {
            skills.computeIfAbsent("lis", k -> new ArrayList<>()).add(100f * s.get("score").getAsInt() / s.get("max_score").getAsInt());
        }
    }

    /**
     * Answers each skill with its global score, the mean over the account's lessons that had it, and
     * under the given name (lesson or assessment) the mean of the sent scores' values in it.
     */
    private static void answerSkills(JsonObject result, Account a, Map<String, List<Float>> skills, String name) {
        for (String skill : new String[]{"sis", "wss", "wss_target", "lis"}) {
            Map<String, Float> held = a.lessonSkillScores.get(skill);
            if ((held != null && !held.isEmpty()) || skills.containsKey(skill)) {
                JsonObject o = skill(held == null || held.isEmpty() ? null : mean(held.values()), null);
                if (skills.containsKey(skill)) {
                    o.addProperty(name, mean(skills.get(skill)));
                }
                result.add(skill, o);
            }
        }
    }

    private static void addSkill(Map<String, List<Float>> skills, String name, JsonObject score, String field) {
        if (score.has(field) && !score.get(field).isJsonNull()) {
            skills.computeIfAbsent(name, k -> new ArrayList<>()).add(score.get(field).getAsFloat());
        }
    }

    /**
     * Scores a finished assessment: its native score (ons) is the mean of the answers' native scores,
     * and each skill (see addSkills) is answered with the account's global score from its lessons and
     * the assessment's own value from the answers, and eps with the global one, as a lesson's results
     * answer it. Each content skill the answers sent (skill_scores, their sounds' scores) is answered,
     * and kept with the test, with the mean of its sent values.
     */
    private MockResponse assessmentResults(Account a, JsonObject body) {
        List<Float> natives = new ArrayList<>();
        Map<String, List<Float>> skills = new LinkedHashMap<>();
        Map<String, List<Float>> contentSkills = new LinkedHashMap<>();
        JsonArray scores = body.has("scores") && body.get("scores").isJsonArray() ? body.getAsJsonArray("scores") : new JsonArray();
        for (JsonElement e : scores) {
            JsonObject s = e.getAsJsonObject();
            if (s.has("native_score") && !s.get("native_score").isJsonNull()) {
                natives.add(s.get("native_score").getAsFloat());
            }
            addSkills(skills, s);
            if (s.has("skill_scores") && s.get("skill_scores").isJsonObject()) {
                for (Map.Entry<String, JsonElement> skill : s.getAsJsonObject("skill_scores").entrySet()) {
                    for (JsonElement value : skill.getValue().getAsJsonArray()) {
                        contentSkills.computeIfAbsent(skill.getKey(), k -> new ArrayList<>()).add(value.getAsFloat());
                    }
                }
            }
        }
        float assessment = mean(natives);
        JsonObject skillsScores = new JsonObject();
        JsonArray skillResults = new JsonArray();
        for (Map.Entry<String, List<Float>> e : contentSkills.entrySet()) {
            float value = mean(e.getValue());
            JsonObject o = new JsonObject();
            o.addProperty("assessment", value);
            o.addProperty("score", value);
            skillsScores.add(e.getKey(), o);
            JsonObject r = new JsonObject();
            r.addProperty("skill_id", e.getKey());
            r.addProperty("score", String.valueOf(value));
            skillResults.add(r);
        }
        JsonObject test = new JsonObject();
        test.addProperty("assessment_id", str(body, "lesson_id"));
        test.addProperty("time", str(body, "date_time"));
        test.addProperty("overall_score", assessment);
        test.add("assessment", skillResults);
        a.assessmentTests.add(test);

        JsonObject result = new JsonObject();
        JsonObject ons = skill(assessment, null);
        ons.addProperty("assessment", assessment);
        result.add("ons", ons);
        result.add("eps", skill(mean(a.lessonNativeScores.values()), null));
        answerSkills(result, a, skills, "assessment");
        result.add("skills_scores", skillsScores);
        result.addProperty("bootstrap", false);
        return json(200, result);
    }

    private JsonObject statistics(Account a) {
        JsonArray days = new JsonArray();
        for (Map.Entry<String, int[]> e : a.days.entrySet()) {
            JsonObject d = new JsonObject();
            d.addProperty("day", e.getKey());
            d.addProperty("lessons_done", e.getValue()[0]);
            d.addProperty("seconds_spent", e.getValue()[1]);
            days.add(d);
        }
        JsonObject o = new JsonObject();
        o.add("statistics", days);
        return o;
    }

    private JsonObject bucket(Account a, String bucketId) {
        JsonArray entries = new JsonArray();
        for (Map.Entry<String, JsonObject> e : a.bucket.entrySet()) {
            if (e.getKey().startsWith(bucketId + "/")) {
                entries.add(e.getValue());
            }
        }
        JsonObject o = new JsonObject();
        o.addProperty("bucket_id", bucketId);
        o.add("exercises", entries);
        return o;
    }

    /** The referral counts of an account: the accounts that signed up with its referral code (its user id). */
    private JsonObject referralInfo(Account a) {
        JsonArray friends = new JsonArray();
        for (Account f : byEmail.values()) {
            if (a.userId.equals(str(f.profile, "referred_by"))) {
                JsonObject friend = new JsonObject();
                friend.addProperty("user_id", f.userId);
                friend.addProperty("user_name", str(f.profile, "username"));
                friends.add(friend);
            }
        }
        JsonObject o = new JsonObject();
        o.addProperty("num_of_invites_send", friends.size());
        o.addProperty("num_of_friends_accepted", friends.size());
        o.addProperty("num_of_new_friends", friends.size());
        o.add("referral_friends", friends);
        o.add("lessons", new JsonArray());
        o.addProperty("credits_won", 0);
        o.addProperty("credits_left", 0);
        o.addProperty("referral_code", a.userId);
        return o;
    }
}
