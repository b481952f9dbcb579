/*
 * Packs one deferred action into a Runnable. The byte kind selects which branch run() takes, and
 * target holds the object that branch acts on, cast to the type that kind expects. A creator must
 * pair each kind with a matching target, because a mismatch only fails with a ClassCastException
 * when run() executes. The actions include UI refreshes, web view commands, media session updates,
 * font loading, frame flushing and camera unbinding, and kinds 7, 12 and 15 delegate to private
 * helpers. Any kind outside 0 to 28 falls to the default branch, which asks the foreground service
 * to kill the main process.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Looper;
import android.os.Trace;

import androidx.camera.lifecycle.LifecycleCamera;

import com.google.android.material.button.MaterialButton;

import de.vellenix.fully.ForegroundService;
import de.vellenix.fully.FullyActivity;
import de.vellenix.fully.MyWebView;

import java.io.File;
import java.nio.MappedByteBuffer;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public final class DispatchRunnable implements Runnable {
    /**
     * Selects the branch of run(). Values 0 to 28 each have their own case, and every other value
     * reaches the default branch.
     */
    public final byte kind;
    /**
     * The object the chosen action works on. run() casts it to the type that kind expects, so it
     * must match the kind.
     */
    public final Object target;

    public DispatchRunnable(Object target, byte kind) {
        this.kind = kind;
        this.target = target;
    }

    /**
     * The int argument is not stored; this only builds kind 5 with the session as target.
     */
    public DispatchRunnable(PlayerSession session, int i) {
        this((Object) session, (byte) 5);
    }

    /**
     * Only the message is kept, as the target of kind 6; the session argument is not used.
     */
    public DispatchRunnable(PlayerSession session, QueuedMessage message) {
        this((Object) message, (byte) 6);
    }

    /**
     * Loads a font on the calling thread and reports the outcome to the loader's callback, whether
     * the load succeeds or fails.
     */
    private final void loadEmojiFont() {
        EmojiFontLoader loader = (EmojiFontLoader) target;
        // A null callback means no one is waiting for the result, so the font is not fetched at
        // all.
        synchronized (loader.lock) {
            if (loader.callback == null) {
                return;
            }
        }
        try {
            FontInfo font = loader.fetchFont();
            int resultCode = font.resultCode;
            if (resultCode == 2) {
                synchronized (loader.lock) {
                }
            }
            // Any non-zero result code becomes an exception, which the outer catch turns into an
            // onFailed report.
            if (resultCode != 0) {
                throw new RuntimeException("fetchFonts result is not OK. (" + resultCode + ")");
            }
            Typeface typeface;
            EmojiMetadata metadata;
            try {
                // The Trace sections nest, and each one is closed in a finally block, so begin and
                // end calls stay balanced on this thread even when a step throws.
                Trace.beginSection("EmojiCompat.FontRequestEmojiCompatConfig.buildTypeface");
                Context context = loader.context;
                FontInfo[] fonts = new FontInfo[]{font};
                Trace.beginSection(Checks.sectionName("TypefaceCompat.createFromFontInfo"));
                try {
                    // The typeface is built from a one-element array that holds the fetched font.
                    typeface = TypefaceFactories.factory.createFromFontInfo(context, fonts, 0);
                } finally {
                    Trace.endSection();
                }
                MappedByteBuffer buffer = FontFiles.mapFile(loader.context, font.uri);
                // If either the mapped file or the typeface is missing, the load ends through the
                // failure path.
                if (buffer == null || typeface == null) {
                    throw new RuntimeException("Unable to open file.");
                }
                try {
                    Trace.beginSection("EmojiCompat.MetadataRepo.create");
                    metadata = new EmojiMetadata(typeface, MetadataReader.read(buffer));
                } finally {
                    Trace.endSection();
                }
            } finally {
                Trace.endSection();
            }
            // The callback is read and invoked under the lock, so the value used is the one
            // current at that moment; if it was cleared meanwhile, nothing is reported.
            synchronized (loader.lock) {
                LoadCallback callback = loader.callback;
                if (callback != null) {
                    callback.onLoaded(metadata);
                }
            }
            // cleanUp runs here after success and in the catch block after failure. If onLoaded
            // throws, the catch reports onFailed and cleans up instead.
            loader.cleanUp();
        } catch (Throwable error) {
            synchronized (loader.lock) {
                LoadCallback callback = loader.callback;
                if (callback != null) {
                    callback.onFailed(error);
                }
            }
            loader.cleanUp();
        }
    }

    /**
     * Clears scheduledTask first so a later frame can schedule a new task, then processes the
     * single pending frame, if there is one, while still holding the lock.
     */
    private final void flushPending() {
        FrameProcessor processor = (FrameProcessor) target;
        synchronized (processor.lock) {
            processor.scheduledTask = null;
            Frame frame = processor.pendingFrame;
            if (frame != null) {
                processor.pendingFrame = null;
                processor.process(frame);
            }
        }
    }

    /**
     * Does nothing unless a camera handle exists. Otherwise it resets the binder first, then,
     * under the repository's lock, hands the LifecycleCamera stored for each bound key to the
     * repository, skipping keys its map does not contain.
     */
    private final void unbindAll() {
        CameraBinder binder = (CameraBinder) target;
        if (((CameraHandle) binder.cameraHandle) != null) {
            binder.reset();
            androidx.camera.lifecycle.a repository = (androidx.camera.lifecycle.a) binder.repository;
            Set set = (HashSet) binder.boundKeys;
            synchronized (repository.a) {
                for (CameraKey key : (Set<CameraKey>) set) {
                    if (repository.b.containsKey(key)) {
                        repository.l((LifecycleCamera) repository.b.get(key));
                    }
                }
            }
        }
    }

    @Override
    public final void run() {
        // Each kind runs one deferred action on its target.
        switch (kind) {
            case 0:
                ((DeferredOwner) this.target).handler.dispatch();
                return;
            case 1:
                // Reads the popup state once and uses that same value for both the icon update and
                // the stored flag, so the two cannot disagree.
                DropdownIconController dropdown = (DropdownIconController) this.target;
                boolean popupShowing = dropdown.autoCompleteView.isPopupShowing();
                dropdown.updateIcon(popupShowing);
                dropdown.popupShowing = popupShowing;
                return;
            case 2:
                DeferredUpdate update = (DeferredUpdate) this.target;
                // The flag is set before apply() so that apply runs with the request already
                // marked.
                update.requested = true;
                update.apply();
                return;
            case 3:
                // A null map is tolerated; otherwise every resource held as a value in the map is
                // released.
                AbstractMap resources = (ResourceMap) ((ResourceHolder) this.target).resources;
                if (resources != null) {
                    for (Resource resource : (Collection<Resource>) resources.values()) {
                        resource.release();
                    }
                }
                return;
            case 4:
                PlaybackEngine engine = (PlaybackEngine) this.target;
                AudioSessionState state = engine.sessionState;
                Context context = engine.context;
                // AudioManager returns -1 when it cannot generate a session id, and that value is
                // mapped to 0 here.
                int sessionId = AudioServices.getAudioManager(context).generateAudioSessionId();
                if (sessionId == -1) {
                    sessionId = 0;
                }
                Object current;
                // The current id is read from the copy that belongs to the calling thread. The
                // callback thread uses callbackValue; any other thread must be the playback
                // thread, or the state check fails.
                if (Looper.myLooper() == ((LooperHandler) state.callbackHandler).handler.getLooper()) {
                    current = state.callbackValue;
                } else {
                    boolean onPlaybackThread = Looper.myLooper() == ((LooperHandler) state.playbackHandler).handler.getLooper();
                    Checks.checkState(onPlaybackThread);
                    current = state.playbackValue;
                }
                // Only a changed id is propagated. For example, with a current id of 0 and a new
                // id of 37, it stores 37 as playbackValue, posts an update to the callback thread
                // if that thread is alive, and sends 37 to both renderer groups with the same
                // message type. An equal id does nothing.
                if (((Integer) current).intValue() != sessionId) {
                    Integer newValue = Integer.valueOf(sessionId);
                    state.playbackValue = newValue;
                    ValueUpdate valueUpdate = new ValueUpdate(state, newValue, (byte) 0);
                    LooperHandler callbackHandler = (LooperHandler) state.callbackHandler;
                    if (callbackHandler.handler.getLooper().getThread().isAlive()) {
                        callbackHandler.post(valueUpdate);
                    }
                    engine.sendToRenderers(1, 10, Integer.valueOf(sessionId));
                    engine.sendToRenderers(2, 10, Integer.valueOf(sessionId));
                }
                return;
            case 5:
                PlayerSession session = (PlayerSession) this.target;
                // Sends a single analytics event stamped with a freshly created event time.
                session.analytics.sendEvent(session.analytics.createEventTime(), 1034, new ListenerEvent((byte) 26));
                return;
            case 6:
                QueuedMessage message = (QueuedMessage) this.target;
                try {
                    synchronized (message) {
                    }
                    // markProcessed(true) runs in the finally block, so the message is marked even
                    // when its handler throws. A PlaybackFailure is then logged and passed to
                    // Errors.handle.
                    try {
                        message.target.handleMessage(message.type, message.payload);
                    } finally {
                        message.markProcessed(true);
                    }
                } catch (PlaybackFailure e) {
                    LogUtil.error("ExoPlayerImplInternal", "Unexpected error delivering message on external thread.", e);
                    Errors.handle(e);
                }
                return;
            case 7:
                loadEmojiFont();
                return;
            case 8:
                ScreenFragment fragment = (ScreenFragment) this.target;
                // The saved state is restored into the child manager and then cleared, so it
                // cannot be restored a second time.
                fragment.childManager.stateStore.restore(fragment.savedState);
                fragment.savedState = null;
                return;
            case 9:
                Iterator iterator = ((ObserverOwner) this.target).observers.iterator();
                if (iterator.hasNext()) {
                    throw Unreachable.castFailure(iterator);
                }
                return;
            case 10:
                ViewHelpers.update(((ScreenTask) this.target).owner.overlay);
                return;
            case 11:
                ((RefreshTarget) this.target).refresh();
                return;
            case 12:
                flushPending();
                return;
            case 13:
                // Kinds 13 and 27 perform the same steps on the activity's screen and display
                // controllers.
                FullyActivity activity = ((ActivityListener) this.target).host.activity;
                activity.screenController.update();
                activity.displayController.getClass();
                return;
            case 14:
                ScreenStateController stateController = (ScreenStateController) this.target;
                // The state is applied only when the activity reports it is ready; otherwise the
                // task does nothing.
                if (((FullyActivity) stateController.activity).isReady()) {
                    stateController.apply(true, false);
                }
                return;
            case 15:
                unbindAll();
                return;
            case 16:
                MaterialButton materialButton = (MaterialButton) this.target;
                materialButton.r();
                return;
            case 17:
                ResumeHandler resumeHandler = (ResumeHandler) this.target;
                FullyActivity resumedActivity = (FullyActivity) resumeHandler.activity;
                // The web manager resumes first, and the pending action then runs only when the
                // activity's status is not active.
                resumedActivity.webManager.resume();
                if (!resumedActivity.status.active) {
                    ((DeferredAction) resumeHandler.pendingAction).execute();
                }
                return;
            case 18:
                ((ActivityCommand) this.target).activity.tabManager.reload();
                return;
            case 19:
                ((ActivityCommand) this.target).activity.pageLoader.load(null, true);
                return;
            case 20:
                ((ActivityCommand) this.target).activity.nativeCrash();
                return;
            case 21:
                FileOps.delete((File) this.target);
                return;
            case 22:
                ((ActivityCommand) this.target).activity.kioskMode.enable();
                return;
            case 23:
                ((ActivityCommand) this.target).activity.kioskMode.disable();
                return;
            case 24:
                ((ActivityCommand) this.target).activity.serviceController.start(true);
                return;
            case 25:
                ((ActivityCommand) this.target).activity.restartTimer.schedule(100L);
                return;
            case 26:
                PageSourceCommand command = (PageSourceCommand) this.target;
                // Each step is guarded: without a tab manager, a current tab or a web view,
                // nothing happens.
                TabManager tabManager = command.activity.tabManager;
                if (tabManager != null) {
                    BrowserTab tab = tabManager.currentTab;
                    if (tab != null && tab.webView != null) {
                        MyWebView webView = tab.webView;
                        // grabResult is cleared before the script runs, so any value that arrives
                        // afterwards belongs to this request. The script passes the page's full
                        // html markup to a JavaScript bridge function.
                        webView.grabResult = null;
                        webView.evaluateJavascript("FullyKiosk.grab('<html>'+document.getElementsByTagName('html')[0].innerHTML+'</html>');", null);
                    }
                }
                return;
            case 27:
                WakeCommand wakeCommand = (WakeCommand) this.target;
                wakeCommand.activity.screenController.update();
                wakeCommand.activity.displayController.getClass();
                return;
            case 28:
                ActivityCommand scriptCommand = (ActivityCommand) this.target;
                TabManager allTabs = scriptCommand.activity.tabManager;
                // The script text comes from the params map under the key code and runs in the web
                // view of every tab. The tab count is read once, before the loop.
                String code = (String) scriptCommand.params.get("code");
                ArrayList<BrowserTab> tabs = (ArrayList<BrowserTab>) allTabs.tabs;
                int tabCount = tabs.size();
                for (int i = 0; i < tabCount; i++) {
                    tabs.get(i).webView.evaluateJavascript(code, null);
                }
                return;
            default:
                // Reached by kind 29 and by any other unmatched kind. It sends the foreground
                // service an intent that carries the kill action and the current process id.
                ServiceController controller = ((ActivityCommand) this.target).activity.serviceController;
                Intent intent = new Intent(controller.context, ForegroundService.class);
                intent.setAction("com.fullykiosk.singleapp.action.kill_main_process");
                intent.putExtra("processId", android.os.Process.myPid());
                controller.context.startService(intent);
                return;
        }
    }
}
