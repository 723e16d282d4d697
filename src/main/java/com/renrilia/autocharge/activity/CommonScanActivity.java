/*
 * Runs a camera screen that decodes a barcode or QR code and returns its text to the caller.
 * onLoggedIn binds the views, reads the scan mode and builds a ScanManager that drives the preview
 * and decoding. That manager must exist before onResume, onPause, the light controls or any click
 * handler use it. Decoded results come back through scanResult, which puts the text in the "data"
 * extra and finishes with RESULT_OK. The gallery button picks an image and hands its file path to
 * the same ScanManager.
 */
package com.renrilia.autocharge.activity;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.Result;
import com.lgm.qrcode.zxing.ScanListener;
import com.lgm.qrcode.zxing.ScanManager;
import com.lgm.qrcode.zxing.decode.Utils;
import com.renrilia.autocharge.R;
import com.renrilia.autocharge.activity.base.BaseActivity;
import com.statusbar.tint.StatusBarTint;

public final class CommonScanActivity extends  BaseActivity implements
		View.OnClickListener, ScanListener {
	static final String TAG = CommonScanActivity.class.getSimpleName();

	/**
	 * Read from the "ScanMode" extra, defaulting to 768; setupViews picks the title and hint from
	 * it and passes it on to ScanManager, and any value outside its three cases leaves those texts
	 * as the layout sets them.
	 */
	private int scanMode;
	SurfaceView previewView = null;
	View captureContainer, captureCropView;
	ImageView scanLineView, scanImage;
	TextView scanTitleView, hintView, resultView, lightButton,galleryButton;
	Button rescanButton;
	CheckBox lightSwitch;
	ScanManager scanManager;
	/**
	 * Request code for the gallery pick; onActivityResult matches on it, so results for any other
	 * request are ignored.
	 */
	final int pickRequestCode = 1111;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * Builds the whole screen here, since onCreate only calls super, so views and scanManager
	 * exist only once this has run.
	 */
	@Override
	protected void onLoggedIn() {
		// 保持屏幕常亮
		getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		StatusBarTint.setColor(this, Color.BLACK, false);
		setContentView(R.layout.activity_scan_code);
		rescanButton = findViewById(R.id.service_register_rescan);
		scanImage = findViewById(R.id.scan_image);
		scanTitleView = findViewById(R.id.txt_title);
		hintView = findViewById(R.id.scan_hint);
		resultView = findViewById(R.id.tv_scan_result);
		lightSwitch = findViewById(R.id.qrcode_light_switch);
		scanMode = getIntent().getIntExtra("ScanMode",
				768);
		titleLayout.setVisibility(View.GONE);
		setTitle("条形码或二维码扫描");
		setupViews();
		// isChecked is ignored: each change just calls switchLight, the same toggle the light
		// button uses.
		lightSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				scanManager.switchLight();
			}
		});
	}

	/**
	 * rescanButton must already be bound by onLoggedIn because a listener is set on it here;
	 * ScanManager is given this activity as its listener, so its callbacks arrive in scanResult
	 * and scanError.
	 */
	void setupViews() {
		// 256: 条形码, 512: 二维码, 768: 全部
		switch (scanMode) {
			case 512:
				scanTitleView.setText(R.string.scan_qrcode_title);
				hintView.setText(R.string.scan_qrcode_hint);
				break;
			case 256:
				scanTitleView.setText(R.string.scan_barcode_title);
				hintView.setText(R.string.scan_barcode_hint);
				break;
			case 768:
				scanTitleView.setText(R.string.scan_allcode_title);
				hintView.setText(R.string.scan_allcode_hint);
				break;
		}
		previewView = findViewById(R.id.capture_preview);
		captureContainer = findViewById(R.id.capture_container);
		captureCropView = findViewById(R.id.capture_crop_view);
		scanLineView = findViewById(R.id.capture_scan_line);
		galleryButton = findViewById(R.id.qrcode_g_gallery);
		galleryButton.setOnClickListener(this);
		findViewById(R.id.qrcode_ic_back).setOnClickListener(this);
		lightButton = findViewById(R.id.iv_light);
		lightButton.setOnClickListener(this);
		rescanButton.setOnClickListener(this);
		scanManager = new ScanManager(this, previewView, captureContainer,
				captureCropView, scanLineView, scanMode, this);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Hides the rescan button and snapshot on every resume, so a returning user sees only the
		// live preview.
		scanManager.onResume();
		rescanButton.setVisibility(View.INVISIBLE);
		scanImage.setVisibility(View.GONE);
	}



	@Override
	public void onPause() {
		super.onPause();
		scanManager.onPause();
	}



	/**
	 * When the manager has stopped scanning, shows the snapshot decoded from the "barcode_bitmap"
	 * bytes as a mutable ARGB_8888 copy; in every case the text is then returned and the screen
	 * finishes.
	 */
	@Override
	public void scanResult(Result rawResult, Bundle bundle) {
		if (!scanManager.isScanning()) {
			scanImage.setVisibility(View.VISIBLE);
			Bitmap barcode = null;
			byte[] compressedBitmap = bundle
					.getByteArray("barcode_bitmap");
			if (compressedBitmap != null) {
				barcode = BitmapFactory.decodeByteArray(compressedBitmap, 0,
						compressedBitmap.length, null);
				barcode = barcode.copy(Bitmap.Config.ARGB_8888, true);

			}
			scanImage.setImageBitmap(barcode);
		}
		scanImage.setVisibility(View.VISIBLE);
		Intent intent = new Intent();
		intent.putExtra("data",rawResult.getText());
		setResult(Activity.RESULT_OK,intent);
		finish();
	}

	// 重新扫描
	void rescan() {
		// Acts only while the rescan button is visible: hides it and the snapshot again and asks
		// ScanManager to restart decoding.
		if (rescanButton.getVisibility() == View.VISIBLE) {
			rescanButton.setVisibility(View.INVISIBLE);
			scanImage.setVisibility(View.GONE);
			scanManager.reScan();
		}
	}

	@Override
	public void scanError(Exception e) {
		Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
		if (e.getMessage() != null && e.getMessage().startsWith("相机")) {
			previewView.setVisibility(View.INVISIBLE);
		}
	}

	public void openGallery(int reqCode) {
		Intent picIntent = new Intent(Intent.ACTION_PICK);
		picIntent.setType("image/*");
		startActivityForResult(picIntent,reqCode);
	}

	/**
	 * Reads the picked Uri's MediaStore DATA column as a file path, falls back to Utils.getPath
	 * when that is null, and passes the path to scanningImage; cancelled picks do nothing, and the
	 * cursor is closed after use.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data){
		super.onActivityResult(requestCode,resultCode,data);
		if (resultCode == RESULT_OK)
		{
			switch (requestCode)
			{
				case pickRequestCode:
					String[] proj = {MediaStore.Images.Media.DATA};
					Cursor cursor = getContentResolver().query(data.getData(), proj, null, null, null);
					if (cursor.moveToFirst())
					{
						int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
						String path = cursor.getString(columnIndex);
						if (path == null)
						{
							path = Utils.getPath(getApplicationContext(), data.getData());
						}
						scanManager.scanningImage(path);
					}
					cursor.close();
					break;
			}
		}

	}

	/**
	 * The back button finishes without setResult, so the caller receives RESULT_CANCELED;
	 * super.onClick runs after every case so BaseActivity sees each click too.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.qrcode_g_gallery:
				openGallery(pickRequestCode);
				break;
			case R.id.iv_light:
				scanManager.switchLight();
				break;
			case R.id.qrcode_ic_back:
				finish();
				break;
			case R.id.service_register_rescan:
				rescan();
				break;
		}
		super.onClick(v);
	}
}
