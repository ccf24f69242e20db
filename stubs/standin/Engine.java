/* Stand-in for the scoring inside the native engine libGame (stubs/game.c): the engine counts the
 * points of the match being played and answers them to OnlineController.currentScore() and
 * TennisRunController.currentScore(); here the host (the start command and the tests) sets them,
 * as the engine would score them. The host may also begin with a save that holds a played match. */
package standin;

public class Engine {
	static {
		System.loadLibrary("Game");
	}

	/** The points of the match being played, as the engine's next score call will report them. */
	public static native void setScore(int points);

	/** Whether the engine's save holds a played match (a fresh install holds none). */
	public static native void setMatchPlayed(boolean played);
}
