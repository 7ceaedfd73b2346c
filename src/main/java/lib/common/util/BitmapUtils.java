/*
 * Android helpers for the app's screens: styled text spans, bitmap decoding, screen and content
 * sizes, map pin placement, and handing text to SMS or mail apps through ACTION_SENDTO intents.
 */
package lib.common.util;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.net.Uri;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.util.Size;
import android.util.TypedValue;

import com.jalvovia.metromanhk.R;

public class BitmapUtils {

    /**
     * Appends text in the given size (sp) and, unless color is null, colour.
     */
    public static void appendText(SpannableStringBuilder builder, String text, int size, Integer color) {
        // The start is taken before appending, so the spans cover only the new text and not what
        // the builder held before.
        int start = builder.length();
        builder.append(text);
        builder.setSpan(new AbsoluteSizeSpan(size, true), start, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        if (color != null) {
            builder.setSpan(new ForegroundColorSpan(color), start, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    public static Bitmap decodeBitmap(Resources resources, int id) {
        // BitmapFactory returns null when the resource cannot be decoded.
        return BitmapFactory.decodeResource(resources, id);
    }

    public static Size getScreenSize(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return new Size(metrics.widthPixels, metrics.heightPixels);
    }

    /**
     * The screen less the status bar, the toolbar (the theme's actionBarSize) and the bottom bar:
     * the area a tab's page has below its toolbar.
     */
    public static Size getContentSize(Context context) {
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        int statusBarId = resources.getIdentifier("status_bar_height", "dimen", "android");
        // An id of 0 means the platform has no such dimension, and the status bar is then counted
        // as 0.
        int statusBar = statusBarId == 0 ? 0 : resources.getDimensionPixelSize(statusBarId);
        TypedValue toolbar = new TypedValue();
        context.getTheme().resolveAttribute(R.attr.actionBarSize, toolbar, true);
        // The resolved attribute holds a packed dimension, converted here to pixels with the
        // display metrics.
        int toolbarHeight = TypedValue.complexToDimensionPixelSize(toolbar.data, metrics);
        int bottomBar = resources.getDimensionPixelSize(R.dimen.bottom_bar_height);
        return new Size(metrics.widthPixels, metrics.heightPixels - statusBar - toolbarHeight - bottomBar);
    }

    /**
     * Top-left corner that puts the pin's bottom centre on the point.
     */
    public static PointF pinOffset(PointF point, Bitmap pin) {
        // A 40 by 60 pin on the point (100, 200) is drawn from (80, 140).
        return new PointF(point.x - pin.getWidth() / 2f, point.y - pin.getHeight());
    }

    public static void shareMessage(Context context, String text) {
        // ACTION_SENDTO with an smsto: URI offers only messaging apps; the text goes in the
        // sms_body extra.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
        intent.putExtra("sms_body", text);
        // startActivity throws ActivityNotFoundException when no app handles the intent.
        context.startActivity(intent);
    }

    public static void shareMail(Context context, String to, String subject, String text) {
        // The recipient goes straight into the mailto: URI after the scheme.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + to));
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        context.startActivity(intent);
    }
}
