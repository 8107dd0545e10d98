/*
 * Renders text as a black-and-white QR bitmap, can draw a logo at its center, and writes the
 * result to a file as JPEG. createQrCodeImage encodes the text with ZXing and copies the BitMatrix
 * into pixels. It calls overlayLogo only when a logo is given and returns whether the JPEG was
 * written.
 */
package com.belmenex.bookchildrensapp.g;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public final class QrCodeUtils {

    public static boolean createQrCodeImage(String content, int width, int height, Bitmap logo,String path) {
        boolean created = false;
        try {
            // Null or empty content skips all work and returns false.
            if (content != null && !"".equals(content)) {
                Map<EncodeHintType, Object> hints = new HashMap<>();
                hints.put(EncodeHintType.CHARACTER_SET, "utf-8"); //指定字符编码为“utf-8”
                hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H); //指定二维码的纠错等级为最高级
                // No quiet-zone margin is added around the modules.
                hints.put(EncodeHintType.MARGIN,0);
                //第一步：构造出一个BitMatrix对象并设置好条形码需要的参数
                BitMatrix bitMatrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, width, height, hints);

                //第二步：构造出Bitmap，通过BitMatrix对象设置条形码每一个点的像素颜色，最终生成Bitmap图片
                int[] pixels = new int[width * height];
                // Row-major fill: pixel (j, i) goes to index i * width + j, e.g. with width 300,
                // (5, 2) lands at 605.
                for (int i = 0; i < height; i++) {
                    for (int j = 0; j < width; j++) {
                        if (bitMatrix.get(j, i)) {
                            pixels[i * width + j] = Color.BLACK;
                        } else {
                            pixels[i * width + j] = Color.WHITE;
                        }
                    }
                }

                Bitmap bitmap = Bitmap.createBitmap(width, height,
                        Bitmap.Config.ARGB_8888);
                bitmap.setPixels(pixels, 0, width, 0, 0, width, height);

                if (logo != null) {
                    bitmap = overlayLogo(bitmap,logo);
                }
                if (bitmap != null) {
                    // try-with-resources closes the stream even if compress throws; created is
                    // true only when compress reports success.
                    try (FileOutputStream out = new FileOutputStream(path)) {
                        created = bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                    }
                }
            }
        } catch (WriterException | IOException e) {
            e.printStackTrace();
        }
        return created;
    }

    /**
     * 二维码中间插入logo图片
     * @param src 二维码图片
     * @param logo 图标
     */
    private static Bitmap overlayLogo(Bitmap src, Bitmap logo) {
        if(src == null){
            return null;
        }

        if(logo == null){
            return src;
        }

        //获取图片的宽高
        int srcWidth = src.getWidth();
        int srcHeight = src.getHeight();
        int logoWidth = logo.getWidth();
        int logoHeight = logo.getHeight();
        if(srcWidth ==0 || srcHeight == 0){
            return null;
        }
        if(logoWidth ==0 || logoHeight == 0){
            return src;
        }
        //logo大小为二维码整体大小的1/5
        float scaleFactor = srcWidth * 1.0f / 5 / logoWidth;
        Bitmap bitmap = Bitmap.createBitmap(srcWidth, srcHeight, Bitmap.Config.ARGB_8888);
        try {
            Canvas canvas = new Canvas(bitmap);
            canvas.drawBitmap(src, 0, 0, null);
            // Scaling about the center and then drawing at the unscaled centered offset keeps the
            // logo centered: in the example, offset 150 maps to 200 and the logo spans 200..300 on
            // x.
            canvas.scale(scaleFactor, scaleFactor, srcWidth / 2, srcHeight / 2);    //scale 缩放
            canvas.drawBitmap(logo, (srcWidth - logoWidth) / 2, (srcHeight - logoHeight) / 2, null);
            canvas.save(Canvas.ALL_SAVE_FLAG);
            canvas.restore();

        } catch (Exception e) {
            // Any drawing failure returns null, which createQrCodeImage turns into a false result.
            bitmap = null;
            e.getStackTrace();
        }
        return bitmap;
    }

}
