package com.dordario.motiontennis;

import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.AbsSeekBar;
import android.widget.EditText;
import android.widget.SeekBar;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start command: runs MainActivity under Robolectric, with a TV connected unless
 * -Dstart.tv=false, and reads typed commands, one per line, printing what the phone and the TV
 * show after each (see README). The first print is the logo.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
	private Host host;

	public static void main(String[] args) {
		System.exit(JUnitCore.runClasses(Start.class).wasSuccessful() ? 0 : 1);
	}

	@Test
	public void run() throws Exception {
		host = Host.launch(Boolean.parseBoolean(System.getProperty("start.tv", "true")), true);
		storeOtherPlayers();
		System.out.print(host.screen());
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		String line;
		while ((line = in.readLine()) != null) {
			String[] words = line.trim().split("\\s+", 3);
			if (words[0].isEmpty()) {
				continue;
			}
			System.out.println("> " + line.trim());
			try {
				if (words[0].equals("quit")) {
					break;
				}
				command(words);
			} catch (Exception e) {
				System.out.println("error: " + e);
			}
			System.out.print(host.screen());
		}
		System.exit(0);
	}

	/**
	 * The game server holds one recorded session of another player at each difficulty, for the
	 * online search; each player owns a promo code that the server knows, printed once.
	 */
	private static void storeOtherPlayers() throws JSONException {
		String[][] players = {{"Ana Lopez", "ES", "[5000, 6000]"}, {"Tom Becker", "DE", "[4000, 5000, 7000]"},
				{"Yuki Sato", "JP", "[3000, 4000, 4000, 5000]"}, {"Lucas Silva", "BR", "[3000, 3000, 4000, 3000, 4000]"}};
		for (int difficulty = 0; difficulty < players.length; difficulty++) {
			String[] player = players[difficulty];
			Host.gameServer.sessions.add(new JSONObject().put("uuid", "player-" + difficulty).put("sessionid", 1).put("difficulty", difficulty)
					.put("fbid", String.valueOf(200 + difficulty)).put("fbname", player[0]).put("country", player[1])
					.put("score", new JSONArray(player[2]).length()).put("scoreinterval", player[2]));
			System.out.println("PLAYER " + player[0] + " promo code " + Host.gameServer.promoCode("player-" + difficulty));
		}
	}

	private void command(String[] words) throws Exception {
		String argument = words.length > 1 ? words[1] : "";
		switch (words[0]) {
		case "screen":
			break;
		case "tap":
			if (!(words.length > 2 ? host.tapRow(argument, Integer.parseInt(words[2])) : host.tap(argument))) {
				System.out.println("error: no shown view " + argument);
			}
			break;
		case "back":
			host.back();
			break;
		case "type":
			((EditText) shown(host, argument)).setText(words.length > 2 ? words[2] : "");
			host.idle(100);
			break;
		case "seek":
			// A slider, or the stars of a RatingBar (which tells its own listener).
			AbsSeekBar seekBar = (AbsSeekBar) shown(host, argument);
			SeekBar.OnSeekBarChangeListener listener = seekBar instanceof SeekBar ? shadowOf((SeekBar) seekBar).getOnSeekBarChangeListener() : null;
			int progress = seekBar.getMax() * Integer.parseInt(words[2]) / 100;
			seekBar.setProgress(progress);
			if (listener != null) {
				listener.onStartTrackingTouch((SeekBar) seekBar);
				listener.onProgressChanged((SeekBar) seekBar, progress, true);
				listener.onStopTrackingTouch((SeekBar) seekBar);
			}
			host.idle(100);
			break;
		case "wait":
			host.idle(Long.parseLong(argument));
			break;
		case "tv":
			host.tv(argument.equals("on"));
			host.idle(500);
			break;
		case "pause":
			// The home key: the app goes to the background.
			host.controller.pause().stop();
			host.idle(100);
			break;
		case "resume":
			// The app again: it comes back to the front.
			host.controller.restart().resume();
			host.idle(500);
			break;
		case "relaunch":
			host = host.relaunch();
			break;
		case "push":
			host.push(words.length > 2 ? argument + " " + words[2] : argument);
			break;
		case "server":
			server(argument, words.length > 2 ? words[2] : "");
			break;
		case "engine":
			engine(host, argument, words.length > 2 ? words[2].split("\\s+") : new String[0]);
			host.idle(200);
			break;
		default:
			System.out.println("error: unknown command " + words[0]);
		}
	}

	/** What the game server answers to the version check and the death wish, and the time server's offset. */
	private static void server(String what, String value) {
		switch (what) {
		case "version":
			Host.gameServer.version = value;
			break;
		case "expired":
			Host.gameServer.shouldCrash = 1;
			break;
		case "clock":
			Host.timeServer.offsetSeconds = Long.parseLong(value);
			break;
		default:
			System.out.println("error: unknown server setting " + what);
		}
	}

	private static View shown(Host host, String idName) {
		View view = host.find(idName);
		if (view == null) {
			throw new IllegalArgumentException("no shown view " + idName);
		}
		return view;
	}

	/**
	 * Calls what the engine would call: the method of that name on the screen that has it (HUD,
	 * scoreboards, tutorial ...), or on the screen a prefix names (HudController.setTutorialStage),
	 * with the arguments converted to its parameter types, on the GL thread as the engine does.
	 */
	@SuppressWarnings("unchecked")
	static void engine(Host host, String call, String[] args) throws Exception {
		GodController god = host.godController();
		String screen = call.contains(".") ? call.substring(0, call.indexOf('.')) : null;
		String name = call.substring(call.indexOf('.') + 1);
		// A score call given a number (updateOnlineScore 3): the engine has scored that many points.
		if (args.length == 1 && name.startsWith("update") && name.endsWith("Score")) {
			standin.Engine.setScore(Integer.parseInt(args[0]));
			args = new String[0];
		}
		for (String map : new String[] {"primaryViewControllersMap", "secondaryViewControllersMap"}) {
			for (final ViewController controller : ((Map<ViewControllers, ViewController>) Host.field(god, map)).values()) {
				if (screen != null && !controller.getClass().getSimpleName().equals(screen)) {
					continue;
				}
				for (final Method method : controller.getClass().getMethods()) {
					if (method.getName().equals(name) && method.getParameterCount() == args.length) {
						final Object[] values = new Object[args.length];
						for (int i = 0; i < args.length; i++) {
							values[i] = convert(method.getParameterTypes()[i], args[i]);
						}
						onGLThread(host, new Runnable() {
							@Override
							public void run() {
								try {
									method.invoke(controller, values);
								} catch (Exception e) {
									throw new RuntimeException(e);
								}
							}
						});
						return;
					}
				}
			}
		}
		System.out.println("error: no screen has " + call + " with " + args.length + " arguments: " + Arrays.toString(args));
	}

	private static void onGLThread(Host host, final Runnable call) throws InterruptedException {
		GameScreenSecondaryController game = (GameScreenSecondaryController) host.godController().getSecondaryLayout(ViewControllers.VC_SECONDARY_GAME);
		if (game == null) {
			call.run();
			return;
		}
		final CountDownLatch done = new CountDownLatch(1);
		game.runOnGLThread(new Runnable() {
			@Override
			public void run() {
				try {
					call.run();
				} finally {
					done.countDown();
				}
			}
		});
		done.await(5, TimeUnit.SECONDS);
	}

	private static Object convert(Class<?> type, String value) {
		if (type == int.class) {
			return Integer.parseInt(value);
		} else if (type == long.class) {
			return Long.parseLong(value);
		} else if (type == float.class) {
			return Float.parseFloat(value);
		} else if (type == boolean.class) {
			return Boolean.parseBoolean(value);
		}
		return value.replace('_', ' ');
	}
}
