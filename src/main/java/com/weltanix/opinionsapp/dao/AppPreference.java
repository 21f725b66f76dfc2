/*
 * Wraps one app-private SharedPreferences file in typed getters and setters for login tokens,
 * point balances and counters, per-screen load flags, notification toggles, update prompts, GCM
 * token registration state, a few first-run and skip flags, and one Feed stored as JSON through
 * Gson. The constructor opens the file and keeps one editor, which every setter reuses: each
 * setter puts one value and then commits it synchronously. Each getter reads straight from the
 * file and returns a fixed default when the key is absent, so callers can read before anything was
 * written. Instances opened with the same file name see each other's committed values.
 */
package com.weltanix.opinionsapp.dao;

import android.content.Context;
import android.content.SharedPreferences;

import com.weltanix.opinionsapp.model.Feed;
import com.google.gson.Gson;

public class AppPreference {

	// ---------- Constant
	private static final String APP_SHARED_PREFS = "AppPreference";
	/**
	 * These string values, not the constant names, are what get persisted. Editing a value strands
	 * the old entry and makes its getter return the default. Most keys are package-private so
	 * other classes in this package can reach the raw keys, while the two tracking-sound and photo
	 * keys are private.
	 */
	static final String KEY_PREFS_OAUTH_TOKEN = "oauthToken_OpinionsApp";
	static final String KEY_PREFS_OAUTH_REFRESH_TOKEN = "oauthrRefreshToken_OpinionsApp";
	static final String KEY_PREFS_FIRST_TIME = "firstTime_OpinionsApp";
	static final String KEY_PREFS_BALANCE_POINT = "BALANCE_POINT_OpinionsApp";
	static final String KEY_PREFS_BALANCE_SOCIAL_POINT = "BALANCE_SOCIAL_POINT_OpinionsApp";
	static final String KEY_PREFS_COUNT_SOCIAL_POINT_PROJECT = "COUNT_SOCIAL_POINT_PROJECT_OpinionsApp";
	static final String KEY_PREFS_COUNT_POINT_PROJECT = "COUNT_POINT_PROJECT_OpinionsApp";
	static final String KEY_PREFS_LOAD_CELULAR_PRODUCT = "LOAD_CELULAR_PRODUCT_OpinionsApp";
	static final String KEY_PREFS_LOAD_PAYPAL_PRODUCT = "LOAD_PAYPAL_PRODUCT_OpinionsApp";
	static final String KEY_PREFS_LOAD_BALANCE_SOCIAL_POINT = "LOAD_BALANCE_SOCIAL_POINT_OpinionsApp";
	static final String KEY_PREFS_LOAD_COUNT_SOCIAL_POINT_PROJECT = "LOAD_COUNT_SOCIAL_POINT_PROJECT_OpinionsApp";
	static final String KEY_PREFS_LOAD_COUNT_POINT_PROJECT = "LOAD_COUNT_POINT_PROJECT_OpinionsApp";
	static final String KEY_PREFS_LOAD_BALANCE_POINT = "LOAD_BALANCE_POINT_OpinionsApp";
	static final String KEY_PREFS_LOAD_LIST_BOTTON = "LOAD_LIST_BOTTOM_OpinionsApp";
	static final String KEY_PREFS_LOAD_LIST_RANKING = "LOAD_LIST_RANKING_OpinionsApp";
	static final String KEY_PREFS_URL_LAST_BOTTON = "URL_LAST_BOTTON_OpinionsApp";
	static final String KEY_PREFS_MY_POSITION_RANKING_RANKING = "MY_POSITION_RANKING_RANKING_OpinionsApp";
	static final String KEY_PREFS_NOTIFY_SURVEY = "NOTIFY_SURVEY_OpinionsApp";
	static final String KEY_PREFS_NOTIFY_EARN_DIAMOND = "NOTIFY_EARN_DIAMOND_OpinionsApp";
	static final String KEY_PREFS_NOTIFY_NEW_BOTTON = "NOTIFY_NEW_BOTTON_OpinionsApp";
	static final String KEY_PREFS_NOTIFY_NEW_POSITION_RANKING = "NOTIFY_NEW_POSITION_RANKING_OpinionsApp";
	static final String KEY_PREFS_NOTIFY_BUY_STORE = "NOTIFY_BUY_STORE_OpinionsApp";
	static final String KEY_PREFS_COMMENT_FEED_BEFORE = "COMMENT_FEED_BEFORE_OpinionsApp";
	static final String KEY_PREFS_LOAD_OPINION_SCORE = "LOAD_OPINION_SCORE_OpinionsApp";
	static final String KEY_PREFS_LOAD_ATTRIBUTE_OPINION_SCORE = "LOAD_ATTRIBUTE_OPINION_SCORE_OpinionsApp";
	static final String KEY_PREFS_FORCE_UPDATE = "FORCE_UPDATE_OpinionsApp";
	static final String KEY_PREFS_SUGGEST_UPDATE = "SUGGEST_UPDATE_OpinionsApp";
	static final String KEY_PREFS_SUGGEST_DATE = "SUGGEST_DATE_OpinionsApp";
	static final String KEY_PREFS_VERSION_FORCE_UPDATE = "VERSION_FORCE_UPDATE_OpinionsApp";
	static final String KEY_PREFS_VERSION_SUGGEST_UPDATE = "VERSION_SUGGEST_UPDATE_OpinionsApp";
	static final String KEY_PREFS_GCM_TOKEN = "gcmToken_OpinionsApp";
	static final String KEY_PREFS_UNREGISTER_TOKEN_TO_SERVER = "unregisterTokenToServer_OpinionsApp";
	/**
	 * Persisted under the text sentTokenToServer_OpinionsApp even though the constant says
	 * register, so search by the key text when matching stored data to this flag.
	 */
	static final String KEY_PREFS_REISTER_TOKEN_TO_SERVER = "sentTokenToServer_OpinionsApp";
	static final String KEY_PREFS_FLAG_NOTIFICATION = "flagNotification_OpinionsApp";
	static final String KEY_PREFS_LOAD_ADVANCED_PROFILE = "LOAD_ADVANCED_PROFILE_OpinionsApp";
	static final String KEY_PREFS_LOAD_COMMUNITY = "LOAD_COMMUNITY_OpinionsApp";
	static final String KEY_PREFS_LOAD_CHANNEL = "LOAD_CHANNEL_OpinionsApp";
	static final String KEY_PREFS_LOAD_FEED = "LOAD_FEED_OpinionsApp";
	static final String KEY_PREFS_FIRST_TIME_APP_LOAD = "LOAD_KEY_PREFS_FIRST_TIME_APP_LOADOpinionsApp";
	static final String KEY_PREFS_FEED_INSERTED = "LOAD_FEED_INSERTEDOpinionsApp";
	static final String KEY_PREFS_LOAD_PROJECT_POINT = "LOAD_PROJECT_POINT_OpinionsApp";
	static final String KEY_PREFS_NOTIFICATION_LINK = "LOAD_KEY_PREFS_NOTIFICATION_LINKOpinionsApp";
	static final String KEY_PREFS_NOTIFICATION_ACTION = "LOAD_KEY_PREFS_NOTIFICATION_ACTIONOpinionsApp";
	static final String KEY_PREFS_TIS_FIRST_TIME_ALLDIENCE_REQUEST = "LOAD_KEY_PREFS_KEY_PREFS_IS_FIRST_TIME_ALLDIENCE_REQUESTOpinionsApp";
	static final String KEY_PREFS_TRACKING_SOUND = "LOAD_KEY_PREFS_KEY_PREFS_TRACKING_SOUNDOpinionsApp";
	private static final String KEY_PREFS_SEND_TRACKING_SOUND = "SEND_TRACKING_SOUNDOpinionsApp";
	static final String KEY_PREFS_ACCOUNT_VERIFIED = "LOAD_KEY_PREFS_ACCOUNT_VERIFIEDOpinionsApp";
	static final String KEY_PREFS_SKIP_CATERGORY = "LOAD_KEY_PREFS_SKIP_CATERGORYOpinionsApp";
	private static final String KEY_PREFS_SKIP_PHOTO_CHANGE = "SKIP_PHOTO_CHANGEOpinionsApp";
	static final String KEY_PREFS_LOAD_BANNER = "LOAD_BANNEROpinionsApp";
	static final String KEY_PREFS_FACEBOOK_TOKEN = "facebook_token_OpinionsApp";


	// ---------- Variable
	private SharedPreferences sharedPrefs;
	/**
	 * Shared by all setters. Because each setter puts and commits in one go, no edit is left
	 * pending between calls, and a commit also flushes anything else put on this editor since the
	 * last commit.
	 */
	private SharedPreferences.Editor prefsEditor;

	// ---------- Constructor
	public AppPreference(Context pContext) {
		// MODE_PRIVATE keeps the file readable and writable only by this app; the Context is used
		// only here and is not kept.
		sharedPrefs = pContext.getSharedPreferences(APP_SHARED_PREFS, Context.MODE_PRIVATE);
		// The editor is created once and reused rather than calling edit() per setter.
		prefsEditor = sharedPrefs.edit();
	}

	public String getFacebookToken(){
		// Returns null, not an empty string, when no token was ever stored.
		return sharedPrefs.getString(KEY_PREFS_FACEBOOK_TOKEN, null);
	}
	public void setFacebookToken(String token){
		prefsEditor.putString(KEY_PREFS_FACEBOOK_TOKEN, token);
		// commit() writes to disk synchronously on the calling thread and returns a success
		// boolean that is discarded here, so a failed write goes unnoticed by callers.
		prefsEditor.commit();
	}
	
	/**
	 * Reads the same key as getOAuthToken but defaults to null, so with nothing stored getToken()
	 * gives null while getOAuthToken() gives an empty string; callers must test for the one they
	 * use.
	 */
	public String getToken() {
		return sharedPrefs.getString(KEY_PREFS_OAUTH_TOKEN, null);
	}

	public void setOAuthToken(String token) {
		prefsEditor.putString(KEY_PREFS_OAUTH_TOKEN, token);
		prefsEditor.commit();
	}
	
	public String getOAuthToken() {
		return sharedPrefs.getString(KEY_PREFS_OAUTH_TOKEN, "");
	}

	/**
	 * Storing null removes nothing special: SharedPreferences treats a null string as removing the
	 * key, after which the getter returns its empty-string default.
	 */
	public void setOauthRefreshToken(String pRefreshToken) {

		prefsEditor.putString(KEY_PREFS_OAUTH_REFRESH_TOKEN, pRefreshToken);
		prefsEditor.commit();
	}

	public String getOauthRefreshToken() {
		return sharedPrefs.getString(KEY_PREFS_OAUTH_REFRESH_TOKEN, "");
	}

	/**
	 * The Boolean parameter is auto-unboxed for putBoolean, so passing null throws
	 * NullPointerException before anything is written; the same holds for every Boolean and Long
	 * setter below.
	 */
	public void setFirstTime(Boolean isFirstTime) {

		prefsEditor.putBoolean(KEY_PREFS_FIRST_TIME, isFirstTime);
		prefsEditor.commit();
	}

	public Boolean isFirstTime() {
		// Defaults to true, so a fresh install reports first time until setFirstTime(false) is
		// committed.
		return sharedPrefs.getBoolean(KEY_PREFS_FIRST_TIME, true);
	}

	public Long getBalancePoint() {
		// -1 marks a balance that was never stored, keeping it distinct from a real zero; the same
		// sentinel is used by the three point getters that follow.
		return sharedPrefs.getLong(KEY_PREFS_BALANCE_POINT, -1);
	}

	/**
	 * A null pPoint fails on unboxing; a stored value of -1 would be indistinguishable from never
	 * stored.
	 */
	public void setBalancePoint(Long pPoint) {
		prefsEditor.putLong(KEY_PREFS_BALANCE_POINT, pPoint);
		prefsEditor.commit();
	}

	public Long getBalanceSocialPoint() {
		return sharedPrefs.getLong(KEY_PREFS_BALANCE_SOCIAL_POINT, -1);
	}

	public void setBalanceSocialPoint(Long pPoint) {
		prefsEditor.putLong(KEY_PREFS_BALANCE_SOCIAL_POINT, pPoint);
		prefsEditor.commit();
	}

	public Long getCountSocialPointProject() {
		return sharedPrefs.getLong(KEY_PREFS_COUNT_SOCIAL_POINT_PROJECT, -1);
	}

	public void setCountSocialPointProject(Long pCount) {
		prefsEditor.putLong(KEY_PREFS_COUNT_SOCIAL_POINT_PROJECT, pCount);
		prefsEditor.commit();
	}

	public Long getCountPointProject() {
		return sharedPrefs.getLong(KEY_PREFS_COUNT_POINT_PROJECT, -1);
	}

	public void setCountPointProject(Long pCount) {
		prefsEditor.putLong(KEY_PREFS_COUNT_POINT_PROJECT, pCount);
		prefsEditor.commit();
	}

	/**
	 * Load flags default to false, so a screen reads as not yet loaded until its setter stores
	 * true.
	 */
	public Boolean isLoadCelularProduct() {
		return sharedPrefs.getBoolean(KEY_PREFS_LOAD_CELULAR_PRODUCT, false);
	}

	public void setLoadCelularProduct(Boolean pLoadCelularProduct) {
		prefsEditor.putBoolean(KEY_PREFS_LOAD_CELULAR_PRODUCT, pLoadCelularProduct);
		prefsEditor.commit();
	}

	public Boolean isLoadPaypalProduct() {
		return sharedPrefs.getBoolean(KEY_PREFS_LOAD_PAYPAL_PRODUCT, false);
	}

	public void setLoadPaypalProduct(Boolean pLoadPaypalProduct) {
		prefsEditor.putBoolean(KEY_PREFS_LOAD_PAYPAL_PRODUCT, pLoadPaypalProduct);
		prefsEditor.commit();
	}

	public Boolean isLoadBalanceSocialPoint() {
		return sharedPrefs.getBoolean(KEY_PREFS_LOAD_BALANCE_SOCIAL_POINT, false);
	}

	public void setLoadBalanceSocialPoint(Boolean pLoad) {
		prefsEditor.putBoolean(KEY_PREFS_LOAD_BALANCE_SOCIAL_POINT, pLoad);
		prefsEditor.commit();
	}

	public Boolean isLoadCountSocialPointProject() {
		return sharedPrefs.getBoolean(KEY_PREFS_LOAD_COUNT_SOCIAL_POINT_PROJECT, false);
	}

	public void setLoadCountSocialPointProject(Boolean pLoad) {
		prefsEditor.putBoolean(KEY_PREFS_LOAD_COUNT_SOCIAL_POINT_PROJECT, pLoad);
		prefsEditor.commit();
	}

	public Boolean isLoadCountPointProject() {
		return sharedPrefs.getBoolean(KEY_PREFS_LOAD_COUNT_POINT_PROJECT, false);
	}

	public void setLoadCountPointProject(Boolean pLoad) {
		prefsEditor.putBoolean(KEY_PREFS_LOAD_COUNT_POINT_PROJECT, pLoad);
		prefsEditor.commit();
	}

	public Boolean isLoadBalancePoint() {
		return sharedPrefs.getBoolean(KEY_PREFS_LOAD_BALANCE_POINT, false);
	}

	public void setLoadBalancePoint(Boolean pLoad) {
		prefsEditor.putBoolean(KEY_PREFS_LOAD_BALANCE_POINT, pLoad);
		prefsEditor.commit();
	}

	public Boolean isLoadListBotton() {
		return sharedPrefs.getBoolean(KEY_PREFS_LOAD_LIST_BOTTON, false);
	}

	public void setLoadListBotton(Boolean pLoad) {
		prefsEditor.putBoolean(KEY_PREFS_LOAD_LIST_BOTTON, pLoad);
		prefsEditor.commit();
	}

	/**
	 * Empty string is returned when no URL was saved, so callers cannot tell an unset value from
	 * one explicitly set to "".
	 */
	public String getUrlLastBotton() {
		return sharedPrefs.getString(KEY_PREFS_URL_LAST_BOTTON, "");
	}

	public void setUrlLastBotton(String pUrl) {
		prefsEditor.putString(KEY_PREFS_URL_LAST_BOTTON, pUrl);
		prefsEditor.commit();
	}

	public Boolean isLoadListRanking() {
		return sharedPrefs.getBoolean(KEY_PREFS_LOAD_LIST_RANKING, false);
	}

	public void setLoadListRanking(Boolean pLoad) {
		prefsEditor.putBoolean(KEY_PREFS_LOAD_LIST_RANKING, pLoad);
		prefsEditor.commit();
	}

	public void setMyPositionRanking(Long pRanking) {
		prefsEditor.putLong(KEY_PREFS_MY_POSITION_RANKING_RANKING, pRanking);
		prefsEditor.commit();
	}

	public Long getMyPositionRanking() {
		// Unlike the point counters, the ranking position defaults to 0 rather than -1, so "no
		// position stored" reads the same as a stored 0.
		return sharedPrefs.getLong(KEY_PREFS_MY_POSITION_RANKING_RANKING, 0);
	}

	public Boolean isNotifySuvey() {
		return sharedPrefs.getBoolean(KEY_PREFS_NOTIFY_SURVEY, false);
	}

	public void setNotifySuvey(Boolean pNotify) {
		prefsEditor.putBoolean(KEY_PREFS_NOTIFY_SURVEY, pNotify);
		prefsEditor.commit();
	}

	public Boolean isNotifyEarnDiamond() {
		return sharedPrefs.getBoolean(KEY_PREFS_NOTIFY_EARN_DIAMOND, false);
	}

	public void setNotifyEarnDiamond(Boolean pNotify) {
		prefsEditor.putBoolean(KEY_PREFS_NOTIFY_EARN_DIAMOND, pNotify);
		prefsEditor.commit();
	}

	public Boolean isNotifyNewBotton() {
		return sharedPrefs.getBoolean(KEY_PREFS_NOTIFY_NEW_BOTTON, false);
	}

	public void setNotifyNewBotton(Boolean pNotify) {
		prefsEditor.putBoolean(KEY_PREFS_NOTIFY_NEW_BOTTON, pNotify);
		prefsEditor.commit();
	}

	public Boolean isNotifyNewPositionRanking() {
		return sharedPrefs.getBoolean(KEY_PREFS_NOTIFY_NEW_POSITION_RANKING, false);
	}

	public void setNotifyNewPositionRanking(Boolean pNotify) {
		prefsEditor.putBoolean(KEY_PREFS_NOTIFY_NEW_POSITION_RANKING, pNotify);
		prefsEditor.commit();
	}

	public Boolean isNotifyBuyStore() {
		return sharedPrefs.getBoolean(KEY_PREFS_NOTIFY_BUY_STORE, false);
	}

	public void setNotifyBuyStore(Boolean pNotify) {
		prefsEditor.putBoolean(KEY_PREFS_NOTIFY_BUY_STORE, pNotify);
		prefsEditor.commit();
	}

	public Boolean isLoadOpinionScore() {
		return sharedPrefs.getBoolean(KEY_PREFS_LOAD_OPINION_SCORE, false);
	}

	public void setLoadOpinionScore(Boolean pLoad) {
		prefsEditor.putBoolean(KEY_PREFS_LOAD_OPINION_SCORE, pLoad);
		prefsEditor.commit();
	}

	public Boolean isLoadAttributeOpinionScore() {
		return sharedPrefs.getBoolean(KEY_PREFS_LOAD_ATTRIBUTE_OPINION_SCORE, false);
	}

	public void setLoadAttributeOpinionScore(Boolean pLoad) {
		prefsEditor.putBoolean(KEY_PREFS_LOAD_ATTRIBUTE_OPINION_SCORE, pLoad);
		prefsEditor.commit();
	}

	public Boolean isForceUpdate() {
		return sharedPrefs.getBoolean(KEY_PREFS_FORCE_UPDATE, false);
	}

	public void setForceUpdate(Boolean pForceUpdate) {
		prefsEditor.putBoolean(KEY_PREFS_FORCE_UPDATE, pForceUpdate);
		prefsEditor.commit();
	}

	public Boolean isSuggestUpdate() {
		return sharedPrefs.getBoolean(KEY_PREFS_SUGGEST_UPDATE, false);
	}

	public void setSuggestUpdate(Boolean pSuggestUpdate) {
		prefsEditor.putBoolean(KEY_PREFS_SUGGEST_UPDATE, pSuggestUpdate);
		prefsEditor.commit();
	}

	/**
	 * Returns null when unset; the value is kept as an opaque string, so any parsing is left to
	 * the caller, which must handle null first.
	 */
	public String getSuggestUpdateDate() {
		return sharedPrefs.getString(KEY_PREFS_SUGGEST_DATE, null);
	}

	public void setSuggestUpdateDate(String pSuggestUpdateDate) {
		prefsEditor.putString(KEY_PREFS_SUGGEST_DATE, pSuggestUpdateDate);
		prefsEditor.commit();
	}

	public String getVersionForceUpdate() {
		// Both version strings default to null, letting callers skip the version comparison when
		// no update info has arrived.
		return sharedPrefs.getString(KEY_PREFS_VERSION_FORCE_UPDATE, null);
	}

	public void setVersionForceUpdate(String pVersionForceUpdate) {
		prefsEditor.putString(KEY_PREFS_VERSION_FORCE_UPDATE, pVersionForceUpdate);
		prefsEditor.commit();
	}

	public String getVersionSuggestUpdate() {
		return sharedPrefs.getString(KEY_PREFS_VERSION_SUGGEST_UPDATE, null);
	}

	public void setVersionSuggestUpdate(String pVersionSuggestUpdate) {
		prefsEditor.putString(KEY_PREFS_VERSION_SUGGEST_UPDATE, pVersionSuggestUpdate);
		prefsEditor.commit();
	}

	public void setGcmToken(String pGcmToken) {
		prefsEditor.putString(KEY_PREFS_GCM_TOKEN, pGcmToken);
		prefsEditor.commit();
	}

	public String getGcmToken() {
		// Defaults to an empty string rather than null when no GCM token was saved.
		return sharedPrefs.getString(KEY_PREFS_GCM_TOKEN, "");
	}

	public Boolean isUnregisterTokenToServer() {
		// The unregister and register flags live under separate keys and are not tied together
		// here, so setting one does not clear the other.
		return sharedPrefs.getBoolean(KEY_PREFS_UNREGISTER_TOKEN_TO_SERVER, false);
	}

	public void setUnregisterTokenToServer(Boolean pUnregisterTokenToServer) {
		prefsEditor.putBoolean(KEY_PREFS_UNREGISTER_TOKEN_TO_SERVER, pUnregisterTokenToServer);
		prefsEditor.commit();
	}
	
	public Boolean isRegisterTokenToServer() {
		return sharedPrefs.getBoolean(KEY_PREFS_REISTER_TOKEN_TO_SERVER, false);
	}

	public void setRegisterTokenToServer(Boolean pRegisterTokenToServer) {
		prefsEditor.putBoolean(KEY_PREFS_REISTER_TOKEN_TO_SERVER, pRegisterTokenToServer);
		prefsEditor.commit();
	}

	public Boolean getFlagNotification() {
		// Defaults to true, so notifications count as enabled until explicitly turned off.
		return sharedPrefs.getBoolean(KEY_PREFS_FLAG_NOTIFICATION, true);
	}

	public void setFlagNotification(Boolean pFlag) {
		prefsEditor.putBoolean(KEY_PREFS_FLAG_NOTIFICATION, pFlag);
		prefsEditor.commit();
	}

	public Boolean isLoadAdvancedProfile() {
		return sharedPrefs.getBoolean(KEY_PREFS_LOAD_ADVANCED_PROFILE, false);
	}

	public void setLoadAdvancedProfile(Boolean pLoad) {
		prefsEditor.putBoolean(KEY_PREFS_LOAD_ADVANCED_PROFILE, pLoad);
		prefsEditor.commit();
	}

	public Boolean isLoadCommunity() {
		return sharedPrefs.getBoolean(KEY_PREFS_LOAD_COMMUNITY, false);
	}

	public void setLoadCommunity(Boolean pLoad) {
		prefsEditor.putBoolean(KEY_PREFS_LOAD_COMMUNITY, pLoad);
		prefsEditor.commit();
	}

	public Boolean isLoadChannel() {
		return sharedPrefs.getBoolean(KEY_PREFS_LOAD_CHANNEL, false);
	}

	public void setLoadChannel(Boolean pLoad) {
		prefsEditor.putBoolean(KEY_PREFS_LOAD_CHANNEL, pLoad);
		prefsEditor.commit();
	}

	public Boolean isLoadFeed() {
		return sharedPrefs.getBoolean(KEY_PREFS_LOAD_FEED, false);
	}

	public void setLoadFeed(Boolean pLoad) {
		prefsEditor.putBoolean(KEY_PREFS_LOAD_FEED, pLoad);
		prefsEditor.commit();
	}

	public Boolean isFirstTimeAppLoad() {
		// Defaults to true, like isFirstTime but under a separate key; the two first-run flags are
		// independent.
		return sharedPrefs.getBoolean(KEY_PREFS_FIRST_TIME_APP_LOAD, true);
	}

	public void setFirstTimeAppLoad(Boolean pLoad) {
		prefsEditor.putBoolean(KEY_PREFS_FIRST_TIME_APP_LOAD, pLoad);
		prefsEditor.commit();
	}

	public Feed getFeedInserted(){
		// With nothing stored, the empty-string default makes Gson return null, so callers must
		// null-check. Malformed stored JSON throws a JsonSyntaxException. A new Gson is built on
		// each call.
		return new Gson().fromJson(sharedPrefs.getString(KEY_PREFS_FEED_INSERTED, ""), Feed.class);
	}
	
	public void setFeedInserted(Feed pfFeed){
		// Gson serializes a null feed as the text "null", which getFeedInserted later reads back
		// as null, so storing null round-trips.
		String feedJson = new Gson().toJson(pfFeed);
		prefsEditor.putString(KEY_PREFS_FEED_INSERTED, feedJson);
		prefsEditor.commit();
	}
	
	public Boolean isLoadProjectPoint(){
		return sharedPrefs.getBoolean(KEY_PREFS_LOAD_PROJECT_POINT, false);
	}
	
	public void setLoadProjectPoint(Boolean pLoad) {
		prefsEditor.putBoolean(KEY_PREFS_LOAD_PROJECT_POINT, pLoad);
		prefsEditor.commit();
	}
	
	public void setNotificationLink(String pLink) {
		// Notification link and action are stored as two separate strings, each defaulting to an
		// empty string on read.
		prefsEditor.putString(KEY_PREFS_NOTIFICATION_LINK, pLink);
		prefsEditor.commit();
	}
	
	public String getNotificationLink() {
		return sharedPrefs.getString(KEY_PREFS_NOTIFICATION_LINK, "");
	}
	
	public void setNotificationAction(String pAction) {
		prefsEditor.putString(KEY_PREFS_NOTIFICATION_ACTION, pAction);
		prefsEditor.commit();
	}
	
	public String getNotificationAction() {
		return sharedPrefs.getString(KEY_PREFS_NOTIFICATION_ACTION, "");
	}
	
	public Boolean isFirstTimeAlldienceRequest(){
		// Defaults to true, so the first request is treated as pending until the setter stores
		// false.
		return sharedPrefs.getBoolean(KEY_PREFS_TIS_FIRST_TIME_ALLDIENCE_REQUEST, true);
	}
	
	public void setFirstTimeAlldienceRequest(Boolean pValue){
		prefsEditor.putBoolean(KEY_PREFS_TIS_FIRST_TIME_ALLDIENCE_REQUEST, pValue);
		prefsEditor.commit();
	}
	
	public Boolean isTrackingSound(){
		// Tracking sound and its sent state use two separate keys. Only this key is
		// package-visible; the sent-state key is private to this class.
		return sharedPrefs.getBoolean(KEY_PREFS_TRACKING_SOUND, false);
	}
	
	public void setTrackingSound(Boolean pValue){
		prefsEditor.putBoolean(KEY_PREFS_TRACKING_SOUND, pValue);
		prefsEditor.commit();
	}
	
	public Boolean hasSendTrackAudio(){
		// Defaults to false, meaning not yet sent until setSendTrackAudio(true) is committed.
		return sharedPrefs.getBoolean(KEY_PREFS_SEND_TRACKING_SOUND, false);
	}
	
	public void setSendTrackAudio(Boolean pSend){
		prefsEditor.putBoolean(KEY_PREFS_SEND_TRACKING_SOUND, pSend);
		prefsEditor.commit();
	}
	
	public Boolean isAccountVerified(){
		return sharedPrefs.getBoolean(KEY_PREFS_ACCOUNT_VERIFIED, false);
	}
	
	public void setAccountVerified(Boolean pVerified){
		prefsEditor.putBoolean(KEY_PREFS_ACCOUNT_VERIFIED, pVerified);
		prefsEditor.commit();
	}
	
	public Boolean isSkipCategory(){
		// The skip flags default to false, so both steps are shown until skipped.
		return sharedPrefs.getBoolean(KEY_PREFS_SKIP_CATERGORY, false);
	}
	
	public void setSkipCategory(Boolean pSkip){
		prefsEditor.putBoolean(KEY_PREFS_SKIP_CATERGORY, pSkip);
		prefsEditor.commit();
	}
	
	public Boolean isSkipPhotoChange(){
		return sharedPrefs.getBoolean(KEY_PREFS_SKIP_PHOTO_CHANGE, false);
	}
	
	public void setSkipPhotoChange(Boolean pSkip){
		prefsEditor.putBoolean(KEY_PREFS_SKIP_PHOTO_CHANGE, pSkip);
		prefsEditor.commit();
	}
	
	public Boolean isLoadBanner(){
		// Defaults to true, unlike the other load flags, so the banner counts as loadable until
		// setLoadBanner(false) is stored.
		return sharedPrefs.getBoolean(KEY_PREFS_LOAD_BANNER, true);
	}
	
	public void setLoadBanner(Boolean pLoad){
		prefsEditor.putBoolean(KEY_PREFS_LOAD_BANNER, pLoad);
		prefsEditor.commit();
	}

}
