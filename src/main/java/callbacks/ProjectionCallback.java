/*
 * Registered on a MediaProjection; when the projection stops, it releases the recorder's surface
 * and then stops the recording service.
 */
package callbacks;

import android.media.projection.MediaProjection;
import android.view.Surface;

import com.syvinor.shake.internal.shake.recording.ScreenRecordingService;

/**
 * Stops the service when the screen capture ends from outside it, and lets the recorder's surface
 * go.
 */
public class ProjectionCallback extends MediaProjection.Callback {
    private final ScreenRecordingService service;
    private final Surface surface;

    public ProjectionCallback(ScreenRecordingService service, Surface surface) {
        this.service = service;
        this.surface = surface;
    }

    @Override
    public void onStop() {
        surface.release();
        service.stopSelf();
    }
}
