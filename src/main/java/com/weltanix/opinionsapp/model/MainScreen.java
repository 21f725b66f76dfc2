package com.weltanix.opinionsapp.model;

import java.io.Serializable;

/**
 * Empty Serializable class with no fields or methods.
 */
public class MainScreen implements Serializable {

}
