/*
 * Stand-in for the app's club server (communities), on localhost at BuildConfig.CLUB_SERVER_URL:
 * keeps the communities it is sent, their members, shared study sets and votes in memory and
 * answers from them. It holds the ELSA community from its start, whose members are all the users
 * the user server holds; it is among every user's own communities and every user's recommended
 * ones. Callers are the users of the user server's sessions (x-session-token). A member's weekly
 * points are the lessons the user server holds as finished by them this week.
 */
package stubs.servers;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

public class ClubServer extends JsonServer {

    static final class Member {
        final String userId;
        final String name;
        int points;

        Member(String userId, String name) {
            this.userId = userId;
            this.name = name;
        }
    }

    static final class Community {
        final String id = UUID.randomUUID().toString();
        String name;
        String description;
        String ownerId;
        String ownerName;
        String lastUpdate;
        boolean elsa;
        final Map<String, Member> members = new LinkedHashMap<>();
        final List<JsonObject> studySets = new ArrayList<>();
    }

    private final UserServer users;
    private final Map<String, Community> communities = new LinkedHashMap<>();
    private final Map<String, Set<String>> upVotes = new LinkedHashMap<>();

    public ClubServer(UserServer users) {
        this.users = users;
        Community elsa = new Community();
        elsa.name = "ELSA Community";
        elsa.description = "Every ELSA learner is a member";
        elsa.ownerName = "ELSA";
        elsa.lastUpdate = utc(new Date());
        elsa.elsa = true;
        communities.put(elsa.id, elsa);
    }

    /** A community's members by user id: for the ELSA community, every user the user server holds. */
    private Map<String, Member> members(Community c) {
        if (!c.elsa) {
            return c.members;
        }
        Map<String, Member> all = new LinkedHashMap<>();
        users.userNames().forEach((id, name) -> all.put(id, new Member(id, name)));
        return all;
    }

    /** The user ids of a community's members, in the order they joined (empty for none; the ELSA community's are every user the user server holds). */
    public synchronized List<String> members(String communityId) {
        Community c = communities.get(communityId);
        return c == null ? new ArrayList<>() : new ArrayList<>(members(c).keySet());
    }

    private static String utc(Date date) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(date);
    }

    /** The weekly leaderboard starts on Monday 00:00 UTC: the last start, or with next the coming one. */
    static String weekStart(boolean next) {
        Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"), Locale.US);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        while (c.get(Calendar.DAY_OF_WEEK) != Calendar.MONDAY) {
            c.add(Calendar.DAY_OF_MONTH, -1);
        }
        if (next) {
            c.add(Calendar.DAY_OF_MONTH, 7);
        }
        return utc(c.getTime());
    }

    /** The members with each one's points for this week: one for each lesson the user server holds as finished since Monday. */
    private Collection<Member> weeklyPoints(Community c) {
        String monday = weekStart(false).substring(0, 10);
        Collection<Member> members = members(c).values();
        for (Member m : members) {
            m.points = users.lessonsFinishedSince(m.userId, monday);
        }
        return members;
    }

    private JsonObject json(Community c) {
        Collection<Member> members = weeklyPoints(c);
        JsonObject o = new JsonObject();
        o.addProperty("id", c.id);
        o.addProperty("name", c.name);
        o.addProperty("description", c.description);
        o.addProperty("owner_id", c.ownerId);
        o.addProperty("owner_name", c.ownerName);
        o.addProperty("last_update", c.lastUpdate);
        o.addProperty("members_count", members.size());
        o.addProperty("points", members.stream().mapToInt(m -> m.points).sum());
        o.addProperty("leaderboard_reset_date", weekStart(true));
        o.addProperty("last_leaderboard_reset_datetime", weekStart(false));
        o.addProperty("is_elsa_community", c.elsa);
        return o;
    }

    private JsonObject json(JsonObject studySet, String userId) {
        JsonObject o = studySet.deepCopy();
        Set<String> votes = upVotes.getOrDefault(str(studySet, "list_id"), new HashSet<>());
        o.addProperty("up_vote_count", votes.size());
        JsonObject clUser = new JsonObject();
        clUser.addProperty("user_id", userId);
        clUser.addProperty("is_author", userId.equals(str(studySet, "author_id")));
        clUser.addProperty("up_vote", votes.contains(userId));
        o.add("cl_user", clUser);
        return o;
    }

    private static int intQuery(RecordedRequest request, String name, int fallback) {
        String v = query(request, name);
        try {
            return v == null ? fallback : Integer.parseInt(v);
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    @Override
    public synchronized MockResponse dispatch(RecordedRequest request) {
        String[] caller = users.sessionUser(request.getHeader("x-session-token"));
        if (caller == null) {
            return error(401, "Invalid session");
        }
        String userId = caller[0];
        String userName = caller[1];
        String method = request.getMethod();
        String[] p = path(request).split("/");
        if (!p[0].equals("v1")) {
            return error(404, "Unknown path " + path(request));
        }

        if (p.length == 3 && p[1].equals("communities") && p[2].equals("mine") && method.equals("GET")) {
            JsonArray ids = new JsonArray();
            JsonArray list = new JsonArray();
            for (Community c : communities.values()) {
                if (members(c).containsKey(userId)) {
                    ids.add(c.id);
                    list.add(json(c));
                }
            }
            JsonObject o = new JsonObject();
            o.add("communities_id", ids);
            o.add("communities", list);
            return json(200, o);
        }
        if (p.length == 3 && p[1].equals("communities") && p[2].equals("recommended") && method.equals("GET")) {
            List<Community> others = new ArrayList<>();
            for (Community c : communities.values()) {
                if (c.elsa || !members(c).containsKey(userId)) {
                    others.add(c);
                }
            }
            others.sort(Comparator.comparingInt((Community c) -> members(c).size()).reversed());
            JsonArray list = new JsonArray();
            others.forEach(c -> list.add(json(c)));
            return json(200, list);
        }
        if (p.length == 2 && p[1].equals("communities") && method.equals("POST")) {
            JsonObject b = body(request);
            String name = str(b, "name") == null ? "" : str(b, "name").trim();
            if (name.length() < 3) {
                return error(400, "The name needs at least 3 letters");
            }
            for (Community c : communities.values()) {
                if (c.name.equalsIgnoreCase(name)) {
                    return error(409, "A community with this name already exists");
                }
            }
            Community c = new Community();
            c.name = name;
            c.description = str(b, "description") == null ? "" : str(b, "description");
            c.ownerId = userId;
            c.ownerName = userName;
            c.lastUpdate = utc(new Date());
            c.members.put(userId, new Member(userId, userName));
            communities.put(c.id, c);
            return json(201, json(c));
        }
        if (p.length >= 3 && p[1].equals("communities")) {
            Community c = communities.get(p[2]);
            if (c == null) {
                return error(404, "No such community");
            }
            boolean member = members(c).containsKey(userId);
            if (p.length == 3 && method.equals("GET")) {
                return json(200, json(c));
            }
            if (p.length == 3 && method.equals("DELETE")) {
                if (!userId.equals(c.ownerId)) {
                    return error(403, "Only the owner disbands a community");
                }
                communities.remove(c.id);
                return new MockResponse().setResponseCode(204);
            }
            if (p.length == 4 && p[3].equals("members") && method.equals("POST")) {
                if (!member) {
                    c.members.put(userId, new Member(userId, userName));
                    c.lastUpdate = utc(new Date());
                }
                JsonObject o = new JsonObject();
                o.addProperty("community_id", c.id);
                o.addProperty("members_count", members(c).size());
                return json(200, o);
            }
            if (p.length == 4 && p[3].equals("members") && method.equals("DELETE")) {
                if (!member) {
                    return error(404, "Not a member");
                }
                if (userId.equals(c.ownerId)) {
                    return error(400, "The owner disbands the community instead");
                }
                c.members.remove(userId);
                return new MockResponse().setResponseCode(204);
            }
            if (p.length == 4 && p[3].equals("leaderboard") && method.equals("GET")) {
                List<Member> ranked = new ArrayList<>(weeklyPoints(c));
                ranked.sort(Comparator.comparingInt((Member m) -> m.points).reversed());
                int page = intQuery(request, "page", -1);
                int size = intQuery(request, "page_size", -1);
                int from = page < 0 || size < 0 ? 0 : Math.min(ranked.size(), page * size);
                int to = page < 0 || size < 0 ? ranked.size() : Math.min(ranked.size(), from + size);
                JsonArray results = new JsonArray();
                for (int i = from; i < to; i++) {
                    Member m = ranked.get(i);
                    JsonObject r = new JsonObject();
                    r.addProperty("user_id", m.userId);
                    r.addProperty("name", m.name);
                    r.addProperty("points", m.points);
                    r.addProperty("rank", i + 1);
                    results.add(r);
                }
                JsonObject o = new JsonObject();
                o.addProperty("total", ranked.size());
                o.add("results", results);
                return json(200, o);
            }
            if (p.length == 4 && p[3].equals("study-sets") && method.equals("GET")) {
                String sort = query(request, "sort");
                List<JsonObject> sets = new ArrayList<>(c.studySets);
                if ("likes_count".equals(sort)) {
                    sets.sort(Comparator.comparingInt((JsonObject s) -> upVotes.getOrDefault(str(s, "list_id"), new HashSet<>()).size()).reversed());
                } else if ("tag_id".equals(sort)) {
                    sets.sort(Comparator.comparing((JsonObject s) -> str(s, "tag_id") == null ? "" : str(s, "tag_id")));
                } else {
                    sets.sort(Comparator.comparing((JsonObject s) -> str(s, "created_at")).reversed());
                }
                JsonArray list = new JsonArray();
                sets.forEach(s -> list.add(json(s, userId)));
                return json(200, list);
            }
            if (p.length == 4 && p[3].equals("study-sets") && method.equals("POST")) {
                if (!member) {
                    return error(403, "Only members add study sets");
                }
                JsonObject b = body(request);
                String listId = str(b, "list_id");
                if (listId == null || listId.isEmpty()) {
                    return error(400, "list_id is required");
                }
                JsonObject s = new JsonObject();
                s.addProperty("list_id", listId);
                s.addProperty("community_id", c.id);
                s.addProperty("name", str(b, "name"));
                s.addProperty("tag_id", str(b, "tag_id"));
                s.addProperty("author_id", userId);
                s.addProperty("author_name", userName);
                s.addProperty("created_at", utc(new Date()));
                c.studySets.add(s);
                return json(201, json(s, userId));
            }
        }
        if (p.length == 4 && p[1].equals("study-sets") && p[3].equals("vote") && method.equals("POST")) {
            boolean shared = false;
            for (Community c : communities.values()) {
                for (JsonObject s : c.studySets) {
                    shared |= p[2].equals(str(s, "list_id"));
                }
            }
            if (!shared) {
                return error(404, "No such study set");
            }
            JsonElement up = body(request).get("up_vote");
            Set<String> votes = upVotes.computeIfAbsent(p[2], k -> new HashSet<>());
            if (up != null && up.getAsBoolean()) {
                votes.add(userId);
            } else {
                votes.remove(userId);
            }
            return new MockResponse().setResponseCode(204);
        }
        return error(404, "Unknown path " + path(request));
    }
}
