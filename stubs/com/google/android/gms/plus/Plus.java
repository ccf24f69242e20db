/* Stand-in for Google Play services' Google+ API (not served by any registry): the one local player,
 * whose id, name and email come from the system properties stub.player.id, stub.player.name and
 * stub.player.email. The account the player chose for the app is kept here, as Play services
 * keeps it, until clearDefaultAccount. */
package com.google.android.gms.plus;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.plus.model.people.Person;

public final class Plus {
	public static final Api API = new Api();
	public static final Scope SCOPE_PLUS_LOGIN = new Scope("https://www.googleapis.com/auth/plus.login");
	public static final People PeopleApi = new People();
	public static final Account AccountApi = new Account();

	private static String defaultAccount;

	/**
	 * What the account chooser does: the local player's account becomes the app's account.
	 */
	public static void chooseAccount() {
		defaultAccount = System.getProperty("stub.player.email", "player@localhost");
	}

	public static final class People {
		public Person getCurrentPerson(GoogleApiClient googleApiClient) {
			return new Person(System.getProperty("stub.player.id", "100000000000001"),
					System.getProperty("stub.player.name", "Local Player"));
		}
	}

	public static final class Account {
		public String getAccountName(GoogleApiClient googleApiClient) {
			return defaultAccount;
		}

		public void clearDefaultAccount(GoogleApiClient googleApiClient) {
			defaultAccount = null;
		}
	}
}
