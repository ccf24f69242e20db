/* Stand-in for Google Play services' Result (not served by any registry): what a PendingResult
 * answers with. */
package com.google.android.gms.common.api;

public interface Result {
	Status getStatus();
}
