/* Stand-in for the Facebook Android SDK 3 (not served by any registry): the /me request answers the
 * local player, whose id, name and email come from the system properties stub.player.id,
 * stub.player.name and stub.player.email. Only the fields asked for in "fields" are given. */
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.facebook.model.GraphUser;

import java.util.HashMap;
import java.util.Map;

public class Request {

	public interface GraphUserCallback {
		void onCompleted(GraphUser user, Response response);
	}

	private final Session session;
	private final GraphUserCallback callback;
	private Bundle parameters = new Bundle();

	private Request(Session session, GraphUserCallback callback) {
		this.session = session;
		this.callback = callback;
	}

	public static Request newMeRequest(Session session, GraphUserCallback callback) {
		return new Request(session, callback);
	}

	public Bundle getParameters() {
		return parameters;
	}

	public void setParameters(Bundle parameters) {
		this.parameters = parameters;
	}

	/**
	 * Answers on the main looper; a session that is not open gets no user.
	 */
	public void executeAsync() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callback.onCompleted(session.isOpened() ? new GraphUser(me()) : null, new Response());
			}
		});
	}

	private Map<String, Object> me() {
		Map<String, Object> player = new HashMap<String, Object>();
		player.put("id", System.getProperty("stub.player.id", "100000000000001"));
		player.put("name", System.getProperty("stub.player.name", "Local Player"));
		player.put("email", System.getProperty("stub.player.email", "player@localhost"));
		String fields = parameters.getString("fields");
		if (fields == null) {
			return player;
		}
		Map<String, Object> answer = new HashMap<String, Object>();
		for (String field : fields.split(",")) {
			if (player.containsKey(field)) {
				answer.put(field, player.get(field));
			}
		}
		return answer;
	}
}
