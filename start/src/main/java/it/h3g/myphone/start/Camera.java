package it.h3g.myphone.start;

import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.Result;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.BarcodeView;
import com.journeyapps.barcodescanner.SourceData;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.HashMap;

/**
 * The phone's camera, for the command `qr TEXT`: a QR code made from TEXT is held in front of the lens. zxing core
 * draws the code into camera preview frames (NV21, as a phone's camera gives them); zxing-android-embedded's own
 * decoder reads each frame, as its decoder thread does; and each result goes, as a BarcodeResult, to the result handler
 * of the BarcodeView on screen, as the decoder thread posts it. The app's BarcodeCallback (registered through
 * CompoundBarcodeView.decodeContinuous) then hears of it on the main thread, once for each frame. `\n` in TEXT stands
 * for a line break (a vCard has several lines).
 */
final class Camera {

    /**
     * The frames the decoder reads while the code is held in front of the lens. Their results are queued on the main
     * thread one after another, as a decoder that reads frames faster than the screen changes posts them.
     */
    static final int FRAMES = 3;
    private static final int WIDTH = 640, HEIGHT = 480, CODE = 400;

    private Camera() {
    }

    /** Holds the code of the text in front of the lens; returns what the phone did. */
    static String show(Phone phone, String text) {
        if (text.isEmpty())
            throw new Phone.Mistake("'qr' needs the text of the code");
        text = text.replace("\\n", "\n");
        BarcodeView scanner = find(phone.top().getWindow().getDecorView());
        if (scanner == null)
            throw new Phone.Mistake("no camera scanner is on screen");
        if (field(scanner, "callback") == null || "NONE".equals(String.valueOf(field(scanner, "decodeMode"))))
            throw new Phone.Mistake("the scanner is not decoding (has it the camera permission?)");
        byte[] frame = frame(text);
        Handler results = (Handler) field(scanner, "resultHandler");
        for (int i = 0; i < FRAMES; i++) {
            SourceData source = new SourceData(frame, WIDTH, HEIGHT, ImageFormat.NV21, 0);
            source.setCropRect(new Rect(0, 0, WIDTH, HEIGHT));
            Result result = scanner.getDecoderFactory().createDecoder(new HashMap<>()).decode(source.createSource());
            if (result == null)
                throw new Phone.Mistake("zxing could not read the code");
            Message.obtain(results, com.google.zxing.client.android.R.id.zxing_decode_succeeded,
                    new BarcodeResult(result, source)).sendToTarget();
        }
        return "camera: " + FRAMES + " frames with the QR code read by zxing: " + text.replace("\n", "\\n");
    }

    /** A preview frame with the QR code of the text in its middle: dark modules, light paper, grey chroma. */
    private static byte[] frame(String text) {
        BitMatrix code;
        try {
            code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, CODE, CODE,
                    Collections.singletonMap(EncodeHintType.CHARACTER_SET, "UTF-8"));
        } catch (WriterException | IllegalArgumentException e) {
            throw new Phone.Mistake("no QR code can hold that text: " + e.getMessage());
        }
        byte[] nv21 = new byte[WIDTH * HEIGHT * 3 / 2];
        java.util.Arrays.fill(nv21, (byte) 128);
        int left = (WIDTH - code.getWidth()) / 2, top = (HEIGHT - code.getHeight()) / 2;
        for (int y = 0; y < HEIGHT; y++)
            for (int x = 0; x < WIDTH; x++) {
                int cx = x - left, cy = y - top;
                boolean dark = cx >= 0 && cy >= 0 && cx < code.getWidth() && cy < code.getHeight() && code.get(cx, cy);
                nv21[y * WIDTH + x] = (byte) (dark ? 20 : 235);
            }
        return nv21;
    }

    private static BarcodeView find(View v) {
        if (v instanceof BarcodeView && v.isShown())
            return (BarcodeView) v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                BarcodeView found = find(((ViewGroup) v).getChildAt(i));
                if (found != null)
                    return found;
            }
        return null;
    }

    private static Object field(BarcodeView view, String name) {
        try {
            Field f = BarcodeView.class.getDeclaredField(name);
            f.setAccessible(true);
            return f.get(view);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
