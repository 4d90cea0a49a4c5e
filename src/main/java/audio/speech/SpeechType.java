/*
 * Three kinds of queued item: spoken text, a pause, or a sound.
 */
package audio.speech;

/**
 * What a queued speech item plays.
 */
public enum SpeechType {
    TEXT, SILENCE, SOUND
}
