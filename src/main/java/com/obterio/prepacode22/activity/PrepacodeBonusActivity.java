/*
 * Presents a bonus item: an HTML page from the app assets in a WebView, an optional mp3 sound from
 * the assets with play/pause and stop controls, and an optional png icon. recupElementData copies
 * the launch extras into fields, initData shows the controls, loads the page and icon and installs
 * the link handler, and lancerSonBonus starts the sound. A link to http or https is handed to an
 * external viewer. Any other link is resolved through datas.xml to a new sound and icon, and the
 * page, controls and sound are reloaded from those. bIsPlaying and bIsStop are shared by the
 * player methods; a stop releases the player, so the next play builds a new one. Leaving by the
 * arrow or the back key releases the player and returns RESULT_CANCELED with the level and ids
 * received at launch.
 */
package com.obterio.prepacode22.activity;

import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.obterio.prepacode22.R;
import com.obterio.prepacode22.superactivity.PrepacodeSuperActivity;
import com.obterio.tools.XmlDatas;

import java.io.IOException;
import java.io.InputStream;

import org.w3c.dom.Node;

public class PrepacodeBonusActivity extends PrepacodeSuperActivity {

	private static String TAG = PrepacodeBonusActivity.class
			.getCanonicalName();

	protected static final String ID_NOM_BONUS = "ID_NOM_BONUS";

	private ImageView img_detail = null;
	private ImageView img_play = null;
	private ImageView img_stop = null;

	private WebView webView = null;

	private ImageView btn_retour = null;

	private String msUrlBonus = "";
	private String msSon;
	private String msAdresseIcon;

	private int miId;
	private int miSsId;
	private int miNivo;

	/**
	 * Starts true to match the pause icon that recupElementUI puts on the play button.
	 */
	boolean bIsPlaying = true;
	boolean bIsStop = false;

	protected MediaPlayer mPlayerSonBonus = null;
	AssetFileDescriptor afd;

	@Override
	public void onCreate(Bundle savedInstanceState) {


		super.onCreate(savedInstanceState);

		setContentView(R.layout.bonus);


		recupElementUI();
		// recupElementData must run before initData and lancerSonBonus, which read msSon,
		// msUrlBonus and msAdresseIcon.
		recupElementData();
		gestionEvenement();
		initData();
		lancerSonBonus();

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// the player is released too when the screen goes without the back or close button
		cleanupMediaPlayer();
		webView.destroy();
	}

	View.OnClickListener oclFermerBonus = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			fermerBonus();
		}
	};

	View.OnClickListener refreshFromVideo = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			gestionEvenement();
			initData();
			lancerSonBonus();
		}
	};

	private void lancerSonBonus() {
		try {
			// Only a non-empty name containing ".mp3" is played; any previous player is stopped
			// and released first, so only one plays at a time.
			if (msSon != null && !msSon.equalsIgnoreCase("")
					&& msSon.contains(".mp3")) {
				Log.d(TAG, " lancerSonBonus() msSon = " + msSon);
				if (mPlayerSonBonus != null) {
					Log.d(TAG, " -> mPlayerSonBonus != null // stop ... release");
					mPlayerSonBonus.stop();
					mPlayerSonBonus.release();
					mPlayerSonBonus = null;
				}

				try {
					afd = getAssets().openFd(msSon);
					mPlayerSonBonus = new MediaPlayer();
					mPlayerSonBonus.setDataSource(afd.getFileDescriptor(),
							afd.getStartOffset(), afd.getLength());
					// The descriptor can be closed once setDataSource returns; prepare is
					// synchronous, so start follows directly.
					afd.close();
					mPlayerSonBonus.prepare();
					mPlayerSonBonus.start();
					bIsPlaying = true;
					bIsStop = false;

				} catch (IOException e) {
					e.printStackTrace();
				}
			}

		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}

	}

	View.OnClickListener oclStopSon = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			interrompreSonBonus();
		}
	};

	View.OnClickListener oclPlayPauseSon = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Three cases: after a stop, resume rebuilds the player and the icon becomes pause;
			// while playing, a pause switches the icon to play; while paused, playback resumes
			// with the pause icon.
			if (bIsStop) {
				reprendreSonBonus();
				img_play.setImageDrawable(Rsrc
						.getDrawable(R.drawable.bt_pause_36));
			} else {
				if (bIsPlaying) {
					pauseSonBonus();
					img_play.setImageDrawable(Rsrc
							.getDrawable(R.drawable.bt_play_36));
				} else {
					reprendreSonBonus();
					img_play.setImageDrawable(Rsrc
							.getDrawable(R.drawable.bt_pause_36));
				}
				img_play.invalidate();
			}
		}
	};

	protected void cleanupMediaPlayer() {
		if (mPlayerSonBonus != null) {
			try {
				// The finally block clears the reference even if stop or release throws.
				mPlayerSonBonus.stop();
				mPlayerSonBonus.release();
			} finally {
				mPlayerSonBonus = null;
			}
		}
	}

	/**
	 * Stopping releases the player and clears the reference. bIsStop makes the next play press
	 * start a new player.
	 */
	protected void interrompreSonBonus() {
		if (mPlayerSonBonus != null) {
			try {
				// A paused player is released without calling stop, and the icon changes only when
				// sound was playing.
				if (mPlayerSonBonus.isPlaying()) {
					mPlayerSonBonus.stop();
					img_play.setImageDrawable(Rsrc
							.getDrawable(R.drawable.bt_play_36));
					img_play.invalidate();
				}
			} finally {
				mPlayerSonBonus.release();
				mPlayerSonBonus = null;
				bIsStop = true;
			}
		}
	}

	protected void pauseSonBonus() {
		// Pausing does nothing after a stop or when no player exists.
		if (!bIsStop) {
			if (mPlayerSonBonus != null) {
				try {
					mPlayerSonBonus.pause();
					bIsPlaying = false;
				} finally {
				}
			}
		}
	}

	protected void reprendreSonBonus() {
		if (mPlayerSonBonus != null) {
			try {
				mPlayerSonBonus.start();
				bIsPlaying = true;
				bIsStop = false;
			} finally {

			}
		} else {
			// A null player, after a stop or a failed launch, is rebuilt from msSon.
			lancerSonBonus();
		}
	}

	private void initData() {

		if (msSon != null && msSon.contains(".mp3")) {
			img_play.setVisibility(View.VISIBLE);
			img_stop.setVisibility(View.VISIBLE);
		} else {
			img_play.setVisibility(View.INVISIBLE);
			img_stop.setVisibility(View.INVISIBLE);
		}

		try {
			webView.loadUrl("file:///android_asset/" + msUrlBonus
					+ "/index.html");
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Icons come from assets/images/; if the image cannot be read the current one is kept.
		if (msAdresseIcon != null && msAdresseIcon.contains(".png")) {
			Drawable dr = null;
			try {
				InputStream is = Rsrc.getAssets().open("images/" + msAdresseIcon);
				dr = Drawable.createFromStream(is, msAdresseIcon);
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}

			if (dr != null) {
				img_detail.setImageDrawable(dr);
				img_detail.setPadding(5, 5, 5, 5);
				img_detail.invalidate();
			}
		}

		// Every call of initData installs a new client, replacing the previous one.
		webView.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {

				interrompreSonBonus();

				// Fetches the views again, which also resets the play button to the pause icon.
				recupElementUI();

				Log.d(TAG, "URL: " + url);

				if (url.startsWith("http://") || url.startsWith("https://")) {
					try {

						Intent intent = new Intent(Intent.ACTION_VIEW, Uri
								.parse(url));
						view.getContext().startActivity(intent);
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					msUrlBonus = url.replace("file:///android_asset/", "");
					msUrlBonus = msUrlBonus.replace("/index.html", "");

					try {
						XmlDatas xmlParse = new XmlDatas(Rsrc.getAssets().open(
								"datas.xml"));
						Node resultNode = xmlParse.searchWithId(msUrlBonus
								.replace("0", "").replace("/", "."));
						if (resultNode != null) {
							msSon = xmlParse.getValueElement(resultNode, "son");
							// With son "s.mp3" the path becomes "b/medias/s.mp3"; an empty value
							// stays empty and no sound is started.
							if (msSon.length() > 0) {
								msSon = msUrlBonus.substring(0,
										msUrlBonus.indexOf("/"))
										+ "/medias/" + msSon;
							}
							msAdresseIcon = xmlParse.getValueElement(
									resultNode, "icone");
							Log.d(TAG, "Son : " + msSon + " | Icones : "
									+ msAdresseIcon);
						} else {
							msSon = "";
							msAdresseIcon = "";
						}
					} catch (Exception e) {
						// After an exception the fields keep whatever values they hold, and the
						// screen is still refreshed below.
						Log.d(TAG, "Exception in ScreenBonus");
						Log.e(TAG, e.getMessage());
					}

					gestionEvenement();
					initData();
					lancerSonBonus();

				}
				// Returning true stops the WebView from loading the URL itself; local pages are
				// loaded by initData's loadUrl instead.
				return true;
			}
		});
	}

	private void recupElementData() {
		// The launching intent must carry extras; missing int values default to 0.
		Bundle extras = getIntent().getExtras();
		msUrlBonus = extras.getString("url");
		msSon = extras.getString("son");
		msAdresseIcon = extras.getString("adresse_icon");
		miId = extras.getInt("id", 0);
		miSsId = extras.getInt("idSsTheme", 0);
		miNivo = extras.getInt("nivo", 0);
	}

	public void recupElementUI() {
		btn_retour = (ImageView) findViewById(R.id.img_sub_row_retour_fleche);
		img_detail = (ImageView) findViewById(R.id.img_sub_row_retour_detail);
		img_play = (ImageView) findViewById(R.id.img_sub_row_retour_play);
		if (img_play != null) {
			img_play.setImageDrawable(Rsrc.getDrawable(R.drawable.bt_pause_36));
			img_play.invalidate();
		}
		img_stop = (ImageView) findViewById(R.id.img_sub_row_retour_stop);

		webView = (WebView) findViewById(R.id.webView_Bonus);

	}

	public void gestionEvenement() {
		btn_retour.setOnClickListener(oclFermerBonus);
		img_stop.setOnClickListener(oclStopSon);
		img_play.setOnClickListener(oclPlayPauseSon);
	}

	private void fermerBonus() {
		cleanupMediaPlayer();
		Intent intent = new Intent();
		intent.putExtra("nivo", miNivo);
		intent.putExtra("id", miId);
		intent.putExtra("idSsTheme", miSsId);
		// Hands back the level and both ids received at launch so the caller can restore its
		// position.
		setResult(RESULT_CANCELED, intent);

		fermerActivity();

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent e) {

		switch (keyCode) {

		case KeyEvent.KEYCODE_BACK:
			// Back goes through fermerBonus so the sound is released and the result is set;
			// returning true consumes the key, and other keys take the default handling.
			fermerBonus();
			return true;

		default:
			break;
		}

		return super.onKeyDown(keyCode, e);
	}
}
