package stub.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The back end's feeds calls (see Backend). The seed's "feeds" are kept oldest first and listed
 * newest first; a feed holds its author's pid, its community ("cmy"), "ratings" by pid, its
 * "comments" (rated the same way) and "unfollowedBy". The quick surveys' feeds come from Surveys.
 */
public class Feeds {

    private static final String[] LEVELS = {"HATED", "DISLIKED", "NEUTRAL", "LIKED", "LOVED"};
    private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("EEE, d MMM yyyy HH:mm:ss Z", Locale.ENGLISH);
    /** The feeds of this back end, for the feed counts of Communities. */
    static Feeds current;

    private final Accounts accounts;
    private final JsonArray feeds, communities;
    private final Map<String, byte[]> images = new HashMap<>();
    private long next = 1000;

    public Feeds(Backend backend, Accounts accounts) {
        this.accounts = accounts;
        JsonObject seed = backend.seed.getAsJsonObject("feeds");
        feeds = seed.getAsJsonArray("feeds").deepCopy();
        communities = backend.seed.getAsJsonObject("communities").getAsJsonArray("communities");
        current = this;
        for (String host : new String[] {"api-one.example", "api.feeds.example", "api.social-platform.example"}) {
            backend.on("GET", host, "/ecforce/iv2/feeds", this::findFeed);
        }
        backend.on("POST", "api.example", "/ecforce/iv2/feeds", this::insertFeed);
        backend.on("GET", "api.example", "/ecforce/iv2/images/(\\d+)", this::image);
        backend.on("POST", "social-api.example", "/ecforce/iv2/(feeds|comments)/(\\w+)/ratings", this::rate);
        backend.on("DELETE", "community-api.example", "/ecforce/iv2/ratings/(\\w+)", this::deleteRating);
        backend.on("DELETE", "community-api.example", "/ecforce/iv2/(feeds|comments)/(\\w+)", this::delete);
        backend.on("DELETE", "api-b.example", "/ecforce/v2/relationships/feeds/(\\w+)", this::unfollow);
        backend.on("GET", "api.research-lab.example", "/ecforce/iv2/feeds/(\\w+)/comments", this::findComments);
        backend.on("POST", "api.example", "/ecforce/iv2/comments", this::insertComment);
    }

    synchronized int count(int cmy) {
        int count = 0;
        for (JsonElement feed : feeds) {
            if (feed.getAsJsonObject().get("cmy").getAsInt() == cmy) count++;
        }
        return count;
    }

    /**
     * FindFeed, FindMyFeed, FindActivity (and FindFeedSocialPoint, on FindFeed's URL): by type and
     * status, in the community "cmy" or under "mainCmy", by "postedBy"; "contextUser" sees their
     * ratings, not the feeds they unfollowed, and last the quick surveys they have not finalized.
     */
    private synchronized Backend.Reply findFeed(Backend.Request request) {
        String user = request.param("contextUser"), author = request.param("postedBy");
        JsonArray items = new JsonArray(), found = new JsonArray();
        for (int i = feeds.size() - 1; i >= 0; i--) items.add(feeds.get(i));
        items.addAll(Surveys.current.feeds(user));
        for (JsonElement item : items) {
            JsonObject feed = item.getAsJsonObject();
            String status = feed.has("status") ? text(feed, "status") : "PUBLISHED";
            if (matches(request.param("type"), text(feed, "type")) && matches(request.param("status"), status)
                    && inCommunity(feed.get("cmy").getAsInt(), request) && (author == null || author.equals(text(feed, "author")))
                    && !array(feed, "unfollowedBy").contains(new JsonPrimitive(String.valueOf(user)))) {
                found.add(reply(feed, user));
            }
        }
        return page(found, request, "after");
    }

    private boolean inCommunity(int cmy, Backend.Request request) {
        String exact = request.param("cmy"), main = request.param("mainCmy");
        if (exact != null) return exact.equals(String.valueOf(cmy));
        if (main == null || main.equals(String.valueOf(cmy))) return true;
        for (JsonElement community : communities) {
            JsonObject c = community.getAsJsonObject();
            if (c.get("id").getAsInt() == cmy) return main.equals(text(c, "mainCmy"));
        }
        return false;
    }

    static boolean matches(String filter, String value) {
        return filter == null || Arrays.asList(filter.split(",")).contains(value);
    }

    /** InsertFeed (multipart): a post by "author" in the community "cmy". */
    private synchronized Backend.Reply insertFeed(Backend.Request request) {
        if (accounts.byPid(request.param("author")) == null) return Backend.status(404);
        String cmy = request.param("cmy");
        if (blank(request.param("text")) || cmy == null || !cmy.matches("\\d+")) return Backend.status(400);
        JsonObject feed = item(request);
        feed.addProperty("cmy", Integer.parseInt(cmy));
        feed.addProperty("type", request.param("type"));
        feeds.add(feed);
        return Backend.object(reply(feed, null));
    }

    /** InsertCommentFeed (multipart): a comment by "author" on the "feed". */
    private synchronized Backend.Reply insertComment(Backend.Request request) {
        JsonObject feed = find(request.param("feed"));
        if (feed == null || !feed.has("cmy") || accounts.byPid(request.param("author")) == null) return Backend.status(404);
        if (blank(request.param("text"))) return Backend.status(400);
        JsonObject comment = item(request);
        array(feed, "comments").add(comment);
        return Backend.object(reply(comment, null));
    }

    /** A new feed or comment: its text, author and status, and the uploaded image or shared link as its resource. */
    private JsonObject item(Backend.Request request) {
        JsonObject item = new JsonObject();
        item.addProperty("id", String.valueOf(next++));
        for (String key : new String[] {"author", "text", "status", "language"}) {
            item.addProperty(key, request.param(key));
        }
        item.addProperty("createdAt", ZonedDateTime.now(ZoneOffset.UTC).format(DATE));
        JsonObject resource = new JsonObject();
        Backend.Part image = request.parts.get("images[0]");
        if (image != null) {
            resource.addProperty("id", next);
            resource.addProperty("type", "IMAGE");
            resource.addProperty("url", "https://api.example");
            resource.addProperty("path", "/ecforce/iv2/images/" + next);
            images.put(String.valueOf(next++), image.data);
        } else if (request.param("resources[0][url]") != null) {
            resource.addProperty("id", next++);
            for (String key : new String[] {"type", "path", "title", "description", "url"}) {
                resource.addProperty(key, request.param("resources[0][" + key + "]"));
            }
        }
        array(item, "resources");
        if (resource.size() > 0) item.getAsJsonArray("resources").add(resource);
        return item;
    }

    private synchronized Backend.Reply image(Backend.Request request) {
        byte[] image = images.get(request.group(1));
        return image == null ? Backend.status(404) : Backend.file(image, "image/jpeg");
    }

    /** RateFeed and RateComment: the author's rating, which replaces an earlier one; one's own cannot be rated. */
    private synchronized Backend.Reply rate(Backend.Request request) {
        JsonObject item = find(request.group(2)), body = request.json();
        String pid = body.getAsJsonObject("author").get("pid").getAsString(), value = text(body, "value");
        if (item == null || accounts.byPid(pid) == null) return Backend.status(404);
        if (pid.equals(text(item, "author"))) return Backend.status(403);
        if (!Arrays.asList(LEVELS).contains(value)) return Backend.status(400);
        JsonObject rating = new JsonObject();
        rating.addProperty("id", String.valueOf(next++));
        rating.addProperty("value", value);
        ratings(item).add(pid, rating);
        return Backend.object(rating);
    }

    /** DeleteRateComment: takes back the rating of that id. */
    private synchronized Backend.Reply deleteRating(Backend.Request request) {
        for (JsonObject item : items()) {
            for (Map.Entry<String, JsonElement> rating : ratings(item).entrySet()) {
                if (request.group(1).equals(text(rating.getValue().getAsJsonObject(), "id"))) {
                    ratings(item).remove(rating.getKey());
                    return Backend.object(rating.getValue().getAsJsonObject());
                }
            }
        }
        return Backend.status(404);
    }

    /** DeleteFeed and DeleteComment. */
    private synchronized Backend.Reply delete(Backend.Request request) {
        List<JsonArray> lists = new ArrayList<>();
        if ("feeds".equals(request.group(1))) {
            lists.add(feeds);
        } else {
            for (JsonElement feed : feeds) lists.add(array(feed.getAsJsonObject(), "comments"));
        }
        for (JsonArray list : lists) {
            for (JsonElement item : list) {
                if (request.group(2).equals(text(item.getAsJsonObject(), "id"))) {
                    list.remove(item);
                    JsonArray data = new JsonArray();
                    data.add(reply(item.getAsJsonObject(), null));
                    return Backend.list(data, null);
                }
            }
        }
        return Backend.status(404);
    }

    /** UnfollowFeed: the member "pid" no longer gets the feed. */
    private synchronized Backend.Reply unfollow(Backend.Request request) {
        JsonObject feed = find(request.group(1));
        String pid = request.param("pid");
        if (feed == null || accounts.byPid(pid) == null) return Backend.status(404);
        if (!array(feed, "unfollowedBy").contains(new JsonPrimitive(pid))) feed.getAsJsonArray("unfollowedBy").add(pid);
        JsonObject data = new JsonObject();
        data.add("feed", feed.get("id"));
        data.addProperty("pid", pid);
        return Backend.object(data);
    }

    /** FindCommentFeed: newest first ("reverseOrder" for oldest first), paged by the "before" cursor. */
    private synchronized Backend.Reply findComments(Backend.Request request) {
        JsonObject feed = find(request.group(1));
        if (feed == null || !feed.has("cmy")) return Backend.status(404);
        JsonArray comments = array(feed, "comments"), found = new JsonArray();
        boolean oldestFirst = "true".equals(request.param("reverseOrder"));
        for (int i = 0; i < comments.size(); i++) {
            found.add(reply(comments.get(oldestFirst ? i : comments.size() - 1 - i).getAsJsonObject(), request.param("contextUser")));
        }
        return page(found, request, "before");
    }

    /** A feed or comment as the app reads it, with its author, resources, rating counts and the user's own rating. */
    private JsonObject reply(JsonObject item, String user) {
        JsonObject reply = new JsonObject();
        for (String key : new String[] {"id", "text", "createdAt", "type", "idRef"}) {
            if (item.has(key)) reply.add(key, item.get(key));
        }
        JsonObject author = new JsonObject(), owner = accounts.byPid(text(item, "author"));
        author.addProperty("id", text(item, "author"));
        if (owner != null) {
            author.add("firstName", owner.get("firstname"));
            author.add("lastName", owner.get("lastname"));
            author.add("photoUrl", owner.get("photoUrl"));
        }
        reply.add("author", author);
        JsonObject resources = new JsonObject();
        resources.add("data", array(item, "resources"));
        reply.add("resources", resources);
        JsonObject metrics = new JsonObject();
        for (String level : LEVELS) {
            long count = ratings(item).entrySet().stream().filter(r -> level.equals(text(r.getValue().getAsJsonObject(), "value"))).count();
            metrics.addProperty("total" + level.charAt(0) + level.substring(1).toLowerCase(), count);
        }
        reply.add("ratingMetrics", metrics);
        if (user != null && ratings(item).has(user)) {
            JsonObject action = new JsonObject();
            action.add("rating", ratings(item).get(user));
            reply.add("contextUserAction", action);
        }
        if (item.has("cmy")) {
            reply.addProperty("totalComments", array(item, "comments").size());
            reply.add("communityId", item.get("cmy"));
        }
        return reply;
    }

    /** One page of a list: "limit" items from the offset in the cursor, with the cursor of the next page if any. */
    private static Backend.Reply page(JsonArray found, Backend.Request request, String cursor) {
        int from = request.param(cursor) == null ? 0 : Integer.parseInt(request.param(cursor));
        int to = Math.min(found.size(), from + Integer.parseInt(request.param("limit")));
        JsonArray data = new JsonArray();
        for (int i = from; i < to; i++) data.add(found.get(i));
        JsonObject cursors = new JsonObject(), metadata = new JsonObject(), reply = new JsonObject();
        if (to < found.size()) cursors.addProperty(cursor, String.valueOf(to));
        metadata.add("cursors", cursors);
        metadata.addProperty("total", found.size());
        reply.addProperty("result", true);
        reply.add("data", data);
        reply.add("metadata", metadata);
        return Backend.ok(reply);
    }

    /** Every feed and comment. */
    private List<JsonObject> items() {
        List<JsonObject> items = new ArrayList<>();
        for (JsonElement feed : feeds) {
            items.add(feed.getAsJsonObject());
            for (JsonElement comment : array(feed.getAsJsonObject(), "comments")) items.add(comment.getAsJsonObject());
        }
        return items;
    }

    private JsonObject find(String id) {
        for (JsonObject item : items()) {
            if (text(item, "id").equals(id)) return item;
        }
        return null;
    }

    private static JsonArray array(JsonObject item, String key) {
        if (!item.has(key)) item.add(key, new JsonArray());
        return item.getAsJsonArray(key);
    }

    private static JsonObject ratings(JsonObject item) {
        if (!item.has("ratings")) item.add("ratings", new JsonObject());
        return item.getAsJsonObject("ratings");
    }

    private static String text(JsonObject object, String key) {
        return object.has(key) && !object.get(key).isJsonNull() ? object.get(key).getAsString() : "";
    }

    private static boolean blank(String text) {
        return text == null || text.trim().isEmpty();
    }
}
