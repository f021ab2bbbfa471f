// Stand-in for Firestore's DocumentReference (not served by Maven Central): a path into the
// in-memory FirebaseFirestore stand-in.
package com.google.firebase.firestore;

import android.app.Activity;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.LinkedHashMap;
import java.util.Map;

public class DocumentReference {
    final FirebaseFirestore store;
    private final String path;

    DocumentReference(FirebaseFirestore store, String path) {
        this.store = store;
        this.path = path;
    }

    public String getId() {
        return path.substring(path.lastIndexOf('/') + 1);
    }

    public String getPath() {
        return path;
    }

    public FirebaseFirestore getFirestore() {
        return store;
    }

    public CollectionReference collection(String name) {
        return new CollectionReference(store, path + "/" + name);
    }

    public Task<DocumentSnapshot> get() {
        return Tasks.forResult(new DocumentSnapshot(this, store.read(path)));
    }

    public Task<Void> set(Object data) {
        return store.batch().set(this, data).commit();
    }

    public Task<Void> set(Object data, SetOptions options) {
        return store.batch().set(this, data, options).commit();
    }

    public Task<Void> update(Map<String, Object> data) {
        return store.batch().update(this, data).commit();
    }

    public Task<Void> update(String field, Object value, Object... moreFieldsAndValues) {
        return store.batch().update(this, field, value, moreFieldsAndValues).commit();
    }

    public Task<Void> delete() {
        return store.batch().delete(this).commit();
    }

    public ListenerRegistration addSnapshotListener(EventListener<DocumentSnapshot> listener) {
        final boolean[] active = {true};
        final Runnable watcher = () -> {
            if (active[0]) {
                listener.onEvent(new DocumentSnapshot(this, store.read(path)), null);
            }
        };
        // The watcher runs after every commit to any path, so this listener gets a snapshot even
        // when its document did not change, unlike the SDK.
        store.watchers.add(watcher);
        store.post(watcher);
        return () -> {
            active[0] = false;
            store.watchers.remove(watcher);
        };
    }

    public ListenerRegistration addSnapshotListener(Activity activity, EventListener<DocumentSnapshot> listener) {
        // The activity is ignored, so the listener stays registered after the activity stops,
        // whereas the SDK removes it then.
        return addSnapshotListener(listener);
    }

    static Map<String, Object> pairs(String field, Object value, Object[] more) {
        Map<String, Object> data = new LinkedHashMap<>();
        data.put(field, value);
        for (int i = 0; more != null && i + 1 < more.length; i += 2) {
            data.put(String.valueOf(more[i]), more[i + 1]);
        }
        return data;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof DocumentReference && ((DocumentReference) o).path.equals(path);
    }

    @Override
    public int hashCode() {
        return path.hashCode();
    }
}
