package stub.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * The back end's surveys calls (see Backend), from the seed's "surveys": panel surveys and
 * challenges ("projects", with a challenge's questions), quick surveys (a feed item, which Feeds
 * lists, its questions and the votes so far) and advanced profiles. The panel's pages post to
 * panel.example when a member finishes a survey or profile there.
 */
public class Surveys {

    /** The surveys of this back end, for the quick surveys' feeds that Feeds lists. */
    static Surveys current;

    private final Accounts accounts;
    private final JsonArray projects, quickSurveys, profiles;
    /** "pid/x": challenge x entered ("e302"), survey, challenge or profile x finished, quick survey x finalized ("f501"). */
    private final Set<String> done = new HashSet<>();
    /** Challenge answers by "pid/q" + question id; quick survey answers (JSON) by "pid/s" + survey. */
    private final Map<String, String> answers = new HashMap<>();

    public Surveys(Backend backend, Accounts accounts) {
        this.accounts = accounts;
        JsonObject seed = backend.seed.getAsJsonObject("surveys").deepCopy();
        projects = seed.getAsJsonArray("projects");
        quickSurveys = seed.getAsJsonArray("quickSurveys");
        profiles = seed.getAsJsonArray("advancedProfiles");
        current = this;
        backend.on("GET", "feedback-host.example", "/challenge/(\\d+)", this::enter);
        backend.on("POST", "api.opinion-panel.example", "/attribute_test/questionnaire/ecglobalex/next", this::next);
        backend.on("POST", "surveys.example", "/launch/questionaire/save_answer", this::saveAnswer);
        backend.on("POST", "panel.example", "/(survey|profile)/(\\w+)", this::finish);
        backend.on("GET", "api-two.example", "/v2/dialog/quicksurvey/user/(\\d+)/limit/(\\d+)/page/(\\d+)", this::openQuickSurveys);
        backend.on("GET", "api.panel-platform.example", "/v2/questionnaire/quicksurvey/(\\d+)/\\d+/(\\d+)", this::questions);
        backend.on("POST", "api-a.example", "/v2/questionnaire/quicksurvey/answer", this::answerQuickSurvey);
        backend.on("POST", "api.opinions.example", "/v2/dialog/activity", this::finalizeQuickSurvey);
        backend.on("GET", "api.opinions.example", "/v2/questionnaire/advancedprofiles", this::advancedProfiles);
        backend.on("GET", "api-one.example", "/eckrm/v1/surveys", this::projectPoints);
    }

    /** FindListProjectPoint: the member's open surveys and challenges of the community and types asked. */
    private synchronized Backend.Reply projectPoints(Backend.Request request) {
        String pid = request.param("pid");
        if (accounts.byPid(pid) == null) return Backend.status(404);
        return Backend.list(openProjects(pid, request.param("cmy"), request.param("projectType")), null);
    }

    /** The surveys and challenges of the community and types that the member pid has not finished; urls carry the pid. */
    synchronized JsonArray openProjects(String pid, String cmy, String types) {
        JsonArray data = new JsonArray();
        for (JsonElement element : projects) {
            JsonObject point = element.getAsJsonObject().deepCopy();
            String id = point.getAsJsonObject("project").get("id").getAsString();
            if (!point.remove("cmy").getAsString().equals(cmy) || done.contains(pid + "/" + id)
                    || !Feeds.matches(types, point.getAsJsonObject("project").get("type").getAsString())) continue;
            point.remove("questions");
            point.addProperty("contact", pid + "-" + id);
            point.addProperty("url", point.get("url").getAsString() + "?pid=" + pid);
            data.add(point);
        }
        return data;
    }

    /** The feeds of the quick surveys that the member pid has not finalized, as Feeds keeps its own. */
    synchronized JsonArray feeds(String pid) {
        JsonArray data = new JsonArray();
        for (JsonElement element : quickSurveys) {
            if (!finalized(pid, element)) data.add(element.getAsJsonObject().get("feed").deepCopy());
        }
        return data;
    }

    private boolean finalized(String pid, JsonElement quickSurvey) {
        return done.contains(pid + "/f" + survey(quickSurvey).get("url").getAsString());
    }

    private JsonObject project(String id) {
        for (JsonElement element : projects) {
            if (element.getAsJsonObject().getAsJsonObject("project").get("id").getAsString().equals(id)) return element.getAsJsonObject();
        }
        return null;
    }

    /** CallFeedback: the member enters the challenge through its url. */
    private synchronized Backend.Reply enter(Backend.Request request) {
        String pid = request.param("pid");
        if (accounts.byPid(pid) == null || project(request.group(1)) == null) return Backend.status(404);
        done.add(pid + "/e" + request.group(1));
        return Backend.ok(flag("result", true));
    }

    /** The challenge of id_project (md5 of its id) that the member pid has entered, or null. */
    private JsonObject challenge(Backend.Request request) throws Exception {
        for (JsonElement element : projects) {
            String id = element.getAsJsonObject().getAsJsonObject("project").get("id").getAsString();
            if (Accounts.md5(id).equals(request.param("id_project")) && done.contains(request.param("pid") + "/e" + id)) return element.getAsJsonObject();
        }
        return null;
    }

    /** The member's first unanswered question, or the exit url once all are answered (the challenge is then done). */
    private JsonObject next(String pid, JsonObject challenge, String flag) {
        JsonObject reply = flag(flag, true);
        JsonArray data = new JsonArray();
        for (JsonElement question : challenge.getAsJsonArray("questions")) {
            if (!answers.containsKey(pid + "/q" + question.getAsJsonObject().get("id"))) {
                data.add(question);
                break;
            }
        }
        if (data.size() == 0) {
            String id = challenge.getAsJsonObject("project").get("id").getAsString();
            done.add(pid + "/" + id);
            JsonObject exit = new JsonObject();
            exit.addProperty("url_exit", "http://feedback-host.example/challenge/" + id + "/end");
            data.add(exit);
        }
        reply.add("data", data);
        return reply;
    }

    private synchronized Backend.Reply next(Backend.Request request) throws Exception {
        JsonObject challenge = challenge(request);
        return Backend.ok(challenge == null ? flag("result", false) : next(request.param("pid"), challenge, "result"));
    }

    /** SendAnswerChallenge and SendPhotoChallenge (the photo is the file part "answers"); a choice must be one of the question's. */
    private synchronized Backend.Reply saveAnswer(Backend.Request request) throws Exception {
        JsonObject challenge = challenge(request);
        JsonObject question = challenge == null ? null : find(challenge.getAsJsonArray("questions"), "id", request.param("id_question"));
        Backend.Part photo = request.parts.get("answers");
        String answer = photo != null && photo.fileName != null ? new String(photo.data, StandardCharsets.ISO_8859_1) : request.param("answers");
        if (question == null || answer == null || answer.isEmpty()
                || question.has("answers") && find(question.getAsJsonArray("answers"), "attributeAnswer", answer) == null) {
            return Backend.ok(flag("success", false));
        }
        answers.put(request.param("pid") + "/q" + question.get("id"), answer);
        return Backend.ok(next(request.param("pid"), challenge, "success"));
    }

    /** The form of a panel page: the member pid finished that survey or advanced profile. */
    private synchronized Backend.Reply finish(Backend.Request request) {
        String pid = request.param("pid"), id = request.group(2);
        if (accounts.byPid(pid) == null || (request.group(1).equals("survey") ? project(id) : find(profiles, "identifier", id)) == null) {
            return Backend.status(404);
        }
        done.add(pid + "/" + id);
        return Backend.html("<p>Thank you!</p>");
    }

    /** The first resource of a quick survey's feed item: the survey, whose url is the survey's number. */
    private static JsonObject survey(JsonElement quickSurvey) {
        return quickSurvey.getAsJsonObject().getAsJsonObject("feed").getAsJsonArray("resources").get(0).getAsJsonObject();
    }

    private JsonObject quickSurvey(String survey) {
        for (JsonElement element : quickSurveys) {
            if (survey(element).get("url").getAsString().equals(survey)) return element.getAsJsonObject();
        }
        return null;
    }

    /** FindListProjectSocialPoint: the quick surveys that the member (idUserNet) has not finalized, by pages. */
    private synchronized Backend.Reply openQuickSurveys(Backend.Request request) {
        JsonObject user = accounts.byUserNet(request.group(1));
        if (user == null) return Backend.ok(flag("result", false));
        int limit = Integer.parseInt(request.group(2)), skip = Integer.parseInt(request.group(3)) * limit;
        JsonArray data = new JsonArray();
        for (JsonElement element : quickSurveys) {
            JsonObject feed = element.getAsJsonObject().getAsJsonObject("feed"), resource = survey(element);
            if (finalized(user.get("id").getAsString(), element) || skip-- > 0 || data.size() == limit) continue;
            JsonObject item = new JsonObject();
            item.add("type", feed.get("type"));
            item.add("id", resource.get("id"));
            item.add("url", resource.get("url"));
            item.add("idRef", feed.get("idRef"));
            item.add("title", feed.get("text"));
            item.add("text", feed.get("text"));
            data.add(item);
        }
        return found(data, data.size() == 0 ? "No quick surveys" : "");
    }

    /** FindProjectSocialPointQuestion: path survey/language/idUserNet. */
    private synchronized Backend.Reply questions(Backend.Request request) {
        JsonObject survey = quickSurvey(request.group(1)), user = accounts.byUserNet(request.group(2));
        if (survey == null || user == null) return Backend.ok(flag("result", false));
        JsonObject reply = flag("result", true);
        reply.addProperty("answered", answers.containsKey(user.get("id").getAsString() + "/s" + request.group(1)));
        reply.add("data", survey.get("questions"));
        return Backend.ok(reply);
    }

    /**
     * Answers: JSON of question id to answer id, or to the text (1 to 255 characters) of an open
     * question; one answering per member. Replies each choice question's votes by answer title,
     * and for a quiz the percentage of right answers.
     */
    private synchronized Backend.Reply answerQuickSurvey(Backend.Request request) {
        String survey = request.param("survey"), key = request.param("id_person") + "/s" + survey;
        JsonObject quickSurvey = quickSurvey(survey), given;
        try {
            given = JsonParser.parseString(request.param("answers")).getAsJsonObject();
        } catch (RuntimeException e) {
            given = null;
        }
        if (quickSurvey == null || given == null || accounts.byPid(request.param("id_person")) == null || answers.containsKey(key)) {
            return Backend.ok(flag("result", false));
        }
        for (JsonElement element : quickSurvey.getAsJsonArray("questions")) {
            JsonObject question = element.getAsJsonObject();
            JsonElement answer = given.get(question.get("id").getAsString());
            String text = answer == null ? "" : answer.getAsString().trim();
            if (question.has("answers") ? find(question.getAsJsonArray("answers"), "id", text) == null : text.isEmpty() || text.length() > 255) {
                return Backend.ok(flag("result", false));
            }
        }
        answers.put(key, given.toString());
        JsonObject results = new JsonObject(), data = new JsonObject();
        int right = 0;
        for (JsonElement element : quickSurvey.getAsJsonArray("questions")) {
            JsonObject question = element.getAsJsonObject(), votes = new JsonObject();
            String id = question.get("id").getAsString();
            if (!question.has("answers")) continue;
            if (question.has("answers_sheet") && question.getAsJsonArray("answers_sheet").get(0).getAsJsonObject().get("id").getAsString().equals(given.get(id).getAsString())) right++;
            for (JsonElement answer : question.getAsJsonArray("answers")) {
                int count = answer.getAsJsonObject().has("votes") ? answer.getAsJsonObject().get("votes").getAsInt() : 0;
                for (Map.Entry<String, String> entry : answers.entrySet()) {
                    if (entry.getKey().endsWith("/s" + survey) && answer.getAsJsonObject().get("id").getAsString()
                            .equals(JsonParser.parseString(entry.getValue()).getAsJsonObject().get(id).getAsString())) count++;
                }
                votes.addProperty(answer.getAsJsonObject().get("title").getAsString(), count);
            }
            results.add(question.get("title").getAsString(), votes);
        }
        data.add("questionnaire_answers", results);
        if ("QUIZ".equals(quickSurvey.getAsJsonObject("feed").get("type").getAsString())) {
            data.addProperty("accuracy", String.valueOf(right * 100f / quickSurvey.getAsJsonArray("questions").size()));
        }
        JsonObject reply = flag("result", true);
        reply.add("data", data);
        return Backend.ok(reply);
    }

    /** FinalizeProjectSocialPoint (fk_type 94, st_value "$survey=N;"): once, after the member answered. */
    private synchronized Backend.Reply finalizeQuickSurvey(Backend.Request request) {
        JsonObject user = accounts.byUserNet(request.param("id_usernet"));
        String survey = String.valueOf(request.param("st_value")).replaceAll("^\\$survey=|;$", "");
        String pid = user == null ? null : user.get("id").getAsString();
        return Backend.ok(flag("result", "94".equals(request.param("fk_type")) && answers.containsKey(pid + "/s" + survey) && done.add(pid + "/f" + survey)));
    }

    /** The community's advanced profiles for the member, closed ("t") once finished on the panel. */
    private synchronized Backend.Reply advancedProfiles(Backend.Request request) {
        String pid = request.param("pid");
        if (accounts.byPid(pid) == null) return Backend.ok(flag("result", false));
        JsonArray data = new JsonArray();
        for (JsonElement element : profiles) {
            JsonObject profile = element.getAsJsonObject().deepCopy();
            String id = profile.get("identifier").getAsString();
            if (!profile.remove("cmy").getAsString().equals(request.param("cmy"))) continue;
            profile.addProperty("url", "http://panel.example/profile/" + id + "?pid=" + pid);
            profile.addProperty("closed", done.contains(pid + "/" + id) ? "t" : "f");
            data.add(profile);
        }
        return found(data, "");
    }

    private static Backend.Reply found(JsonArray data, String message) {
        JsonObject reply = flag("result", true);
        reply.addProperty("error_message", message);
        reply.add("data", data);
        return Backend.ok(reply);
    }

    private static JsonObject find(JsonArray list, String key, String value) {
        for (JsonElement element : list) {
            JsonElement field = element.getAsJsonObject().get(key);
            if (field != null && field.getAsString().equals(value)) return element.getAsJsonObject();
        }
        return null;
    }

    private static JsonObject flag(String name, boolean value) {
        JsonObject object = new JsonObject();
        object.addProperty(name, value);
        return object;
    }
}
