package com.cysazo.yexiu.qr;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.NotFoundException;
import com.google.zxing.ReaderException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.cysazo.yexiu.BaseActivity;
import com.cysazo.yexiu.R;
import com.cysazo.yexiu.mine.TicketDetail;
import com.cysazo.yexiu.untils.Tools;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;

/**
 * 扫一扫: reads the QR code of a ticket or privilege coupon and opens TicketDetail to look it up
 * (mode 2, as the manual query of ManagerQuery and ThemePartyQuery does).
 * <p>
 * There is no camera here: the camera's frames are stood in for by the picture file
 * {@link #FRAME_FILE} in the app's files folder, which is read as the latest frame while the
 * screen is shown. The decoding is ZXing's.
 */
public class CaptureActivity extends BaseActivity {
	/** The camera stand-in: the latest frame, as a picture file in getFilesDir(). */
	public static final String FRAME_FILE = "camera_frame.png";
	private static final long FRAME_INTERVAL = 500;

	private final Handler handler = new Handler();
	private final Runnable readFrame = new Runnable() {
		@Override
		public void run() {
			String code = decodeFrame();
			if (code != null) {
				Intent intent = new Intent(CaptureActivity.this, TicketDetail.class);
				intent.putExtra("code", code);
				intent.putExtra("page", 2);
				startActivity(intent);
				finish();
			} else {
				handler.postDelayed(this, FRAME_INTERVAL);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.capture_activity);
		initTitle("扫一扫", "", -1);
	}

	@Override
	protected void onResume() {
		super.onResume();
		handler.post(readFrame);
	}

	@Override
	protected void onPause() {
		super.onPause();
		handler.removeCallbacks(readFrame);
	}

	/** The text of the QR code in the current frame, or null when there is none. */
	private String decodeFrame() {
		File frame = new File(getFilesDir(), FRAME_FILE);
		if (!frame.exists()) {
			return null;
		}
		Bitmap bitmap;
		try {
			InputStream in = new FileInputStream(frame);
			try {
				bitmap = BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
		} catch (IOException e) {
			return null;
		}
		if (bitmap == null) {
			return null;
		}
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		int[] pixels = new int[width * height];
		bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
		Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
		hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
		hints.put(DecodeHintType.POSSIBLE_FORMATS, Collections.singletonList(BarcodeFormat.QR_CODE));
		hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
		try {
			Result result = new QRCodeReader().decode(
					new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels))), hints);
			return result.getText();
		} catch (NotFoundException e) {
			return null;
		} catch (ReaderException e) {
			Tools.debug("qr " + e);
			return null;
		}
	}
}
