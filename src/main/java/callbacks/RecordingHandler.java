/*
 * Any message posted to this handler, whatever its what field, starts recording with the result
 * code and projection data stored in the service.
 */
package callbacks;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.syvinor.shake.internal.shake.recording.ScreenRecordingService;

/**
 * Starts the recording on the main thread once the service has its capture grant.
 */
public class RecordingHandler extends Handler {
    private final ScreenRecordingService service;

    public RecordingHandler(ScreenRecordingService service) {
        // Bound to the main looper, so messages run on the main thread whichever thread sends
        // them.
        super(Looper.getMainLooper());
        this.service = service;
    }

    @Override
    public void handleMessage(Message msg) {
        ScreenRecordingService.startRecording(service,
                ScreenRecordingService.getResultCode(service),
                ScreenRecordingService.getProjectionData(service));
    }
}
