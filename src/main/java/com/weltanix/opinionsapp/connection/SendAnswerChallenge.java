/*
 * Posts one survey answer to the questionnaire save endpoint and turns the reply into either an
 * exit URL or the next Question for the listener. doInBackground builds a URL-encoded form from
 * the User, ProjectPoint and Question passed in params, sends it through HTTPConnection and keeps
 * the ResultAPI in defaultResult. onPostExecute reads that field, so it relies on doInBackground
 * having run first. The reply is checked in order: transport failure, then a server error message,
 * then the JSON body, whose first data element decides what the listener receives.
 */
package com.weltanix.opinionsapp.connection;

import android.content.Context;
import android.net.Uri;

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

public class SendAnswerChallenge extends Action{
	/**
	 * Cast from the Object given to the constructor, so a listener that is not an ActionListener
	 * fails at construction with a ClassCastException rather than later.
	 */
	private ActionListener listener;
	/**
	 * Assigned only by doInBackground and null until then; onPostExecute dereferences it without a
	 * check.
	 */
	private ResultAPI defaultResult;
	private Context context;
	private String path = "launch/questionaire/save_answer";
	
	public SendAnswerChallenge(Context context, Object listener){
		this.listener = (ActionListener) listener;
		this.context = context;
	}

	@Override
	protected void onPostExecute(Void result) {
		// A failure carrying no message gets the generic problem_request text, while one carrying
		// a server message forwards that message unchanged.
		if(defaultResult.failedWithoutMessage()){
			listener.onSynchronizeFailed(context.getString(R.string.problem_request));
		}
		else if(!defaultResult.getResult() && defaultResult.getErrors() != null && defaultResult.getErrors().getMessage() != null){
			listener.onSynchronizeFailed(defaultResult.getErrors().getMessage());
		}
		else{
			JsonParser jsonParser = new JsonParser();
			JsonObject resultQuestion = jsonParser.parse(defaultResult.getResponse()).getAsJsonObject();
			
			// The body must hold success true and a non-empty data array, otherwise the generic
			// failure is reported and the method returns, which guards every get(0) below.
			if(resultQuestion.get("success") == null || !resultQuestion.get("success").getAsBoolean() || resultQuestion.get("data") == null || resultQuestion.get("data").getAsJsonArray().size() == 0){
				listener.onSynchronizeFailed(context.getString(R.string.problem_request));
				return;
			}
			
			// When the first data element has url_exit, the survey has ended and the listener gets
			// that string instead of a Question.
			if(resultQuestion.get("data").getAsJsonArray().get(0).getAsJsonObject().get("url_exit") != null){
				listener.onSynchronizeCompleted(resultQuestion.get("data").getAsJsonArray().get(0).getAsJsonObject().get("url_exit").getAsString());
			}
			else{
				// Gson builds a Question for every element of data, but only the first one is
				// used.
				Question question = processList(resultQuestion.get("data").getAsJsonArray().toString()).get(0);
				// Answer options are attached only for types other than open, upload and info; for
				// all other types the first element's answers array is parsed into AnswerQuestion
				// objects.
				if (!question.getAttributeQuestionType().equals(QuestionType.OPEN_QUESITON.getId()) && !question.getAttributeQuestionType().equals(QuestionType.UPLOAD_QUESTION.getId()) 
						&& !question.getAttributeQuestionType().equals(QuestionType.INFO_QUESTION.getId()) ){
					question.setlAnswerQuestion( processAnswer(resultQuestion.get("data").getAsJsonArray().get(0).getAsJsonObject().get("answers").getAsJsonArray().toString()));
				}
				listener.onSynchronizeCompleted(question);
			}
		}
	}
	
	private List<AnswerQuestion> processAnswer(String json){
		// The anonymous TypeToken subclass keeps the generic element type, which erasure would
		// lose, so Gson creates AnswerQuestion objects rather than maps.
		Type listType = new TypeToken<ArrayList<AnswerQuestion>>(){}.getType();
		return new Gson().fromJson(json, listType);
	}

	private List<Question> processList(String json){
		Type listType = new TypeToken<ArrayList<Question>>(){}.getType();
		return new Gson().fromJson(json, listType);
	}
	@Override
	protected Void doInBackground(Object... params) {
		// params must be ordered User, ProjectPoint, Question, or the casts throw
		// ClassCastException.
		User user = (User) params[0];
		ProjectPoint projectPoint = (ProjectPoint) params[1];
		Question question = (Question) params[2];
		
		// The project id is sent hashed by Util.md5, not raw; bo_filter is fixed to f and preview
		// is sent empty.
		String parameters = "pid=" + user.getId() + "&ct=" + projectPoint.getContact() + "&id_project=" + Util.md5(projectPoint.getProject().getId().toString())
				+ "&nm_order=" + question.getOrder().toString() + "&bo_filter=f" + "&preview="
				+ "&id_question=" + question.getId() 
				+ "&question_type=" + question.getAttributeQuestionType();
		// Star answers go out wrapped in brackets with no encoding; any other answer is passed
		// through Uri.encode so reserved characters cannot split the form, e.g. a&b becomes a%26b.
		if(question.getAttributeQuestionType() == QuestionType.STAR_QUESITON.getId()){
			parameters = parameters +  "&answers=[" +question.getAnswer() + "]";
		}
		else{
			parameters = parameters +  "&answers=" +Uri.encode(question.getAnswer());
		}
		String apiKey = "SURVEY_API_KEY:";
		String urlProject = "https://surveys.example/" + path;
		HTTPConnection connection = new HTTPConnection(context);
		// POST with a URL-encoded body; the result goes into a field because the method itself
		// returns null.
		defaultResult = connection.connect(parameters, RequestMethod.POST, apiKey, urlProject, ContentType.URL_ENCODED);
		return null;
	}
}
