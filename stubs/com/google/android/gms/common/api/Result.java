// Stand-in for Play services' Result: what a pending API call delivers.
package com.google.android.gms.common.api;

/**
 * Has no getStatus(), unlike Play services' Result, which reports a Status.
 */
public interface Result {
}
