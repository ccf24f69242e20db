/*
 * Baseline coordinates for opponent and player, the same distance either side of zero.
 */
package com.dordario.motiontennis;

public class GameConstants{

    public static final float BASE_LINE_OPPONENT = -634.0f;
    public static final float BASE_LINE_PLAYER = 634.0f;
}
