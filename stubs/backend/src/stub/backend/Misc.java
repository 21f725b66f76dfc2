package stub.backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * The back end's misc calls (see Backend): the store page that VersionChecker reads, push tokens
 * (by token) and audience recognition activations (by pid).
 */
public class Misc {

    private final Accounts accounts;
    private final JsonObject versions, pushTokens = new JsonObject(), activations = new JsonObject();

    public Misc(Backend backend, Accounts accounts) {
        this.accounts = accounts;
        // The seed's "storeVersions" maps app id to version; a PUT with "version" publishes another.
        versions = backend.seed.getAsJsonObject("storeVersions").deepCopy();
        backend.on("GET", "play.google.com", "/store/apps/details", this::storePage);
        backend.on("PUT", "play.google.com", "/store/apps/details", this::publish);
        backend.on("POST", "push-service.example", "/v1/users", this::registerPush);
        backend.on("GET", "push-service.example", "/v1/users/([^/]+)", r -> found(pushTokens, r.group(1)));
        backend.on("DELETE", "push.example", "/v1/users/([^/]+)", this::unregisterPush);
        backend.on("POST", "activation-api.example", "/external/v2/audience/activations", this::activate);
        backend.on("GET", "activation-api.example", "/external/v2/audience/activations/(\\w+)", r -> found(activations, r.group(1)));
    }

    private synchronized Backend.Reply storePage(Backend.Request request) {
        return versions.has(request.param("id"))
                ? Backend.html("<div itemprop=\"softwareVersion\">" + versions.get(request.param("id")).getAsString() + "</div>")
                : Backend.status(404);
    }

    private synchronized Backend.Reply publish(Backend.Request request) {
        versions.addProperty(request.param("id"), request.param("version"));
        return storePage(request);
    }

    private synchronized Backend.Reply found(JsonObject map, String key) {
        JsonElement value = map.get(key);
        return value == null ? Backend.status(404) : Backend.ok(value);
    }

    /** Form: gcm (the token), pid, cmy, platform; the token is kept for a known member. */
    private synchronized Backend.Reply registerPush(Backend.Request request) {
        String token = request.param("gcm");
        if (token == null || token.isEmpty() || accounts.byPid(request.param("pid")) == null) return Backend.status(400);
        JsonObject registration = new JsonObject();
        for (String key : new String[] {"pid", "cmy", "platform"}) registration.addProperty(key, request.param(key));
        pushTokens.add(token, registration);
        return Backend.ok(registration);
    }

    private synchronized Backend.Reply unregisterPush(Backend.Request request) {
        JsonElement registration = pushTokens.remove(request.group(1));
        return registration == null ? Backend.status(404) : Backend.ok(registration);
    }

    /** JSON body: pid and active; answers the member's activation. */
    private synchronized Backend.Reply activate(Backend.Request request) {
        JsonObject body = request.json();
        if (!body.has("pid") || !body.has("active") || accounts.byPid(body.get("pid").getAsString()) == null) return Backend.status(404);
        activations.add(body.get("pid").getAsString(), body);
        return Backend.ok(body);
    }
}
