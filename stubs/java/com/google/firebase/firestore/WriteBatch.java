// Stand-in for Firestore's WriteBatch (not served by Maven Central): collects writes and applies
// them together to the in-memory FirebaseFirestore stand-in on commit.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class WriteBatch {
    enum Kind { SET, UPDATE, DELETE }

    static final class Write {
        final Kind kind;
        final String path;
        final Map<String, Object> data;
        final boolean merge;

        Write(Kind kind, String path, Map<String, Object> data, boolean merge) {
            this.kind = kind;
            this.path = path;
            this.data = data;
            this.merge = merge;
        }
    }

    private final FirebaseFirestore store;
    private final List<Write> writes = new ArrayList<>();

    WriteBatch(FirebaseFirestore store) {
        this.store = store;
    }

    public WriteBatch set(DocumentReference ref, Object data) {
        writes.add(new Write(Kind.SET, ref.getPath(), DocumentSnapshot.toMap(data), false));
        return this;
    }

    public WriteBatch set(DocumentReference ref, Object data, SetOptions options) {
        // Null options mean no merge here; Firestore throws for null options.
        writes.add(new Write(Kind.SET, ref.getPath(), DocumentSnapshot.toMap(data), options != null && options.merge));
        return this;
    }

    public WriteBatch update(DocumentReference ref, Map<String, Object> data) {
        writes.add(new Write(Kind.UPDATE, ref.getPath(), new LinkedHashMap<>(data), false));
        return this;
    }

    public WriteBatch update(DocumentReference ref, String field, Object value, Object... moreFieldsAndValues) {
        writes.add(new Write(Kind.UPDATE, ref.getPath(), DocumentReference.pairs(field, value, moreFieldsAndValues), false));
        return this;
    }

    public WriteBatch delete(DocumentReference ref) {
        writes.add(new Write(Kind.DELETE, ref.getPath(), null, false));
        return this;
    }

    public Task<Void> commit() {
        FirebaseFirestoreException error = store.apply(new ArrayList<>(writes));
        // Here the batch is emptied and reusable and the task already complete; Firestore throws
        // IllegalStateException on any use after commit() and completes the task later.
        writes.clear();
        return error == null ? Tasks.forResult(null) : Tasks.forException(error);
    }
}
