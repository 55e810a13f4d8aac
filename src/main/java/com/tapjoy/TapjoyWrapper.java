/*
 * Connects to Tapjoy and shows placements. connectToTapjoy starts an asynchronous connect whose
 * success callback builds the single placementListener. requestPlacement works only once that
 * listener exists; otherwise it logs and returns false. Content is shown as soon as it is ready,
 * and purchase and reward requests are marked completed with nothing else done. onActivityStart
 * and onActivityStop pass the activity lifecycle on to Tapjoy.
 */
package com.tapjoy;

import android.app.Activity;
import android.util.Log;

import java.util.Hashtable;

import org.cocos2dx.lib.Cocos2dxActivity;

public final class TapjoyWrapper {

	/**
	 * Holds the most recent placement asked for; each requestPlacement replaces it.
	 */
	private TJPlacement placement = null;
	/**
	 * Stays null until the connect succeeds, and it is the gate that requestPlacement checks.
	 */
	private TJPlacementListener placementListener = null;

	public void connectToTapjoy() {
		Log.d("tapjoy sdk", "Attempts to connect to Tapjoy");
		Hashtable<String, Object> connectFlags = new Hashtable<String, Object>();
		connectFlags.put("TJC_OPTION_ENABLE_LOGGING", "true");		
		
		String tapjoyKey = "YOUR_TAPJOY_SDK_KEY";
		// 구글에서 발급 받은 GCM Sender ID			
		Tapjoy.setGcmSender("YOUR_GCM_SENDER_ID");
		
		// The context comes from Cocos2dxActivity.getContext, so that activity's onCreate must
		// have set it before this runs.
		Tapjoy.connect(Cocos2dxActivity.getContext(), tapjoyKey, connectFlags, new TJConnectListener() {
            @Override
            public void onConnectSuccess() {
                TapjoyWrapper.this.onConnectSuccess();
            }
            
            @Override
            public void onConnectFailure() {
            	TapjoyWrapper.this.onConnectFail();
            }
		});
	}
	
	private void onConnectSuccess()
	{		
    	Log.d("tapjoy sdk", "Tapjoy connect success!!!");

    	// Debug output is turned on after every successful connect, not from the start.
    	Tapjoy.setDebugEnabled(true);

    	placementListener = new TJPlacementListener() {
        	@Override
        	public void onRequestSuccess(TJPlacement placement) {
        		Log.d("tapjoy sdk", "onRequestSuccess for placement " + placement.getName());        		
        		
        		if (!placement.isContentAvailable()) {
        			Log.d("tapjoy sdk", "No content available for placement " + placement.getName());
        		}
        	}
        	
        	@Override
        	public void onRequestFailure(TJPlacement placement, TJError error) {
        		Log.d("tapjoy sdk", "onRequestFailure for placement " + placement.getName() + " -- error: " + error.message);
        	}
        	
        	@Override
        	public void onContentReady(TJPlacement placement) {
        		Log.d("tapjoy sdk", "onContentReady for placement " + placement.getName());        		
        		// Shows the content as soon as it loads, with no further call from the game.
        		placement.showContent();    		        		
        	}
        	
        	@Override
        	public void onContentShow(TJPlacement placement) {
        		Log.d("tapjoy sdk", "onContentShow for placement " + placement.getName());        		
        	}

        	@Override
        	public void onContentDismiss(TJPlacement placement) {
        		Log.d("tapjoy sdk", "onContentDismiss for placement " + placement.getName());        		
        	}
        	
        	@Override
        	public void onPurchaseRequest(TJPlacement placement, TJActionRequest request, String productId) {
        		// Marked completed immediately, with no call into the game.
        		request.completed();
        	}
        	
        	@Override
        	public void onRewardRequest(TJPlacement placement, TJActionRequest request, String itemId, int quantity) {
        		request.completed();
        	}
    	};    	

	}

	private void onConnectFail()
	{
		Log.e("tapjoy sdk", "Tapjoy connect call failed");		
	}
	
	public void onActivityStart(Activity activity)
	{
        Tapjoy.onActivityStart(activity);
	}
	
	public void onActivityStop(Activity activity)
	{
        Tapjoy.onActivityStop(activity);
	}

	/**
	 * Returns true only when a request was sent, which needs a successful connect first; false
	 * means nothing was asked for.
	 */
	public boolean requestPlacement(final String placementName) {        
		boolean result = false;
		
        if (placementListener != null)
        {
        	placement = Tapjoy.getPlacement(placementName, placementListener);

        	Log.d("tapjoy sdk", "requestPlacement for placement " + placementName);        		

        	placement.requestContent();
        	
        	result = true;
        }
        else
        {
        	Log.d("tapjoy sdk", "requestPlacement for placement " + placementName + " fail! placementListener=null!");
        }
        
        return result;
	}
}
