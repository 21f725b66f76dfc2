package stub.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The back end's communities and connections calls (see Backend). The seed's "communities" lie
 * under a main community ("mainCmy") and have their theme in "configurations"; "memberships"
 * (id, pid, cmy) say who joined which, "followings" (pid, uid) who follows whom.
 */
public class Communities {

    private final Accounts accounts;
    private final JsonArray communities, memberships, followings;
    private final JsonObject configurations;
    private long next = 1000;

    public Communities(Backend backend, Accounts accounts) {
        this.accounts = accounts;
        JsonObject seed = backend.seed.getAsJsonObject("communities");
        communities = seed.getAsJsonArray("communities").deepCopy();
        memberships = seed.getAsJsonArray("memberships").deepCopy();
        followings = seed.getAsJsonArray("followings").deepCopy();
        configurations = seed.getAsJsonObject("configurations");
        for (String host : new String[] {"api.research-lab.example", "api-one.example"}) {
            backend.on("GET", host, "/ecforce/iv2/communities", this::findCommunity);
        }
        backend.on("GET", "api.research-lab.example", "/ecforce/iv2/communities/(\\d+)/configurations", this::configuration);
        backend.on("POST", "community-api.example", "/ecforce/iv2/memberships", this::join);
        backend.on("DELETE", "social-api.example", "/ecforce/iv2/memberships/(\\w*)", this::leave);
        backend.on("GET", "api-one.example", "/ecforce/iv2/relationships/users", this::findMyConnection);
        backend.on("DELETE", "social-api.example", "/ecforce/iv2/relationships/users/\\d+", this::unfollow);
        backend.on("GET", "api.social-platform.example", "/ecforce/iv2/recomendations", this::suggest);
        backend.on("POST", "api.example", "/ecforce/iv2/relationships/users", this::follow);
    }

    /** FindCommunity and FindListChannel: the communities under "cmy" as "contextUser" sees them. */
    private synchronized Backend.Reply findCommunity(Backend.Request request) {
        String pid = request.param("contextUser");
        JsonArray data = new JsonArray();
        for (JsonElement element : communities) {
            JsonObject community = element.getAsJsonObject().deepCopy();
            int id = community.get("id").getAsInt();
            if (!community.remove("mainCmy").getAsString().equals(request.param("cmy"))) continue;
            JsonObject membership = membership(pid, id);
            community.addProperty("followebByContextUser", membership != null);
            community.addProperty("idMembership", membership == null ? "" : membership.get("id").getAsString());
            community.addProperty("memberCount", members(id).size());
            community.addProperty("feedCount", Feeds.current.count(id));
            data.add(community);
        }
        return Backend.list(data, null);
    }

    /** FindCommunityConfiguration: the community's theme as its THEME_SPEC item. */
    private synchronized Backend.Reply configuration(Backend.Request request) {
        if (community(Integer.parseInt(request.group(1))) == null) return Backend.status(404);
        JsonArray items = new JsonArray();
        if (configurations.has(request.group(1))) {
            JsonObject theme = new JsonObject(), item = new JsonObject();
            theme.add("colors", configurations.get(request.group(1)));
            item.addProperty("key", "THEME_SPEC");
            item.add("value", theme);
            items.add(item);
        }
        JsonObject data = new JsonObject();
        data.add("itens", items);
        return Backend.object(data);
    }

    /** ConnectCommunity: the author joins the community and gets the membership's id. */
    private synchronized Backend.Reply join(Backend.Request request) {
        JsonObject body = request.json();
        String pid = body.getAsJsonObject("author").get("pid").getAsString();
        int cmy = body.getAsJsonObject("cmy").get("id").getAsInt();
        if (accounts.byPid(pid) == null || community(cmy) == null) return Backend.status(404);
        if (membership(pid, cmy) != null) return Backend.status(409);
        JsonObject membership = new JsonObject();
        membership.addProperty("id", next++);
        membership.addProperty("pid", pid);
        membership.addProperty("cmy", cmy);
        memberships.add(membership);
        JsonObject data = new JsonObject();
        data.add("id", membership.get("id"));
        return Backend.object(data);
    }

    /** RemoveCommunity: the membership of that id ends, if it is the "authorPid"'s. */
    private synchronized Backend.Reply leave(Backend.Request request) {
        for (JsonElement membership : memberships) {
            JsonObject m = membership.getAsJsonObject();
            if (m.get("id").getAsString().equals(request.group(1)) && m.get("pid").getAsString().equals(request.param("authorPid"))) {
                memberships.remove(membership);
                return Backend.object(m);
            }
        }
        return Backend.status(404);
    }

    /** FindMyConnection: the members "pid" follows, newest first, "limit" from "offset". */
    private synchronized Backend.Reply findMyConnection(Backend.Request request) {
        String pid = request.param("pid");
        if (accounts.byPid(pid) == null) return Backend.status(404);
        List<String> followed = followed(pid);
        List<String> newest = new ArrayList<>();
        for (int i = followed.size() - 1; i >= 0; i--) newest.add(followed.get(i));
        return connections(newest, request);
    }

    /** FindSuggestedConnection: the members of the communities under "cmy" whom "pid" does not follow, newest members first. */
    private synchronized Backend.Reply suggest(Backend.Request request) {
        String pid = request.param("pid");
        if (accounts.byPid(pid) == null) return Backend.status(404);
        List<String> suggested = new ArrayList<>();
        for (int i = memberships.size() - 1; i >= 0; i--) {
            JsonObject m = memberships.get(i).getAsJsonObject();
            JsonObject community = community(m.get("cmy").getAsInt());
            String uid = m.get("pid").getAsString();
            if (community != null && community.get("mainCmy").getAsString().equals(request.param("cmy")) && !uid.equals(pid)
                    && !followed(pid).contains(uid) && !suggested.contains(uid)) suggested.add(uid);
        }
        return connections(suggested, request);
    }

    private Backend.Reply connections(List<String> uids, Backend.Request request) {
        int from = Integer.parseInt(request.param("offset")), to = Math.min(uids.size(), from + Integer.parseInt(request.param("limit")));
        JsonArray data = new JsonArray();
        for (int i = from; i < to; i++) data.add(connection(uids.get(i), request.param("pid")));
        return Backend.list(data, null);
    }

    /** InsertConnection: "pid" follows "uid". */
    private synchronized Backend.Reply follow(Backend.Request request) {
        JsonObject body = request.json();
        String pid = body.get("pid").getAsString(), uid = body.get("uid").getAsString();
        if (accounts.byPid(pid) == null || accounts.byPid(uid) == null) return Backend.status(404);
        if (pid.equals(uid) || followed(pid).contains(uid)) return Backend.status(409);
        JsonObject following = new JsonObject();
        following.addProperty("pid", pid);
        following.addProperty("uid", uid);
        followings.add(following);
        JsonArray data = new JsonArray();
        data.add(connection(uid, pid));
        return Backend.list(data, null);
    }

    /** RemoveConnection: "pid" stops following "uid". */
    private synchronized Backend.Reply unfollow(Backend.Request request) {
        for (JsonElement following : followings) {
            JsonObject f = following.getAsJsonObject();
            if (f.get("pid").getAsString().equals(request.param("pid")) && f.get("uid").getAsString().equals(request.param("uid"))) {
                followings.remove(following);
                JsonArray data = new JsonArray();
                data.add(connection(request.param("uid"), request.param("pid")));
                return Backend.list(data, null);
            }
        }
        return Backend.status(404);
    }

    /** A member as a connection of the viewer, with the number of members both follow. */
    private JsonObject connection(String uid, String viewer) {
        JsonObject user = accounts.byPid(uid), connection = new JsonObject(), mutual = new JsonObject();
        List<String> common = followed(uid);
        common.retainAll(followed(viewer));
        connection.addProperty("pid", uid);
        connection.add("firstName", user.get("firstname"));
        connection.add("lastName", user.get("lastname"));
        connection.add("photoURL", user.get("photoUrl"));
        mutual.addProperty("users", common.size());
        connection.add("mutual", mutual);
        return connection;
    }

    private List<String> followed(String pid) {
        List<String> uids = new ArrayList<>();
        for (JsonElement following : followings) {
            if (following.getAsJsonObject().get("pid").getAsString().equals(pid)) uids.add(following.getAsJsonObject().get("uid").getAsString());
        }
        return uids;
    }

    private List<String> members(int cmy) {
        List<String> pids = new ArrayList<>();
        for (JsonElement membership : memberships) {
            if (membership.getAsJsonObject().get("cmy").getAsInt() == cmy) pids.add(membership.getAsJsonObject().get("pid").getAsString());
        }
        return pids;
    }

    private JsonObject membership(String pid, int cmy) {
        for (JsonElement membership : memberships) {
            JsonObject m = membership.getAsJsonObject();
            if (m.get("cmy").getAsInt() == cmy && m.get("pid").getAsString().equals(pid)) return m;
        }
        return null;
    }

    private JsonObject community(int id) {
        for (JsonElement community : communities) {
            if (community.getAsJsonObject().get("id").getAsInt() == id) return community.getAsJsonObject();
        }
        return null;
    }
}
