/*
 * Shows one image full screen. The file path arrives in the "bmp" extra and is decoded by
 * loadBitmap, which also remembers the bitmap and view in the base activity so razBitmap can
 * release them later. A tap on the image finishes the screen.
 */
package com.obterio.prepacode22.activity;

import android.os.Bundle;
import android.widget.ImageView;

import com.obterio.prepacode22.R;
import com.obterio.prepacode22.superactivity.PrepacodeSuperActivity;

/**
 * Image de la question en plein ecran, un appui la ferme
 */
public class PrepacodeFullScreenActivity extends PrepacodeSuperActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.full_screen_image);

		ImageView img_full_screen = (ImageView) findViewById(R.id.img_full_screen);
		// getExtras() is used without a check, so the starting intent must carry the bmp extra.
		loadBitmap(getIntent().getExtras().getString("bmp"), img_full_screen);
		img_full_screen.setOnClickListener(oclFermerActivity);
	}
}
