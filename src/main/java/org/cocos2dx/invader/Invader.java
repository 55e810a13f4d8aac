/*
 * Game activity that loads the native libraries, records the device's IP address, and refuses to
 * run while a listed process is active. onCreate loads the list of process names from a
 * checksummed config file, and onResume checks running processes against it. If none match,
 * onResume starts a background loop that drives Communicator about every 30 ms until the activity
 * stays paused too long. The static helpers expose device info, permissions, URL opening, crash
 * reporting, restarts and push setup to other code through the static act and me references, so
 * they need onCreate to have run first.
 */
package org.cocos2dx.invader;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import javax.crypto.KeyGenerator;

import org.cocos2dx.Utils.MD5;
import org.cocos2dx.androidPush.MyGcmListenerService;
import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.nativelib.LibFuns;
import org.cocos2dx.net.Communicator;
import org.json.JSONException;
import org.json.JSONObject;

public class Invader extends Cocos2dxActivity implements Runnable {
	private static final int MY_PERMISSIONS_START_GAME = 1;

	/**
	 * Stored in onCreate; getPhoneStatus reads it without a null check.
	 */
	public static TelephonyManager tm; 
	public static Invader act;
	/**
	 * Overwritten in onCreate by whichever address lookup runs; getPhoneStatus appends it as the
	 * last field.
	 */
	public static String ip = "1.1.1.1";
	private static Activity me = null;
	/**
	 * Set by onResume and onPause and read by the worker thread, so it is volatile to make changes
	 * visible across threads.
	 */
	private volatile boolean isPause;
	/**
	 * Starts true so that the first onResume starts the worker; the worker sets it back to true
	 * when it gives up, which lets a later onResume start a new thread.
	 */
	private volatile boolean isExitThread = true;
	/**
	 * Counts 50 ms idle sleeps of the worker while paused; at 200 (about 10 s) the worker ends.
	 */
	private int threadSleepCount = 0;
	/**
	 * Process names compared case-insensitively by checkCheating; filled by
	 * updateCheatingProcList.
	 */
	private static final List<String> cheatingProc = new ArrayList<>();

	public MyHandler handler = new MyHandler();

	static {
		System.loadLibrary("OpenCoreAmr");
		System.loadLibrary("invader");
	}
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Log.d ("test", "------------onCreate");

		// Runs before the static references are set; it only needs assets and external storage.
		updateCheatingProcList();
		tm = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
		me = this;
        Invader.act = this;
        
        WifiManager wifiManager = (WifiManager) getSystemService(WIFI_SERVICE);
		
		try {
			// Runs logcat with -c, which clears the log buffer; failure only prints a stack trace.
			Runtime.getRuntime().exec(" logcat -c ");
		} catch (IOException e1) {
			e1.printStackTrace();
		}
				  
		// When Wi-Fi is off it is switched on, and the IP comes from the Wi-Fi connection info;
		// otherwise every network interface is scanned.
		if (wifiManager != null && !wifiManager.isWifiEnabled())
		{
			wifiManager.setWifiEnabled(true);
			WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            int ipAddress = wifiInfo.getIpAddress();
            ip = intToIp(ipAddress);    
        }else
		{
			try {
		        for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
		            NetworkInterface intf = en.nextElement();
		            for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();) {
		                InetAddress inetAddress = enumIpAddr.nextElement();
		                if (!inetAddress.isLoopbackAddress()) {
		                	// No break: the last non-loopback address seen wins, and it may be
		                	// IPv6.
		                	ip = inetAddress.getHostAddress();
		                }
		            }
		        }
		    } catch (SocketException e) {
		        Log.e("WifiPreferenceIpAddress", e.toString());
		    }
			
		}
	}

	private void startGame(){
	}
	  
	private String intToIp(int i)
	{
		return (i & 0xFF ) + "." + 
			      ((i >> 8 ) & 0xFF) + "." +
			      ((i >> 16 ) & 0xFF) + "." + 
			      (( i >> 24 ) & 0xFF);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// On a match the worker is held idle by isPause and the only exit is the dialog's OK
		// button, which ends the process.
		if(checkCheating()) {
			Log.d(Cocos2dxHelper.class.getSimpleName(), "cheating app found and exiting");
            AlertDialog.Builder dlgAlert  = new AlertDialog.Builder(this);
            dlgAlert.setMessage(com.mozat.invader.R.string.you_are_hacker);
            dlgAlert.setCancelable(false);
            dlgAlert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Cocos2dxHelper.terminateProcess();
                }
            });
            dlgAlert.create().show();
            this.isPause = true;
		}else{
			this.isPause = false;
			// Starts a thread only when none is running, so repeated resumes never start a second
			// loop.
			if(this.isExitThread){
				this.isExitThread = false;
				new Thread(this).start();
			}	
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		this.isPause = true;
	}
	
	@Override
	public void onClick(View v) {

    }	
	private void doSleep(int time)
	{
		try 
		{
			Thread.sleep(time);
		} catch(Exception t) 
		{
			t.printStackTrace();
		}
	}

	public void run()
	{
		// Runs until isExitThread turns true, either here after a long pause or never while the
		// activity keeps resuming.
		while (!this.isExitThread) 
           {
        	   if (!this.isPause) 
   			   {
               	long start = System.currentTimeMillis();
   				try 
				{
				 // Exceptions from one pass are printed and the loop keeps going.
				 Communicator.getInstance().processInMessage();
				 Communicator.getInstance().processDisconnection();
				 
				} catch(Exception t) 
				{
					t.printStackTrace();
				}
   				long endTime = System.currentTimeMillis();
   				int diffTime;
   				// Paces each pass to about 30 ms: a pass that took 12 ms sleeps 18 ms; one longer
   				// than 30 ms goes straight to the next pass.
   				if ((int)(endTime - start) <= 30)
   				{
   					diffTime = (int)(System.currentTimeMillis() - start);
   					doSleep(30 - diffTime);
   				}
   			   }
   			   else
   			   {
                 // While paused, keep the thread alive for a while before letting it exit
                 if (threadSleepCount < 200)
                 {
                	doSleep(50); 
                    threadSleepCount++;
                 }
                 else
                 {
            	   this.isExitThread = true;
                 }

   			   } 
           }
	}

	/**
	 * Prefers the downloaded config under the app's external files folder, whose path uses the
	 * "version" from the asset "desc" (0 if that fails). It returns early only after a full read
	 * and decrypt. Otherwise it falls back to the copy bundled in assets.
	 */
	private void updateCheatingProcList() {
        cheatingProc.clear();
        String fileName = "BULIDING_13";

        File sdcard = Environment.getExternalStorageDirectory();
        if (null != sdcard) {
            int version = 0;
            try {
                byte[] descFileBytes = getAssetFileBytes("desc");
                JSONObject descs = new JSONObject(new String(descFileBytes));
                version = descs.optInt("version", 0);
            } catch (Exception e) {
                Log.d(Cocos2dxHelper.class.getSimpleName(), "get desc file bytes failed", e);
            }

            File file = new File(sdcard, "Android/data/" + getPackageName() + "/files/" + getPackageName() + "/resource" + version + "/config/" + fileName);
            if (file.exists()) {
                try {
                    // A file over Integer.MAX_VALUE bytes would overflow this cast; a single read
                    // must fill the buffer, or the assets copy is used.
                    byte[] fileBytes = new byte[(int) file.length()];
                    FileInputStream fis = new FileInputStream(file);
                    int actualRead = fis.read(fileBytes, 0, fileBytes.length);
                    fis.close();
                    if (actualRead == fileBytes.length) {
                        // A null from decryptConfig (bad checksum) makes StringReader throw
                        // NullPointerException, which the catch below turns into the fallback.
                        BufferedReader br = new BufferedReader(new StringReader(decryptConfig(fileBytes, fileName)));
                        String line;
                        while ((line = br.readLine()) != null) {
                            cheatingProc.add(line);
                        }
                        br.close();
                        return;
                    }
                } catch (IOException | NullPointerException e) {
                    Log.d(Cocos2dxHelper.class.getSimpleName(), "read process list failed, target path:" + file.getAbsolutePath(), e);
                }
            } else {
                Log.d(Cocos2dxHelper.class.getSimpleName(), "process list does not exist, target path:" + file.getAbsolutePath());
            }
        }

        try {
            byte[] fileBytes = getAssetFileBytes("config/" + fileName);
            BufferedReader br = new BufferedReader(new StringReader(decryptConfig(fileBytes, fileName)));
            String line;
            while ((line = br.readLine()) != null) {
                cheatingProc.add(line);
            }
            br.close();
        } catch (IOException | NullPointerException e) {
            Log.d(Cocos2dxHelper.class.getSimpleName(), "read process list from assets failed", e);
        }
    }

    /**
     * Copies the whole asset into memory in 1 KB chunks; the streams are not closed if a read
     * throws.
     */
    private byte[] getAssetFileBytes(String filename) throws IOException {
        InputStream is = getAssets().open(filename);
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] bs = new byte[1024];
        int len = 0;
        while ((len = is.read(bs)) != -1){
            bos.write(bs, 0, len);
        }
        byte[] fileBytes = bos.toByteArray();
        bos.close();
        is.close();
        return fileBytes;
    }

    private boolean checkCheating() {
        ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        // A null list is treated as no match.
        List<ActivityManager.RunningAppProcessInfo> procInfos = activityManager.getRunningAppProcesses();
        if (null != procInfos) {
            for (ActivityManager.RunningAppProcessInfo procInfo : procInfos) {
                for (String name : cheatingProc) {
                    if (name.equalsIgnoreCase(procInfo.processName)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    // Verifies the trailing 16-byte checksum, then undoes the filename-keyed byte offset; returns null on mismatch
    private static String decryptConfig(byte[] content, String fileName) {
        // Content must hold at least the 16 trailing checksum bytes; everything before them is the
        // payload.
        int checkSize = 16;
        int keySize = fileName.length();
        int fileSize = content.length - checkSize;
        byte[] check = new byte[checkSize];
        for (int i = 0; i < checkSize; i++) {
            check[i] = 0;
        }

        for (int i = 0; i < fileSize; i++) {
            // XOR-folds the payload into 16 bytes: payload byte 17 is XORed into slot 1.
            check[i % checkSize] = (byte) (check[i % checkSize] ^ content[i]);
        }

        String checked = "";
        for (int i = 0; i < checkSize; i++) {
            // Hex digits have no zero padding, so 0x0a adds "a" and 0xff adds "ff"; the file's
            // checksum must be built the same way.
            checked += Integer.toHexString(check[i] & 0xff);
        }

        MD5 md5 = new MD5();
        byte[] hash = md5.getHash("examplecorp" + checked + "invader");

        byte[] hash2 = new byte[checkSize];
        System.arraycopy(content, fileSize, hash2, 0, checkSize);
        // Compares the MD5 of the salted hex string with the stored trailing 16 bytes; any
        // difference rejects the whole file.
        for (int i = 0; i < hash.length; i++) {
            if (hash2[i] != hash[i]) {
                return null;
            }
        }

        byte[] decrypt = new byte[fileSize];

        for (int i = 0; i < fileSize; i++) {
            // Subtracts the file name's characters in a repeating cycle (11 for the name used
            // here), so payload byte 12 has charAt(1) subtracted.
            decrypt[i] = (byte) (content[i] - fileName.charAt(i % keySize));
        }

        // Decodes with the platform default charset.
        return new String(decrypt);
    }
	
    public static String getIMEI()
    {
    	// Uses act, so it fails before onCreate has run; unlike getIMSI it does not catch
    	// exceptions.
    	return ((TelephonyManager)Invader.act.getSystemService(TELEPHONY_SERVICE)).getDeviceId();
    }
    
    public static String getIMSI()
    {
    	String IMSI = null;
    	try
    	{
    		// A SecurityException or any other failure is printed and null is returned.
    		IMSI = ((TelephonyManager)Invader.act.getSystemService(TELEPHONY_SERVICE)).getSubscriberId();
    	}
    	catch(Exception e)
    	{
    		e.printStackTrace();
    	}
    	return IMSI;
    }
    
    public static String getMACAddress()
    {
    	try {
			KeyGenerator.getInstance("AES").init(256);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
    	WifiManager wifiManager = (WifiManager) Invader.act.getSystemService(Context.WIFI_SERVICE); 
    	// Switches Wi-Fi on as a side effect before reading the MAC address.
    	if (!wifiManager.isWifiEnabled()) 
    	  wifiManager.setWifiEnabled(true);
    	WifiInfo wifiInfo = wifiManager.getConnectionInfo();
    	return wifiInfo.getMacAddress();
    }
    
    public static void openURL(String url) {
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setData(Uri.parse(url));
		// Uses me, set in onCreate, as the context that starts the viewer.
		me.startActivity(i);
	}
    
    public static String getAndroidId()
    {
    	String androidID = null;
    	try
    	{
    		androidID =  Settings.System.getString(Invader.act.getContentResolver(), 
    				Settings.Secure.ANDROID_ID); 
    	}
    	catch(Exception e)
    	{
    		e.printStackTrace();
    	}
    	
    	return androidID;
    }
    
    /**
     * A path that is not an existing regular file is silently ignored; NEW_TASK starts the
     * installer in its own task.
     */
    public void installApk(String apkName) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		File file = new File(apkName);  
		if (file.isFile()) {
			intent.setDataAndType(Uri.fromFile(file),  
							"application/vnd.android.package-archive");  
			startActivity(intent);
		}
	}
    
    public static String getPhoneStatus()
    {
    	String simCountry = tm.getSimCountryIso();
    	if (simCountry == null || simCountry.equals(""))
    	{
    		simCountry = "Unknown";
    	}
    	return  Build.MODEL + ",android " + Build.VERSION.RELEASE + ","
    				+simCountry+","
    				+ip;
    }
    
    public static void CrashReport()
    {
    	// Clears the flag before starting the service that reads it.
    	CrashService.IsReportCrash = false;
    	Intent intent = new Intent(me,CrashService.class);
    	me.startService(intent);
    }
    
    public static void ReStartGame()
    {
    	Intent intent = new Intent(me,RestartService.class);
    	me.startService(intent);
        // The restart service is started first, then this process ends.
        Cocos2dxHelper.terminateProcess(); 
    }

    public static boolean isPermissionGranted(String permission) {
    	boolean isGranted = false;
        int checkResult = ContextCompat.checkSelfPermission(Invader.act, permission);
        if(checkResult == PackageManager.PERMISSION_GRANTED) {
        	isGranted = true;
        }
        return isGranted;
    }

    public static void requestPermission(String permission, int requestCode) {
        ActivityCompat.requestPermissions(Invader.act, new String[]{permission}, requestCode);
    }

    // Not named shouldShowRequestPermissionRationale: since API 23 Activity has an instance method of that name.
    public static boolean shouldShowPermissionRationale(String permission) {
        // Named differently from Activity's instance method of the same purpose, because a static
        // method cannot share that signature.
        return ActivityCompat.shouldShowRequestPermissionRationale(Invader.act, permission);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        try {
            // Sends one notification per permission, each carrying the same requestCode plus that
            // permission and its result; an empty array (a cancelled request) sends nothing.
            for(int i=0; i<grantResults.length; i++) {
                JSONObject json = new JSONObject();
                json.put("requestCode", requestCode);
                json.put("permission", permissions[i]);
                json.put("grantResult", grantResults[i]);
                LibFuns.sendNotificationSafe("RequestPermissionsResult", json.toString());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    
    public static void setupPush(boolean isOpen){
    	Log.d("test", "----------123222");
    	Intent intent = new Intent(me,MyGcmListenerService.class);
    	// true starts the push listener service and false stops it; either way me must already be
    	// set.
    	if(isOpen) me.startService(intent);
    	else me.stopService(intent);
	}
}
