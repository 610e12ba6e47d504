/*
 * Player contract: a typed string source, a display, play, pause and three lifecycle hooks;
 * setSource and play may throw MPlayerException.
 */
package co.bralevo.caribbean.player;

public interface IMPlayer {
	
	public void setSource(String source, int source_type) throws MPlayerException;
	
	public void setDisplay(IMDisplay display);
	
	public void play() throws MPlayerException;
	
	public void pause();
	
	public void onDestroy();
	
	public void onPause();
	
	public void onResume();

}
