package com.velmelor.hindiradio;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.webkit.WebView;

/**
 * Shows the splash for a moment, then the page from assets with Controller as its JavaScript bridge.
 */
public class Main extends Activity {

	private Handler handler = new Handler();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash_ui);
		handler.postDelayed(new Runnable() {
			public void run() {
				setContentView(R.layout.main);
				WebView appView = findViewById(R.id.appView);
				appView.getSettings().setJavaScriptEnabled(true);
				appView.addJavascriptInterface(new Controller(Main.this, handler, appView, Main.this), "Controller");
				appView.loadUrl("file:///android_asset/index.html");
			}
		}, 2000);
	}
}
