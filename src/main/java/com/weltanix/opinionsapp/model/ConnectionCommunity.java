package com.weltanix.opinionsapp.model;

/**
 * An empty class with no fields or methods.
 */
public class ConnectionCommunity {

}
