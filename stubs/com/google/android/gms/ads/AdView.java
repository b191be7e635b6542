// A plain stand-in for Google Play services' class of this name (com.google.android.gms.ads.AdView),
// whose client library only talks to the Google Play services app, which these machines lack.
// It is written from this app's calls: a plain box that is empty until loadAd, then shows a placeholder.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A plain View here, while Google's AdView is a ViewGroup.
 */
public class AdView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean loaded;

    public AdView(Context context) {
        this(context, null);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(16 * getResources().getDisplayMetrics().density);
    }

    public void loadAd(AdRequest request) {
        // The request is ignored; Google's loadAd fetches an ad over the network.
        loaded = true;
        invalidate();
    }

    /** Not in Google's class: whether loadAd has been called. */
    public boolean isLoaded() {
        return loaded;
    }

    @Override protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!loaded) {
            return;
        }
        canvas.drawColor(0xffffe082);
        paint.setColor(0xff212121);
        canvas.drawText("Ad", getWidth() / 2f, (getHeight() - paint.ascent() - paint.descent()) / 2f, paint);
    }
}
