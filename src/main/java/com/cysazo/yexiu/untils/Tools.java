/*
 * Stateless static helpers that the screens call directly: logging and short messages, dp and
 * screen-width sums, keyboard and network checks, image reading and encoding, hashing and RSA
 * encryption of a password, QR drawing, list and dialog sizing, and map intents. The image helpers
 * chain together: convertIconToString samples a file with compImageByPath, optionally rotates it,
 * and then bitmaptoString encodes it.
 */
package com.cysazo.yexiu.untils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.support.design.widget.Snackbar;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.PublicKey;
import java.security.spec.RSAPublicKeySpec;

import javax.crypto.Cipher;

/**
 * Helpers shared by the screens: logging, messages, sizes, keyboard, images, QR codes, the RSA
 * form of a password and the map apps.
 */
public class Tools {

	private static final String TAG = "yexiu";

	public static void debug(String msg) {
		// String.valueOf turns a null msg into the text "null", so a null can still be logged.
		Log.d(TAG, String.valueOf(msg));
	}

	public static void toastMsg(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	public static void notifySnak(View view, String msg) {
		Snackbar.make(view, msg, Snackbar.LENGTH_SHORT).show();
	}

	/** A Snackbar under the given view with an action button. */
	public static void notifySnak(View view, String msg, String action, View.OnClickListener listener) {
		Snackbar.make(view, msg, Snackbar.LENGTH_LONG).setAction(action, listener).show();
	}

	public static int getScreenWide(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public static int dip2px(Context context, float dpValue) {
		// Adding 0.5 before the int cast rounds to the nearest pixel: 15dp at density 1.5 is 22.5,
		// plus 0.5 gives 23px.
		return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	/**
	 * The password encrypted with the server's public key (CommonUntilities.PUBLICKEY and MODULUS),
	 * as Base64. Without padding the same password always gives the same text.
	 */
	public static String getRSAPwd(String pwd) {
		try {
			// Signum 1 reads the decoded bytes as an unsigned positive number, so a leading byte
			// of 0x80 or more does not make the value negative.
			BigInteger modulus = new BigInteger(1, Base64.decode(CommonUntilities.MODULUS, Base64.DEFAULT));
			BigInteger exponent = new BigInteger(1, Base64.decode(CommonUntilities.PUBLICKEY, Base64.DEFAULT));
			PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new RSAPublicKeySpec(modulus, exponent));
			Cipher cipher = Cipher.getInstance("RSA/ECB/NoPadding");
			cipher.init(Cipher.ENCRYPT_MODE, key);
			return Base64.encodeToString(cipher.doFinal(pwd.getBytes("UTF-8")), Base64.NO_WRAP);
		} catch (Exception e) {
			// Any exception in decoding, key building or encryption is logged and turns into "".
			debug("getRSAPwd " + e);
			return "";
		}
	}

	public static String get32MD5Str(String str) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// Masking with 0xff keeps negative bytes in 0..255, so each byte prints as exactly
				// two lowercase hex digits, giving 32 characters for the 16-byte digest.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			return "";
		}
	}

	/** The picture at path, scaled down, as Base64 JPEG text. */
	public static String convertIconToString(String path) {
		return bitmaptoString(compImageByPath(path));
	}

	/** The picture at path, scaled down and turned by degree, as Base64 JPEG text. */
	public static String convertIconToString(String path, int degree) {
		Bitmap bitmap = compImageByPath(path);
		if (bitmap == null) {
			// A file that cannot be decoded yields null from compImageByPath, which comes out here
			// as "" without any rotation.
			return bitmaptoString(null);
		}
		Matrix matrix = new Matrix();
		matrix.postRotate(degree);
		// createBitmap with the matrix sizes the result to fit the turned picture, so a 90 degree
		// turn of a 1000x600 bitmap gives 600x1000.
		return bitmaptoString(Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true));
	}

	/** The picture as Base64 JPEG text; no picture (PublishParty's optional top photo) gives "". */
	public static String bitmaptoString(Bitmap bitmap) {
		if (bitmap == null) {
			return "";
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
		return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
	}

	/** Reads the picture at path, sampled down so that its longer side is at most about 800px. */
	public static Bitmap compImageByPath(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int size = 1;
		// Doubles the sample size while one more halving would still leave the longer side at 800
		// or more. For 4000x3000, size becomes 4 (4000/8 = 500 stops it), giving about 1000x750,
		// so a large picture ends with its longer side between 800 and 1600. An unreadable file
		// leaves outWidth at -1, the loop never runs, and the second decode returns null.
		while (Math.max(options.outWidth, options.outHeight) / (size * 2) >= 800) {
			size *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = size;
		return BitmapFactory.decodeFile(path, options);
	}

	public static Bitmap drawableToBitmap(Drawable drawable) {
		if (drawable instanceof BitmapDrawable) {
			return ((BitmapDrawable) drawable).getBitmap();
		}
		// Drawables with no intrinsic size report -1; Math.max(1) keeps createBitmap from failing
		// on a zero or negative size.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, drawable.getIntrinsicWidth()),
				Math.max(1, drawable.getIntrinsicHeight()), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
		drawable.draw(canvas);
		return bitmap;
	}

	public static void closeInput(View view, Context context) {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	public static void openInput(View view, Context context) {
		// The view takes focus first, since showSoftInput acts on the view that currently has
		// focus.
		view.requestFocus();
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
	}

	public static void hideSoftKeyboard(Activity activity) {
		View view = activity.getCurrentFocus();
		// With no focused view there is no window token to hide the keyboard from, so nothing is
		// done.
		if (view != null) {
			closeInput(view, activity);
		}
	}

	public static boolean isNetworkConnected(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static boolean isInstallPackage(String packageName) {
		return new File("/data/data/" + packageName).exists();
	}

	/** Opens Baidu Map's route to the point. */
	public static void openBaidu(double lng, double lat, String title, String describle, Context context) {
		// The location parameter takes lat before lng, the reverse of this method's argument
		// order.
		context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("baidumap://map/marker?location=" + lat + ","
				+ lng + "&title=" + title + "&content=" + describle)));
	}

	/** Opens Gaode Map at the point. */
	public static void openGaode(double lng, double lat, String title, String describle, Context context) {
		context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("androidamap://viewMap?sourceApplication="
				+ describle + "&poiname=" + title + "&lat=" + lat + "&lon=" + lng + "&dev=0")));
	}

	public static Bitmap genQrCode(String content, int size) {
		try {
			BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, size, size);
			int[] pixels = new int[size * size];
			for (int y = 0; y < size; y++) {
				for (int x = 0; x < size; x++) {
					// Pixels are stored row by row at index y*size+x; a set module is black and
					// every other pixel is white.
					pixels[y * size + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
				}
			}
			return Bitmap.createBitmap(pixels, size, size, Bitmap.Config.ARGB_8888);
		} catch (WriterException e) {
			debug("genQrCode " + e);
			return null;
		}
	}

	/** Gives a list inside a scroll view the height of all its rows. */
	public static void setListViewHeightBasedOnChildren(ListView listView) {
		ListAdapter adapter = listView.getAdapter();
		if (adapter == null) {
			return;
		}
		int height = 0;
		for (int i = 0; i < adapter.getCount(); i++) {
			View item = adapter.getView(i, null, listView);
			// measure(0, 0) passes UNSPECIFIED for both sizes, so each row reports its natural
			// height.
			item.measure(0, 0);
			height += item.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// Dividers sit only between rows: three rows of 40px with a 2px divider give 120 + 2*2 =
		// 124px, and an empty adapter gives 0.
		params.height = height + listView.getDividerHeight() * Math.max(0, adapter.getCount() - 1);
		listView.setLayoutParams(params);
	}

	/** Makes the dialog the given share of the screen's width. */
	public static void setDialogParams(Context context, Dialog dialog, float ratio) {
		WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
		// A ratio of 0.8 on a 1080px-wide screen gives a dialog 864px wide; the height is left as
		// it was.
		params.width = (int) (getScreenWide(context) * ratio);
		dialog.getWindow().setAttributes(params);
	}
}
