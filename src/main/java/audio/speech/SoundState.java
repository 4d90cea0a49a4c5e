package audio.speech;

final class SoundState {
    /**
     * True from playSound until the task, a MediaPlayer listener or abort ends playback. The runner
     * waits meanwhile.
     */
    public boolean playing = false;

    SoundState() {
        //blank
    }
}
