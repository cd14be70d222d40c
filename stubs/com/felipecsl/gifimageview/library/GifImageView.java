// Stand-in for GifImageView (com.felipecsl.gifimageview.library), which no registry serves: a small
// ImageView that takes the bytes of a GIF, answers the GIF's width and height from its header, and
// draws its frames (decoded by android.graphics.Movie) while animating.
package com.felipecsl.gifimageview.library;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.ImageView;

public class GifImageView extends ImageView {
    private Movie movie;
    private int gifWidth;
    private int gifHeight;
    private boolean animating;
    // Uptime at which the animation would have been at its first frame.
    private long animationStart;
    private int frameTime;

    public GifImageView(Context context) {
        super(context);
    }

    public GifImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setBytes(byte[] bytes) {
        // A GIF starts with "GIF87a" or "GIF89a", then its logical screen width and height, each
        // 16 bits little-endian.
        if (bytes != null && bytes.length >= 10 && bytes[0] == 'G' && bytes[1] == 'I' && bytes[2] == 'F') {
            gifWidth = (bytes[6] & 0xff) | (bytes[7] & 0xff) << 8;
            gifHeight = (bytes[8] & 0xff) | (bytes[9] & 0xff) << 8;
            movie = Movie.decodeByteArray(bytes, 0, bytes.length);
        } else {
            gifWidth = 0;
            gifHeight = 0;
            movie = null;
        }
        frameTime = 0;
        invalidate();
    }

    public int getGifWidth() {
        return gifWidth;
    }

    public int getGifHeight() {
        return gifHeight;
    }

    public void startAnimation() {
        animating = true;
        animationStart = SystemClock.uptimeMillis() - frameTime;
        invalidate();
    }

    public void stopAnimation() {
        animating = false;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (movie == null || movie.width() <= 0 || movie.height() <= 0) {
            super.onDraw(canvas);
            return;
        }
        int duration = movie.duration();
        if (animating && duration > 0) {
            frameTime = (int) ((SystemClock.uptimeMillis() - animationStart) % duration);
        }
        movie.setTime(frameTime);
        canvas.save();
        canvas.scale(getWidth() / (float) movie.width(), getHeight() / (float) movie.height());
        movie.draw(canvas, 0, 0);
        canvas.restore();
        if (animating) {
            invalidate();
        }
    }
}
