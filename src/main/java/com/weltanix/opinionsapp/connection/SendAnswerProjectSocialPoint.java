/*
 * Sends an answer to a quick-survey project point and reports either parsed poll or quiz results,
 * or bare completion. doInBackground stores the ProjectSocialPoint as well as the response,
 * because onPostExecute needs the point's type to decide how to read the reply. Types are string
 * resources compared ignoring case: the mini survey and open types finish with no data, and every
 * other type builds a ResultQuestion. Vote counts are filled in only for poll, and accuracy only
 * for quiz.
 */
package com.weltanix.opinionsapp.connection;

import android.content.Context;
import android.net.Uri;

import com.weltanix.R;
import com.weltanix.opinionsapp.connection.rest.ContentType;
import com.weltanix.opinionsapp.connection.rest.HTTPConnection;
import com.weltanix.opinionsapp.connection.rest.RequestMethod;
import com.weltanix.opinionsapp.connection.rest.ResultAPI;
import com.weltanix.opinionsapp.listener.ActionListener;
import com.weltanix.opinionsapp.model.ParcialPoll;
import com.weltanix.opinionsapp.model.ProjectSocialPoint;
import com.weltanix.opinionsapp.model.ResultQuestion;
import com.weltanix.opinionsapp.model.User;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SendAnswerProjectSocialPoint extends Action{
    private ActionListener listener;
    private ResultAPI defaultResult;
    private Context context;
    private final String path = "v2/questionnaire/quicksurvey/answer";
    /**
     * Set by doInBackground and read by onPostExecute, so it is null before the background step
     * has run.
     */
    private ProjectSocialPoint projectSocialPoint;

    public SendAnswerProjectSocialPoint(Context context, Object listener) {
        this.listener = (ActionListener) listener;
        this.context = context;
    }

    @Override
    protected void onPostExecute(Void result) {

        if (defaultResult.failedWithoutMessage()) {
            listener.onSynchronizeFailed(context.getString(R.string.problem_request));
        } else if (!defaultResult.getResult() && defaultResult.getErrors() != null && defaultResult.getErrors().getMessage() != null) {
            listener.onSynchronizeFailed(defaultResult.getErrors().getMessage());
        } else {
            JsonParser jsonParser = new JsonParser();
            JsonObject resultQuestion = jsonParser.parse(defaultResult.getResponse()).getAsJsonObject();
            // A missing or false result flag is reported with problem_send_answer, a different
            // text from the transport-failure message.
            if (resultQuestion.get("result") == null || !resultQuestion.get("result").getAsBoolean()) {
                listener.onSynchronizeFailed(context.getString(R.string.problem_send_answer));
                return;
            } else {
                if (!projectSocialPoint.getType().equalsIgnoreCase(context.getString(R.string.type_mini_survey))
                        && !projectSocialPoint.getType().equalsIgnoreCase(context.getString(R.string.type_open))) { // CASO POLL QUIZ
                    // Vote data sits under data.questionnaire_answers, which is serialised back to
                    // text so org.json can walk its keys.
                    JsonObject resultsObj = resultQuestion.get("data").getAsJsonObject()
                            .get("questionnaire_answers").getAsJsonObject();

                    String result_strObj = resultsObj.toString();
                    ResultQuestion resultQ = new ResultQuestion();
                    List<ParcialPoll> list_parcialPools = new ArrayList<ParcialPoll>();
                    Integer total = 0;

                    // Because equalsIgnoreCase is used, lowercasing the resource here changes
                    // nothing.
                    if (projectSocialPoint.getType()
                            .equalsIgnoreCase(context.getString(R.string.type_poll).toLowerCase())) {
                        JSONObject json_results;
                        try {
                            String question = null;
                            json_results = new JSONObject(result_strObj);
                            // question is overwritten by each key in turn, so after the loop it
                            // holds the last key; with {"Q":{"Yes":3,"No":5}} it is Q.
                            Iterator<?> itr = json_results.keys();
                            while (itr.hasNext()) {
                                question = (String) itr.next();
                                resultQ.setQuestion(question);
                            }
                            JSONObject questionobj = (JSONObject) json_results.get(question);
                            itr = questionobj.keys();
                            // Each inner key is an option: its integer count is stored as text in
                            // a ParcialPoll and added to total, so Yes 3 and No 5 give two entries
                            // and a total of 8.
                            while (itr.hasNext()) {
                                ParcialPoll parcialPoll = new ParcialPoll();
                                String descriptive = (String) itr.next();
                                parcialPoll.setDescription(descriptive);
                                Integer parcial_Int = questionobj.getInt(descriptive);
                                parcialPoll.setParcial("" + parcial_Int);
                                list_parcialPools.add(parcialPoll);
                                total = total + parcial_Int;
                            }
                        } catch (JSONException e) {
                            // A count that is not an integer, or a value that is not an object,
                            // ends with the generic failure, and no partial result is delivered.
                            listener.onSynchronizeFailed(context.getString(R.string.problem_request));
                            return;
                        }
                    }
                    // For non-poll types the block above is skipped, so total stays 0 and the list
                    // stays empty.
                    resultQ.setTotalAnswers(total);
                    resultQ.setlParcialPoll(list_parcialPools);
                    if (projectSocialPoint.getType().equalsIgnoreCase(context.getString(R.string.type_quiz))) {
                        // Quiz accuracy is taken as a string from data.accuracy and is not parsed
                        // further.
                        String accuracy = resultQuestion.get("data").getAsJsonObject().get("accuracy")
                                .getAsString();
                        resultQ.setAccuracy(accuracy);
                    }
                    listener.onSynchronizeCompleted(resultQ);
                } else { // CASO MINI SURVEY OPEN
                    // Mini survey and open types expect no result payload, so only the no-argument
                    // completion is signalled.
                    listener.onSynchronizeCompleted();
                }
            }
        }
    }

    @Override
    protected Void doInBackground(Object... params) {
        User user = (User) params[0];
        // params must be ordered User, ProjectSocialPoint, answer string.
        this.projectSocialPoint = (ProjectSocialPoint) params[1];
        String answer = (String) params[2];

        // Only the answer is passed through Uri.encode; the survey URL and idRef are inserted as
        // they are.
        String parameters = "survey=" + projectSocialPoint.getUrl().toString() + "&id_person="
                + user.getId() + "&answers=" + Uri.encode(answer) + "&idRef=" + projectSocialPoint.getIdRef();

        String apiKey = "API_KEY:";
        String urlProject = "https://api-a.example/" + path;

        HTTPConnection connection = new HTTPConnection(context);
        defaultResult = connection.connect(parameters, RequestMethod.POST, apiKey, urlProject,
                ContentType.URL_ENCODED);
        return null;
    }
}
