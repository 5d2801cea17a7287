/*
 * Hosts a Unity game in a NativeActivity and exposes public methods the game calls, while
 * answering it through UnityPlayer.UnitySendMessage to the "TpMsg" object. onCreate builds the
 * Unity player, an accelerometer shake listener, a Google+ PlusClient and an IabHelper whose
 * asynchronous setup sets m_IapIsOK, which purchase and lost-order recovery both check. Completed
 * purchases are kept in m_PurchaseMap under their developer payload, the game's order ID, and sent
 * to the game as one "####"-joined string; the game replies through processOneTransaction, which
 * consumes or drops the entry. Login state lives in m_LoginType and m_GoogleUserId, changed by the
 * login and logout calls and by PlusClient callbacks. Most game-facing methods post their work
 * with runOnUiThread and return before it runs.
 */
package com.zenvalor.titan;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.NativeActivity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.android.vending.billing.IInAppBillingService;
import com.crystal.geart3d.GTAndroidInterface;
import com.crystal.geart3d.WebDialog;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.plus.PlusClient;
import com.google.android.gms.plus.model.people.Person;
import com.zenvalor.titan.googlebilling.util.IabHelper;
import com.zenvalor.titan.googlebilling.util.IabResult;
import com.zenvalor.titan.googlebilling.util.Inventory;
import com.zenvalor.titan.googlebilling.util.Purchase;
import com.mobileapptracker.MobileAppTracker;
import com.jalvalia.record.Record;
import com.unity3d.player.UnityPlayer;

import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import net.onlineteck.tool.sdk.OnlineToolSDK;

/**
 * Besides hosting the player, the activity is the PlusClient's connection, failure and revoke
 * listener. The client connects in onStart and disconnects in onStop.
 */
@SuppressLint("NewApi")
public class UnityPlayerNativeActivity extends NativeActivity implements GooglePlayServicesClient.ConnectionCallbacks,GooglePlayServicesClient.OnConnectionFailedListener,PlusClient.OnAccessRevokedListener
{
	private	IInAppBillingService m_BillingService = null;
	/**
	 * Sent with startResolutionForResult in LoginGoogle and matched again in onActivityResult.
	 */
	private static final int REQUEST_CODE_SIGN_IN = 1;
    /**
     * Checked only in onActivityResult, next to REQUEST_CODE_SIGN_IN.
     */
    private static final int REQUEST_CODE_GET_GOOGLE_PLAY_SERVICES = 2;
    private PlusClient mPlusClient;
    /**
     * Written by onConnectionFailed and by both revoke callbacks, and read only by LoginGoogle.
     */
    private ConnectionResult mConnectionResult;
    
    /**
     * Request code for launchPurchaseFlow. In onActivityResult, IabHelper.handleActivityResult
     * claims the result that comes back with this code.
     */
    static final int RC_REQUEST = 10001;
	
    protected UnityPlayer   mUnityPlayer;
    protected boolean 		boolInit = false;
    ClipboardManager 		clipboardManager;
	protected String 		nickname = "";
	protected String 		token = "";
	/**
	 * Holds the last clipboard text read. It keeps its value between calls, and
	 * GetClipBoardContent returns it whether or not the latest read changed it.
	 */
	String tempStr;
	Record		 	record = null;
	View m_gameView ;
	
	/**
	 * Each login request clears it, and onConnected sends LoginCallback only while it is false.
	 */
	private Boolean m_hasLogin = false;
	/**
	 * Set on the UI thread when IabHelper setup succeeds. Until then, purchases and lost-order
	 * queries only show a message.
	 */
	private boolean m_IapIsOK = false;
	private String m_FacebookUserId;
	private String m_GoogleUserId;
	/**
	 * Chooses the branch in LogoutThirdSDK, the string from GetLoginChannel, and whether
	 * onConnected and onActivityResult act on Google sign-in.
	 */
	private LOGIN_TYPE m_LoginType;
	/**
	 * Both styles end the process when the positive button of showDialog is pressed.
	 */
	public enum DIALOGSTYLE{
		NETWORK_ERROR_DIALOG,QUIT_GAME_DIALOG
	}
	enum LOGIN_TYPE{
		NONE_LOGIN,TEAMTOP_LOGIN, GOOGLE_LOGIN,FACEBOOK_LOGIN
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{	
		Log.i("cp","onCreate");
		// Window features must be requested before any content is added, so this comes before
		// super.onCreate.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
        super.onCreate(savedInstanceState);
        
        // Passing null gives the window surface back to the normal view hierarchy, so the Unity
        // view set below can draw into it instead of the native-activity callbacks.
        getWindow().takeSurface(null);
        setTheme(android.R.style.Theme_NoTitleBar_Fullscreen);
        getWindow().setFormat(PixelFormat.RGB_565);

        mUnityPlayer = new UnityPlayer(this);
        // The player's "hide_status_bar" setting defaults to true when it is absent.
        if (mUnityPlayer.getSettings().getBoolean("hide_status_bar", true))
            this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
                                      WindowManager.LayoutParams.FLAG_FULLSCREEN);
        
        setFullScreen();    
        m_gameView = this.getWindow().getDecorView();
        
        // The "gles_mode" setting defaults to 1 when absent and is passed to init before the
        // player's view is fetched.
        int glesMode = mUnityPlayer.getSettings().getInt("gles_mode", 1);
        mUnityPlayer.init(glesMode, false);

        View playerView = mUnityPlayer.getView();
        setContentView(playerView);
        playerView.requestFocus();

        // Keeps the display on while this window is visible.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        
        record = new Record();
        
        // Registers the accelerometer listener, which onDestroy unregisters.
        ShakeInit();
        
        m_hasLogin = false;
        m_LoginType = LOGIN_TYPE.NONE_LOGIN;
        
        // The activity serves as both connection and failure listener. The client first connects
        // in onStart, which runs after onCreate returns.
        mPlusClient = new PlusClient.Builder(this, this, this)
        .setActions(MomentUtil.ACTIONS)
        .build();
        
        // Synchronized, as code 4 of processOneTransaction removes from it on the game's thread.
        m_PurchaseMap = Collections.synchronizedMap(new HashMap<String, Purchase>());
        
        // IAB
        m_IabHelper = new IabHelper(UnityPlayerNativeActivity.this, GameGlobalVar.m_base64EncodedPublicKey);
		m_IabHelper.enableDebugLogging(true);		// Enable debug logging
		
		Log.i("cp","Starting setup");
		// Setup finishes asynchronously. A failure shows an alert through complain and leaves
		// m_IapIsOK false for the rest of the activity's life.
		m_IabHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			public void onIabSetupFinished(IabResult result) {
				Log.i("cp","Setup finished");
				if (!result.isSuccess()) {
					// Oh noes, there was a problem.
					complain("Problem setting up in app billing: " + result);
					return;
				}else {
					m_IapIsOK = true ;
					Log.i("cp","Setup successful,Query inventory.");
				}
				

			}
		});
		
		// Runs last in onCreate, so mobileAppTracker is set before onResume uses it.
		InitMAT();
	}
	
	private MobileAppTracker mobileAppTracker;
	
    /**
     * Initialises the tracker on the calling thread, then looks up the advertising ID on a new
     * thread, because that lookup blocks and may not run on the main thread.
     */
    private void InitMAT() {
    	MobileAppTracker.init(getApplicationContext(), "YOUR_MAT_ADVERTISER_ID", "YOUR_MAT_CONVERSION_KEY");
    	mobileAppTracker = MobileAppTracker.getInstance();
    	
    	new Thread(new Runnable() {
    		public void run() {
    			try {
    				// Any of the four caught failures, including a null result from this call,
    				// falls back to reporting the ANDROID_ID setting instead.
    				AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(getApplicationContext());
    				mobileAppTracker.setGoogleAdvertisingId(adInfo.getId(), adInfo.isLimitAdTrackingEnabled()); 
    			} catch (IOException e) {
    				mobileAppTracker.setAndroidId(Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID));  
    			} catch (GooglePlayServicesNotAvailableException e) {
    				mobileAppTracker.setAndroidId(Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID));  
    			} catch (GooglePlayServicesRepairableException e) {
    				mobileAppTracker.setAndroidId(Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID));  
    			} catch (NullPointerException e) {
    				mobileAppTracker.setAndroidId(Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID));
    			}
    		}
    	}).start();
    }
	
	public boolean InitThirdSDK()
	{
		// Only posts a log line; the method returns true before that runs.
		runOnUiThread(new Runnable() 
		{
			public void run()
			{
				Log.i("cp","InitThirdSDK");
			}
		});
		return true;
	}
	
	public void LoginThirdSDK()
	{
		Log.e("cp", "LoginThirdSDK");
		// The flag is cleared on the caller's thread right away, while the login type changes
		// later on the UI thread. No callback is sent to the game from here.
		m_hasLogin = false;
		runOnUiThread(new Runnable() {
			public void run() {
				Log.i("cp","LoginThirdSDK 0");
				m_LoginType = LOGIN_TYPE.TEAMTOP_LOGIN;
			}
		});
	 }
	
	public void LoginGoogle()
	{
		Log.i("cp","LoginGoogle");
		m_hasLogin = false;
		runOnUiThread(new Runnable() 
		{
			public void run() 
			{			
				m_LoginType = LOGIN_TYPE.GOOGLE_LOGIN;
				Log.i("cp","m_LoginType==LOGIN_TYPE.GOOGLE_LOGIN");
				// A user ID stored by an earlier onConnected answers the game at once, with no new
				// sign-in.
				if( m_GoogleUserId != null && m_GoogleUserId.length() > 0 )
				{
					Log.i("cp","has login google+,m_GoogleUserId= "+m_GoogleUserId);
					UnityPlayer.UnitySendMessage("TpMsg", "LoginCallback", m_GoogleUserId);
					return;
				}
				int available = GooglePlayServicesUtil.isGooglePlayServicesAvailable(UnityPlayerNativeActivity.this);
				Log.i("cp","available="+available);
				// When Play services are missing or need repair, the request ends silently, with
				// no callback to the game.
				if (available != ConnectionResult.SUCCESS) 
				{
				    Log.i("cp","available != ConnectionResult.SUCCESS");
				    return;
				}
				else
				{
					Log.i("cp","LoginThirdSDK 1");
					try 
					{
						Log.i("cp","Signing in with Google+.");
						// mConnectionResult holds the last failed connection's result, or a
						// revoke's. Until a connection has failed, it is null and this login path
						// only logs.
						if(mConnectionResult==null){
							Log.e("cp","mConnectionResult==null");
						}else {
							// The sign-in result returns through onActivityResult with
							// REQUEST_CODE_SIGN_IN. On RESULT_OK that reconnects, and onConnected
							// then sends LoginCallback.
							mConnectionResult.startResolutionForResult(UnityPlayerNativeActivity.this, REQUEST_CODE_SIGN_IN);
						}	
					} catch (IntentSender.SendIntentException e) {
						// Try connecting again.
						Log.i("cp","LoginThirdSDK 2");
						// If the resolution intent cannot be sent, a fresh connect attempt is
						// made, and any new failure stores a new result through
						// onConnectionFailed.
						mPlusClient.connect();
					}
				}
			}
		});
	 }


	/*
	 * 
	 * 设置官方账户注销
	 * **/
	public void LogoutThirdSDK()
	{
		Log.e("cp", "LogoutThirdSDK");
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// For Google, GameLogout is sent only from the revoke callback. If the client is
				// not connected, nothing is sent and m_LoginType stays GOOGLE_LOGIN.
				if( m_LoginType == LOGIN_TYPE.GOOGLE_LOGIN )
				{
		        	Log.e("cp","LogoutThirdSDK GOOGLE");
					mPlusClient.clearDefaultAccount();
					if (mPlusClient.isConnected()) 
		            {	 
		                mPlusClient.revokeAccessAndDisconnect(new PlusClient.OnAccessRevokedListener() 
		                {
		                    @Override
		                    public void onAccessRevoked(ConnectionResult status) 
		                    {
		                    	if(status==null){
									Log.e("cp","mConnectionResult set to null");
								}
		                    	// The revoke status becomes the result that the next LoginGoogle
		                    	// resolves. A null status leaves that path only logging.
		                    	mConnectionResult = status;
		                    	// Emptying the ID makes LoginGoogle's length check fail, so a
		                    	// later login cannot reuse the old ID.
		                    	m_GoogleUserId = "";
		                    	UnityPlayer.UnitySendMessage("TpMsg","GameLogout","");
		                    	m_LoginType = LOGIN_TYPE.NONE_LOGIN;
		                    }
		                });	                      
		            }
				}
				else if( m_LoginType == LOGIN_TYPE.TEAMTOP_LOGIN )
				{
					Log.e("cp","LogoutThirdSDK TEAMTOP");
					UnityPlayer.UnitySendMessage("TpMsg","GameLogout","");
					m_LoginType = LOGIN_TYPE.NONE_LOGIN;
				}
				else
				{
					UnityPlayer.UnitySendMessage("TpMsg","GameLogout","");
					m_LoginType = LOGIN_TYPE.NONE_LOGIN;
				}
			}
		});
	 }
	
	
	/*
	 * 
	 * 获取官方角色名称
	 * 
	 */
	public String getThirdSDKRoleName() {
		nickname = "";
		runOnUiThread(new Runnable() {
			public void run() 
			{
			}
		});
		// Returns the empty string set just above, since the posted runnable does not touch
		// nickname.
		return nickname;
		
	}
	
	/*
	 * 
	 * 获取官方的Token,
	 * 
	 */
	public String getThirdSDKToken() {
		// A fixed string is returned whatever the login state.
		return "AndroidnoToken";
	}
	
	
	/*
	 * 获取手机网络
	 */

	public String getNetWorkType() {
		// Stays "UnKnow" when there is no connectivity manager, no active network, a type other
		// than Wi-Fi or mobile, or a mobile subtype not listed below. For example, an LTE subtype
		// gives "UnKnow".
		String netType = "UnKnow";
		
		ConnectivityManager mConnectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		if (mConnectivityManager != null) {
			// 获取活动网络信息
			NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
			// 判断网络是否可用
			if (mNetworkInfo != null) {
				if (mNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
					netType = "Wifi";
				} else if (mNetworkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
					int subType = mNetworkInfo.getSubtype();
					switch (subType) {
					case TelephonyManager.NETWORK_TYPE_CDMA:
						netType = "CDMA";
						break;
					case TelephonyManager.NETWORK_TYPE_GPRS:
						netType = "GPRS";
						break;
					case TelephonyManager.NETWORK_TYPE_EDGE:
						netType = "EDGE";
						break;
					case TelephonyManager.NETWORK_TYPE_UMTS:
						netType = "UMTS";
						break;
					case TelephonyManager.NETWORK_TYPE_HSDPA:
						netType = "HSDPA";
						break;
					case TelephonyManager.NETWORK_TYPE_HSUPA:
						netType = "HSUPA";
						break;
					case TelephonyManager.NETWORK_TYPE_HSPA:
						netType = "HSPA";
						break;
					case TelephonyManager.NETWORK_TYPE_EVDO_0:
						netType = "EVDO_0";
						break;
					case TelephonyManager.NETWORK_TYPE_EVDO_A:
						netType = "EVDO_A";
						break;
					}
				}
			}
		}
		return netType;

	}
	
	/*
	 * 上传角色信息
	 * 
	 * */
	
	public void uploadRoleInfo(int roleLevel,int roleCombatpower,String roleId,String roleName,int serverId,String servername,boolean iscreaterole){
		Log.i("cp", "updateRoleInfo start");
		
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
			}
		});
		Log.i("cp", "updateRoleInfo end");
	}
	
	/*
	 * 进入充值
	 * - roleId  角色id
	 * - roleName 角色名称
	 * - serverId 服务器id
	 * - serverName 服务器名称
	 * - productid  商品id，从1开始
	 * - productName 商品名称
	 * - price  商品价格
	 * - buynum  购买商品的数量
	 * -cporderId CP生成的订单ID
	 */
	public void PayInThirdSDKWithProductid(String roleId,String roleName,int serverId,String serverName,int productid,String productName,int price,int buynum,String cporderId,String roleLevel,String vipLevel,String remainMoney,String unionName)
	{
		Log.e("cp", "PayInThirdSDKWithProductid");
		
		// Copied into finals so the posted runnable can capture them.
		final int productid1 = productid;
		final String productname1 = productName;
		final int price1 = price;
		final int buynum1 = buynum;
		final String orderId = cporderId;
		
		runOnUiThread(new Runnable()
		{
			public void run()
			{						
				Log.i("cp", "productid="+productid1 +  "productname="+productname1 +  "num="+price1 +  "count="+buynum1);
					
				// productid is 1-based, so productid 1 selects m_SKUS[0]. A value of 0 or one past
				// the array length throws on the UI thread.
				String sku = GameGlobalVar.m_SKUS[productid1-1];
				if(m_IapIsOK)
				{
					Log.e("cp", "m_IapIsOK");
					// cporderId goes in as the developer payload and comes back as
					// getDeveloperPayload(), the key of m_PurchaseMap. The result reaches
					// m_PurchaseFinishedListener through onActivityResult and
					// handleActivityResult.
					m_IabHelper.launchPurchaseFlow(UnityPlayerNativeActivity.this, 
							sku, RC_REQUEST, m_PurchaseFinishedListener, orderId);
				} else {
					showMessage("提示","GooglePlay初始化失败 sku="+sku);
				}
			}
		});
	}

	/**
	 * Maps the game's order ID to a Purchase waiting to be consumed. Entries leave it when a
	 * consume succeeds or when processOneTransaction gets code 4; the map is in memory only, and
	 * processLostOrder refills it from the store.
	 */
	private Map<String, Purchase> m_PurchaseMap ;
	IabHelper.OnIabPurchaseFinishedListener m_PurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
	    public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
	    	Log.i("cp","支付完成 : result = "+result+"-- purchase = "+purchase);
	    	// A failed or cancelled purchase also starts a lost-order query, which re-reports any
	    	// owned item that has not been consumed.
	    	if (result.isFailure()) {
	        	processLostOrder();
	        	complain("支付失败 " + result);
	        } else {
		        String sku = purchase.getSku() ;
		        String cpOrderid = purchase.getDeveloperPayload() ;
		        String purchaseToken = purchase.getToken() ;
		        String googleOrderid = purchase.getOrderId() ;
		        
		        // The first Purchase stored for a payload is kept, and later ones with the same
		        // order ID do not replace it.
		        if( !m_PurchaseMap.containsKey(cpOrderid) ){
		        	m_PurchaseMap.put(cpOrderid, purchase) ;
		        }
		        
		        Log.i("cp","支付成功 sku = "+sku);
		        Log.i("cp","支付成功 cpOrderid = "+cpOrderid);
		        Log.i("cp","支付成功 purchaseToken = "+purchaseToken);
		        Log.i("cp","支付成功 googleOrderid = "+googleOrderid);
		        
		        // A SKU missing from m_SKUS is stored but never reported. For payload "A1", token
		        // "t", order "g" and a known SKU, the game receives "A1####t####g####" followed by
		        // the SKU.
		        for( int i=0; i<GameGlobalVar.m_SKUS.length; i++ )
            	{
            		if( sku.equals(GameGlobalVar.m_SKUS[i]) ){
            			String orderStr = cpOrderid+"####"+purchaseToken+"####"+googleOrderid+"####"+sku ;
            			Log.i("cp","orderStr="+orderStr);
            			UnityPlayer.UnitySendMessage("TpMsg", "finshPayment", orderStr);
            		}
            	}
		        
	        }
	    }
	};
	
	private IabHelper m_IabHelper;
	/**
	 * True while a consumeAsync call is in flight; set and cleared on the UI thread.
	 */
	private boolean m_consuming = false ;
	/**
	 * True while queryInventoryAsync is in flight.
	 */
	private boolean m_ProcessingLostOrder = false ;
	public void processLostOrder()
	{
		Log.i("cp","RestoreOrder");
		
		runOnUiThread(new Runnable(){
			  public void run()
			  {
				  // This guard keeps a second inventory query from starting while one is still
				  // running. The flag is read and set only here on the UI thread, once billing
				  // setup has succeeded.
				  if(m_ProcessingLostOrder){
					  return ;
				  }
				  
				  if (!m_IapIsOK)
				  {
					  showMessage("提示","GooglePlay初始化失败 漏单");
				  } else {
					  Log.i("cp","m_IapIsOK");
					  m_ProcessingLostOrder = true ;
					  m_IabHelper.queryInventoryAsync(new IabHelper.QueryInventoryFinishedListener() {
					      public void onQueryInventoryFinished(IabResult result, Inventory inv) {
					      	// Cleared before the result is checked, so a failed query still allows
					      	// a retry.
					      	m_ProcessingLostOrder = false ;
					      	Log.i("cp","Query inventory finished");
					      	if (result.isFailure()) {
					      		complain("Failed to query inventory: " + result);
								return;
							}
					      	else{
					      	   Log.i("cp","Query inventory was successful");
					      	   for( int i=0; i<GameGlobalVar.m_SKUS.length; i++ )
					           {
					       		// The inventory lists items owned and not yet consumed. A purchase
					       		// already reported by the purchase listener is therefore sent
					       		// again here until it is consumed, and the game has to accept a
					       		// repeated finshPayment for the same order ID.
					       		if( inv.hasPurchase(GameGlobalVar.m_SKUS[i]) )
					       		{
					       			Log.i("cp", "有漏单： "+GameGlobalVar.m_SKUS[i]);
					       			Purchase purchase = inv.getPurchase(GameGlobalVar.m_SKUS[i]);
					       			
							        String sku = purchase.getSku() ;
							        String cpOrderid = purchase.getDeveloperPayload() ;
							        String purchaseToken = purchase.getToken() ;
							        String googleOrderid = purchase.getOrderId() ;
							        
							        if( !m_PurchaseMap.containsKey(cpOrderid) )
							        	m_PurchaseMap.put(cpOrderid, purchase) ;
							        
							        Log.i("cp","支付成功 sku = "+sku);
							        Log.i("cp","支付成功 cpOrderid = "+cpOrderid);
							        Log.i("cp","支付成功 purchaseToken = "+purchaseToken);
							        Log.i("cp","支付成功 googleOrderid = "+googleOrderid);
							        
					            	// Uses the same "####" layout as the purchase listener, so the
					            	// game parses both the same way.
					            	String orderStr = cpOrderid+"####"+purchaseToken+"####"+googleOrderid+"####"+sku ;
					            	Log.i("cp","orderStr="+orderStr);
					            	UnityPlayer.UnitySendMessage("TpMsg", "finshPayment", orderStr);
					       		}
					           }
					      	   
					        }
					    }
					});
				  }
			  }
		});

	}
	
	//状态码 0、1、5：可以关闭订单 3：非当前角色订单 4：订单错误，直接删除
	public void processOneTransaction( String cporderid,int result )
	{
		
		Log.i("cp","processOneTransaction");
		// Any code other than 3 and 4 reaches the consume below, so an unlisted code such as 2 is
		// handled like 0, 1 and 5.
		if( result == 0 || result == 1 || result == 5 ){
			Log.i("cp","processOneTransaction 可以关闭订单");
		}else if( result == 3 )
		{
			Log.i("cp","processOneTransaction 非当前角色订单");
			// Code 3 leaves the entry in the map for a later call.
			return;
		}else if( result == 4 )
		{
			Log.i("cp","processOneTransaction 订单错误,直接删除");
			// Code 4 removes the entry without consuming it. The item stays owned, so the next
			// processLostOrder reports it again.
			m_PurchaseMap.remove(cporderid) ;
			return;
		}
		
		runOnUiThread(new Runnable()
		{
			public void run()
			{
				// Only one consume can run at a time. The flag is read here, on the UI thread that
				// sets it, and a call made while one is in progress is dropped, not queued, so the
				// caller has to try again later.
				if( m_consuming )
				{
					Log.i("cp","processOneTransaction m_consuming return");
					return;
				}
				
				Log.i("cp","googleorderid="+cporderid+ "  result="+result );
				Log.i("cp", "size="+m_PurchaseMap.size());
				// A missing entry, for example an order the store has not reported since this
				// activity started, only logs.
				Purchase purchase = m_PurchaseMap.get(cporderid) ;
				
				if( purchase == null )
				{
					Log.i("cp", "purchase==null");
				}else{
					 
					m_consuming = true ;
					m_IabHelper.consumeAsync(purchase, new IabHelper.OnConsumeFinishedListener(){
						@Override
						public void onConsumeFinished(Purchase purchase, IabResult result ) {
							// Cleared first, so a failed consume can be tried again on the next
							// call.
							m_consuming = false ;
							Log.i("cp","请求消耗完成  Purchase = " + purchase +" result ="+result);
							String consumeSku =  purchase.getSku() ;
							  Log.i("cp","请求消耗完成 sku= " + consumeSku);
							if( result.isSuccess() ){
								//consume succcessfully
								for( int j=0; j<GameGlobalVar.m_SKUS.length; j++ )
		                    	{
		                    		// The entry is removed by the consumed purchase's own payload,
		                    		// and only when its SKU is in m_SKUS. After a failed consume
		                    		// the entry stays and the game can call again.
		                    		if( consumeSku.equals(GameGlobalVar.m_SKUS[j]) )
		                    		{
		                    			  Log.i("cp","请求消耗成功" + consumeSku);
		                    			  
		                    			  m_PurchaseMap.remove(purchase.getDeveloperPayload());
		                    		}
		                    	}
							}else{
								  complain("请求消耗失败 " + result);
							}
						}
					});
			}
			}
		});
	}
	
	@Override
	protected void onDestroy ()
	{
		Log.i("cp","onDestroy");
		// The Unity player is shut down and the shake listener unregistered before
		// super.onDestroy(). The billing helper is disposed afterwards, and the field is nulled
		// so later code sees that it is gone.
		mUnityPlayer.quit();
		((SensorManager) getSystemService(SENSOR_SERVICE)).unregisterListener(mySensorEventListener);
		super.onDestroy();
		
		if (m_IabHelper != null) {
			m_IabHelper.dispose();
		}
		m_IabHelper = null;
	}


	@Override 
		protected void onPause()
	{
		Log.i("cp","onPause");
		super.onPause();
		// Unity is paused after the platform's own pause handling.
		mUnityPlayer.pause();

	}
		
	@Override 
		protected void onResume()
	{
		Log.i("cp","onResume");
		super.onResume();
		mUnityPlayer.resume();
		// Resuming can bring the system bars back, so immersive mode is applied again.
		setFullScreen();
		
		mobileAppTracker.setReferralSources(this); 
		// A tracker session is recorded on every resume, using the tracker built in onCreate.
		mobileAppTracker.measureSession();
	}

	@Override 
		public void onConfigurationChanged(Configuration newConfig)
	{
		Log.i("cp","onConfigurationChanged");
		super.onConfigurationChanged(newConfig);
		mUnityPlayer.configurationChanged(newConfig);
		setFullScreen();
	}

	/**
	 * Losing and regaining focus, for example behind a dialog, can restore the bars, so full
	 * screen is applied again.
	 */
	@Override 
		public void onWindowFocusChanged(boolean hasFocus)
	{
		Log.i("cp","onWindowFocusChanged");
		super.onWindowFocusChanged(hasFocus);
		mUnityPlayer.windowFocusChanged(hasFocus); 
		setFullScreen();
	}

	// Pass multiple-key events straight to UnityPlayer
	@Override     public boolean dispatchKeyEvent(KeyEvent event)
	{ 
		Log.i("cp","dispatchKeyEvent");
		setFullScreen();  
		// Any action other than ACTION_MULTIPLE goes through normal dispatch. Every key event also
		// reapplies full screen.
		return event.getAction()== KeyEvent.ACTION_MULTIPLE ? mUnityPlayer.onKeyMultiple( event.getKeyCode(), event.getRepeatCount(), event):super.dispatchKeyEvent(event); 
	}
	@Override     public boolean onKeyUp(int keyCode, KeyEvent event)
	{
		Log.i("cp","onKeyUp");
		setFullScreen();
		// Reports the key-up as not handled here, without calling super.
		return false;
	}

	/**
	 * 获取APPID/AppKey及渠道信息 
	 *
	 */
	public String GetAppId()
	{
		// Returns the static configuration value unchanged.
		return GameGlobalVar.m_AppId;
	}

	public String GetAppKey()
	{
		return GameGlobalVar.m_AppKey;
	}

	public String GetChannel()
	{
		return GameGlobalVar.m_Channel;
	}
	
	public String GetLoginChannel()
	{
		// TEAMTOP_LOGIN and NONE_LOGIN both give "jalvalia".
		if(m_LoginType == LOGIN_TYPE.FACEBOOK_LOGIN)
			return "twfacebook";
		else if(m_LoginType == LOGIN_TYPE.GOOGLE_LOGIN)
			return "twgoogle";
		else
			return "jalvalia";
	}
	/**
	 * 获取设备名称 
	 *
	 */
	public String GetDeviceName()
	{
		String device_name = Build.MODEL;
		// A null model becomes "" so the game never gets null.
		if(device_name == null)
			device_name = "";	
		Log.i("cp","Android DeviceName = "+device_name);
		return device_name;
	}

	/**
	 * 获取设备ID 
	 *
	 */
	public String GetDeviceID()
	{
		String deviceID = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
		// A null setting becomes "" as well.
		if(deviceID == null)
			deviceID = "";
		return deviceID;
	}
	
	/**
	 * 获取mac地址
	 */
	public String GetMACAddress() {
		String macAddress = "";
		WifiManager wifiMan = (WifiManager) this
				.getSystemService(Context.WIFI_SERVICE);
		// A missing Wi-Fi service gives "".
		if (wifiMan == null) {
			Log.e("Unity", "get mac address error!!!");
			return "";
		}
		WifiInfo wifiInfo = wifiMan.getConnectionInfo();
		// A device that reports no MAC address, for example with Wi-Fi off, also gives "".
		if (wifiInfo == null || wifiInfo.getMacAddress() == null) {
			Log.e("Unity", "get mac address error!!!");
			return "";
		}
		// Upper-cased, so the hex letters in the address come back in capitals.
		macAddress = wifiInfo.getMacAddress().toUpperCase();

		return macAddress;
	}
	
	/**
	 * android version 
	 * 
	 */
	public String getDeviecSystem()
	{
		int version = 0;
		try{
			// Parses the string form of the API level. A value that fails to parse leaves 0, which
			// is returned as "0".
			version = Integer.valueOf(android.os.Build.VERSION.SDK);
		}catch(NumberFormatException e){
			Log.e("Unity", e.toString());
		}
		return String.valueOf(version);
	}
	

	
	/*
	 * 监听退出键
	 */
	 public void onCancelBtnClick() {
	        Log.e("cp", "onCancelBtnClick");
			runOnUiThread(new Runnable()
			{
				public void run()
				{
					Log.e("cp", "Runnable onCancelBtnClick");
					Helper helper  =  Helper.getInstance();
					String titleStr  = helper.getString("prompt");
					String buttonStr = helper.getString("sure_exit");
					// The title and button text come from Helper string keys. The dialog offers a
					// cancel button and exits the process on confirm.
					showDialog(titleStr,buttonStr, true, DIALOGSTYLE.QUIT_GAME_DIALOG);
				}
			});
	    }
	 
		
		/**
		 * 显示提示框
		 */
		public void showDialog(String title, String message, boolean showCancelBtn, DIALOGSTYLE style) {
			// Builds and shows a dialog, so it has to run on the UI thread, as onCancelBtnClick
			// arranges.
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(message);
			builder.setTitle(title).setIcon(R.drawable.app_icon);
			String verifyStr = Helper.getInstance().getString("verify");
			builder.setPositiveButton(verifyStr, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
				// Both handled styles end the process with System.exit(0), and any other style
				// only dismisses.
				switch (style) {
				case NETWORK_ERROR_DIALOG:
					System.exit(0);
					break;
				case QUIT_GAME_DIALOG:
					System.exit(0);
					break;
				default:
					break;
				}
			}
			});
			if (showCancelBtn) {
				String messageStr = Helper.getInstance().getString("click_wrong");
				builder.setNegativeButton(messageStr, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					}
				});
				
			}
			builder.create().show();
		}
	    
	    public String GetClipBoardContent()
		{
	        // The clipboard is read on the UI thread; a caller on another thread waits for that read.
	        final CountDownLatch read = new CountDownLatch(1);
	        runOnUiThread(new Runnable()
			{
				public void run()
				{
					clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
					if(clipboardManager!=null){
						if(clipboardManager.getText()!=null)
							tempStr = clipboardManager.getText().toString();
						else
							Log.i("cp","clipboardManager.getText()==null");
					}
					else
						Log.i("cp","clipboardManager==null");
					read.countDown();
				}
			});
			try {
				// If the caller is already on the UI thread, runOnUiThread runs the read at once
				// and the latch is already open here, so the call does not block.
				read.await();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			return tempStr;
		}
		
		public static int getSystemVersion(){
			// Returns the integer API level, unlike getDeviecSystem, which parses the string form.
			return Build.VERSION.SDK_INT;
	    }
		
		public void setFullScreen()
		{
			Log.i("cp","setFullScreen");
			runOnUiThread(new Runnable() 
			{
				public void run() 
				{
					View m_DecorView = getWindow().getDecorView();
					// SDK_INT above JELLY_BEAN_MR2 means API 19 or later, where the immersive sticky
					// flag is available. Older versions keep whatever window flags onCreate set.
					if( m_DecorView != null && getSystemVersion() > Build.VERSION_CODES.JELLY_BEAN_MR2  )
					 {
						 // With the sticky flag, a swipe shows the bars briefly and they hide
						 // again on their own.
						 m_DecorView.setSystemUiVisibility(  
				                    View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY  
				                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE  
				                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION  
				                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN  
				                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION //hide navigation bar  
				                    | View.SYSTEM_UI_FLAG_FULLSCREEN);  //hide status bar
					 }
				}
			});
		}
		
		public void ShowSystemUI()
		{
			Log.i("cp","show system ui");
			// Posted like setFullScreen, since the window's views may only be touched on the UI thread.
			runOnUiThread(new Runnable()
			{
				public void run()
				{
					// Drops the hide and sticky flags but keeps the stable full-screen layout
					// flags, so the bars show without the content being resized.
					getWindow().getDecorView().setSystemUiVisibility(  
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE  
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION  
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN  
                  );  
				}
			});
		}
		
		/**
		 * 判断当前网络是否可用
		 * 
		 * @return 网络是否可用
		 */
		public static boolean isNetworkavailable(Activity mActivity) {
			// Stays false when there is no connectivity manager or no active network.
			boolean mNetworkavailable = false;
			// 获取手机所有连接管理对象（包括对wi-fi,net等连接的管理）
			ConnectivityManager mConnectivityManager = (ConnectivityManager) mActivity
					.getApplicationContext().getSystemService(
							Context.CONNECTIVITY_SERVICE);

			if (mConnectivityManager != null) {
				// 获取网络连接管理的对象
				NetworkInfo mNetworkInfo = mConnectivityManager
						.getActiveNetworkInfo();
				if (mNetworkInfo != null) {
					// 判断当前网络是否可用
					mNetworkavailable = mNetworkInfo.isAvailable();
				}
			}

			return mNetworkavailable;
		}
		
		//start record
		public void StartRecord()
		{
			// Calls the Record created in onCreate directly, on the caller's thread, with nothing
			// posted.
			record.StartRecord();
		}
		
		//stop record
		public void StopRecord()
		{
			record.StopRecord();
		}
		
		//play record
		public void PlayRecord()
		{
			record.PlayRecord();
		}
		
		public String GetRecordFilePath()
		{
			return record.GetRecordFilePath();
		}
				
		private SensorEventListener mySensorEventListener;
		/**
		 * Sum of the absolute axis changes between two accepted readings, compared against 30.
		 */
		private float shake;
		/**
		 * Time of the last accepted reading. Starting at 0, it lets the first event through.
		 */
		private long lastTime;
		private float last_x; 
		private float last_y; 
		private float last_z; 
		
		private void ShakeInit() 
		{
	         //获得传感器管理器  
			SensorManager sm = (SensorManager) this.getSystemService(SENSOR_SERVICE);
		    //获得加速度传感器  
			int sensorType = Sensor.TYPE_ACCELEROMETER ;
		        //注册事件监听器  
			mySensorEventListener =new SensorEventListener(){
		        @Override 
		            public final void onAccuracyChanged(Sensor sensor,int accuracy){}      
		        @Override  
		            public final void onSensorChanged(SensorEvent event) 
		        {  
		            if(event.sensor.getType()==Sensor.TYPE_ACCELEROMETER)
		            {  
		                float x = event.values[0];  
		                float y = event.values[1];  
		                float z = event.values[2];
		                long currentUpdateTime = System.currentTimeMillis();
			        	long timeInterval=  currentUpdateTime - lastTime  ;
			        	// Readings 100 ms or less after the last accepted one are ignored
			        	// entirely, so the baseline below is not updated for them.
			        	if(timeInterval > 100)
			        	{
			        		// An all-zero baseline, as left after initShake, leaves shake at its
			        		// previous value instead of comparing against zero.
			        		if(last_x ==0 && last_y == 0 && last_z == 0 )
	        				{
	        					System.currentTimeMillis();
	        				} else {
		        	        	// Example: from (0, 0, 9.8) to (20, 12, 0), shake is 20 + 12 + 9.8
		        	        	// = 41.8, which is above 30 and fires action.
		        	        	shake = Math.abs(x - last_x) + Math.abs(y - last_y)+ Math.abs(z - last_z);
	        				}
			        	   
			        		if (shake > 30) 
			        		{
			        			 action();
			        			 // The assignments just below then store this reading as the new
			        			 // baseline and time, so the lasting effect of initShake here is
			        			 // that shake starts again from 0.
			        			 initShake();
			        		}
			        		 
			        		last_x = x; 
			                last_y = y; 
			                last_z = z; 
			                lastTime = currentUpdateTime;
			        	} 
		       }  
		}       
	};			        
		  Sensor sensor = sm.getDefaultSensor(sensorType);
		  // Registered at the normal delay rate; onDestroy unregisters the same listener object.
		  sm.registerListener(mySensorEventListener,sensor,SensorManager.SENSOR_DELAY_NORMAL);	
		      
	}

		private void action()
		{
			Log.i("cp","ShakeEnd Call Unity3d Function");
			// Tells the game that a shake was detected.
			UnityPlayer.UnitySendMessage("TpMsg", "ShakeCallBack", "");
		}
	     private void onVibrator() 
	     {  
		        Vibrator vibrator = (Vibrator) UnityPlayerNativeActivity.this.getSystemService(Context.VIBRATOR_SERVICE);  
		        if (vibrator == null)
		        {  
		            vibrator = (Vibrator) this.getApplicationContext().getSystemService(  
		                    Context.VIBRATOR_SERVICE);  
		        }  
		        // Vibrates for 100 milliseconds.
		        vibrator.vibrate(100);  
		   }   

		/**
		 * Public, so the game can reset the detector too. After that, the next accepted reading
		 * only sets a baseline.
		 */
		public void initShake() {
			lastTime = 0; 
			last_x = 0;//x轴方向的重力加速度，向右为正 
		    last_y = 0;//y轴方向的重力加速度，向前为正 
		    last_z = 0;//z轴方向的重力加速度，向上为正
		    shake = 0f;
		}

		 public void ShowWebView(final String url, final float x, final float y,final float width, final float height) {
		    	Log.i("cp","Android ShowWebView");  	
		    	runOnUiThread(new Runnable() 
				{
		    		public void run()
		    		{
		    			 // Closes any open web views first, so one web view at a time is shown.
		    			 // The position and size are passed on unchanged.
		    			 GTAndroidInterface.CloseWebViews();
						 GTAndroidInterface.OpenWebView(url, x, y, width, height);	
		    		}
				});
		    }

		    
		    public void CloseWebview() {
		    	Log.i("cp","Android CloseWebview");  	
		    	runOnUiThread(new Runnable() 
				{
		    		public void run() {
						 GTAndroidInterface.CloseWebViews();
		    		}
				});

		    }

		    public void ShowWebDialog(final String url) {
		    	Log.i("cp","Android ShowBugWebview url = "+url);  	
		    	runOnUiThread(new Runnable() 
				{
		    		public void run() {
		    			WebDialog cashDialog = new  WebDialog(UnityPlayerNativeActivity.this, url , new WebDialog.OnWebDialogCloseListener()
		    			{
							@Override
							public void Close() {
								Log.i("cp","CloseWebDialogCallback");  	
								// The game is told when the dialog closes.
								UnityPlayer.UnitySendMessage("TpMsg", "CloseWebDialogCallback", "");	
							}
		    			});
		    			cashDialog.show();	
		    		}
				});

		    }
		    
		    /**
		     * 获取可用内存
		     */
		    public double GetAvailableMemory() {
		    	// Delegates to GTAndroidInterface and logs the value before returning it.
		    	double availableMemSizeD = GTAndroidInterface.GetAvailableMemory(this);
		    	Log.i("cp","availableMemSizeD = "+availableMemSizeD);
		    	return availableMemSizeD;
		    }


		    public double GetUsedMemory() {
		    	return GTAndroidInterface.GetUsedMemory(this);
		    }
	   
		    @Override
			public void onConnected(Bundle arg0) 
		    {
		    	Log.i("cp", "onConnected");
		 		// Falls back to a fixed message for the toast when no current person is available.
		 		String currentPersonName =  mPlusClient.getCurrentPerson() != null ? mPlusClient
		 				.getCurrentPerson().getDisplayName() : "获取用户失败" ;
		 		
		 		Toast.makeText(UnityPlayerNativeActivity.this, currentPersonName + " is connected.", Toast.LENGTH_LONG).show();
		 		
		 		Person person = mPlusClient.getCurrentPerson() ;
		 		
		 		if( person == null ){
		 			Log.e("cp", "mPlusClient.getCurrentPerson() is null");
		 			return ;
		 		}
		 		
		 		String userid = person.getId();
		 		if( userid != null && userid.length() > 0 )
		 		{
		 			Log.i("cp", "userid = " + userid );
		 			
		 			// The ID is stored even when no Google login was requested, because onStart
		 			// connects on its own. A later LoginGoogle then answers at once.
		 			m_GoogleUserId = userid ;
		 			
		 			// LoginCallback goes to the game only during a Google login.
		 			if( m_LoginType == LOGIN_TYPE.GOOGLE_LOGIN && !m_hasLogin )
		 			{
		 				Log.i("cp", "GOOGLE_LOGIN LoginCallback");
		 				UnityPlayer.UnitySendMessage("TpMsg", "LoginCallback",userid);
		 			}
		 		}
			}

		    @Override
			public void onDisconnected() {
		    	Log.d("cp","disconnected");

				// Every disconnect reconnects at once.
				mPlusClient.connect();
				
				
				
			}
		    
		    @Override
		    protected void onActivityResult(int requestCode, int responseCode,
		            Intent intent) {
		    	Log.i("cp", "onActivityResult 0 requestCode="+requestCode+" responseCode="+responseCode);
		    	if( m_LoginType == LOGIN_TYPE.GOOGLE_LOGIN )
		    	{
		    		Log.i("cp", "onActivityResult GOOGLE_LOGIN");
		    		// Sign-in results count only while a Google login is under way. Other request
		    		// codes, such as RC_REQUEST, go straight to the billing helper below.
		    		if ((requestCode == REQUEST_CODE_SIGN_IN)
		    		        || (requestCode == REQUEST_CODE_GET_GOOGLE_PLAY_SERVICES)) {
		    			Log.i("cp", "onActivityResult 1");
		    		    // Reconnects only on success and when no connection is open or pending, so
		    		    // a second connect is not started.
		    		    if (responseCode == Activity.RESULT_OK
		    		            && !mPlusClient.isConnected() && !mPlusClient.isConnecting()) {
		    		        // This time, connect should succeed.
		    		    	Log.i("cp", "onActivityResult 2");
		    		        mPlusClient.connect();
		    		    }
		    		   
		    		}
		    	}
		    	
				// Pass on the activity result to the helper for handling
				if (!m_IabHelper.handleActivityResult(requestCode, responseCode, intent)) {
					// not handled, so handle it ourselves (here's where you'd
					// perform any handling of activity results not related to in-app
					// billing...
					super.onActivityResult(requestCode, responseCode, intent);
				}
				else {
					Log.i("cp","onActivityResult handle by IABUtil");
				}
		    	
		    }

		    @Override
		    public void onAccessRevoked(ConnectionResult status)
		    {
		    	Log.i("cp", "onAccessRevoked 0");
		        if(status==null){
					Log.e("cp","mConnectionResult set to null");
				}
	        	mConnectionResult = status;
		        if( status != null && status.isSuccess() )
		        {
		        	Log.i("cp", "onAccessRevoked 1" );
		        } else{
		        	Log.i("cp", "onAccessRevoked 2" );
		        	// A failed or null revoke result disconnects first. In both cases the client
		        	// then connects again.
		        	mPlusClient.disconnect();
		            // Disconnect from Google+ and reconnect
		        }
		        Log.i("cp", "onAccessRevoked 3" );
		        mPlusClient.connect();
		    }
		    
		    // Activity lifecycle callbacks
		    @Override
		    protected void onStart() 
		    {
		    	Log.i("cp", "onStart" );
		        super.onStart();
		        mPlusClient.connect();
		    }

		    @Override
		    protected void onStop() 
		    {
		    	Log.i("cp", "onStop" );
		        mPlusClient.disconnect();
		        super.onStop();
		       
		    }

		    @Override
		     public void onConnectionFailed(ConnectionResult connectionResult) {
		    	// Only records the result for LoginGoogle to resolve, with no retry from here.
		    	mConnectionResult = connectionResult;
		    }
		    
		    @Override
		    public void onSaveInstanceState(Bundle outState) 
		    {
		    	Log.i("cp", "onSaveInstanceState");
		        super.onSaveInstanceState(outState);
		    } 

		void complain(String message) {
			Log.e("cp", "TrivialDrive Error: " + message);
			// Shows the message as a dialog, so callers must be on the UI thread, as the IabHelper
			// callbacks here are.
			alert("Error :" + message);
		}

		void alert(String message) {
			AlertDialog.Builder dialBuilder = new AlertDialog.Builder(this);
			dialBuilder.setMessage(message);
			// A null listener lets the button just dismiss the dialog.
			dialBuilder.setNeutralButton("OK", null);
			Log.i("cp","Showing alert dialog:" + message) ;
			dialBuilder.create().show();
		}
		
		void showMessage(String title,String mess){
			// Same single-button dialog as alert, with a title.
			new AlertDialog.Builder(this).setTitle(title).setMessage(mess).setPositiveButton("确定", null).show();
		}
		
		@Override
		public boolean onCreateOptionsMenu(Menu menu) {
			// Inflate the menu; this adds items to the action bar if it is present.
			getMenuInflater().inflate(R.menu.main, menu);
			// Returning true lets the inflated menu be shown.
			return true;
		}
		
		public void actionComplete( String actionid )
		{
			// Forwards the action ID to OnlineToolSDK unchanged, on the caller's thread.
			OnlineToolSDK.getInstance().actionComplete(actionid);
		}
}
