/*
 * Replays an online opponent's score on the secondary screen one point at a time. calculateScore
 * posts a first step after a delay, and each later step advances opponentScoreIndex, moves the
 * indicator up, updates the number and waits for the next entry of
 * onlinePlayer.getScoreInterval(). pauseScoreCalculation stores how much of the current wait was
 * left, and resumeScoreCalculation restarts from that remainder without resetting the index. All
 * steps use one Handler, so removing its callbacks cancels any pending step.
 */
package com.dordario.motiontennis;

import android.os.Handler;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class OpponentScoreTimer {

	GodController godController;
	OnlinePlayer onlinePlayer;
	private GameScreenSecondaryController gameScreenSecondaryController;
	private Handler handler;
	private Runnable handlerRunnable;
	int opponentScoreIndex = 0;
	private long opponentScoreResumeTime = 0;
	private long opponentScoreStartTime = 0;
	private long opponentScoreTotalTime = 0;
	private RelativeLayout opponentPlayerScoreView;
	private TextView opponentScoreTextView;

	public OpponentScoreTimer(GodController godController,
			OnlinePlayer onlinePlayer, RelativeLayout opponentPlayerScoreView,
			TextView opponentScoreTextView) {
		this.godController = godController;
		this.opponentPlayerScoreView = opponentPlayerScoreView;
		this.onlinePlayer = onlinePlayer;
		this.opponentScoreTextView = opponentScoreTextView;
		gameScreenSecondaryController = (GameScreenSecondaryController) godController
				.getSecondaryLayout(ViewControllers.VC_SECONDARY_GAME);
	}

	/**
	 * Pending steps are cancelled first so that two chains never run at once, and a score below 1
	 * posts nothing. For a score of 3 the display shows 0 and waits interval[0], shows 1 and waits
	 * interval[1], shows 2 and waits interval[2], then shows 3 and stops.
	 */
	public void calculateScore(final int withDelay,
			final boolean isResumeTimer) {
		stopScoreCalculation();
		if (!isResumeTimer) {
			opponentScoreIndex = 0;
		}
		if (onlinePlayer.getScore() >= 1) {
			handler = new Handler();
			handlerRunnable = new Runnable() {
				@Override
				public void run() {
					godController.getActivity().runOnUiThread(new Runnable() {

						@Override
						public void run() {
							opponentScoreIndex++;
							if (gameScreenSecondaryController != null) {
								gameScreenSecondaryController.getGameInterface().playTennisRunScoreSound();
							}
							if (opponentScoreIndex >= onlinePlayer.getScore()) {
								displayScore(0, false);
							} else {
								displayScore(onlinePlayer.getScoreInterval()[opponentScoreIndex],
										true);
							}

						}
					});

				}
			};

			handler.postDelayed(new Runnable() {

				@Override
				public void run() {
					if (isResumeTimer) {
						displayScore((int) opponentScoreResumeTime, true);
					} else {
						displayScore(onlinePlayer.getScoreInterval()[opponentScoreIndex],
								true);
					}
				}
			}, withDelay);

		}
	}

	public void stopScoreCalculation() {
		if (handler != null && handlerRunnable != null) {
			handler.removeCallbacksAndMessages(null);
		}
	}

	/**
	 * The start time and the wait are recorded for pauseScoreCalculation. The bottom padding grows
	 * by one shift per point, so index 2 gives the base plus twice heightTobeShiftedPerPoint.
	 */
	private void displayScore(int delayMillis, boolean shouldEnableHandler) {
		opponentScoreStartTime = System.currentTimeMillis();
		opponentScoreTotalTime = delayMillis;
		opponentPlayerScoreView.setPadding(opponentPlayerScoreView.getPaddingLeft(),
				opponentPlayerScoreView.getPaddingTop(),
				opponentPlayerScoreView.getPaddingRight(), OnlineScoreboardSecondaryController.playerIndicatorPaddingBottom
						+ (OnlineScoreboardSecondaryController.heightTobeShiftedPerPoint * opponentScoreIndex));
		opponentScoreTextView.setText(" " + opponentScoreIndex);
		if (shouldEnableHandler) {
			handler.postDelayed(handlerRunnable, delayMillis);
		}
	}
	
	public int getScore() {
		return opponentScoreIndex;
	}
	
	/**
	 * For example, a 1000 ms wait paused after 400 ms leaves 600 ms to resume; the result is at
	 * least 1 ms, and it is 0 once every point has been shown.
	 */
	public void pauseScoreCalculation() {
		stopScoreCalculation();
		if (opponentScoreIndex >= onlinePlayer.getScore()) {
			opponentScoreResumeTime = 0;
		} else {
			opponentScoreResumeTime = Math.max(1, opponentScoreTotalTime
					- (System.currentTimeMillis() - opponentScoreStartTime));
		}
	}

	/**
	 * The first post then re-shows the current index and waits the stored remainder, because the
	 * resume flag skips the index reset.
	 */
	public void resumeScoreCalculation() {
		if (opponentScoreIndex < onlinePlayer.getScore()) {
			calculateScore(0, true);
		}
	}
}
