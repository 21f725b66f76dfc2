package com.weltanix.opinionsapp.model;

import java.io.Serializable;
import java.util.List;

/**
 * A question of a challenge or quick survey, with its answers.
 */
public class Question implements Serializable {

    private Long id;
    /**
     * A boxed Integer, so ordering questions by it has to handle null.
     */
    private Integer order;
    private Integer attributeQuestionType;
    private String title;
    /**
     * answer is the one field of the question itself with a setter, so it is the one changed after
     * reading.
     */
    private String answer;
    /**
     * The answer list and the correct-answer list are independent. Both are null until set.
     */
    private List<AnswerQuestion> lAnswerQuestion;
    private List<AnswerQuestionCorrect> lCorrecAnswerQuestion;

    public Long getId() {
        return id;
    }

    public Integer getOrder() {
        return order;
    }

    public Integer getAttributeQuestionType() {
        return attributeQuestionType;
    }

    public String getTitle() {
        return title;
    }

    public String getAnswer() {
        return answer;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    public List<AnswerQuestion> getlAnswerQuestion() {
        return lAnswerQuestion;
    }

    public void setlAnswerQuestion(List<AnswerQuestion> lAnswerQuestion) {
        this.lAnswerQuestion = lAnswerQuestion;
    }

    public List<AnswerQuestionCorrect> getlCorrecAnswerQuestion() {
        return lCorrecAnswerQuestion;
    }

    public void setlCorrecAnswerQuestion(List<AnswerQuestionCorrect> lCorrecAnswerQuestion) {
        this.lCorrecAnswerQuestion = lCorrecAnswerQuestion;
    }
}
