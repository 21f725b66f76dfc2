package com.weltanix.opinionsapp.model;

import java.io.Serializable;

/**
 * A level of the opinion score.
 */
public class Score implements Serializable {

}
