package app.camera.support;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.view.Surface;

import container.StreamParser;

import core.ConfigKeys;
import core.ConfigOption;
import core.OutputTarget;
import core.SurfaceConfigurator;

import cues.Cues;
import cues.Entry;

import engine.PlaybackEngine;

import executors.CameraExecutors;

import extract.Extractor;
import extract.ExtractorsFactory;

import filter.FilterConfig;

import formats.AudioParser;
import formats.SampleExtractor;
import formats.SubtitleParser;
import formats.TextParser;
import formats.VideoParser;

import functions.Mapper;

import immutable.ImmutableList;
import immutable.Iterables;
import immutable.ListCursor;
import immutable.RegularList;

import iofunctions.IoConsumer;
import iofunctions.IoFunction;
import iofunctions.IoVisitor;

import items.SourceItem;

import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.util.List;

import media.TimestampAdjuster;
import media.ValueConsumer;

import playback.TrackGroup;

import player.PlayerEvent;
import player.PlayerSession;

import release.SurfaceReleaser;

import source.UnifiedStorageSource;

import storage.EncryptedStore;
import storage.SecureStorageSource;

import transforms.Transformer;

import visit.VisitEvent;
import visit.VisitResult;

/**
 * One class serves many callback interfaces; kind picks the behaviour in each method, so kind
 * values must match the interface the instance is used through.
 */
public final class TaskDispatcher2 implements Mapper, Transformer, ExtractorsFactory, IoConsumer, IoFunction, IoVisitor, ValueConsumer, SurfaceConfigurator {
    public final int kind;

    public TaskDispatcher2(int i) {
        this.kind = i;
    }

    @Override
    public final void configureSurface(OutputTarget outputTarget) {
        // The texture is created and then detached from any GL context so the consumer can attach
        // it to its own.
        SurfaceTexture surfaceTexture = new SurfaceTexture(0);
        // The buffer must match the requested resolution before the Surface wraps it.
        surfaceTexture.setDefaultBufferSize(outputTarget.resolution.getWidth(), outputTarget.resolution.getHeight());
        surfaceTexture.detachFromGLContext();
        Surface surface = new Surface(surfaceTexture);
        // The releaser receives both objects so surface and texture are freed together after use.
        outputTarget.provideSurface(surface, CameraExecutors.defaultExecutor(), new SurfaceReleaser(0, surface, surfaceTexture));
    }

    @Override
    public final Object onEvent(VisitEvent event) {
        return VisitResult.CONTINUE;
    }

    @Override
    public final void accept(Object obj) {
        try {
            switch (this.kind) {
                case 13:
                    VisitEvent event = (VisitEvent) obj;
                    // Kind 13 always fails: the input is over the byte array size limit of
                    // Integer.MAX_VALUE.
                    throw new IllegalArgumentException(String.format("Cannot read more than %,d into a byte array", Integer.valueOf(Integer.MAX_VALUE)));
                case 15:
                    // Kind 15 rethrows the given IOException unchecked through sneakyThrow.
                    throw (IOException) obj;
                default:
                    ((PlayerEvent) obj).payload.getClass();
                    return;
            }
        } catch (Throwable th) {
            throw sneakyThrow(th);
        }
    }

    @Override
    public final Object apply(Object obj) {
        switch (this.kind) {
            case 0: {
                List list = (List) obj;
                return null;
            }
            case 1:
                return ImmutableList.of(((SourceItem) obj).value);
            case 7: {
                List list = (List) obj;
                ConfigOption option = ConfigKeys.DEFAULT_OPTION;
                return null;
            }
            case 8:
                PlaybackEngine engine = (PlaybackEngine) obj;
                engine.ensureReady();
                // Kind 8 needs the engine ready before track groups are read; each group maps to
                // its id via kind 26.
                return ImmutableList.copyOf(Iterables.transform(engine.trackInfo.groups, new TaskDispatcher2(26)));
            case 17:
                return obj;
            case 18:
                return ImmutableList.of(((SourceItem) obj).value);
            case 23:
                Extractor extractor = (Extractor) obj;
                extractor.getClass();
                // Kind 23 maps an extractor to its class simple name, failing on null.
                return extractor.getClass().getSimpleName();
            case 24:
                return ImmutableList.copyOf(Iterables.transform(((PlayerSession) obj).currentTracks().groups, new TaskDispatcher2(26)));
            case 26:
                return ((TrackGroup) obj).id;
            case 28:
                // Kind 28 returns the first value of an entry; any unlisted kind returns the
                // second.
                return ((Entry) obj).first;
            default:
                return ((Entry) obj).second;
        }
    }

    @Override
    public final Extractor[] createExtractors() {
        switch (this.kind) {
            case 2:
                return new Extractor[]{new AudioParser()};
            case 3:
                return new Extractor[]{new VideoParser()};
            case 4:
                return new Extractor[]{new TextParser(0)};
            case 5:
                return new Extractor[]{new SubtitleParser()};
            case 6:
                // Offset zero leaves sample timestamps unadjusted.
                TimestampAdjuster adjuster = new TimestampAdjuster(0L);
                ListCursor emptyCursor = ImmutableList.EMPTY_CURSOR;
                RegularList emptyList = RegularList.EMPTY;
                return new Extractor[]{new SampleExtractor(1, 1, Cues.DEFAULT_FACTORY, adjuster, new FilterConfig(0, emptyList))};
            default:
                return new Extractor[]{new StreamParser()};
        }
    }

    public final ReportViewModel createStore(Context context) throws IOException, InvalidAlgorithmParameterException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException, UnrecoverableKeyException, CertificateException {
        switch (this.kind) {
            case 19:
                return new ReportViewModel(context);
            default:
                // Every kind except 19 builds an EncryptedStore.
                return new EncryptedStore(context);
        }
    }

    public final UnifiedStorageSource createProvider(Context context, ReportViewModel keyValueStore) throws Exception {
        switch (this.kind) {
            case 21:
                return new UnifiedStorageSource(context, keyValueStore);
            default:
                // Every kind except 21 builds a SecureStorageSource.
                return new SecureStorageSource(context, keyValueStore);
        }
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
