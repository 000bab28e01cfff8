package emo.system;

public class SystemUtil {
	
	/**
	 * Does nothing and has no effect.
	 */
	public static void reset(){
		// Intentionally empty.
	}
}
