/*
 * Callbacks for playback start, completion, pause and resume, each given the player involved.
 */
package co.bralevo.caribbean.player;

public interface IMPlayListener {
	
	public void onStart(IMPlayer player);
	
	public void onComplete(IMPlayer player);
	
	public void onPause(IMPlayer player);
	
	public void onResume(IMPlayer player);

}
