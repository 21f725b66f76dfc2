package com.weltanix.opinionsapp.model;

import java.io.Serializable;

/**
 * The right answer of a quiz question.
 */
public class AnswerQuestionCorrect implements Serializable {

    /**
     * A Long object: compare ids with equals, since == compares references.
     */
    private Long id;

    public Long getId() {
        return id;
    }
}
