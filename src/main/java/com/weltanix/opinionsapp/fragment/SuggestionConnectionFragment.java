/*
 * Declares an empty class with no members.
 */
package com.weltanix.opinionsapp.fragment;

public class SuggestionConnectionFragment {
}
