package stub.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The back end's rewards calls (see Backend), from the seed's "rewards": points and store opt-outs
 * by pid, products and the category names that pick their type, diamonds earned by pid as
 * [amount, days ago], badges earned at a diamond total; the counts of open surveys and quick
 * surveys come from Surveys.
 */
public class Rewards {

    private static final JsonObject NOBODY = JsonParser.parseString("{\"likes\": 0, \"disLikes\": 0, \"stars\": 0, \"earned\": []}").getAsJsonObject();

    private final Accounts accounts;
    private final JsonObject seed;
    private final Map<String, Long> points = new HashMap<>();
    private int purchases;

    public Rewards(Backend backend, Accounts accounts) {
        this.accounts = accounts;
        seed = backend.seed.getAsJsonObject("rewards").deepCopy();
        for (Map.Entry<String, JsonElement> entry : seed.getAsJsonObject("points").entrySet()) {
            points.put(entry.getKey(), entry.getValue().getAsLong());
        }
        backend.on("GET", "api.opinions.example", "/v2/incentive/ecpoints/saldo/(\\w+)", this::balancePoint);
        backend.on("GET", "api.opinions.example", "/v2/incentive/diamond/balance/(\\w+)", this::balanceDiamonds);
        backend.on("GET", "api.research-lab.example", "/eckrm/v1/surveys", this::countSurveys);
        backend.on("GET", "api.opinion-panel.example", "/v2/dialog/quicksurvey/user/(\\d+)/count/\\d+", this::countQuickSurveys);
        backend.on("GET", "api.social-platform.example", "/ecforce/iv2/users/(\\w+)/optout", this::optout);
        backend.on("POST", "api.panel-platform.example", "/v2/shop/retrieve_product_by_category_name", this::products);
        backend.on("POST", "members-api.example", "/v2/shop/trade/buy", this::buy);
        backend.on("GET", "api.opinions.example", "/v2/incentive/botton/all/user/(\\d+)/language/(\\d+)", this::badges);
        backend.on("GET", "api.panel-platform.example", "/v2/incentive/diamond/ranking/(\\d+)/cmy/\\d+", this::ranking);
        backend.on("GET", "panel-api.example", "/rest/eckrm/ranking/user/(\\w+)/community/\\d+/(\\w+)", this::rankingByPeriod);
    }

    private synchronized Backend.Reply balancePoint(Backend.Request request) {
        JsonObject reply = known(accounts.byPid(request.group(1)));
        reply.addProperty("points", points.getOrDefault(request.group(1), 0L));
        return Backend.ok(reply);
    }

    private synchronized Backend.Reply balanceDiamonds(Backend.Request request) {
        JsonObject balance = new JsonObject();
        balance.addProperty("balance", String.valueOf(diamonds(request.group(1), Integer.MAX_VALUE)[0]));
        // A member who has never earned diamonds has no balance yet.
        return data(known(accounts.byPid(request.group(1))), seed.getAsJsonObject("diamonds").has(request.group(1)) ? one(balance) : new JsonArray());
    }

    /** Amount and count of the diamonds that the pid earned in the last days. */
    private long[] diamonds(String pid, int days) {
        long[] sum = new long[2];
        for (JsonElement earned : person(pid).getAsJsonArray("earned")) {
            if (earned.getAsJsonArray().get(1).getAsInt() < days) {
                sum[0] += earned.getAsJsonArray().get(0).getAsLong();
                sum[1]++;
            }
        }
        return sum;
    }

    private JsonObject person(String pid) {
        JsonObject person = seed.getAsJsonObject("diamonds").getAsJsonObject(pid);
        return person != null ? person : NOBODY;
    }

    /** Query: pid, cmy and the projectType list; metaOnly replies carry only metadata.total, the open ones that Surveys keeps. */
    private Backend.Reply countSurveys(Backend.Request request) {
        JsonObject reply = known(accounts.byPid(request.param("pid")));
        reply.add("data", new JsonArray());
        JsonObject metadata = new JsonObject();
        metadata.addProperty("total", Surveys.current.openProjects(request.param("pid"), request.param("cmy"), request.param("projectType")).size());
        reply.add("metadata", metadata);
        return Backend.ok(reply);
    }

    /** The quick surveys that the member has not finalized, as Surveys keeps them. */
    private Backend.Reply countQuickSurveys(Backend.Request request) {
        JsonObject user = accounts.byUserNet(request.group(1));
        JsonObject count = new JsonObject();
        count.addProperty("total", user == null ? 0 : Surveys.current.feeds(user.get("id").getAsString()).size());
        return data(known(user), one(count));
    }

    private synchronized Backend.Reply optout(Backend.Request request) {
        JsonArray data = new JsonArray();
        JsonElement date = seed.getAsJsonObject("optouts").get(request.group(1));
        if (date != null) {
            JsonObject optout = new JsonObject();
            optout.addProperty("pid", request.group(1));
            optout.add("dateOptout", date);
            data.add(optout);
        }
        return Backend.list(data, null);
    }

    /** Form: usernet and category_name, whose wording (any case) names one product type. */
    private synchronized Backend.Reply products(Backend.Request request) {
        String type = null;
        for (Map.Entry<String, JsonElement> names : seed.getAsJsonObject("categories").entrySet()) {
            if (names.getValue().getAsJsonArray().contains(new JsonPrimitive(String.valueOf(request.param("category_name")).toLowerCase()))) {
                type = names.getKey();
            }
        }
        JsonArray data = new JsonArray();
        for (JsonElement product : seed.getAsJsonArray("products")) {
            if (product.getAsJsonObject().get("type").getAsString().equals(type)) data.add(product);
        }
        return data(result(true, data.size() == 0 ? "No products in this category" : ""), data);
    }

    /** Form: id_usernet, id_product, st_infocontent; the product's own price is taken. */
    private synchronized Backend.Reply buy(Backend.Request request) {
        JsonObject user = accounts.byUserNet(request.param("id_usernet"));
        JsonObject product = null;
        for (JsonElement element : seed.getAsJsonArray("products")) {
            if (element.getAsJsonObject().get("id").getAsString().equals(request.param("id_product"))) product = element.getAsJsonObject();
        }
        if (user == null || product == null || List.of("", "null").contains(String.valueOf(request.param("st_infocontent")))) {
            return Backend.ok(result(false, "Invalid purchase"));
        }
        String pid = user.get("id").getAsString();
        long balance = points.getOrDefault(pid, 0L) - product.get("points").getAsLong();
        if (balance < 0) return Backend.ok(result(false, "Not enough points"));
        points.put(pid, balance);
        JsonObject recharge = new JsonObject();
        recharge.addProperty("id_usernet_product", ++purchases);
        recharge.addProperty("balance", String.valueOf(balance));
        JsonObject reply = result(true, "");
        reply.add("data", recharge);
        return Backend.ok(reply);
    }

    /** Path: idUserNet and language (1 pt, 2 es, else en); a badge is earned at its diamond total. */
    private synchronized Backend.Reply badges(Backend.Request request) {
        JsonObject user = accounts.byUserNet(request.group(1));
        int language = Math.min(Integer.parseInt(request.group(2)), 3) - 1;
        JsonArray data = new JsonArray();
        for (JsonElement element : user == null ? new JsonArray() : seed.getAsJsonArray("badges")) {
            JsonObject badge = element.getAsJsonObject();
            JsonObject botton = new JsonObject();
            for (String key : new String[] {"id", "name", "community"}) botton.add(key, badge.get(key));
            botton.add("title", badge.getAsJsonArray("title").get(language));
            botton.add("desciption", badge.getAsJsonArray("text").get(language));
            botton.add("bottonLongDescription", badge.getAsJsonArray("text").get(language));
            botton.addProperty("earned", diamonds(user.get("id").getAsString(), Integer.MAX_VALUE)[0] >= badge.get("diamonds").getAsLong());
            data.add(botton);
        }
        return data(known(user), data);
    }

    /** The persons with diamonds and the asking user, most diamonds of the last days first. */
    private List<JsonObject> rank(JsonObject asking, int days) {
        List<String> pids = new ArrayList<>(seed.getAsJsonObject("diamonds").keySet());
        if (asking != null && !pids.contains(asking.get("id").getAsString())) pids.add(asking.get("id").getAsString());
        List<JsonObject> ranking = new ArrayList<>();
        for (String pid : pids) {
            JsonObject entry = person(pid).deepCopy();
            long[] sum = diamonds(pid, days);
            entry.add("user", accounts.byPid(pid));
            entry.addProperty("diamonds", sum[0]);
            entry.addProperty("comments", sum[1]);
            if (entry.get("user") != null) ranking.add(entry);
        }
        ranking.sort((a, b) -> Long.compare(b.get("diamonds").getAsLong(), a.get("diamonds").getAsLong()));
        return ranking;
    }

    private synchronized Backend.Reply ranking(Backend.Request request) {
        JsonObject asking = accounts.byUserNet(request.group(1));
        JsonArray data = new JsonArray();
        for (JsonObject entry : rank(asking, Integer.MAX_VALUE)) {
            JsonObject user = entry.getAsJsonObject("user"), ranking = new JsonObject();
            ranking.addProperty("rank", data.size() + 1);
            ranking.add("qtd", entry.get("diamonds"));
            ranking.add("firstname", user.get("firstname"));
            ranking.add("id_person", user.get("idPerson"));
            ranking.add("id_usernet", user.get("idUserNet"));
            data.add(ranking);
        }
        return data(known(asking), data);
    }

    /** Path: pid and period, MONTHLY (last 30 days) or WEEKLY (last 7). */
    private synchronized Backend.Reply rankingByPeriod(Backend.Request request) {
        JsonObject asking = accounts.byPid(request.group(1));
        int days = "WEEKLY".equals(request.group(2)) ? 7 : "MONTHLY".equals(request.group(2)) ? 30 : 0;
        if (asking == null || days == 0) return Backend.status(asking == null ? 404 : 400);
        JsonArray data = new JsonArray();
        for (JsonObject entry : rank(asking, days)) {
            JsonObject user = entry.getAsJsonObject("user");
            entry.addProperty("position", data.size() + 1);
            entry.addProperty("name", user.get("firstname").getAsString() + " " + user.get("lastname").getAsString());
            entry.add("idPerson", user.get("idPerson"));
            entry.add("idUsernet", user.get("idUserNet"));
            entry.remove("user");
            entry.remove("earned");
            data.add(entry);
        }
        return data(known(asking), data);
    }

    private static JsonObject known(JsonObject user) {
        return result(user != null, user != null ? "" : "Unknown user");
    }

    private static JsonObject result(boolean result, String errorMessage) {
        JsonObject reply = new JsonObject();
        reply.addProperty("result", result);
        reply.addProperty("error_message", errorMessage);
        return reply;
    }

    private static Backend.Reply data(JsonObject reply, JsonArray data) {
        reply.add("data", data);
        return Backend.ok(reply);
    }

    private static JsonArray one(JsonObject element) {
        JsonArray array = new JsonArray();
        array.add(element);
        return array;
    }
}
