// Stand-in for Google Play services' wearable MessageEvent: a message received from a node.
package com.google.android.gms.wearable;

/**
 * Lacks the real getRequestId.
 */
public interface MessageEvent {
    String getPath();

    String getSourceNodeId();

    byte[] getData();
}
