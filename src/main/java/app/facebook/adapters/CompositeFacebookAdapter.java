package app.facebook.adapters;

import extractor.Extractor;
import extractor.ExtractorsProvider;

import codec.CodecFormatter;

import result.VoidResult;

import app.messaging.TaskCallback;

import indexed.IndexedExtractor;
import rawcc.RawCcExtractor;
import generic.DefaultExtractor;

import com.facebook.AccessToken;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.appevents.AppEventsManager$start$1;
import com.facebook.internal.FeatureManager;
import com.facebook.internal.instrument.InstrumentManager;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.concurrent.ExecutorService;

import org.json.JSONObject;

import task.TaskConsumer;

/**
 * Shared implementation of several callback interfaces; the type chosen at construction selects the call it forwards to.
 */
public final class CompositeFacebookAdapter implements
        TaskCallback,
        FeatureManager.Callback,
        FacebookSdk.GraphRequestCreator,
        TaskConsumer,
        ExtractorsProvider {
    /**
     * The type picks the branch in onCompleted, createExtractors and loadExtractorConstructor; the
     * other methods ignore it.
     */
    public final int type;

    public CompositeFacebookAdapter(int type) {
        this.type = type;
    }

    @Override
    public void onCompleted(boolean success) {
        // Types 3 to 12 and anything above 28 fall to the default branch here.
        switch (type) {
            case 0:
                InstrumentManager.b(success);
                break;
            case 1:
                InstrumentManager.a(success);
                break;
            case 2:
                InstrumentManager.c(success);
                break;
            case 13:
                FacebookSdk.g(success);
                break;
            case 14:
                FacebookSdk.f(success);
                break;
            case 15:
                FacebookSdk.a(success);
                break;
            case 16:
                FacebookSdk.c(success);
                break;
            case 17:
                FacebookSdk.h(success);
                break;
            case 18:
                AppEventsManager$start$1.j(success);
                break;
            case 19:
                AppEventsManager$start$1.k(success);
                break;
            case 20:
                AppEventsManager$start$1.i(success);
                break;
            case 21:
                AppEventsManager$start$1.o(success);
                break;
            case 22:
                AppEventsManager$start$1.c(success);
                break;
            case 23:
                AppEventsManager$start$1.e(success);
                break;
            case 24:
                AppEventsManager$start$1.a(success);
                break;
            case 25:
                AppEventsManager$start$1.h(success);
                break;
            case 26:
                AppEventsManager$start$1.d(success);
                break;
            case 27:
                AppEventsManager$start$1.b(success);
                break;
            case 28:
                AppEventsManager$start$1.g(success);
                break;
            default:
                AppEventsManager$start$1.l(success);
                break;
        }
    }

    @Override
    public void accept(Object createdService) {
        ((ExecutorService) createdService).shutdown();
    }

    @Override
    public Object apply(Object reportResult) {
        Void report = (Void) reportResult;
        // The input is cast to Void, so only null or a Void reference passes; the result is always
        // VoidResult.value.
        return VoidResult.value;
    }

    @Override
    public GraphRequest createPostRequest(AccessToken accessToken, String path, JSONObject parameters, GraphRequest.Callback callback) {
        return FacebookSdk.b(accessToken, path, parameters, callback);
    }

    @Override
    public Extractor[] createExtractors() {
        switch (type) {
            case 6:
                // Type 6 builds an indexed extractor with argument 0, type 10 a raw CC extractor,
                // and every other type the default one.
                return new Extractor[] {new IndexedExtractor(0)};
            case 10:
                return new Extractor[] {new RawCcExtractor()};
            default:
                return new Extractor[] {new DefaultExtractor()};
        }
    }

    public Constructor loadExtractorConstructor() throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        switch (type) {
            case 4:
                // Type 4 returns null when the FLAC library reports it is not available, so
                // callers must handle a null constructor.
                boolean flacReference = Boolean.TRUE.equals(Class.forName("androidx.media3.decoder.flac.FlacLibrary")
                        .getMethod("isAvailable")
                        .invoke(null));
                return flacReference
                        ? Class.forName("androidx.media3.decoder.flac.FlacExtractor")
                        .asSubclass(Extractor.class)
                        .getConstructor(int.class)
                        : null;
            default:
                // Every type other than 4 loads the MIDI extractor and throws
                // ClassNotFoundException if it is absent.
                return Class.forName("androidx.media3.decoder.midi.MidiExtractor")
                        .asSubclass(Extractor.class)
                        .getConstructor();
        }
    }

    // This constructor always selects type 7; the formatter is not kept.
    public CompositeFacebookAdapter(CodecFormatter formatter) {
        this.type = 7;
    }
}
