/*
 * Renders text as a fixed 512 by 512 QR bitmap through ZXing, returning null when encoding fails.
 */
package es.zaldatia;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.Log;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

public class Utils {

	private static final int QR_SIZE = 512;

	/**
	 * The text as a black on white QR code, or null when it cannot be encoded.
	 */
	public static Bitmap generateQR(String text) {
		try {
			// Asking for QR_SIZE in both directions makes the matrix exactly as large as the loops
			// below index, from 0 to 511.
			BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, QR_SIZE, QR_SIZE);
			int[] pixels = new int[QR_SIZE * QR_SIZE];
			for (int y = 0; y < QR_SIZE; y++) {
				for (int x = 0; x < QR_SIZE; x++) {
					// Pixels are laid out row by row: (x, y) lands at y * 512 + x, so (3, 1) goes
					// to index 515.
					pixels[y * QR_SIZE + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
				}
			}
			return Bitmap.createBitmap(pixels, QR_SIZE, QR_SIZE, Bitmap.Config.ARGB_8888);
		} catch (WriterException e) {
			Log.e("Utils", "QR not generated", e);
			return null;
		}
	}
}
