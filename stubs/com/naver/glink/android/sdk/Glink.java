package com.naver.glink.android.sdk;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the Naver Cafe community SDK, which is not served here (the community service is not
 * rebuilt): it keeps the listeners it is given and logs what it is asked to open.
 */
public class Glink {
	private static final String TAG = "Glink";

	/**
	 * In this stub listeners are only stored and never called, unlike the Cafe SDK, which calls
	 * them on its events; tests fetch these fields by reflection and fire them by hand.
	 */
	static OnSdkStartedListener sdkStartedListener;
	static OnSdkStoppedListener sdkStoppedListener;
	static OnClickAppSchemeBannerListener appSchemeBannerListener;
	static OnJoinedListener joinedListener;
	static OnPostedArticleListener postedArticleListener;
	static OnPostedCommentListener postedCommentListener;
	static OnVotedListener votedListener;
	static OnWidgetScreenshotClickListener widgetScreenshotClickListener;
	static OnRecordFinishListener recordFinishListener;

	public interface OnSdkStartedListener { void onSdkStarted(); }

	public interface OnSdkStoppedListener { void onSdkStopped(); }

	public interface OnClickAppSchemeBannerListener { void onClickAppSchemeBanner(String appScheme); }

	public interface OnJoinedListener { void onJoined(); }

	public interface OnPostedArticleListener { void onPostedArticle(int menuId, int imageCount, int videoCount); }

	public interface OnPostedCommentListener { void onPostedComment(int articleId); }

	public interface OnVotedListener { void onVoted(int articleId); }

	public interface OnWidgetScreenshotClickListener { void onScreenshotClick(); }

	public interface OnRecordFinishListener { void onRecordFinished(String filePath); }

	public static void init(Context context, String clientId, String clientSecret, int cafeId) {
		Log.d(TAG, "init cafe " + cafeId);
	}

	public static void startWidget(Activity activity) {
		Log.d(TAG, "open widget");
	}

	public static void setUseVideoRecord(Activity activity, boolean use) {
		Log.d(TAG, "video record " + use);
	}

	/**
	 * This opens no screen in this stub, unlike the Cafe SDK, which shows the cafe home; only the
	 * log line is left.
	 */
	public static void startHome(Activity activity) {
		Log.d(TAG, "open home");
	}

	public static void startImageWrite(Activity activity, int menuId, String subject, String text, String imageUri) {
		Log.d(TAG, "open image post " + imageUri);
	}

	public static void startVideoWrite(Activity activity, int menuId, String subject, String text, String videoUri) {
		Log.d(TAG, "open video post " + videoUri);
	}

	public static void setOnSdkStartedListener(OnSdkStartedListener listener) { sdkStartedListener = listener; }

	public static void setOnSdkStoppedListener(OnSdkStoppedListener listener) { sdkStoppedListener = listener; }

	public static void setOnClickAppSchemeBannerListener(OnClickAppSchemeBannerListener listener) { appSchemeBannerListener = listener; }

	public static void setOnJoinedListener(OnJoinedListener listener) { joinedListener = listener; }

	public static void setOnPostedArticleListener(OnPostedArticleListener listener) { postedArticleListener = listener; }

	public static void setOnPostedCommentListener(OnPostedCommentListener listener) { postedCommentListener = listener; }

	public static void setOnVotedListener(OnVotedListener listener) { votedListener = listener; }

	public static void setOnWidgetScreenshotClickListener(OnWidgetScreenshotClickListener listener) { widgetScreenshotClickListener = listener; }

	public static void setOnRecordFinishListener(OnRecordFinishListener listener) { recordFinishListener = listener; }
}
