/*
 * Helpers that turn pictures into Base64 text and back, read stored date text into a Calendar or
 * readable Indonesian text, and crop bitmaps to circles. Both date methods go through the private
 * parse, which falls back to the stored pattern and returns null on failure. Each public method
 * turns that null into its own default.
 */
package id.calbevel.berkarya.silsilahkeluarga.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Conversions for stored members: pictures as Base64 text, and dates as the pickers write them.
 */
public class Fungsi {
    /**
     * How the date pickers store a date: year-month-day, no padding, e.g. "1990-3-7".
     */
    private static final String STORED_DATE = "yyyy-M-d";
    private static final String READABLE_DATE = "d MMMM yyyy";

    public String BitmapToString(Bitmap bitmap) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // PNG ignores the quality value, so the text keeps the picture lossless but can be large.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, bytes);
        // Base64.DEFAULT inserts line breaks, which decoding with the same flag accepts.
        return Base64.encodeToString(bytes.toByteArray(), Base64.DEFAULT);
    }

    public Bitmap StringToBitMap(String encoded) {
        byte[] bytes = Base64.decode(encoded, Base64.DEFAULT);
        // Returns null when the bytes are no image that BitmapFactory can read.
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    /**
     * The date read with the pattern (null: the stored pattern), or today when it can't be read.
     */
    public Calendar toDate(String date, String pattern) {
        // The Calendar starts at now, so an unreadable date leaves today's date and time.
        Calendar calendar = Calendar.getInstance();
        Date parsed = parse(date, pattern);
        if (parsed != null) {
            calendar.setTime(parsed);
        }
        return calendar;
    }

    /**
     * The date read with the pattern (null: the stored pattern) as readable Indonesian text, e.g.
     * "7 Maret 1990"; text that is no such date is returned as it is.
     */
    public String toReadableDate(String date, String pattern) {
        Date parsed = parse(date, pattern);
        return parsed == null ? date
                : new SimpleDateFormat(READABLE_DATE, new Locale("id")).format(parsed);
    }

    private Date parse(String date, String pattern) {
        try {
            // Locale.US keeps digit parsing independent of the device language. SimpleDateFormat
            // is lenient by default, so "1990-13-7" rolls over into January 1991.
            return new SimpleDateFormat(pattern == null ? STORED_DATE : pattern, Locale.US)
                    .parse(date);
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * The largest centred circle of the picture, transparent outside it.
     */
    public static Bitmap getCircleBitmap(Bitmap bitmap) {
        // Example: a 200 × 100 picture gives a 100 × 100 output, with the picture drawn 50 px to
        // the left so its centre meets the circle's.
        int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
        Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
        // SRC_IN keeps picture pixels only where the circle was painted, leaving the corners
        // transparent.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, (size - bitmap.getWidth()) / 2f,
                (size - bitmap.getHeight()) / 2f, paint);
        return output;
    }
}
