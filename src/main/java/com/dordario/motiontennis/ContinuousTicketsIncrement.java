/*
 * Animates a TextView's ticket count from the number it shows to TicketManager's current count
 * over one second in ten 100 ms steps, then writes the exact count. An empty view gets the count
 * at once, with no animation.
 */
package com.dordario.motiontennis;

import android.os.CountDownTimer;
import android.widget.TextView;

public class ContinuousTicketsIncrement {
	
	private static final int TOTAL_TIME_IN_MILLIS = 1000;
	private static final int TIME_INTERVAL_IN_MILLIS = 100;
	/**
	 * 1000 / 100 is done in int arithmetic and gives 10, which is then widened to 10.0f.
	 */
	private static final float NUMBER_OF_INTERVALS = TOTAL_TIME_IN_MILLIS / TIME_INTERVAL_IN_MILLIS;//coerce to float
	
	public static void incrementTickets(final TextView textView) {
		
		if (textView.getText().toString() == null || textView.getText().toString().isEmpty()) {
			textView.setText(String.valueOf(TicketManager.getInstance().getAvailableTickets()));
		}
		else {
			
			final float finalTicketValue = TicketManager.getInstance().getAvailableTickets();

			// The text must parse as an integer or parseInt throws. From 40 to a target of 90,
			// each tick adds 5.
			final float ticketsPerInterval = (finalTicketValue - Integer.parseInt(textView.getText().toString())) / NUMBER_OF_INTERVALS;
			
			CountDownTimer countDownTimer = new CountDownTimer(TOTAL_TIME_IN_MILLIS, TIME_INTERVAL_IN_MILLIS) {
				float finalTickets = Float.parseFloat(textView.getText().toString());
				@Override
				public void onTick(long millisUntilFinished) {
					finalTickets = finalTickets+ticketsPerInterval;
					// The cast truncates, so a fractional step like 2.5 shows 42 after 42.5.
					textView.setText(String.valueOf((int) (finalTickets)));
				}

				@Override
				public void onFinish() {
					// Writes the exact count, which corrects any truncation left by the ticks.
					textView.setText(String.valueOf(TicketManager.getInstance().getAvailableTickets()));
				}
			};
			countDownTimer.start();
		}
	}
}
