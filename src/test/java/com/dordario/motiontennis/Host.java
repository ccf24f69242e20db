package com.dordario.motiontennis;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.SurfaceTexture;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.opengl.GLSurfaceView;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import com.android.vending.billing.BillingBuyActivity;
import com.android.vending.billing.BillingServiceStandIn;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDisplayManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import standin.GameServer;
import standin.LgTvStandIn;
import standin.TimeServer;

/**
 * The host's part under Robolectric, shared by the tests and the start command: a TV (a Wi-Fi
 * display), the GL surface of the game view, the Play Store's billing service, the stand-in
 * servers, and what the phone and the TV show.
 */
public class Host {
	public static GameServer gameServer;
	public static TimeServer timeServer;
	public static LgTvStandIn lgTv;

	public ActivityController<MainActivity> controller;
	public MainActivity activity;
	private int tvDisplayId = -1;
	private volatile boolean pumping;
	private final List<Intent> startedIntents = new ArrayList<Intent>();
	private int printedEvents;
	/**
	 * When each alarm comes due on the app's clock. The app sets its alarms from Calendar, which
	 * here keeps the real clock while the app's clock moves with idle(): an alarm first seen N real
	 * seconds ahead comes due N seconds later on the app's clock.
	 */
	private final Map<ShadowAlarmManager.ScheduledAlarm, Long> alarmsDue = new WeakHashMap<ShadowAlarmManager.ScheduledAlarm, Long>();

	/** Starts MainActivity with or without a TV, as a user launching the app, and waits out the logo. */
	public static Host launch(boolean tv) {
		return launch(tv, false);
	}

	/** Starts MainActivity; returns at once (the logo shown) or once the logo has played. */
	public static Host launch(boolean tv, boolean atLogo) {
		final Host host = new Host();
		startServers();
		// A frame comes each time idle() moves the clock on (50 ms). Left running, the
		// choreographer moves the clock itself for every frame, and an endless animation (the
		// menu's bouncing "no TV" hint) never lets the looper go idle.
		ShadowChoreographer.setPaused(true);
		ShadowChoreographer.setFrameDelay(Duration.ofMillis(50));
		// Every sound and video of the app lasts a day: at each end of a looping player (the menu
		// music) ShadowMediaPlayer schedules the next loop twice, so a short one floods the looper.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(24 * 60 * 60 * 1000, 0));
		Application application = RuntimeEnvironment.getApplication();
		Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
		shadowOf(application).setComponentNameAndServiceForBindServiceForIntent(bind,
				new ComponentName("com.android.vending", BillingServiceStandIn.class.getName()), Robolectric.setupService(BillingServiceStandIn.class).onBind(bind));
		if (tv) {
			host.tv(true);
		}
		addMotionSensors();
		host.controller = Robolectric.buildActivity(MainActivity.class).setup();
		host.activity = host.controller.get();
		host.pumpGL();
		host.surfaceTextureViews();
		host.idle(100);
		if (!atLogo) {
			host.waitFor(() -> host.godController().getPrimaryLayout(ViewControllers.VC_DORDARIO_LOGO) == null);
		}
		return host;
	}

	static synchronized void startServers() {
		if (gameServer == null) {
			try {
				gameServer = GameServer.start(80);
				timeServer = TimeServer.start(37);
				lgTv = LgTvStandIn.start();
			} catch (java.io.IOException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	/** Connects or removes the TV. */
	public void tv(boolean on) {
		if (on && tvDisplayId < 0) {
			tvDisplayId = ShadowDisplayManager.addDisplay("w960dp-h540dp", 3);
		} else if (!on && tvDisplayId >= 0) {
			ShadowDisplayManager.removeDisplay(tvDisplayId);
			tvDisplayId = -1;
		}
		idle(50);
	}

	/**
	 * Gives the game view a surface: on its GL thread the renderer gets onSurfaceCreated,
	 * onSurfaceChanged and then onDrawFrame over and over, for every game view the app makes.
	 */
	private void pumpGL() {
		pumping = true;
		Thread pump = new Thread(new Runnable() {
			@Override
			public void run() {
				Object surfaced = null;
				while (pumping) {
					try {
						ViewController game = godController().getSecondaryLayout(ViewControllers.VC_SECONDARY_GAME);
						if (game == null) {
							Thread.sleep(20);
							continue;
						}
						final GLSurfaceView view = (GLSurfaceView) field(game, "glView");
						final GLRenderer renderer = (GLRenderer) field(game, "glRenderer");
						final boolean created = view == surfaced;
						final CountDownLatch done = new CountDownLatch(1);
						view.queueEvent(new Runnable() {
							@Override
							public void run() {
								if (!created) {
									renderer.onSurfaceCreated(null, null);
									renderer.onSurfaceChanged(null, 960, 540);
								}
								renderer.onDrawFrame(null);
								done.countDown();
							}
						});
						surfaced = view;
						if (!done.await(1, TimeUnit.SECONDS)) {
							surfaced = null;
						}
						Thread.sleep(15);
					} catch (Exception e) {
						return;
					}
				}
			}
		}, "gl-pump");
		pump.setDaemon(true);
		pump.start();
	}

	public GodController godController() {
		return (GodController) field(activity, "godController");
	}

	static Object field(Object object, String name) {
		for (Class<?> c = object.getClass(); c != null; c = c.getSuperclass()) {
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f.get(object);
			} catch (NoSuchFieldException e) {
				// look further up
			} catch (IllegalAccessException e) {
				throw new RuntimeException(e);
			}
		}
		throw new IllegalArgumentException(name);
	}

	/**
	 * Lets time pass: the main looper's clock moves on in 50 ms steps while background threads
	 * (Timers, HTTP, the GL thread) run in real time, up to ten real seconds. Alarms that come due
	 * fire, as the system fires them.
	 */
	public void idle(long ms) {
		long real = Math.min(ms, 10000);
		for (long t = 0; t < ms; t += 50) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(50, ms - t)));
			for (ShadowAlarmManager.ScheduledAlarm alarm : activity == null ? Collections.<ShadowAlarmManager.ScheduledAlarm>emptyList() : alarms().getScheduledAlarms()) {
				if (alarmDue(alarm) <= SystemClock.uptimeMillis()) {
					alarms().fireAlarm(alarm);
				}
			}
			sleep(real * 50 / Math.max(ms, 1));
		}
		shadowOf(Looper.getMainLooper()).idle();
		collectIntents();
	}

	/** Waits, up to ten real seconds, for the main looper to show a condition. */
	public boolean waitFor(java.util.function.BooleanSupplier condition) {
		for (int i = 0; i < 200; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			if (condition.getAsBoolean()) {
				collectIntents();
				return true;
			}
			sleep(50);
		}
		return false;
	}

	private static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	private void collectIntents() {
		runStartedServices();
		Intent intent;
		while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
			startedIntents.add(intent);
			playStore(intent);
		}
	}

	/** The Intents the app started (mail, market page, Play Games screens...), oldest first. */
	public List<Intent> startedIntents() {
		collectIntents();
		return startedIntents;
	}

	public View phone() {
		return activity.getWindow().getDecorView();
	}

	public View tvView() {
		return activity.mPresentation == null ? null : activity.mPresentation.getWindow().getDecorView();
	}

	/** The open dialogs, newest last. */
	public List<Dialog> dialogs() {
		List<Dialog> open = new ArrayList<Dialog>();
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			// A dialog shown twice (show() again after restyling it) is listed once.
			if (dialog.isShowing() && dialog != activity.mPresentation && !open.contains(dialog)) {
				open.add(dialog);
			}
		}
		return open;
	}

	/**
	 * The shown view with this id name (the app's or the platform's, as dialog buttons have):
	 * open dialogs first, then the phone, then the TV.
	 */
	public View find(String idName) {
		int id = activity.getResources().getIdentifier(idName, "id", activity.getPackageName());
		int platformId = activity.getResources().getIdentifier(idName, "id", "android");
		if (id == 0 && platformId == 0) {
			return null;
		}
		List<View> roots = new ArrayList<View>();
		List<Dialog> open = dialogs();
		for (int i = open.size() - 1; i >= 0; i--) {
			roots.add(open.get(i).getWindow().getDecorView());
		}
		roots.add(phone());
		if (tvView() != null) {
			roots.add(tvView());
		}
		for (View root : roots) {
			View found = findShown(root, id, platformId);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	private static View findShown(View view, int id, int platformId) {
		if (!view.isShown()) {
			return null;
		}
		if (view.getId() != View.NO_ID && (view.getId() == id || view.getId() == platformId)) {
			return view;
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = group.getChildCount() - 1; i >= 0; i--) {
				View found = findShown(group.getChildAt(i), id, platformId);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** A finger on the view and off again: touch listeners and click listeners both run. */
	public boolean tap(String idName) {
		View view = find(idName);
		if (view == null) {
			return false;
		}
		tap(view);
		return true;
	}

	public void tap(View view) {
		long now = android.os.SystemClock.uptimeMillis();
		float x = view.getWidth() / 2f, y = view.getHeight() / 2f;
		MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0);
		MotionEvent up = MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0);
		boolean handled = view.dispatchTouchEvent(down);
		handled &= view.dispatchTouchEvent(up);
		if (!handled || view.getWidth() == 0) {
			view.performClick();
		}
		idle(100);
	}

	public void back() {
		activity.onBackPressed();
		idle(100);
	}

	/** The text of a shown TextView (or Button) with this id name, or null. */
	public String text(String idName) {
		View view = find(idName);
		return view instanceof TextView ? ((TextView) view).getText().toString() : null;
	}

	/** What the phone and the TV show: every shown view with an id or a text. */
	public String screen() {
		StringBuilder out = new StringBuilder();
		out.append("PHONE\n");
		describe(phone(), 1, out);
		for (Dialog dialog : dialogs()) {
			out.append("DIALOG\n");
			describe(dialog.getWindow().getDecorView(), 1, out);
		}
		out.append(tvView() == null ? "TV (none)\n" : "TV\n");
		if (tvView() != null) {
			describe(tvView(), 1, out);
		}
		if (ShadowToast.getLatestToast() != null) {
			out.append("TOAST ").append(ShadowToast.getTextOfLatestToast()).append('\n');
			ShadowToast.reset();
		}
		for (Intent intent : startedIntents()) {
			out.append("INTENT ").append(intent.getAction()).append(' ').append(intent.getData() == null ? "" : intent.getData())
					.append(intent.getType() == null ? "" : " " + intent.getType()).append('\n');
		}
		startedIntents.clear();
		for (ShadowAlarmManager.ScheduledAlarm alarm : alarms().getScheduledAlarms()) {
			out.append("ALARM ").append(shadowOf(alarm.operation).getSavedIntent().getComponent().getShortClassName())
					.append(" in ").append((alarmDue(alarm) - SystemClock.uptimeMillis()) / 1000).append(" s\n");
		}
		for (Notification notification : shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications()) {
			out.append("NOTIFICATION ").append(notification.extras.getCharSequence(Notification.EXTRA_TITLE)).append(": ")
					.append(notification.extras.getCharSequence(Notification.EXTRA_TEXT)).append('\n');
		}
		List<JSONObject> events = mixpanelEvents();
		for (JSONObject event : events.subList(Math.min(printedEvents, events.size()), events.size())) {
			// The event and its own properties (the app names them with a leading dot).
			out.append("ANALYTICS ").append(event.optString("event"));
			JSONObject properties = event.optJSONObject("properties");
			for (Iterator<String> keys = properties.keys(); keys.hasNext();) {
				String key = keys.next();
				if (key.startsWith(".")) {
					out.append(", ").append(key.substring(1)).append(": ").append(properties.opt(key));
				}
			}
			out.append('\n');
		}
		printedEvents = events.size();
		if (activity.isFinishing()) {
			out.append("FINISHED (the app has closed)\n");
		}
		return out.toString();
	}

	private ShadowAlarmManager alarms() {
		return shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
	}

	/** The app's clock time (SystemClock's, which the app's System.currentTimeMillis() reads) the alarm comes due. */
	private long alarmDue(ShadowAlarmManager.ScheduledAlarm alarm) {
		return alarmsDue.computeIfAbsent(alarm, a -> SystemClock.uptimeMillis() + a.getTriggerAtMs() - System.currentTimeMillis());
	}

	/** The events Mixpanel has queued (it can send none from here), oldest first. */
	public List<JSONObject> mixpanelEvents() {
		List<JSONObject> events = new ArrayList<JSONObject>();
		File file = activity.getDatabasePath("mixpanel");
		if (file.exists()) {
			try (SQLiteDatabase database = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READONLY);
					Cursor rows = database.rawQuery("SELECT data FROM events ORDER BY _id", null)) {
				while (rows.moveToNext()) {
					events.add(new JSONObject(rows.getString(0)));
				}
			} catch (JSONException | RuntimeException e) {
				// not written yet
			}
		}
		return events;
	}

	private void describe(View view, int depth, StringBuilder out) {
		// An invisible view is still drawn while an animation is attached to it (the logo's fade).
		if (view.getVisibility() != View.VISIBLE && view.getAnimation() == null) {
			return;
		}
		String name = null;
		if (view.getId() != View.NO_ID) {
			try {
				name = view.getResources().getResourceEntryName(view.getId());
			} catch (Exception e) {
				name = null;
			}
		}
		CharSequence shown = view instanceof TextView ? ((TextView) view).getText() : view.getContentDescription();
		String text = shown == null ? null : shown.toString();
		if (name != null || (text != null && !text.isEmpty())) {
			for (int i = 0; i < depth; i++) {
				out.append("  ");
			}
			out.append(name == null ? "-" : name).append(' ').append(view.getClass().getSimpleName());
			if (text != null && !text.isEmpty()) {
				out.append(" \"").append(text.replace('\n', ' ')).append('"');
			}
			if (!view.isEnabled()) {
				out.append(" (disabled)");
			}
			out.append('\n');
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				describe(group.getChildAt(i), depth + (name != null ? 1 : 0), out);
			}
		}
	}

	/**
	 * Closes the app and launches it again in the same install (its data kept, the TV as it is);
	 * returns at the logo.
	 */
	public Host relaunch() {
		boolean tv = tvDisplayId >= 0;
		finish();
		Host again = launch(tv, true);
		again.printedEvents = printedEvents;
		return again;
	}

	public void finish() {
		pumping = false;
		tv(false);
		controller.pause().stop().destroy();
	}

	/**
	 * Runs the push service the app was started with, as the system would: the GCM receiver hands
	 * each registration and message on to App42GCMService. Other started services are dropped.
	 */
	public void runStartedServices() {
		Intent intent;
		while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
			if (intent.getComponent() != null && intent.getComponent().getClassName().equals(App42GCMService.class.getName())) {
				Robolectric.buildIntentService(App42GCMService.class, intent).create().handleIntent().destroy();
			}
		}
	}

	/** A GCM message with this text arrives: the broadcast the system sends, through the app's receiver and service. */
	public void push(String message) {
		String app = activity.getPackageName();
		activity.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(app).addCategory(app).putExtra("message", message));
		idle(100);
	}

	/** Taps row n of a shown list (its item click) or child n of another shown view group. */
	public boolean tapRow(String idName, int n) {
		View view = find(idName);
		if (!(view instanceof ViewGroup) || n >= ((ViewGroup) view).getChildCount()) {
			return false;
		}
		View row = ((ViewGroup) view).getChildAt(n);
		if (view instanceof android.widget.AdapterView) {
			android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) view;
			int position = list.getFirstVisiblePosition() + n;
			list.performItemClick(row, position, list.getItemIdAtPosition(position));
			idle(100);
		} else {
			tap(row);
		}
		return true;
	}

	/**
	 * The Play Store's purchase screen: when the app has started the billing stand-in's buy flow,
	 * runs that screen and hands its result back to MainActivity, as the system does for
	 * startIntentSenderForResult.
	 */
	private void playStore(Intent intent) {
		if (intent.getComponent() != null && intent.getComponent().getClassName().equals(BillingBuyActivity.class.getName())) {
			BillingBuyActivity buyActivity = Robolectric.buildActivity(BillingBuyActivity.class, intent).create().get();
			activity.onActivityResult(shadowOf(activity).getLastIntentSenderRequest().requestCode, shadowOf(buyActivity).getResultCode(),
					shadowOf(buyActivity).getResultIntent());
		}
	}

	/** The phone's motion sensors, read by the calibrate screen and the HUD. */
	private static void addMotionSensors() {
		SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD));
	}

	private final Set<TextureView> surfaced = Collections.newSetFromMap(new WeakHashMap<TextureView, Boolean>());

	/**
	 * A TextureView gets its surface when it is first drawn with hardware acceleration, which
	 * Robolectric lacks: before each draw of the phone's window, every shown TextureView (the
	 * TV's tutorial video) gets one, as the screens' first draw comes before their posted work.
	 */
	private void surfaceTextureViews() {
		phone().getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
			@Override
			public boolean onPreDraw() {
				if (tvView() != null) {
					surface(tvView());
				}
				return true;
			}
		});
	}

	private void surface(View view) {
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextureView) {
			TextureView texture = (TextureView) view;
			if (texture.getSurfaceTextureListener() != null && surfaced.add(texture)) {
				texture.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), texture.getWidth(), texture.getHeight());
			}
		} else if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				surface(group.getChildAt(i));
			}
		}
	}
}
