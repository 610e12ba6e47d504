/*
 * Display for a player: exposes its view and surface holder and receives playback events.
 */
package co.bralevo.caribbean.player;

import android.view.SurfaceHolder;
import android.view.View;

public interface IMDisplay extends IMPlayListener {
	
	public View getDisplayView();
	
	public SurfaceHolder getHolder();

}
