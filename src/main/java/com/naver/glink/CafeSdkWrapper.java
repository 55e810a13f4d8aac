/*
 * Connects the running Cocos2d-x activity to the Glink SDK. sdkInitialize starts the SDK and its
 * widget with video recording enabled, then registers listeners. Some listeners show toasts for
 * cafe events. Others route screenshot and recording events into Glink's image and video write
 * screens. The private screenshot helper saves the current screen as a PNG in app storage and
 * hands its URI to the screenshot listener. showCafeHome opens the cafe home for whichever
 * activity the caller passes.
 */
package com.naver.glink;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.Toast;

import com.naver.glink.android.sdk.Glink;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.cocos2dx.lib.Cocos2dxActivity;

public final class CafeSdkWrapper {

	public static void sdkInitialize()
	{
		// Every Glink call in this method takes its activity from Cocos2dxActivity.getActivity(),
		// not from a parameter, so it binds to whatever activity Cocos2d-x holds at call time.
		Glink.init(Cocos2dxActivity.getActivity(), "YOUR_CLIENT_ID", "YOUR_CLIENT_SECRET", 0);
        Glink.startWidget(Cocos2dxActivity.getActivity());
        // Recordings enabled here come back through the OnRecordFinishListener registered at the
        // end of this method.
        Glink.setUseVideoRecord(Cocos2dxActivity.getActivity(), true);

        //Glink is ready to go
        Glink.setOnSdkStartedListener(new Glink.OnSdkStartedListener() {
            // Left empty, so starting the SDK triggers no action here.
            @Override
            public void onSdkStarted() {
            }
        });

        //Glink is stopped
        Glink.setOnSdkStoppedListener(new Glink.OnSdkStoppedListener() {
            @Override
            public void onSdkStopped() {
            }
        });

        // The clicked banner's app scheme is only shown as a long toast and is not acted on
        // further.
        Glink.setOnClickAppSchemeBannerListener(new Glink.OnClickAppSchemeBannerListener() {
            @Override
            public void onClickAppSchemeBanner(String appScheme) {
                //banner is clicked
                Toast.makeText(Cocos2dxActivity.getContext(), appScheme, Toast.LENGTH_LONG).show();
            }
        });

        Glink.setOnJoinedListener(new Glink.OnJoinedListener() {
            @Override
            public void onJoined() {
                //user has joined the cafe
                Toast.makeText(Cocos2dxActivity.getContext(), "카페에 가입하였습니다.", Toast.LENGTH_SHORT).show();
            }
        });

        Glink.setOnPostedArticleListener(new Glink.OnPostedArticleListener() {
            @Override
            public void onPostedArticle(int menuId, int imageCount, int videoCount) {
                //article has been written
                String msg = String.format("게시글이 작성되었습니다.", menuId);
                Toast.makeText(Cocos2dxActivity.getContext(), msg, Toast.LENGTH_SHORT).show();
            }
        });

        Glink.setOnPostedCommentListener(new Glink.OnPostedCommentListener() {
            @Override
            public void onPostedComment(int articleId) {
                //comment has been written
                String msg = String.format("댓글이 작성되었습니다.", articleId);
                Toast.makeText(Cocos2dxActivity.getContext(), msg, Toast.LENGTH_SHORT).show();
            }
        });

        //voted on an article
        Glink.setOnVotedListener(new Glink.OnVotedListener() {
            @Override
            public void onVoted(int articleId) {
                String msg = String.format("투표가 완료 되었습니다.", articleId);
                Toast.makeText(Cocos2dxActivity.getContext(), msg, Toast.LENGTH_SHORT).show();
            }
        });

        // Captures the screen and opens the image write screen with the saved file's URI. If
        // creating the file throws, that URI is null and is passed on unchanged.
        Glink.setOnWidgetScreenshotClickListener(new Glink.OnWidgetScreenshotClickListener() {
            @Override
            public void onScreenshotClick() {
                String uri = screenshot(Cocos2dxActivity.getActivity());
                Glink.startImageWrite(Cocos2dxActivity.getActivity(), -1, "", "", uri);
            }
        });

        // Hands the finished recording's path straight to the video write screen, with the same -1
        // and empty-string leading arguments as the screenshot case.
        Glink.setOnRecordFinishListener(new Glink.OnRecordFinishListener() {
            @Override
            public void onRecordFinished(String filePath) {
                //record is finished
                Glink.startVideoWrite(Cocos2dxActivity.getActivity(), -1, "", "", filePath);
            }
        });
	}
	
	
    /**
     * Uses the caller's activity rather than the Cocos2d-x one that sdkInitialize uses.
     */
    public static void showCafeHome(Activity _activity) {
        Glink.startHome(_activity);
    }
    private static String screenshot(Activity _activity) {
        // Make a screenshot
        View v = _activity.getWindow().getDecorView().findViewById(android.R.id.content).getRootView();
        // The drawing cache must be enabled and built before getDrawingCache can return the
        // rendered view. It is disabled again only after the PNG has been written.
        v.setDrawingCacheEnabled(true);
        v.buildDrawingCache(true);

        Bitmap b = v.getDrawingCache(true);
        // Appending the millisecond clock keeps names apart between captures; a clock value of
        // 1234 gives screenshot1234.png.
        String strFileName = "screenshot" + System.currentTimeMillis() + ".png";
        OutputStream os = null;
        String uri = null;
        try {
            File file = new File(_activity.getFilesDir(), strFileName);
            file.createNewFile();
            // The URI is set as soon as the file is created, so it is still returned if a later
            // write step throws. Null comes back only when creating the file itself throws.
            uri = file.toURI().toString();

            os = new FileOutputStream(file);
            b.compress(Bitmap.CompressFormat.PNG, 100, os);
            os.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        v.setDrawingCacheEnabled(false);
        return uri;
    }
}
