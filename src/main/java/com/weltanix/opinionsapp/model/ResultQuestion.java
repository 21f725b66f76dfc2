package com.weltanix.opinionsapp.model;

import java.io.Serializable;
import java.util.List;

/**
 * The result of a poll or quiz after answering.
 */
public class ResultQuestion implements Serializable {

    private String question;
    /**
     * The accuracy is text and is never parsed as a number here.
     */
    private String accuracy;
    private Integer totalAnswers;
    /**
     * A result fills the poll list, the quiz list, or neither. Both start null, so check each
     * before use.
     */
    private List<ParcialPoll> lParcialPoll;
    private List<ParcialQuiz> lParcialQuiz;

    public String getQuestion() {
        return question;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    public String getAccuracy() {
        return accuracy;
    }

    public void setAccuracy(String accuracy) {
        this.accuracy = accuracy;
    }

    public Integer getTotalAnswers() {
        return totalAnswers;
    }

    public void setTotalAnswers(Integer totalAnswers) {
        this.totalAnswers = totalAnswers;
    }

    public List<ParcialPoll> getlParcialPoll() {
        return lParcialPoll;
    }

    public void setlParcialPoll(List<ParcialPoll> lParcialPoll) {
        this.lParcialPoll = lParcialPoll;
    }

    public List<ParcialQuiz> getlParcialQuiz() {
        return lParcialQuiz;
    }

    public void setlParcialQuiz(List<ParcialQuiz> lParcialQuiz) {
        this.lParcialQuiz = lParcialQuiz;
    }
}
