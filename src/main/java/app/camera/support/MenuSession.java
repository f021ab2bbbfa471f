package app.camera.support;

import adapt.FunctionAdapter;

import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.os.Build;
import android.util.Log;
import android.util.SparseBooleanArray;

import androidx.concurrent.futures.o_2;

import app.async.ListenableFuture;

import appbar.ToolbarHost;

import bidi.DirectionAlgorithm;
import bidi.DirectionHeuristics;

import buffer.RequestResult;

import capture.ComboCaptureCallback;

import collect.SegmentSink;

import com.google.android.gms.internal.play_billing.zzc;
import com.google.android.gms.internal.play_billing.zzkw;

import compat.CharacteristicsCompat;

import events.Event;
import events.Priority;

import executor.DirectExecutor;

import executors.CameraExecutors;

import futures.Futures;
import futures.ImmediateFuture;
import futures.ListFuture;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;

import media.Checks;

import menu.MenuCallback;
import menu.MenuModel;

import playback.FlagSet;

import sync.PendingOperation;

import transport.EventTransport;

/**
 * The meaning of target and closed depends on the constructor used: builder, key array, future
 * list, direction algorithm or toolbar host.
 */
public class MenuSession implements SegmentSink, MenuCallback {
    public Object target;
    public boolean closed;

    public MenuSession(Object obj, boolean z) {
        this.target = obj;
        this.closed = z;
    }

    public static boolean hasExternalFlashMode(CharacteristicsCompat characteristics) {
        // Only API levels above 34 are checked for AE mode 6, the external flash mode.
        if (Build.VERSION.SDK_INT <= 34) {
            return false;
        }
        int[] iArr = (int[]) characteristics.get(CameraCharacteristics.CONTROL_AE_AVAILABLE_MODES);
        if (iArr != null) {
            for (int i : iArr) {
                if (i == 6) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override // collect.SegmentSink
    public void appendSegment(Object obj) {
        String str = (String) obj;
        StringBuilder sb = (StringBuilder) this.target;
        sb.append(str);
        if (this.closed) {
            return;
        }
        // When closed is false every segment is followed by the record separator character 30.
        sb.append((char) 30);
    }

    public void appendKey(int i) {
        // Keys cannot be added after toSnapshot has frozen the set.
        Checks.checkState(!this.closed);
        ((SparseBooleanArray) this.target).append(i, true);
    }

    public void cancelAll() {
        // Cancels a copy so listeners that remove futures from the shared list during cancel do
        // not disturb iteration.
        LinkedList linkedList = new LinkedList((List) this.target);
        while (!linkedList.isEmpty()) {
            ListenableFuture listenableFuture = (ListenableFuture) linkedList.poll();
            Objects.requireNonNull(listenableFuture);
            ((ListenableFuture) listenableFuture).cancel(true);
        }
    }

    public ListenableFuture combineFutures() {
        List list = (List) this.target;
        if (list.isEmpty()) {
            // An empty list completes at once instead of waiting on allAsList.
            return ImmediateFuture.EMPTY;
        }
        ListFuture combined = Futures.allAsList(new ArrayList(list));
        TaskDispatcher2 dispatcher = new TaskDispatcher2(0);
        DirectExecutor executor = CameraExecutors.defaultExecutor();
        // Cancelling the returned future does not cancel the combined futures.
        return Futures.nonCancellable(Futures.transform(combined, new FunctionAdapter(dispatcher, 12), executor));
    }

    public boolean isRtlText(CharSequence charSequence, int i) {
        // Rejects null text, a negative count or a count longer than the text.
        if (charSequence == null || i < 0 || charSequence.length() - i < 0) {
            throw new IllegalArgumentException();
        }
        DirectionAlgorithm algorithm = (DirectionAlgorithm) this.target;
        if (algorithm == null) {
            return isOpen();
        }
        algorithm.getClass();
        int i2 = 2;
        // Scans until the first strong direction is found: 0 means left to right, 1 right to left,
        // 2 still unknown.
        for (int i3 = 0; i3 < i && i2 == 2; i3++) {
            byte directionality = Character.getDirectionality(charSequence.charAt(i3));
            MenuSession heuristic = DirectionHeuristics.DEFAULT_HEURISTIC;
            // Directionality 0 is left to right and 16 and 17 are embedding or override left to
            // right; 1, 2, 14 and 15 are right to left forms.
            if (directionality != 0) {
                if (directionality == 1 || directionality == 2) {
                    i2 = 0;
                    continue;
                }
                switch (directionality) {
                    case 14:
                    case 15:
                        break;
                    case 16:
                    case 17:
                        i2 = 0;
                        continue;
                    default:
                        i2 = 2;
                        continue;
                }
            }
            i2 = 1;
        }
        if (i2 != 0) {
            // With no strong character the stored default from closed decides.
            return i2 != 1 ? isOpen() : false;
        }
        return true;
    }

    public void append2(char c) {
        RequestResult result = (RequestResult) this.target;
        // Grows the buffer for one more char before writing at length.
        result.ensureCapacity(result.length, 1);
        ((char[]) result.chars)[result.length++] = c;
    }

    @Override // menu.MenuCallback
    public boolean onSubMenuSelected(MenuModel menu) {
        ((ToolbarHost) this.target).windowCallback.onMenuOpened(108, menu);
        return true;
    }

    @Override // menu.MenuCallback
    public void onCloseMenu(MenuModel menu, boolean z) {
        ToolbarHost host = (ToolbarHost) this.target;
        // Guards against reentry while the popup menus are being dismissed.
        if (this.closed) {
            return;
        }
        this.closed = true;
        host.decor.toolbar.dismissPopupMenus();
        host.windowCallback.onPanelClosed(108, menu);
        this.closed = false;
    }

    public boolean isOpen() {
        return this.closed;
    }

    public FlagSet toSnapshot() {
        // A snapshot can be taken only once; afterwards the set is closed to changes.
        Checks.checkState(!this.closed);
        this.closed = true;
        return new FlagSet((SparseBooleanArray) this.target);
    }

    public void logEvent(zzkw logEntry) {
        // Initialization failure is recorded in closed, so events are dropped rather than sent.
        if (this.closed) {
            zzc.zzn("BillingLogger", "Skipping logging since initialization failed.");
            return;
        }
        try {
            ((EventTransport) this.target).send(new Event(logEntry, Priority.DEFAULT, null), new com.facebook.appevents.b_2(24));
        } catch (Throwable unused) {
            zzc.zzn("BillingLogger", "logging failed.");
        }
    }

    public void onStart() {
    }

    public void onStop() {
    }

    public void reset() {
        this.closed = false;
    }

    public void setFailure(IllegalStateException illegalStateException) {
        // Only the first failure is reported.
        if (this.closed) {
            return;
        }
        this.closed = true;
        MenuSession completion = ((PendingOperation) this.target).completion;
        // The waiter is woken once under the completion lock, with the exception stored as its
        // result.
        synchronized (completion) {
            if (!completion.closed) {
                completion.closed = true;
                completion.target = illegalStateException;
                completion.notifyAll();
            }
        }
    }

    public CameraCaptureSession.CaptureCallback wrapCaptureCallback(CameraCaptureSession.CaptureCallback captureCallback) {
        // When not monitoring, the callback is returned unwrapped.
        if (!this.closed) {
            return captureCallback;
        }
        RequestListener listener = new RequestListener(0);
        o_2 future = (o_2) listener.future;
        ((List) this.target).add(future);
        Log.d("RequestMonitor", "RequestListener " + listener + " monitoring " + this);
        // The listener drops its future from the list once the request completes.
        future.addListener(new ListenerRemover(this, listener, future, 0), CameraExecutors.defaultExecutor());
        List callbacks = Arrays.asList(listener, captureCallback);
        return new ComboCaptureCallback(callbacks);
    }

    public MenuSession() {
        this.target = new SparseBooleanArray();
    }

    public MenuSession(boolean closed) {
        // The future list is synchronized because listeners remove entries from another thread.
        this.target = Collections.synchronizedList(new ArrayList());
        this.closed = closed;
    }

    public MenuSession(DirectionAlgorithm algorithm, boolean z) {
        this(algorithm);
        this.closed = z;
    }

    public MenuSession(Object obj) {
        this.target = obj;
    }

    public MenuSession(int i) {
    }
}
