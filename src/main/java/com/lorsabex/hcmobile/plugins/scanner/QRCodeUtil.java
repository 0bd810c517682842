package com.lorsabex.hcmobile.plugins.scanner;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Handler;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.Log;
import android.widget.Toast;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.lorsabex.hcmobile.util.FileUtil;
import com.lorsabex.hcmobile.util.Util;
import com.lorsabex.inner_hcmobile.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

import org.apache.cordova.CallbackContext;
import org.json.JSONArray;
import org.json.JSONException;

public class QRCodeUtil {
	private static String sharePreferences_name = "lorsabex_hcmobile_scanner_qrcode";

	/**
	 * Argument order is: content, width, height, logo flag, format name, then optional top and
	 * bottom captions. A JSONException on any of the first five propagates to the caller.
	 */
	@SuppressWarnings("deprecation")
	public static void createBarcode(Context context, JSONArray args, CallbackContext callbackContext) throws JSONException {
		String content = args.getString(0);
		int width = args.getInt(1);
		int height = args.getInt(2);
		boolean withLogo = args.getBoolean(3);
		String encodeType = args.getString(4);
		String topText = null;
		String bottomText = null;

		BarcodeFormat format = getFormat(encodeType);

		// A missing caption leaves it null. If index 5 is missing, index 6 is never read. A null
		// caption still goes into the hash below as the text "null".
		try {
			topText = args.getString(5);
			bottomText = args.getString(6);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// 删除特殊字符，防止新建文件失败
		String fileName = content.replaceAll("[^a-zA-Z0-9]", "");
		// A file name holds at most 255 bytes: a long content keeps only its first 100 letters and digits.
		if (fileName.length() > 100) {
			fileName = fileName.substring(0, 100);
		}
		Log.e("-----NNNNN-----", fileName);
		// For example, content "ab12", 300 by 300 with a logo gives "ab12-300*300-true-QR_CODE-<hash>";
		// the MD5 of the whole content and captions tells apart what the cleaned name cannot.
		fileName = fileName + "-" + width + "*" + height + "-" + withLogo + "-" + encodeType + "-" + Util.hashKey(content + "\n" + topText + "\n" + bottomText);
		File rootFile = FileUtil.getRandomFilePath(context, fileName, "jpg", false);
		String path = rootFile.getAbsolutePath();
		// 如果已存在就不用重新生成了
		FileUtil.ensureFileExist(new File(path), false);
		// A file that already holds data is taken as the result of an earlier call with the same
		// inputs and returned without encoding again.
		if (new File(path).length() > 0) {
			Log.e("--------地址6--------", "file://" + path);
			callbackContext.success("file://" + path);
			return;
		}
		try {
			// The empty-content check only runs after the cache lookup.
			if (content == null || "".equals(content)) {
				callbackContext.error("内容不可为空");
				return;
			}
			Map<EncodeHintType, Object> hints = new HashMap<EncodeHintType, Object>();
			hints.put(EncodeHintType.CHARACTER_SET, "utf-8");

			BitMatrix result = null;
			// Names that getFormat does not know also end up here, because they fall back to
			// QR_CODE. QR codes get level H, ZXing's highest error correction, so they still read
			// with the centre covered by a logo.
			if(format.equals(getFormat("QR_CODE"))){
				// 二维码
				hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
				result = new QRCodeWriter().encode(content, format, width, height, hints);
			} else{
				result = new MultiFormatWriter().encode(content, format, width, height, hints);
			}

			if (result == null) {
				callbackContext.error("生成图片失败");
			}
			// 生成二维码
            // 2.准备数据，后面接着生成二维码图片和Logo
			width = result.getWidth() > width ? result.getWidth() : width;
            height = result.getHeight() > height ? result.getHeight() : height;
            // Pixels are stored row by row, so index y * width + x. For example, width 300 puts
            // (5, 2) at 605.
            int[] pixels = new int[width * height];
            for (int y = 0; y < height; y++) {
            	for (int x = 0; x < width; x++) {
            		if (result.get(x, y)) {
            			pixels[y * width + x] = Color.BLACK;
            		} else {
            			pixels[y * width + x] = Color.WHITE;
            		}
            	}
            }
            TextPaint textPaint = new TextPaint();
            textPaint.setColor(Color.BLACK);
            // The caption text size is a tenth of the code height, for example 30 px for a 300 px
            // code.
            textPaint.setTextSize(height / 10f);
            textPaint.setAntiAlias(true);

            // Each caption band gets height/8 for every estimated line. The line count is the
            // measured text width divided by the image width, plus one. For example, height and
            // width 300 with a caption measuring 450 px gives 450/300+1 = 2 lines, so the band is
            // 37*2 = 74 px.
            int topTextHeight = 0;
            if(topText != null && topText.length() > 0){
	            int length = (int) textPaint.measureText(topText);// 整个内容占的宽度
	            // 内容按char后是width所能分到的数目
	            int countInOneLine = length / width + 1;
	            // 文字的startY
	            topTextHeight = (height / 8 * countInOneLine);
            }
            int bottomTextHeight = 0;
            if(bottomText != null && bottomText.length() > 0){
	            int length = (int) textPaint.measureText(bottomText);
	            int countInOneLine = length / width + 1;
	            bottomTextHeight = (height / 8 * countInOneLine);
            }
            // The image is as tall as both bands plus the code. The light grey fill shows in the
            // bands, and the code rows start at y = topTextHeight.
            Bitmap bitmap = Bitmap.createBitmap(width, topTextHeight + height + bottomTextHeight, Bitmap.Config.RGB_565);
            bitmap.eraseColor(0xffEEEEEE);
            bitmap.setPixels(pixels, 0, width, 0, topTextHeight, width, height);
			boolean isSucess = false;
			// A null result from addLogo ends in an error report, either through the null check
			// below or through the exception handler.
			if (withLogo) {
				bitmap = addLogo(context, bitmap);
			}
			// 文字
	        if(topText != null && topText.length() > 0){
	            int length = (int) textPaint.measureText(topText);
	            // 文字居中，显示起点x坐标
	            int startX = (width - length) / 2;
	            startX = Math.max(0, startX);
	
	            // 文字
	            Canvas canvas = new Canvas(bitmap);
	            StaticLayout layout = new StaticLayout(topText, textPaint, width, Layout.Alignment.ALIGN_NORMAL, 1, 0, true);
	            canvas.save();
	            // 文字居中，起点y坐标
	            canvas.translate(startX, (height / 8) * 0);
	            layout.draw(canvas);
	            canvas.restore();
	        }

	        if(bottomText != null && bottomText.length() > 0){
	            int length = (int) textPaint.measureText(bottomText);
	            int startX = (width - length) / 2;
	            startX = Math.max(0, startX);

	            // 文字
	            Canvas canvas = new Canvas(bitmap);
	            StaticLayout layout = new StaticLayout(bottomText, textPaint, width, Layout.Alignment.ALIGN_NORMAL, 1, 0, true);
	            canvas.save();
	            // 文字居中，起点y坐标
	            canvas.translate(startX, height + topTextHeight);
	            layout.draw(canvas);
	            canvas.restore();
	        }
			// The JPEG is written at quality 100. Success is whatever compress returns.
			if (bitmap != null) {
				OutputStream out = new FileOutputStream(path);
				isSucess = bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
				out.close();
			}
			if (isSucess) {
				callbackContext.success("file://" + path);
			} else {
				callbackContext.error("生成图片失败");
			}

		} catch (Exception e) {
			// Any failure, including an encoding exception from ZXing, is reported as the
			// exception's text.
			callbackContext.error(e.toString());
		}
	}

	/**
	 * 给二维码图片添加logo
	 * 
	 * @param context
	 * @param src
	 * @return
	 */
	private static Bitmap addLogo(Context context, Bitmap src) {
		// The logo is the app icon resource. A null or zero-size logo returns src unchanged, while
		// a null or zero-size src gives null.
		Bitmap watermark = BitmapFactory.decodeResource(context.getResources(), R.mipmap.icon);
		if (src == null) {
			return null;
		}
		if (watermark == null) {
			return src;
		}
		int w = src.getWidth(); // 原始图片的宽度
		int h = src.getHeight(); // 原始图片的高度
		int ww = watermark.getWidth(); // 水印logo的宽度
		int wh = watermark.getHeight(); // 水印logo的高度

		if (w == 0 || h == 0) {
			return null;
		}

		if (ww == 0 || wh == 0) {
			return src;
		}

		// The scale makes the logo one fifth of the image width. For example, w = 300 and ww = 150
		// gives 0.4, so the logo is drawn 60 px wide.
		float scale = w * 1.0f / 5 / ww;

		Bitmap newb = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888); // 创建一个新的和SRC长度宽度一样的位图

		try {
			Canvas cv = new Canvas(newb);
			cv.drawBitmap(src, 0, 0, null); // 在 0，0坐标开始画入src
			// Scaling about the image centre and then drawing at the unscaled centred offset keeps
			// the logo's centre at (w/2, h/2), since (w-ww)/2 + ww/2 = w/2 is a fixed point of the
			// scale.
			cv.scale(scale, scale, w / 2, h / 2);
			cv.drawBitmap(watermark, (w - ww) / 2, (h - wh) / 2, null);// 画入水印
			cv.save();
			cv.restore();// 存储

		} catch (Exception e) {
			// Any drawing failure gives null instead of a partial image.
			e.getStackTrace();
			newb = null;
		}

		return newb;
	}
	
	/*
	得到编码的Bars格式
	*/
	private static BarcodeFormat getFormat(String encodeType){
		// Matching is exact and case-sensitive. Any other name, lowercase ones included, gives
		// QR_CODE, and a null name throws NullPointerException.
		BarcodeFormat format = BarcodeFormat.QR_CODE;
		if(encodeType.equals("AZTEC")){
			format = BarcodeFormat.AZTEC;
		} else if(encodeType.equals("CODABAR")){
			format = BarcodeFormat.CODABAR;
		} else if(encodeType.equals("CODE_39")){
			format = BarcodeFormat.CODE_39;
		} else if(encodeType.equals("CODE_93")){
			format = BarcodeFormat.CODE_93;
		} else if(encodeType.equals("CODE_128")){
			format = BarcodeFormat.CODE_128;
		} else if(encodeType.equals("DATA_MATRIX")){
			format = BarcodeFormat.DATA_MATRIX;
		} else if(encodeType.equals("EAN_8")){
			format = BarcodeFormat.EAN_8;
		} else if(encodeType.equals("EAN_13")){
			format = BarcodeFormat.EAN_13;
		} else if(encodeType.equals("ITF")){
			format = BarcodeFormat.ITF;
		} else if(encodeType.equals("MAXICODE")){
			format = BarcodeFormat.MAXICODE;
		} else if(encodeType.equals("PDF_417")){
			format = BarcodeFormat.PDF_417;
		} else if(encodeType.equals("QR_CODE")){
			format = BarcodeFormat.QR_CODE;
		} else if(encodeType.equals("RSS_14")){
			format = BarcodeFormat.RSS_14;
		} else if(encodeType.equals("RSS_EXPANDED")){
			format = BarcodeFormat.RSS_EXPANDED;
		} else if(encodeType.equals("UPC_A")){
			format = BarcodeFormat.UPC_A;
		} else if(encodeType.equals("UPC_E")){
			format = BarcodeFormat.UPC_E;
		} else if(encodeType.equals("UPC_EAN_EXTENSION")){
			format = BarcodeFormat.UPC_EAN_EXTENSION;
		}
		return format;
	}

	/** 显示Toast消息内容 */
	public static void showToast(final Activity activity, final String message, final long delayMillis) {
		// The work runs on the UI thread, so the new Handler binds to its looper and the cancel
		// runs there after delayMillis. The delay can only cut the long toast short.
		activity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				final Toast toast = Toast.makeText(activity, message, Toast.LENGTH_LONG);
				toast.show();
				new Handler().postDelayed(new Runnable() {
					
					@Override
					public void run() {
						toast.cancel();
					}
				}, delayMillis);
			}
		});
	}
}
