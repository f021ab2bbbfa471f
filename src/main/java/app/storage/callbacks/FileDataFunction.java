package app.storage.callbacks;

import com.braze.storage.DataStoreProvider;

import java.io.File;

import kotlin.jvm.functions.Function0;

public final class FileDataFunction implements Function0 {
    public final File file;
    public final int mode;
    public final int selector;

    /**
     * The order of constructor arguments picks the branch. (int, File) sets selector 1, so invoke
     * calls b. (File, int) sets selector 0, so invoke calls d. Swapping the arguments changes the
     * call.
     */
    public FileDataFunction(int i, File file) {
        this.selector = 1;
        this.mode = i;
        this.file = file;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        switch (this.selector) {
            case 0:
                return ((DataStoreProvider.Companion) null).d(this.mode, this.file);
            default:
                return ((DataStoreProvider.Companion) null).b(this.mode, this.file);
        }
    }

    public FileDataFunction(File file, int i) {
        this.selector = 0;
        this.file = file;
        this.mode = i;
    }
}
