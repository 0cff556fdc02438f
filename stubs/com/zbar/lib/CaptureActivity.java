package com.zbar.lib;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.util.Collections;

/**
 * Stand-in for ZBar's camera scanner screen, which no registry serves (and whose native decoder
 * would not run here). It asks Android's camera for a picture, decodes the QR code in it with
 * zxing, sends the broadcast "saoma" with the code's text as the extra "data" (the check-in screen
 * reads it as JSON with "url") and finishes. If there is no camera, no picture or no code, it just
 * finishes.
 */
public class CaptureActivity extends Activity {
	private static final int TAKE_PICTURE = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState == null) {
			try {
				startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), TAKE_PICTURE);
			} catch (ActivityNotFoundException e) {
				finish();
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode != TAKE_PICTURE) {
			return;
		}
		if (resultCode == RESULT_OK && data != null) {
			String text = decode((Bitmap) data.getParcelableExtra("data"));
			if (text != null) {
				Intent saoma = new Intent("saoma");
				saoma.setPackage(getPackageName());
				saoma.putExtra("data", text);
				sendBroadcast(saoma);
			}
		}
		finish();
	}

	/** The text of the QR code in the picture, or null. */
	static String decode(Bitmap picture) {
		if (picture == null) {
			return null;
		}
		int w = picture.getWidth(), h = picture.getHeight();
		int[] pixels = new int[w * h];
		picture.getPixels(pixels, 0, w, 0, 0, w, h);
		try {
			return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels))),
					Collections.singletonMap(DecodeHintType.TRY_HARDER, Boolean.TRUE)).getText();
		} catch (Exception e) {
			return null;
		}
	}
}
