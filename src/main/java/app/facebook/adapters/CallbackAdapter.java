package app.facebook.adapters;

import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.internal.instrument.ExceptionAnalyzer;
import com.facebook.internal.instrument.InstrumentData;
import com.facebook.internal.instrument.errorreport.ErrorReportHandler;

import java.util.ArrayList;

/**
 * Graph request callback; index 0 treats the payload as InstrumentData, any other index as an
 * ArrayList.
 */
public final class CallbackAdapter implements GraphRequest.Callback {
    public final int index;
    public final Object payload;

    public CallbackAdapter(Object payload, int index) {
        this.index = index;
        this.payload = payload;
    }

    @Override
    public final void onCompleted(GraphResponse response) {
        // The payload type must match the index, or onCompleted throws ClassCastException.
        switch (index) {
            case 0:
                ExceptionAnalyzer.a((InstrumentData) payload, response);
                break;
            default:
                ErrorReportHandler.a((ArrayList) payload, response);
                break;
        }
    }
}
