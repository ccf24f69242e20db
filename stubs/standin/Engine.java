/* Stand-in for the scoring inside the native engine libGame (stubs/game.c): the engine counts the
 * points of the match being played and answers them to OnlineController.currentScore() and
 * TennisRunController.currentScore(); here the host (the start command and the tests) sets them,
 * as the engine would score them. */
package standin;

public class Engine {
	/** The points of the match being played, as the engine's next score call will report them. */
	public static native void setScore(int points);
}
