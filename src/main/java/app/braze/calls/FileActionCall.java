package app.braze.calls;

import com.braze.Braze;
import com.braze.support.BrazeFileUtils;
import com.braze.support.BrazeImageUtils;

import files.FileRegistry;

import java.io.File;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * Wraps a file for one of several file or image actions chosen by selector; an unlisted value
 * falls to the last trigger-manager call.
 */
public final class FileActionCall implements Function0 {

    public final File file;
    public final int selector;

    public FileActionCall(File file, int selector) {
        super();
        this.selector = selector;
        this.file = file;
    }

    @Override
    public final Object invoke() {
        switch (selector) {
            case 0: return Braze.Companion.k(this.file);

            case 1: return com.braze.images.c_2.a(this.file);

            case 2: {
                // releases the file's path from the shared registry
                synchronized (FileRegistry.lock) {
                    // The absolute path is the key, so a relative file referring to the same
                    // location still matches.
                    FileRegistry.paths.remove(this.file.getAbsolutePath());
                }
                return Unit.INSTANCE;
            }

            case 3: return BrazeFileUtils.g(this.file);

            case 4: return BrazeFileUtils.c(this.file);

            case 5: return BrazeFileUtils.j(this.file);

            case 6: return BrazeImageUtils.f(this.file);

            case 7: return com.braze.triggers.managers.a_2.c(this.file);

            default: return com.braze.triggers.managers.a_2.b(this.file);
        }
    }
}
