/*
 * Runs an in-app payment flow inside a WebView and hands the outcome back to the launching
 * activity as a result. onCreate reads pid, userid and orderid from the intent extras.
 * TradeProcess then posts them from a background thread to the trade-prepare endpoint to get
 * billing_tradeid, and only on success does SetWebView load the payment start page on the UI
 * thread. MyWebViewClient watches finished page URLs, and the done page, the fail page, prepare
 * errors and the close button all end in ReturnIntent, which packs the trade and order IDs into
 * the result and finishes. billing_tradeid is the state shared by the network thread, the page
 * callbacks and ReturnIntent.
 */
package com.pridera.joybombbilling;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.http.SslError;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.Toast;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class BillingActivity extends Activity {
	WebView BillingWebView;
	/**
	 * Base of the payment page: SetWebView appends gameid, tradeid and pid, while the home button
	 * appends uid, userid, gameid, tradenote and pid instead.
	 */
	private static final String billing_url_start="https://member.gamepay.example/MPay/TradeStart/";
	/**
	 * Compared by exact equality in onPageFinished, so the query string must match too for the
	 * payment to count as done.
	 */
	private static final String billing_url_done="https://pay.topup.example/PhonePay/Mobile04OK.aspx?A=A";
	/**
	 * Matched as a prefix, so any page under this path, with any query, counts as a failure.
	 */
	private static final String billing_url_fail="https://member.gamepay.example/MPay/TradeFail/";
	/**
	 * Endpoint that GetTradeID posts to; the plain-text response body becomes billing_tradeid.
	 */
	private static final String billing_url_tradestart="https://member.gamepay.example/MPay/TradePrepare/";
	/**
	 * Game code sent as gameid, reused as tradenote by the home button, and folded into the
	 * request signature.
	 */
	private static final String billing_game="TAN";
	/**
	 * billing_tradeid stays empty until GetTradeID reads a non-empty 200 response body.
	 */
	private String pid="",billing_tradeid="",billing_orderid="";
	/**
	 * Overwritten in onCreate from the "userid" extra, so this default only holds before that.
	 */
	public String userid="1";
	
	ProgressDialog progressDialog;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		//取得CP傳入的訂單資訊
		Bundle extras = getIntent().getExtras();
		pid= extras.getString("pid");
		userid= extras.getString("userid");
		billing_orderid= extras.getString("orderid");
		
		Log.i("cp", "pid="+pid+"  userid="+userid+" billing_orderid="+billing_orderid);
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_billing);
		
		Button btnHome = (Button) findViewById(R.id.jbsdk_btnHome);
		if(btnHome!=null){
			btnHome.setOnClickListener(jbsdk_btnHomeclickListener);
			// The home button is wired but set to GONE, so its listener cannot fire while it stays
			// hidden.
			btnHome.setVisibility(View.GONE);
		}
		
		Button btnClose = (Button) findViewById(R.id.jbsdk_btnClose);
		if(btnClose!=null){
			// Closing reports RESULT_OK through CheckPoint, whatever state the trade is in.
			btnClose.setOnClickListener(jbsdk_btnCloseclickListener);
		}
		

		//先取得交易billing_tradeid ,再呼叫Set WebView
		TradeProcess();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_billing, menu);
		return true;
	}

	@Override
	protected void onResume() {
		//畫面強制固定為橫向
		if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
	        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
	    super.onResume();
	}
	
	/**
	 * Must run on the UI thread after GetTradeID has filled billing_tradeid, because the start URL
	 * carries it; TradeProcess guarantees both.
	 */
	private void SetWebView(){
		//建置WebView
		BillingWebView = (WebView) findViewById(R.id.jbsdk_webview);
		BillingWebView.getSettings().setJavaScriptEnabled(true); // 啟用JavaScript功能 
		BillingWebView.getSettings().setLoadWithOverviewMode(true);
		BillingWebView.getSettings().setUseWideViewPort(true);
		BillingWebView.setWebViewClient(new MyWebViewClient()); 
		BillingWebView.setWebChromeClient(new MyWebChromeClient());
		// Registers the bridge under the name Android, so page scripts reach it as
		// Android.closeMyActivity().
		BillingWebView.addJavascriptInterface(new JavaScriptInterface(this), "Android");
		// Example: with tradeid "T1" and pid "p9", the query becomes
		// ?gameid=TAN&tradeid=T1&pid=p9, with values appended as-is.
		BillingWebView.loadUrl(billing_url_start+"?gameid="+billing_game+"&tradeid="+billing_tradeid+"&pid="+pid);
	}
	
	public String getUDID()
	{
	    // Device identifier sent as uid and mixed into the request signature.
	    String ANDROID_ID = Settings.System.getString(super.getContentResolver(), Settings.System.ANDROID_ID);
	    return ANDROID_ID;
	}
	
	 public class JavaScriptInterface {
         Context mContext;
         JavaScriptInterface(Context c) {
             mContext = c;
         }


        /**
         * Finishes directly without ReturnIntent, so the caller gets the default RESULT_CANCELED
         * with no data.
         */
        public void closeMyActivity() {
            finish();
        }
	 }

	/**
	 * Always reports code 1, so the caller gets RESULT_OK along with whatever billing_tradeid
	 * holds, even when it is empty.
	 */
	private void CheckPoint(){
		ReturnIntent(1);
	}
	
	private View.OnClickListener jbsdk_btnHomeclickListener = new Button.OnClickListener() {
		@Override
		public void onClick(View v) {
			WebView myWebView = (WebView) findViewById(R.id.jbsdk_webview);
			// Reloads the start page keyed by device and user instead of by tradeid.
			myWebView.loadUrl(billing_url_start+"?uid="+getUDID()+"&userid="+userid+"&gameid="+billing_game+"&tradenote="+billing_game+"&pid="+pid);
		}
	};
	
	private View.OnClickListener jbsdk_btnCloseclickListener = new Button.OnClickListener() {
		@Override
		public void onClick(View v) {
			CheckPoint();
		}
	};
	


	/**
	 * GetTradeID does blocking network I/O, so it runs on a new thread, and SetWebView is posted
	 * back because it touches views. On failure GetTradeID has already queued an error dialog, and
	 * the WebView is never loaded.
	 */
	private void TradeProcess()
	{
		//執行緒(主UI Thread不能執行延遲的運作)
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				//先取得交易billing_tradeid ,再呼叫Set WebView
				if( GetTradeID())
				{
					runOnUiThread(new Runnable() {
						public void run() {
							SetWebView();
						}
					});
				}
			}
		});
		thread.start();
	}	
	
	//對話框與WebView只能在主UI Thread建立
	private void ShowOnUiThread(final AlertDialog.Builder builder){
		runOnUiThread(new Runnable() {
			public void run() {
				// The builders are created on the worker thread, but show() runs here on the UI
				// thread.
				builder.show();
			}
		});
	}
	
	/**
	 * Returns true only when the server answers 200 with a non-empty body. Any other outcome
	 * (non-200, empty body or any exception) queues a dialog whose OK button cancels through
	 * ReturnIntent(-1). Because the dialogs are cancelable, dismissing one with back leaves the
	 * activity open.
	 */
	private boolean GetTradeID(){
		boolean isok=false;
		try{
			// 設定Post的網址 
		    HttpPost httpPost = new HttpPost(billing_url_tradestart);
			
			//http返回值
			HttpResponse httpResponse = null;
			
		    //建立List提供Post方法傳遞參數
		    List<NameValuePair> params = new ArrayList<NameValuePair>();

			httpPost.setEntity(new UrlEncodedFormEntity(params,"UTF-8"));
			// 設定所有要提交的值到params裡 
		    params.add(new BasicNameValuePair("gameid", billing_game ));
		    params.add(new BasicNameValuePair("uid", getUDID() ));
		    params.add(new BasicNameValuePair("tradenote", billing_orderid ));
		    params.add(new BasicNameValuePair("pid", pid ));
		    params.add(new BasicNameValuePair("userid", userid ));
		    // The sign is the MD5 hex of the device ID, a fixed string, the game code and pid,
		    // joined in that order; changing the order changes the hash.
		    params.add(new BasicNameValuePair("sign", getMD5Str(getUDID()+"SIGN_SALT"+billing_game+pid )));
		    
		    //設定Post內容                        
		    httpPost.setEntity(new UrlEncodedFormEntity(params,"UTF-8"));
		    
		    //get Post Return                        
		    httpResponse = new DefaultHttpClient().execute(httpPost);
		    
		    //check Code
		    if (httpResponse.getStatusLine().getStatusCode()==200){
		    	// The whole response body, untrimmed, is taken as the trade ID.
		    	billing_tradeid = EntityUtils.toString(httpResponse.getEntity());
		    	if( billing_tradeid.length()==0)
		    	{
		    		ShowOnUiThread(new AlertDialog.Builder(this).setPositiveButton("OK", new DialogInterface.OnClickListener() {
		    			public void onClick(DialogInterface dialog, int which) {
		    				ReturnIntent(-1);
		    			}
		    		}).setTitle("").setMessage("交易起始失敗,請稍後再試!").setCancelable(true));		    		
		    	}
		    	else
		    	{
		    		isok=true;
		    	}
		    }
		    else
		    {
	    		// Cleared so that ReturnIntent reports an empty trade ID after an HTTP error.
	    		billing_tradeid="";
	    		ShowOnUiThread(new AlertDialog.Builder(this).setPositiveButton("OK", new DialogInterface.OnClickListener() {
	    			public void onClick(DialogInterface dialog, int which) {
	    				ReturnIntent(-1);
	    			}
	    		}).setTitle("").setMessage("連線錯誤,請稍後再試!(http error)").setCancelable(true));				    	
		    }		    		
		}
		catch (ClientProtocolException e) 
		{
			ShowOnUiThread(new AlertDialog.Builder(this).setPositiveButton("OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
    				ReturnIntent(-1);
				}
			}).setTitle("").setMessage("連線錯誤,請稍後再試!(1)").setCancelable(true));
		}
		catch (IOException e) 
		{
			ShowOnUiThread(new AlertDialog.Builder(this).setPositiveButton("OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
    				ReturnIntent(-1);
				}
			}).setTitle("").setMessage("連線錯誤,請稍後再試!(2)").setCancelable(true));
		}
		catch (Exception e) {	
			ShowOnUiThread(new AlertDialog.Builder(this).setPositiveButton("OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
    				ReturnIntent(-1);
				}
				}).setTitle(e.getMessage()).setMessage("連線錯誤,請稍後再試!(3)").setCancelable(true));
		}
		return isok;
	}
	
	/**
	 * Returns 32 lowercase hex characters, or "" if the digest or encoding is unavailable.
	 */
	private String getMD5Str(String str) { 
	   MessageDigest messageDigest = null; 
	   String md5Str="";
	   try { 
	    messageDigest = MessageDigest.getInstance("MD5"); 	    
	    messageDigest.reset(); 
		    byte[]  byData=null;
		    byData = messageDigest.digest(str.getBytes("UTF-8") ); 
			StringBuilder sbMd5 = new StringBuilder( byData.length * 2 );
			for (byte b : byData) {
				// b & 0xFF maps the signed byte to 0–255, and values below 0x10 get a leading
				// zero, so byte 0x0a yields "0a" rather than "a" and every byte takes two
				// characters.
				if ((b & 0xFF) < 0x10) {
	        		sbMd5.append("0");
				}
				sbMd5.append(Integer.toHexString(b & 0xFF));
			}
			md5Str = sbMd5.toString(); 
	   } catch (NoSuchAlgorithmException |UnsupportedEncodingException e) { 
	   } 

	   
	   return md5Str; 
	  } 
	
	/**
	 * Code 1 gives RESULT_OK; any other code (-1 for a prepare failure, -2 for a payment failure)
	 * gives RESULT_CANCELED. The extra "JBBillingIntent" is a two-element array [tradeId,
	 * orderId].
	 */
	private void ReturnIntent(int retcode){
		Intent returnData = new Intent();
		String[] ss=new String[2];		
		// The else branch runs only when billing_tradeid is empty, so ss[0] equals billing_tradeid
		// either way.
		if( retcode==1 ||( billing_tradeid.length()>0)){
			ss[0]=billing_tradeid;
			ss[1]=billing_orderid;
		}
		else{
			ss[0]="";
			ss[1]=billing_orderid;
		}
		returnData.putExtra("JBBillingIntent", ss);
		switch(retcode){
			case 1:
				this.setResult(RESULT_OK,returnData);
				break;
			default:
				this.setResult(RESULT_CANCELED,returnData);
				break;
		}
		// Finishing after setResult delivers the intent to the caller's onActivityResult.
		this.finish();
	}
	
	 private class MyWebChromeClient extends WebChromeClient {
         @Override
         public boolean onJsAlert(WebView view, String url, String message, final android.webkit.JsResult result)
         {
        	 // Shows page alerts as a native dialog and confirms at once, so the script continues
        	 // without waiting for the user.
        	 new AlertDialog.Builder(view.getContext())
           .setMessage(message)
           .setCancelable(true)
           .show();
        	 result.confirm();
             return true;
         }
         
         @Override
         public void onProgressChanged(WebView view, int newProgress) {
        	super.onProgressChanged(view, newProgress);
         }
	 }

	 private class MyWebViewClient extends WebViewClient {
         
		 @Override
         public boolean shouldOverrideUrlLoading(WebView view, String url) {
             // Keeps each link navigation inside this WebView instead of handing it to another
             // app.
             view.loadUrl(url);
             return true;
         }

         @Override
         public void onReceivedSslError (WebView view, SslErrorHandler handler, SslError error) {
        	 // Cancels the load on any certificate error, so such pages never display.
        	 handler.cancel() ;
         }
         
         @Override
         public void onLoadResource(WebView view, String url) 
         {
          super.onLoadResource(view, url);
         }
         
         @Override
         public void  onPageFinished(WebView  view, String  url) 
         {
        	 try {
	             if ( progressDialog != null && progressDialog.isShowing() )
	             {
	            	 progressDialog.dismiss();
	             }
	
		         // On the exact done URL it toasts and returns RESULT_OK with the trade ID.
		         if( url.equals(billing_url_done) )
		         {
		        	Toast.makeText(BillingActivity.this, "儲值完成!", Toast.LENGTH_LONG).show();
		        	ReturnIntent(1);
		         }
		        // The done and fail URLs are on different hosts, so at most one of these branches
		        // runs for a page.
		        if( url.startsWith(billing_url_fail))
		         {
		        	new AlertDialog.Builder(view.getContext())
		        		.setPositiveButton("OK", new DialogInterface.OnClickListener() {
		        			public void onClick(DialogInterface dialog, int which) {
    		        			ReturnIntent(-2);
		        			}
		        		}).setTitle("錯誤").setMessage("儲值失敗!請稍後再試!").setCancelable(true).show();	
		         }
        	 } catch (Exception e) {
		     }
         }
         
         @Override
         public void onReceivedError(WebView view, int errorCode, 
                 String description, String failingUrl) {
	
        	 	// Only informs the user: the OK handler is empty, so the activity stays open until
        	 	// the user closes it.
        	 	new AlertDialog.Builder(view.getContext())
	        		.setPositiveButton("OK", new DialogInterface.OnClickListener() {
	        			public void onClick(DialogInterface dialog, int which) {
			        	}
	        		}).setTitle("").setMessage("連線發生錯誤,請稍後再試!"+errorCode+"d:"+description).setCancelable(true).show();
             
         }
         
	 }
}
