/*
 * Replaces the toggle's arrow drawable with a subclass that paints a badge over it.
 * setBadgeEnabled and setBadgeText change that drawable's two fields and invalidate it, so the
 * next draw shows the change. The badge is drawn only when it is enabled and its text is non-null
 * and non-empty.
 */
package co.bralevo.caribbean.help;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.graphics.drawable.DrawerArrowDrawable;
import android.support.v7.widget.Toolbar;

/**
 * Drawer toggle whose icon can carry a badge (e.g. Constants.AVISO_MENSAJE for unread messages).
 */
public class BadgeDrawerToggle extends ActionBarDrawerToggle {

    private BadgeDrawerArrowDrawable badgeDrawable;

    public BadgeDrawerToggle(Activity activity, DrawerLayout drawerLayout, Toolbar toolbar,
                             int openDrawerContentDescRes, int closeDrawerContentDescRes) {
        super(activity, drawerLayout, toolbar, openDrawerContentDescRes, closeDrawerContentDescRes);
        // The toolbar's context, when there is one, gives the drawable the toolbar's themed
        // colours; otherwise the activity is used.
        badgeDrawable = new BadgeDrawerArrowDrawable(toolbar != null ? toolbar.getContext() : activity);
        // This runs after super, replacing the plain arrow drawable the base constructor set up.
        setDrawerArrowDrawable(badgeDrawable);
    }

    public void setBadgeEnabled(boolean enabled) {
        badgeDrawable.enabled = enabled;
        // invalidateSelf asks for a redraw, so the change shows without waiting for the drawer to
        // move.
        badgeDrawable.invalidateSelf();
    }

    public void setBadgeText(String text) {
        badgeDrawable.text = text;
        badgeDrawable.invalidateSelf();
    }

    /**
     * The arrow icon with a red circle and white text in its top right corner.
     */
    private static class BadgeDrawerArrowDrawable extends DrawerArrowDrawable {

        private final Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        /**
         * The badge starts hidden, with empty text, until both setters are called.
         */
        private boolean enabled = false;
        private String text = "";

        BadgeDrawerArrowDrawable(Context context) {
            super(context);
            backgroundPaint.setColor(Color.RED);
            textPaint.setColor(Color.WHITE);
            textPaint.setTypeface(Typeface.DEFAULT_BOLD);
            // Centre alignment makes the x passed to drawText the middle of the text, matching the
            // circle's centre.
            textPaint.setTextAlign(Paint.Align.CENTER);
        }

        @Override
        public void draw(Canvas canvas) {
            // The arrow is drawn first so the badge sits on top of it.
            super.draw(canvas);
            if (!enabled || text == null || text.isEmpty()) {
                return;
            }
            Rect bounds = getBounds();
            // Example: with bounds 48 wide, radius is 12, so the circle is centred 12 in from the
            // right and top edges, touches both, and the text size is 18.
            float radius = bounds.width() / 4f;
            float x = bounds.right - radius;
            float y = bounds.top + radius;
            canvas.drawCircle(x, y, radius, backgroundPaint);
            textPaint.setTextSize(radius * 1.5f);
            // ascent is negative and descent positive, so subtracting half their sum moves the
            // baseline down far enough to centre the glyphs vertically on y.
            canvas.drawText(text, x, y - (textPaint.ascent() + textPaint.descent()) / 2, textPaint);
        }
    }
}
