/*
 * Shows the legal notice by loading a static HTML page from the app's assets into a WebView, and
 * the back arrow finishes the screen.
 */
package com.obterio.prepacode22.activity;

import android.os.Bundle;
import android.webkit.WebView;
import android.widget.ImageView;

import com.obterio.prepacode22.R;
import com.obterio.prepacode22.superactivity.PrepacodeSuperActivity;

/**
 * Affichage des mentions legales (page des assets)
 */
public class PrepacodeMentionsLegalesActivity extends PrepacodeSuperActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mentions_legales);

		WebView webView = (WebView) findViewById(R.id.webView_mentions_legales);
		webView.loadUrl("file:///android_asset/mentions_legales.html");

		ImageView btn_retour = (ImageView) findViewById(R.id.img_sub_row_retour_fleche);
		btn_retour.setOnClickListener(oclFermerActivity);
	}
}
