// Stand-in for Google Play services (not served here): common.api.Api.
package com.google.android.gms.common.api;

public final class Api {
}
