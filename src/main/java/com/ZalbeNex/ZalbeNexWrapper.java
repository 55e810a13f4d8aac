package com.ZalbeNex;

import android.app.Activity;
import android.util.Log;

import com.tapjoy.TJActionRequest;
import com.tapjoy.TJConnectListener;
import com.tapjoy.TJError;
import com.tapjoy.TJPlacement;
import com.tapjoy.TJPlacementListener;
import com.tapjoy.Tapjoy;

import java.util.Hashtable;

import org.cocos2dx.lib.Cocos2dxActivity;

public final class ZalbeNexWrapper {

	private TJPlacement examplePlacement = null;
	private TJPlacementListener examplePlacementListener = null;

	public void connectToTapjoy() {
		Log.d("tapjoy sdk", "Attempts to connect to Tapjoy");
		Hashtable<String, Object> connectFlags = new Hashtable<String, Object>();
		connectFlags.put("TJC_OPTION_ENABLE_LOGGING", "true");		
		
		String zalbeNexKey = "YOUR_TAPJOY_SDK_KEY";
		// 구글에서 발급 받은 GCM Sender ID			
		Tapjoy.setGcmSender("YOUR_GCM_SENDER_ID");
		
		Tapjoy.connect(Cocos2dxActivity.getContext(), zalbeNexKey, connectFlags, new TJConnectListener() {
            @Override
            public void onConnectSuccess() {
                ZalbeNexWrapper.this.onConnectSuccess();
            }
            
            @Override
            public void onConnectFailure() {
            	ZalbeNexWrapper.this.onConnectFail();
            }
		});
	}
	
	private void onConnectSuccess()
	{		
    	Log.d("tapjoy sdk", "Tapjoy connect success!!!");

    	Tapjoy.setDebugEnabled(true);

    	examplePlacementListener = new TJPlacementListener() {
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

	public boolean requestPlacement(final String placementName) {        
		boolean result = false;
		
        if (examplePlacementListener != null)
        {
        	examplePlacement = Tapjoy.getPlacement(placementName, examplePlacementListener);

        	Log.d("tapjoy sdk", "requestPlacement for placement " + placementName);        		

        	examplePlacement.requestContent();
        	
        	result = true;
        }
        else
        {
        	Log.d("tapjoy sdk", "requestPlacement for placement " + placementName + " fail! examplePlacementListener=null!");
        }
        
        return result;
	}
}
