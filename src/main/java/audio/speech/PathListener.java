/*
 * Callback for a file-cache lookup, receiving the path and a result code, 0 on success.
 */
package audio.speech;

public interface PathListener {
    void onPathResult(String path, int result);
}
