package stub.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import javax.imageio.ImageIO;

/**
 * The back end's account calls and its users (see Backend). Users are the seed's "users" with md5
 * passwords; their "id" (the app's pid) is the md5 of their numeric "idPerson"; personType "1"
 * marks an account not yet enabled, "categories" the followed ids.
 */
public class Accounts {

    private static final String PHOTO = "/ecforce/v2/users/(\\w+)/image";

    private final JsonArray users, countries, places, categories;
    private final Map<String, String> tokens = new HashMap<>(), refreshTokens = new HashMap<>();
    private final Map<String, byte[]> photos = new HashMap<>();

    public Accounts(Backend backend) {
        users = backend.seedArray("users");
        countries = backend.seedArray("countries");
        places = backend.seedArray("places");
        categories = backend.seedArray("categories");
        backend.on("POST", "members-api.example", "/v2/user/check_email", this::checkEmail);
        backend.on("POST", "members-api.example", "/v2/user/insert", this::register);
        backend.on("POST", "members-api.example", "/v2/user/login", this::login);
        backend.on("POST", "members-api.example", "/v2/user/change_password", this::changePassword);
        backend.on("PUT", "legacy-api.example", "/rest/ecforce/credentials", this::forgotPassword);
        backend.on("GET", "panel-api.example", "/rest/ecforce/enableAccount", this::enableAccount);
        backend.on("POST", "api.example", "/auth/v1/oauth", this::oauth);
        backend.on("GET", "api-two.example", "/v2/local/autocomplete/([^/]*)/([^/]*)/([^/]*)/\\d+", this::findLocation);
        backend.on("GET", "api.opinion-panel.example", "/v2/local/countries_by_community/1/\\d+", r -> found(countries));
        backend.on("POST", "api-b.example", PHOTO, this::uploadPhoto);
        backend.on("GET", "api-b.example", PHOTO, this::photo);
        backend.on("GET", "api.feeds.example", "/ecforce/iv2/categories", this::findCategory);
        backend.on("GET", "www.survey-panel.example", "/assets/images/categories/(.+)", this::categoryImage);
        backend.on("POST", "api.example", "/ecforce/iv2/relationships/categories", this::insertCategory);
    }

    /** The user whose "id" (the app's pid) is given, or null. */
    public synchronized JsonObject byPid(String pid) {
        return find("id", pid);
    }

    public synchronized JsonObject byUserNet(String idUserNet) {
        return find("idUserNet", idUserNet);
    }

    public synchronized JsonObject byEmail(String email) {
        return find("email", email);
    }

    /** The user of an "Authorization: Bearer ..." header's token from GetOAuthToken, or null. */
    public synchronized JsonObject byToken(String authorization) {
        return authorization == null ? null : byPid(tokens.get(authorization.replaceFirst("^Bearer ", "")));
    }

    private JsonObject find(String key, String value) {
        for (JsonElement user : users) {
            JsonElement field = user.getAsJsonObject().get(key);
            if (value != null && field != null && value.equalsIgnoreCase(field.getAsString())) return user.getAsJsonObject();
        }
        return null;
    }

    private synchronized Backend.Reply checkEmail(Backend.Request request) {
        return Backend.ok(result(byEmail(request.param("email")) != null));
    }

    private synchronized Backend.Reply register(Backend.Request request) throws Exception {
        if (request.param("password") == null || byEmail(request.param("email")) != null) return Backend.status(400);
        JsonObject user = new JsonObject();
        long person = next("idPerson");
        user.addProperty("id", md5(String.valueOf(person)));
        user.addProperty("idPerson", person);
        user.addProperty("idUserNet", next("idUserNet"));
        user.addProperty("email", request.param("email"));
        user.addProperty("password", md5(request.param("password")));
        user.addProperty("firstname", request.param("name"));
        user.addProperty("lastname", request.param("surname"));
        user.addProperty("male", Boolean.valueOf(request.param("gender")));
        user.addProperty("birthDate", request.param("birthDate"));
        user.addProperty("language", Integer.valueOf(request.param("languages")));
        for (String key : new String[] {"liveCountry", "liveState", "liveCity"}) {
            user.addProperty(key, Integer.valueOf(request.param(key)));
        }
        user.addProperty("nameCountry", countryName(request.param("liveCountry")));
        user.addProperty("photoUrl", "https://api-b.example/ecforce/v2/users/" + user.get("id").getAsString() + "/image");
        user.addProperty("personType", "1");
        user.addProperty("verifiedAccount", "false");
        user.add("categories", new JsonArray());
        users.add(user);
        JsonObject reply = result(true);
        reply.add("id_person", user.get("id"));
        return Backend.ok(reply);
    }

    private long next(String key) {
        long max = 0;
        for (JsonElement user : users) max = Math.max(max, user.getAsJsonObject().get(key).getAsLong());
        return max + 1;
    }

    private String countryName(String id) {
        for (JsonElement country : countries) {
            if (country.getAsJsonObject().get("id").getAsString().equals(id)) return country.getAsJsonObject().get("name").getAsString();
        }
        return null;
    }

    /** The app sends the md5 of the password at login. */
    private synchronized Backend.Reply login(Backend.Request request) {
        JsonObject user = byEmail(request.param("email"));
        if (!matches(user, request.param("password"))) return Backend.ok(result(false));
        JsonObject reply = user.deepCopy();
        reply.remove("password");
        reply.addProperty("result", true);
        return Backend.ok(reply);
    }

    private static boolean matches(JsonObject user, String md5) {
        return user != null && user.get("password").getAsString().equals(md5);
    }

    private synchronized Backend.Reply changePassword(Backend.Request request) {
        JsonObject user = byEmail(request.param("email"));
        boolean changed = matches(user, request.param("password")) && request.param("new_password") != null;
        if (changed) user.addProperty("password", request.param("new_password"));
        return Backend.ok(result(changed));
    }

    private synchronized Backend.Reply forgotPassword(Backend.Request request) {
        return Backend.ok(result(byEmail(request.param("email")) != null));
    }

    /** The double opt-in: enables the account, so that the next login gets a token. */
    private synchronized Backend.Reply enableAccount(Backend.Request request) {
        JsonObject user = byPid(request.param("pid"));
        if (user == null) return Backend.status(404);
        user.addProperty("personType", "2");
        user.addProperty("verifiedAccount", "true");
        return Backend.ok(result(true));
    }

    /** Password grant (plain password) or refresh grant; a refresh token serves once. */
    private synchronized Backend.Reply oauth(Backend.Request request) throws Exception {
        JsonObject body = request.json();
        JsonObject user = byEmail(text(body, "username"));
        String grant = text(body, "grantType");
        boolean granted = user != null && ("password".equals(grant) ? matches(user, md5(text(body, "password")))
                : "refresh_token".equals(grant) && user.get("id").getAsString().equals(refreshTokens.remove(text(body, "refresh_token"))));
        if (!granted) return Backend.status(401);
        JsonObject data = new JsonObject();
        data.addProperty("token", UUID.randomUUID().toString());
        data.addProperty("refreshToken", UUID.randomUUID().toString());
        tokens.put(data.get("token").getAsString(), user.get("id").getAsString());
        refreshTokens.put(data.get("refreshToken").getAsString(), user.get("id").getAsString());
        return Backend.object(data);
    }

    private static String text(JsonObject body, String key) {
        return body.has(key) ? body.get(key).getAsString() : "";
    }

    /** Path: city, state, country ("all" for any), language; names match by their start. */
    private synchronized Backend.Reply findLocation(Backend.Request request) {
        JsonArray data = new JsonArray();
        for (JsonElement element : places) {
            JsonObject place = element.getAsJsonObject().deepCopy();
            place.addProperty("nameCountry", countryName(place.get("idCountry").getAsString()));
            if (starts(place, "nameCity", request.group(1)) && starts(place, "nameState", request.group(2))
                    && starts(place, "nameCountry", request.group(3))) data.add(place);
        }
        return found(data);
    }

    private static boolean starts(JsonObject place, String key, String segment) {
        String text = URLDecoder.decode(segment, StandardCharsets.UTF_8).toLowerCase();
        return "all".equals(text) || place.get(key).getAsString().toLowerCase().startsWith(text);
    }

    private static Backend.Reply found(JsonArray data) {
        JsonObject reply = result(true);
        reply.addProperty("error_message", data.size() == 0 ? "Nothing found" : "");
        reply.add("data", data);
        return Backend.ok(reply);
    }

    private static JsonObject result(boolean result) {
        JsonObject reply = new JsonObject();
        reply.addProperty("result", result);
        return reply;
    }

    /** Keeps the photo, served by photo() at the same path: the user's photoUrl. */
    private synchronized Backend.Reply uploadPhoto(Backend.Request request) {
        JsonObject user = byPid(request.group(1));
        Backend.Part file = request.parts.get("uploadedFile");
        if (user == null || file == null) return Backend.status(user == null ? 404 : 400);
        photos.put(user.get("id").getAsString(), file.data);
        return Backend.ok(result(true));
    }

    private synchronized Backend.Reply photo(Backend.Request request) {
        byte[] photo = photos.get(request.group(1));
        return photo == null ? Backend.status(404) : Backend.file(photo, "image/jpeg");
    }

    /** A category's icon (a small PNG) at the category's imagePath. */
    private synchronized Backend.Reply categoryImage(Backend.Request request) throws Exception {
        for (JsonElement category : categories) {
            if (text(category.getAsJsonObject(), "imagePath").equals(request.group(1))) {
                ByteArrayOutputStream png = new ByteArrayOutputStream();
                ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", png);
                return Backend.file(png.toByteArray(), "image/png");
            }
        }
        return Backend.status(404);
    }

    private synchronized Backend.Reply findCategory(Backend.Request request) {
        JsonObject user = byPid(request.param("notFollowedBy"));
        JsonArray data = new JsonArray();
        for (JsonElement category : categories) {
            if (user == null || !user.getAsJsonArray("categories").contains(category.getAsJsonObject().get("id"))) data.add(category);
        }
        return Backend.list(data, null);
    }

    /** Body: pid and the ids (as strings) of the categories to follow; answers the followed ones. */
    private synchronized Backend.Reply insertCategory(Backend.Request request) {
        JsonObject body = request.json();
        JsonObject user = byPid(text(body, "pid"));
        if (user == null) return Backend.status(404);
        JsonArray followed = user.getAsJsonArray("categories");
        for (JsonElement id : body.getAsJsonArray("categories")) {
            if (!followed.contains(new JsonPrimitive(id.getAsLong()))) followed.add(id.getAsLong());
        }
        JsonArray data = new JsonArray();
        for (JsonElement category : categories) {
            if (followed.contains(category.getAsJsonObject().get("id"))) data.add(category);
        }
        return Backend.list(data, null);
    }

    static String md5(String text) throws Exception {
        byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
        return String.format("%032x", new BigInteger(1, digest));
    }
}
