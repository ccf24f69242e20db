/* Stand-in for Google Play services' Api (not served by any registry): names an API that a
 * GoogleApiClient is built with. */
package com.google.android.gms.common.api;

public final class Api {
}
