package app.notify;

import android.content.Context;
import android.os.Handler;
import android.speech.tts.TextToSpeech;
import android.text.Html;

import audio.speech.SpeechQueue;

import com.google.android.apps.scout.DebugLog;
import com.google.android.apps.scout.ScoutApplication;
import com.google.android.apps.scout.content.Notification;
import com.google.android.apps.scout.content.ProviderUtils;
import com.google.android.apps.scout.util.NotificationHelper;
import com.google.android.apps.scout.util.UrlUtil;
import com.google.android.apps.scout.util.WearableUtils;
import com.google.android.gms.common.api.GoogleApiClient;

import java.util.Collection;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Reads one card aloud through a SpeechQueue backed by TextToSpeech and tells connected wearable
 * nodes when speech starts and stops. Two latches let speakAndWait block until the engine is ready
 * and playback has gone silent.
 */
public final class ReadAloudController {

  /**
   * Cap for each latch wait: 5 * 60 = 300 seconds, so speakAndWait blocks for at most about ten
   * minutes in total.
   */
  private static final int LATCH_TIMEOUT_SEC = 5 * 60;
  private static final String TAG = "read_aloud";

  GoogleApiClient apiClient;
  /**
   * Opened once, by TtsInitListener.onInit or by abort.
   */
  CountDownLatch initLatch;
  /**
   * Opened once, by SpeechPlaybackListener.onSilence or by abort.
   */
  CountDownLatch silenceLatch;
  /**
   * Null until ReadAloudNodeListCallback stores the connected nodes. Both wearable messages are sent to
   * this collection.
   */
  Collection<String> nodeIds;

  private Context context;
  private Handler handler;
  private ProviderUtils providerUtils;
  private TextToSpeech tts;
  private SpeechQueue speechPlayer;

  public ReadAloudController(Context context, Handler playbackHandler) {
    this.context = context;
    this.handler = playbackHandler;
    initialize();
  }

  private void initialize() {
    providerUtils = ScoutApplication.from(context).getProviderUtils();
    initLatch = new CountDownLatch(1);
    silenceLatch = new CountDownLatch(1);
    tts = new TextToSpeech(context, new TtsInitListener(this));
    speechPlayer = new SpeechQueue(
        context,
        ScoutApplication.from(context).getDiskCache(),
        new SpeechPlaybackListener(this),
        handler);
    speechPlayer.setTtsEngine(tts);
    apiClient = WearableUtils.buildApiClient(context, new NodeConnectTask(this));
    // Blocks the constructing thread for up to 10 seconds while the wearable client connects.
    apiClient.blockingConnect(10, TimeUnit.SECONDS);
  }

  void sendStartMessage() {
    DebugLog.debugWithTag(TAG, "Sending start speech message to wearable devices.");
    WearableUtils.sendMessage(
        apiClient, "/speech/start", nodeIds, new byte[] {});
  }

  private void sendStopMessage() {
    DebugLog.debugWithTag(TAG, "Sending stop speech message to wearable devices.");
    WearableUtils.sendMessage(
        apiClient, "/speech/stop", nodeIds, new byte[] {});
  }

  /**
   * Leaves tts and speechPlayer null, so the controller cannot be used again afterwards, and a
   * second call would fail at tts.shutdown.
   */
  void release() {
    tts.shutdown();
    tts = null;
    speechPlayer.stop();
    speechPlayer = null;
    if (apiClient.d()) {
      apiClient.c();
    }
  }

  /**
   * Blocks the caller. A latch timeout does not throw, so the stop message, progress cleanup and
   * release run whether the waits end by signal, timeout or interrupt.
   */
  public void speakAndWait() {
    try {
      NotificationHelper.showOngoingProgress(context);
      // The queue must not start before the engine reports onInit.
      initLatch.await(LATCH_TIMEOUT_SEC, TimeUnit.SECONDS);
      speechPlayer.start();
      silenceLatch.await(LATCH_TIMEOUT_SEC, TimeUnit.SECONDS);
    } catch (InterruptedException e) {
      DebugLog.warnWithTagAndThrowable(TAG, "TTS interrupted.", e);
    }
    sendStopMessage();
    NotificationHelper.cancelProgress(context);
    release();
  }

  /**
   * Make the phone read the given card.
   * @param notificationId The notification ID of the card to be read.
   */
  public void speakCard(String notificationId) {
    DebugLog.debugWithTag(TAG, "Speaking card with id " + notificationId);
    // Null when no card has this ID. abort then opens both latches so a waiting speakAndWait moves
    // on to cleanup.
    Notification notification = providerUtils.getNotification(notificationId);
    if (notification != null) {
      if (notification.getTitle() != null) {
        // Titles may contain HTML markup, so they are turned into plain text before they are
        // queued.
        String title = Html.fromHtml(notification.getTitle()).toString();
        speechPlayer.enqueueSpeech(title);
      }
      if (notification.getDescription() != null) {
        // Descriptions are queued chunk by chunk, and each chunk is a separate utterance.
        for (String description : UrlUtil.splitIntoChunks(notification.getDescription())) {
          speechPlayer.enqueueSpeech(description);
        }
      }
    } else {
      DebugLog.warnWithTag(TAG, "Card not found: " + notificationId);
      abort();
    }
  }

  /**
   * Stop the currently playing TTS output immediately.
   */
  public void abort() {
    // Opens both latches so any thread blocked in speakAndWait continues to the stop message and
    // release.
    DebugLog.debugWithTag(TAG, "Aborting TTS output.");
    // Either latch may already be open. countDown on a zero count would have no effect anyway.
    if (initLatch.getCount() > 0) {
      initLatch.countDown();
    }
    if (silenceLatch.getCount() > 0) {
      silenceLatch.countDown();
    }
  }
}
