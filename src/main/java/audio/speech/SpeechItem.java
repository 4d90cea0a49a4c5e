/*
 * One queued output step; type selects which of text, silenceMillis or soundPath the runner uses.
 */
package audio.speech;

final class SpeechItem {
    public SpeechType type;
    public String text;
    public long silenceMillis;
    public String soundPath;

    SpeechItem() {
        // blank
    }
}
