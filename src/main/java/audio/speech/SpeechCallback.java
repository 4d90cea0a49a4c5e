/*
 * Two callbacks with no arguments, so an implementer learns that the state changed but gets no
 * details about the item.
 */
package audio.speech;

/**
 * Told by the speech queue when an item starts playing and when the queue has gone silent.
 */
public interface SpeechCallback {
    void onPlaying();

    void onSilence();
}
