/*
 * Presentation shown on whichever display the caller passes in; on creation it fills its whole
 * content with one centred TextView showing the app name.
 */
package co.bralevo.caribbean.present;

import android.app.Presentation;
import android.content.Context;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.widget.TextView;

import co.bralevo.caribbean.R;

/**
 * Text board (pizarra) shown on the second display.
 */
public class TextDisplay extends Presentation {

    public TextDisplay(Context outerContext, Display display) {
        super(outerContext, display);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView tvPizarra = new TextView(getContext());
        tvPizarra.setGravity(Gravity.CENTER);
        // setTextSize(float) takes scaled pixels (sp), so 48 grows or shrinks with the device's
        // font-size setting.
        tvPizarra.setTextSize(48);
        tvPizarra.setText(R.string.app_name);
        setContentView(tvPizarra);
    }
}
