/*
 * Fetches the next question of a challenge questionnaire with a form-encoded POST and hands the
 * listener either an exit URL or a parsed Question. doInBackground builds the form body from the
 * ProjectPoint in params[0] and the User in params[1], sends it, and keeps the reply in
 * defaultResult. onPostExecute depends on doInBackground having run first, because that field is
 * only assigned there. It reports failure for a transport error, a false or missing result flag,
 * or an empty data array, and otherwise reads only the first element of data.
 */
package com.weltanix.opinionsapp.connection;

import android.content.Context;

import com.weltanix.R;
import com.weltanix.opinionsapp.Util;
import com.weltanix.opinionsapp.connection.rest.ContentType;
import com.weltanix.opinionsapp.connection.rest.HTTPConnection;
import com.weltanix.opinionsapp.connection.rest.RequestMethod;
import com.weltanix.opinionsapp.connection.rest.ResultAPI;
import com.weltanix.opinionsapp.listener.ActionListener;
import com.weltanix.opinionsapp.model.AnswerQuestion;
import com.weltanix.opinionsapp.model.ProjectPoint;
import com.weltanix.opinionsapp.model.Question;
import com.weltanix.opinionsapp.model.User;
import com.weltanix.opinionsapp.model.enums.QuestionType;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class FindChallengeQuestionnaire extends Action {

	/**
	 * Reply of the POST, written by doInBackground and read by onPostExecute; it stays null until
	 * the request has been made.
	 */
	private ResultAPI defaultResult;
	private ActionListener listener;
	private Context context;
	private String path = "attribute_test/questionnaire/ecglobalex/next";

	/**
	 * The listener is cast at once, so an object that does not implement ActionListener fails with
	 * ClassCastException here rather than when results arrive.
	 */
	public FindChallengeQuestionnaire(Context context, Object listener) {
		this.listener = (ActionListener) listener;
		this.context = context;
	}

	/**
	 * Gson needs a TypeToken here, because the element type of a generic list is otherwise lost at
	 * runtime.
	 */
	private List<AnswerQuestion> processAnswer(String response) {

		Type listType = new TypeToken<ArrayList<AnswerQuestion>>() {
		}.getType();
		return new Gson().fromJson(response, listType);
	}

	@Override
	protected void onPostExecute(Void result) {
		// The checks run in order: a failure with no message gives the generic problem_request
		// text, a failure carrying a message passes that message on, and anything else is parsed
		// as a JSON object.
		if (defaultResult.failedWithoutMessage()) {
			listener.onSynchronizeFailed(context
					.getString(R.string.problem_request));
		} else if (!defaultResult.getResult()
				&& defaultResult.getErrors() != null
				&& defaultResult.getErrors().getMessage() != null) {
			listener.onSynchronizeFailed(defaultResult.getErrors().getMessage());
		} else {
			JsonParser parser = new JsonParser();
			JsonObject o = parser.parse(defaultResult.getResponse())
					.getAsJsonObject();

			// The short-circuit order reads result and data only after checking that they exist,
			// so a reply such as {"result":true,"data":[]} ends as a failure instead of throwing
			// on get(0).
			if (o.get("result") == null
					|| !o.get("result").getAsBoolean()
					|| o.get("data") == null
					|| o.get("data").getAsJsonArray().size() == 0) {
				listener.onSynchronizeFailed(context
						.getString(R.string.problem_request));
			} else {
				// Fim do usuário
				if (o.get("data").getAsJsonArray().get(0).getAsJsonObject()
						.get("url_exit") != null) {
					listener.onSynchronizeCompleted(o.get("data")
							.getAsJsonArray().get(0).getAsJsonObject()
							.get("url_exit").getAsString());
					// Próxima questão
				} else {
					// The whole data array is deserialized, but only its first Question is used.
					Question question = processList(
							o.get("data").getAsJsonArray().toString()).get(0);

					// Para radio, símbolo e estrela, a lista de respostas é
					// carregada à parte das outras questões.
					if (question.getAttributeQuestionType().intValue() == QuestionType.RADIO_QUESITON
							.getId().intValue()
							|| question.getAttributeQuestionType().intValue() == QuestionType.SYMBOL_QUESITON
									.getId().intValue()
							|| question.getAttributeQuestionType().intValue() == QuestionType.STAR_QUESITON
									.getId().intValue()) {
						// The answers array is taken from the same first data element and
						// dereferenced directly, so these three types expect it to be present.
						question.setlAnswerQuestion(processAnswer(o.get("data")
								.getAsJsonArray().get(0).getAsJsonObject()
								.get("answers").getAsJsonArray().toString()));
					}
					listener.onSynchronizeCompleted(question);
				}
			}
		}
	}

	private List<Question> processList(String response) {

		Type listType = new TypeToken<ArrayList<Question>>() {
		}.getType();
		return new Gson().fromJson(response, listType);
	}

	@Override
	protected Void doInBackground(Object... params) {

		ProjectPoint projectPoint = (ProjectPoint) params[0];
		User user = (User) params[1];

		// The body has the form key=value joined by &: pid is the user id, ct the contact,
		// id_project the MD5 of the project id, nm_order is 0, bo_filter is false, and preview is
		// left empty. For user 42 it begins pid=42&ct=.
		StringBuffer valueToSign = new StringBuffer();
		valueToSign.append("pid").append("=").append(user.getId());
		valueToSign.append("&").append("ct").append("=")
				.append(projectPoint.getContact());
		valueToSign.append("&").append("id_project").append("=")
				.append(Util.md5(projectPoint.getProject().getId().toString()));
		valueToSign.append("&").append("nm_order").append("=").append(0);
		valueToSign.append("&").append("bo_filter").append("=")
				.append(String.valueOf(false));
		valueToSign.append("&").append("preview").append("=");

		String apiKey = "CHALLENGE_API_KEY:";
		HTTPConnection connectionAPI = new HTTPConnection(context);
		// Any "/v2/" is removed from the base URL before path is appended, and the body is sent as
		// URL-encoded form data.
		defaultResult = connectionAPI.connect(
				valueToSign.toString(),
				RequestMethod.POST,
				apiKey,
				"https://api.opinion-panel.example/"
						.replace("/v2/", "") + path, ContentType.URL_ENCODED);

		// Nothing is returned; the reply reaches onPostExecute through defaultResult.
		return null;
	}

}
