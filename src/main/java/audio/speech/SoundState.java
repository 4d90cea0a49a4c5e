package audio.speech;

final class SoundState {
    /**
     * True from playSound until the task or a MediaPlayer listener ends playback. The runner waits
     * meanwhile.
     */
    public boolean playing = false;

    SoundState() {
        //blank
    }
}
