/*
 * Stores a downloaded path into the waiting PlaySoundTask, only when the result code is 0.
 */
package audio.speech;

final class PathCallback implements PathListener {
    final PlaySoundTask task;

    PathCallback(PlaySoundTask playSoundTask) {
        task = playSoundTask;
    }

    @Override
    public void onPathResult(String resultPath, int response) {
        if (response == 0) {
            task.path = resultPath;
        }
    }
}
