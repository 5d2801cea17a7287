/*
 * Shows the given url in a WebView that fills a plain dialog. It calls the listener's Close
 * whenever the dialog is dismissed, whether by back, an outside touch or dismiss().
 */
package com.crystal.geart3d;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * A dialog that shows a web page; its listener hears when the dialog closes.
 */
public class WebDialog extends Dialog {

	public interface OnWebDialogCloseListener {
		void Close();
	}

	public WebDialog(Context context, String url, final OnWebDialogCloseListener listener) {
		super(context);
		WebView webView = new WebView(context);
		webView.getSettings().setJavaScriptEnabled(true);
		// A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
		// another app.
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(url);
		setContentView(webView);
		setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				listener.Close();
			}
		});
	}
}
