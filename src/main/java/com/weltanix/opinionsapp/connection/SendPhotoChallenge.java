/*
 * Uploads a photo as the answer to a questionnaire question, using the same save endpoint as
 * SendAnswerChallenge, and reads the reply the same way: either an exit URL or the next Question
 * for the listener. doInBackground fills the inherited multipartEntities list with a file part
 * plus text parts that mirror the text-answer form, then keeps the result in defaultResult.
 * onPostExecute depends on that field being set first. The reply is checked in order: transport
 * failure, server message, then the success flag and a non-empty data array.
 */
package com.weltanix.opinionsapp.connection;

import android.content.Context;

import com.weltanix.R;
import com.weltanix.opinionsapp.Util;
import com.weltanix.opinionsapp.connection.rest.ContentDisposition;
import com.weltanix.opinionsapp.connection.rest.ContentType;
import com.weltanix.opinionsapp.connection.rest.HTTPConnection;
import com.weltanix.opinionsapp.connection.rest.MultipartEntity;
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

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class SendPhotoChallenge extends Action{
	private ActionListener listener;
	private ResultAPI defaultResult;
	private Context context;
	/**
	 * Same save path as text answers; only the body encoding differs.
	 */
	private String path = "launch/questionaire/save_answer";
	
	public SendPhotoChallenge(Context context, Object listener){
		this.listener = (ActionListener) listener;
		this.context = context;
	}

	@Override
	protected void onPostExecute(Void result) {
		// Failure without a message falls back to problem_request, while a server message is
		// passed on as it is.
		if(defaultResult.failedWithoutMessage()){
			listener.onSynchronizeFailed(context.getString(R.string.problem_request));
		}
		else if(!defaultResult.getResult() && defaultResult.getErrors() != null && defaultResult.getErrors().getMessage() != null){
			listener.onSynchronizeFailed(defaultResult.getErrors().getMessage());
		}
		else{
			JsonParser jsonParser = new JsonParser();
			JsonObject resultQuestion = jsonParser.parse(defaultResult.getResponse()).getAsJsonObject();
			
			// Any missing or false success flag, or an empty data array, stops here, which keeps
			// the get(0) calls below in range.
			if(resultQuestion.get("success") == null || !resultQuestion.get("success").getAsBoolean() || resultQuestion.get("data") == null || resultQuestion.get("data").getAsJsonArray().size() == 0){
				listener.onSynchronizeFailed(context.getString(R.string.problem_request));
				return;
			}
			
			// url_exit on the first element means the survey has ended, so the listener gets the
			// URL string instead of a Question.
			if(resultQuestion.get("data").getAsJsonArray().get(0).getAsJsonObject().get("url_exit") != null){
				listener.onSynchronizeCompleted(resultQuestion.get("data").getAsJsonArray().get(0).getAsJsonObject().get("url_exit").getAsString());
			}
			else{
				// Only the first deserialised Question is used, even if data holds several.
				Question question = processList(resultQuestion.get("data").getAsJsonArray().toString()).get(0);
				if (question.getAttributeQuestionType() != QuestionType.OPEN_QUESITON.getId() && question.getAttributeQuestionType() != QuestionType.UPLOAD_QUESTION.getId() 
						&& question.getAttributeQuestionType() != QuestionType.INFO_QUESTION.getId() ){
					// For types other than open, upload and info, the first element's answers
					// array becomes the question's AnswerQuestion list.
					question.setlAnswerQuestion( processAnswer(resultQuestion.get("data").getAsJsonArray().get(0).getAsJsonObject().get("answers").getAsJsonArray().toString()));
				}
				listener.onSynchronizeCompleted(question);
			}
		}
	}
	
	private List<AnswerQuestion> processAnswer(String json){
		// A TypeToken captures the full generic type so Gson yields typed list elements despite
		// erasure.
		Type listType = new TypeToken<ArrayList<AnswerQuestion>>(){}.getType();
		return new Gson().fromJson(json, listType);
	}

	private List<Question> processList(String json){
		Type listType = new TypeToken<ArrayList<Question>>(){}.getType();
		return new Gson().fromJson(json, listType);
	}
	@Override
	protected Void doInBackground(Object... params) {
		// params must be ordered User, ProjectPoint, Question, File, or the casts throw
		// ClassCastException.
		User user = (User) params[0];
		ProjectPoint projectPoint = (ProjectPoint) params[1];
		Question question = (Question) params[2];
		File photoFile = (File) params[3];
		
		// A fresh list is made on each run, so parts from an earlier execution are never sent
		// again.
		multipartEntities = new ArrayList<MultipartEntity>();
		// The photo goes in the answers part with a null content type; every other part is
		// text/plain.
		multipartEntities.add(new MultipartEntity(ContentDisposition.FORM_DATA.getDescription(), "answers" , null, photoFile));
		multipartEntities.add(new MultipartEntity(ContentDisposition.FORM_DATA.getDescription(), "pid" , "text/plain", user.getId() ));
		multipartEntities.add(new MultipartEntity(ContentDisposition.FORM_DATA.getDescription(), "ct" , "text/plain", projectPoint.getContact()));
		// The project id is hashed with Util.md5, exactly as in the URL-encoded text answer.
		multipartEntities.add(new MultipartEntity(ContentDisposition.FORM_DATA.getDescription(), "id_project" , "text/plain", Util.md5(projectPoint.getProject().getId().toString())));
		multipartEntities.add(new MultipartEntity(ContentDisposition.FORM_DATA.getDescription(), "nm_order" , "text/plain", question.getOrder().toString() ));
		multipartEntities.add(new MultipartEntity(ContentDisposition.FORM_DATA.getDescription(), "bo_filter" , "text/plain", "f"));
		// preview and ar_answers are sent as present but empty strings, which keeps the field set
		// the same as the text form.
		multipartEntities.add(new MultipartEntity(ContentDisposition.FORM_DATA.getDescription(), "preview" , "text/plain", ""));
		multipartEntities.add(new MultipartEntity(ContentDisposition.FORM_DATA.getDescription(), "id_question" , "text/plain", question.getId().toString()));
		multipartEntities.add(new MultipartEntity(ContentDisposition.FORM_DATA.getDescription(), "question_type" , "text/plain", question.getAttributeQuestionType().toString()));
		multipartEntities.add(new MultipartEntity(ContentDisposition.FORM_DATA.getDescription(), "ar_answers" , "text/plain", ""));
		
		String apiKey = "SURVEY_API_KEY:";
		String urlProject = "https://surveys.example/" + path ;
		HTTPConnection connection = new HTTPConnection(context);
		// Unlike connect, this call takes the URL before the key and no request method argument.
		defaultResult = connection.multipartConnectWithoutAOUTH(multipartEntities, ContentType.MULTIPART, urlProject, apiKey);
		return null;
	}
}
