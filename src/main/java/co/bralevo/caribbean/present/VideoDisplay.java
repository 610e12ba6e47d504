package co.bralevo.caribbean.present;

import android.app.Presentation;
import android.content.Context;
import android.view.Display;

/**
 * Video presentation on the second display (MainActivity only shows it when one exists).
 */
public class VideoDisplay extends Presentation {

    public VideoDisplay(Context outerContext, Display display) {
        super(outerContext, display);
    }
}
