// Stand-in for the YouTube Android Player API (not available here): the result of a failed
// initialisation, under the name the app's code calls.
package com.google.android.youtube.player;

public enum c_2 {
  /**
   * Only two of the library's failure reasons exist here.
   */
  SERVICE_MISSING, INTERNAL_ERROR
}
