/*
 * Loads the questions of one quick-survey project for a user, in the user's language, and passes
 * them to the listener shaped by the project's type. doInBackground stores the user and project in
 * fields, and onPostExecute reads the project type to choose the result. Open and poll types
 * deliver a single Question; every other type delivers the whole list, with answers attached to
 * each and, for quizzes, the correct-answer sheet too. A survey reported as answered fails with a
 * code constant instead of a message string.
 */
package com.weltanix.opinionsapp.connection;

import android.content.Context;

import com.weltanix.R;
import com.weltanix.opinionsapp.connection.rest.ContentType;
import com.weltanix.opinionsapp.connection.rest.HTTPConnection;
import com.weltanix.opinionsapp.connection.rest.RequestMethod;
import com.weltanix.opinionsapp.connection.rest.ResultAPI;
import com.weltanix.opinionsapp.listener.ActionListener;
import com.weltanix.opinionsapp.model.AnswerQuestion;
import com.weltanix.opinionsapp.model.AnswerQuestionCorrect;
import com.weltanix.opinionsapp.model.ProjectSocialPoint;
import com.weltanix.opinionsapp.model.Question;
import com.weltanix.opinionsapp.model.User;
import com.weltanix.opinionsapp.model.enums.CodeErro;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class FindProjectSocialPointQuestion extends Action {

    private ActionListener listener;
    private Context context;
    private ResultAPI defaultResult;
    private String path = "v2/questionnaire/quicksurvey/";
    private User user;
    private ProjectSocialPoint projectSocialPoint;

    public FindProjectSocialPointQuestion(Context context, Object listener) {
        this.listener = (ActionListener) listener;
        this.context = context;
    }

    @Override
    protected void onPostExecute(Void param) {
        if (defaultResult.failedWithoutMessage()) {
            listener.onSynchronizeFailed(context.getString(R.string.problem_request));
        } else if (!defaultResult.getResult() && defaultResult.getErrors() != null && defaultResult.getErrors().getMessage() != null) {
            listener.onSynchronizeFailed(defaultResult.getErrors().getMessage());
        } else {
            // The body is parsed again as a raw JSON object because the fields read below sit
            // outside the generic result wrapper.
            JsonElement je = new JsonParser().parse(defaultResult.getResponse());
            JsonObject jo = je.getAsJsonObject();

            // A false result here still counts as a failure even though the transport-level checks
            // above passed.
            if (jo.get("result").getAsBoolean()) {
                // The survey is offered only when "answered" is present and false; a missing key
                // is handled like an answered survey.
                if (jo.get("answered") != null && !jo.get("answered").getAsBoolean()) {
                    // The raw array is kept next to the parsed list so index i pairs each Question
                    // with its JSON object, from which the answer arrays are read.
                    JsonArray jsonArray = jo.get("data").getAsJsonArray();
                    List<Question> lQuestion = processQuestion(jsonArray.toString());

                    // Types are matched case-insensitively against string resources; an open
                    // question delivers only the first element, with no answers attached, and
                    // empty data throws IndexOutOfBoundsException.
                    if (context.getString(R.string.type_open).equalsIgnoreCase(projectSocialPoint.getType())) {
                        //Open Question
                        listener.onSynchronizeCompleted(lQuestion.get(0));
                    } else if (context.getString(R.string.type_poll).equalsIgnoreCase(projectSocialPoint.getType())) {
                        //Poll Question
                        lQuestion.get(0).setlAnswerQuestion(processAnswerQuestion(jsonArray.get(0).getAsJsonObject().get("answers").getAsJsonArray().toString()));
                        // For a poll, only the first question gets its answers and only it is
                        // delivered.
                        listener.onSynchronizeCompleted(lQuestion.get(0));
                    } else {
                        // Answers are attached per index, e.g. three questions mean three answer
                        // lists parsed from elements 0, 1 and 2.
                        for (int i = 0; i < lQuestion.size(); i++) {
                            //Set List of Answer for each Question
                            lQuestion.get(i).setlAnswerQuestion(processAnswerQuestion(jsonArray.get(i).getAsJsonObject().get("answers").getAsJsonArray().toString()));
                            //Set List of Answer Correct for each Question
                            if (context.getString(R.string.type_quiz).equalsIgnoreCase(projectSocialPoint.getType())) {
                                // Only quiz questions read answers_sheet; a quiz element without
                                // that key throws NullPointerException.
                                lQuestion.get(i).setlCorrecAnswerQuestion(processAnswerQuestionCorrect(jsonArray.get(i).getAsJsonObject().get("answers_sheet").getAsJsonArray().toString()));
                            }
                        }
                        // Unlike the open and poll cases, the listener receives the whole List
                        // here.
                        listener.onSynchronizeCompleted(lQuestion);
                    }
                } else {
                    listener.onSynchronizeFailed(CodeErro.QUESTIO_ALREADY_ANSWERED);
                }
            } else {
                listener.onSynchronizeFailed(context.getString(R.string.problem_request));
            }
        }
    }

    /**
     * processQuestion and the two methods below parse JSON array text into typed lists, using a
     * TypeToken subclass to keep the element type.
     */
    private List<Question> processQuestion(String itens) {
        Type listType = new TypeToken<ArrayList<Question>>() {
        }.getType();
        return new Gson().fromJson(itens, listType);
    }

    private List<AnswerQuestion> processAnswerQuestion(String itens) {
        Type listType = new TypeToken<ArrayList<AnswerQuestion>>() {
        }.getType();
        return new Gson().fromJson(itens, listType);
    }

    private List<AnswerQuestionCorrect> processAnswerQuestionCorrect(String itens) {
        Type listType = new TypeToken<ArrayList<AnswerQuestionCorrect>>() {
        }.getType();
        return new Gson().fromJson(itens, listType);
    }

    @Override
    protected Void doInBackground(Object... args) {
        user = (User) args[0];
        // Expected arguments: User, then ProjectSocialPoint; both are kept in fields for
        // onPostExecute.
        projectSocialPoint = (ProjectSocialPoint) args[1];

        HTTPConnection http = new HTTPConnection(context);
        // The path is project url, language and user net id, e.g. url "abc", language "en", id 7
        // give quicksurvey/abc/en/7.
        defaultResult = http.connect(null, RequestMethod.GET, "API_KEY:", "https://api.panel-platform.example/" + path + projectSocialPoint.getUrl() + "/" + user.getLanguage() + "/" + user.getIdUserNet(), ContentType.URL_ENCODED);
        return null;

    }

}
