package com.weltanix.opinionsapp.model;

import java.io.Serializable;

/**
 * Ratings of a feed.
 */
public class Rating implements Serializable {

}
