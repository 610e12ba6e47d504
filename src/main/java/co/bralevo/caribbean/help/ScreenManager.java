package co.bralevo.caribbean.help;

import android.content.Context;
import android.hardware.display.DisplayManager;
import android.view.Display;

/**
 * Singleton over the DisplayManager: lists the displays and finds the second screen that shows
 * the customer board (pizarra).
 */
public class ScreenManager {

    private static ScreenManager instance;
    private DisplayManager displayManager;

    private ScreenManager() {
    }

    public static ScreenManager getInstance() {
        if (instance == null) {
            instance = new ScreenManager();
        }
        return instance;
    }

    public void init(Context context) {
        displayManager = (DisplayManager) context.getSystemService(Context.DISPLAY_SERVICE);
    }

    public Display[] getDisplays() {
        return displayManager.getDisplays();
    }

    /**
     * The first presentation display or, without one, the first display other than the default
     * one; null when the device has a single screen.
     */
    public Display getPresentationDisplays() {
        Display[] displays = displayManager.getDisplays(DisplayManager.DISPLAY_CATEGORY_PRESENTATION);
        if (displays.length > 0) {
            return displays[0];
        }
        for (Display display : displayManager.getDisplays()) {
            if (display.getDisplayId() != Display.DEFAULT_DISPLAY) {
                return display;
            }
        }
        return null;
    }
}
