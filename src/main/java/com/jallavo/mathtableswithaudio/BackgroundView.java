/*
 * Draws a background bitmap that scrolls down the screen in an endless loop. Each draw splits the
 * display height at a moving offset. The image's lower slice fills the band above the offset and
 * its upper slice fills the band below it. The offset then advances, and a redraw is posted after
 * a short delay, so drawing keeps itself going.
 */
package com.jallavo.mathtableswithaudio;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Display;
import android.view.WindowManager;
import android.widget.ImageView;

public class BackgroundView extends ImageView {

    Handler          handler;
    Context          context;

    /**
     * Used as the delay in milliseconds between redraws, so 50 gives about 20 draws per second.
     */
    private final int FRAME_RATE = 50;

    /**
     * Static, so the scroll position is shared by every instance and carries over when the view is
     * recreated in the same process.
     */
    static double    offset      = 0;

    public BackgroundView (Context context, AttributeSet attrs){

        super(context, attrs);
        this.context = context;
        handler      = new Handler();

    }

    private Runnable redrawTask = new Runnable(){
        public void run() {
            invalidate();
        }
    };

    @Override
    protected void onDraw(Canvas canvas){

        BitmapDrawable image = (BitmapDrawable) context.getResources().getDrawable(R.drawable.background2);

        Display display      = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        // Example: offset 123.0 on an 800-pixel-tall display gives firstPiece 123 and bottomPiece
        // 677.
        int firstPiece       = (int) Math.floor(offset);
        int bottomPiece      = display.getHeight() - firstPiece;

        // Draw the top part (scrolled-in end of the background)
        if (firstPiece > 0) {

            Rect src = new Rect();
            // Maps screen rows to bitmap rows with integer math: for a 400-row bitmap, top =
            // 677*400/800 = 338 and height = 123*400/800 = 61.
            int top    = bottomPiece * (image.getBitmap().getHeight()) / display.getHeight();
            int height = firstPiece * (image.getBitmap().getHeight()) / display.getHeight();
            src.set(0, top, image.getBitmap().getWidth(), top + height);

            Rect dst = new Rect();
            dst.set(0, 0, display.getWidth(), firstPiece);

            canvas.drawBitmap(image.getBitmap(), src, dst, null);

        }

        // Draw the bottom part (background bottom piece)
        if (bottomPiece > 0) {

            Rect src = new Rect();
            int bottom = bottomPiece * (image.getBitmap().getHeight()) / display.getHeight();
            src.set(0, 0, image.getBitmap().getWidth(), bottom);

            Rect dst = new Rect();
            dst.set(0, firstPiece, display.getWidth(), firstPiece + bottomPiece);

            canvas.drawBitmap(image.getBitmap(), src, dst, null);

        }

        // Moves 5 pixels per draw and wraps at the display height, so offset stays in [0, height).
        offset += 5;
        offset %= display.getHeight();

        // Scheduling from onDraw makes each draw request the next invalidate, which keeps the
        // animation looping.
        handler.postDelayed(redrawTask, FRAME_RATE);

    }

}
