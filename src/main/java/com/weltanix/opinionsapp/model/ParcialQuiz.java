package com.weltanix.opinionsapp.model;

import java.io.Serializable;

/**
 * Serializable holder pairing a Question with two AnswerQuestion values, myAnswerQuestion and
 * correctAnswerQuestion. Both share one type, so swapping the two setters still compiles; callers
 * must keep which is which. Serializing an instance also requires Question and AnswerQuestion to
 * be Serializable.
 */
public class ParcialQuiz implements Serializable {
    private Question question;
    private AnswerQuestion myAnswerQuestion;
    private AnswerQuestion correctAnswerQuestion;

    public AnswerQuestion getMyAnswerQuestion() {
        return myAnswerQuestion;
    }

    public void setMyAnswerQuestion(AnswerQuestion myAnswerQuestion) {
        this.myAnswerQuestion = myAnswerQuestion;
    }

    public Question getQuestion() {
        return question;
    }

    public void setQuestion(Question question) {
        this.question = question;
    }

    public AnswerQuestion getCorrectAnswerQuestion() {
        return correctAnswerQuestion;
    }

    public void setCorrectAnswerQuestion(AnswerQuestion correctAnswerQuestion) {
        this.correctAnswerQuestion = correctAnswerQuestion;
    }
}
