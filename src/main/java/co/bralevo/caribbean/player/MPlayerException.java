/*
 * Checked exception for player failures, built from a message, a cause, or both, each passed
 * straight to Exception.
 */
package co.bralevo.caribbean.player;

public class MPlayerException extends Exception {
	
	public MPlayerException (String msg) {
		
		super(msg);
	}
	
	public MPlayerException (String msg, Throwable throwable) {
		
		super(msg, throwable);
	}
	
	public MPlayerException (Throwable throwable) {
		
		super(throwable);
	}

}
