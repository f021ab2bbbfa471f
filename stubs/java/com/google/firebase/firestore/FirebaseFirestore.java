// Stand-in for Cloud Firestore (not served by Maven Central): one in-memory store per process
// holding documents by path, running the reads, writes, batches, queries and snapshot listeners
// the app makes. Results are delivered on the main thread like the SDK does. It starts holding the
// study-set tags (custom_list_tags) whose ids the app names (CustomListFirestoreHelper.TAG_ID_*).
package com.google.firebase.firestore;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class FirebaseFirestore {
    private static FirebaseFirestore instance;
    /** The study-set tags: id and name, in their order. */
    private static final String[][] CUSTOM_LIST_TAGS = {{"travel", "Travel"}, {"business", "Business"},
            {"exams", "Exams"}, {"food", "Food"}, {"culture", "Culture"}, {"entertainment", "Entertainment"}, {"other", "Other"}};

    final TreeMap<String, Map<String, Object>> documents = new TreeMap<>();
    final List<Runnable> watchers = new CopyOnWriteArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    FirebaseFirestore() {
        for (int i = 0; i < CUSTOM_LIST_TAGS.length; i++) {
            Map<String, Object> tag = new LinkedHashMap<>();
            tag.put("tag_id", CUSTOM_LIST_TAGS[i][0]);
            tag.put("order", (long) i + 1);
            tag.put("category_list_order", (long) i + 1);
            tag.put("tag_name", CUSTOM_LIST_TAGS[i][1]);
            documents.put("custom_list_tags/" + CUSTOM_LIST_TAGS[i][0], tag);
        }
    }

    public static synchronized FirebaseFirestore getInstance() {
        if (instance == null) {
            instance = new FirebaseFirestore();
        }
        return instance;
    }

    public CollectionReference collection(String path) {
        // No path check is made, while the SDK throws IllegalArgumentException when the path has
        // an even number of segments.
        return new CollectionReference(this, path);
    }

    public DocumentReference document(String path) {
        return new DocumentReference(this, path);
    }

    public WriteBatch batch() {
        return new WriteBatch(this);
    }

    void post(Runnable r) {
        mainHandler.post(r);
    }

    synchronized Map<String, Object> read(String path) {
        Map<String, Object> data = documents.get(path);
        return data == null ? null : Values.copyMap(data);
    }

    /** Documents directly inside the collection at collectionPath, in id order. */
    synchronized List<DocumentSnapshot> list(String collectionPath) {
        List<DocumentSnapshot> out = new ArrayList<>();
        String prefix = collectionPath + "/";
        for (Map.Entry<String, Map<String, Object>> e : documents.tailMap(prefix).entrySet()) {
            String path = e.getKey();
            if (!path.startsWith(prefix)) {
                break;
            }
            if (path.indexOf('/', prefix.length()) < 0) {
                out.add(new QueryDocumentSnapshot(new DocumentReference(this, path), Values.copyMap(e.getValue())));
            }
        }
        return out;
    }

    /**
     * Applies the writes of one commit all together, then tells every listener; an update of a
     * missing document fails the whole commit and nothing is written.
     */
    FirebaseFirestoreException apply(List<WriteBatch.Write> writes) {
        Date now = new Date();
        synchronized (this) {
            for (WriteBatch.Write w : writes) {
                if (w.kind == WriteBatch.Kind.UPDATE && !documents.containsKey(w.path) && !createdEarlier(writes, w)) {
                    return new FirebaseFirestoreException("No document to update: " + w.path,
                            FirebaseFirestoreException.Code.NOT_FOUND);
                }
            }
            for (WriteBatch.Write w : writes) {
                Map<String, Object> current = documents.get(w.path);
                switch (w.kind) {
                    case SET:
                        Map<String, Object> base = w.merge && current != null ? current : new LinkedHashMap<>();
                        documents.put(w.path, Values.applyFields(base, w.data, now));
                        break;
                    case UPDATE:
                        documents.put(w.path, Values.applyFields(current, w.data, now));
                        break;
                    case DELETE:
                        documents.remove(w.path);
                        break;
                }
            }
        }
        // Every registered listener is run after any commit, whatever paths it touched, while the
        // SDK only notifies listeners whose results changed.
        for (Runnable watcher : watchers) {
            post(watcher);
        }
        return null;
    }

    private static boolean createdEarlier(List<WriteBatch.Write> writes, WriteBatch.Write update) {
        for (WriteBatch.Write w : writes) {
            if (w == update) {
                return false;
            }
            if (w.kind == WriteBatch.Kind.SET && w.path.equals(update.path)) {
                return true;
            }
        }
        return false;
    }

    static class Values {
        static Map<String, Object> copyMap(Map<String, Object> in) {
            Map<String, Object> out = new LinkedHashMap<>();
            for (Map.Entry<String, Object> e : in.entrySet()) {
                out.put(e.getKey(), copy(e.getValue()));
            }
            return out;
        }

        @SuppressWarnings("unchecked")
        static Object copy(Object v) {
            if (v instanceof Map) {
                return copyMap((Map<String, Object>) v);
            }
            if (v instanceof List) {
                List<Object> out = new ArrayList<>();
                for (Object o : (List<Object>) v) {
                    out.add(copy(o));
                }
                return out;
            }
            if (v instanceof Integer || v instanceof Short || v instanceof Byte) {
                return ((Number) v).longValue();
            }
            if (v instanceof Float) {
                return ((Float) v).doubleValue();
            }
            if (v instanceof Date) {
                return new Date(((Date) v).getTime());
            }
            return v;
        }

        /** Writes fields into a copy of base; dotted names reach into nested maps. */
        @SuppressWarnings("unchecked")
        static Map<String, Object> applyFields(Map<String, Object> base, Map<String, Object> fields, Date now) {
            Map<String, Object> out = copyMap(base);
            for (Map.Entry<String, Object> e : fields.entrySet()) {
                String[] parts = e.getKey().split("\\.");
                Map<String, Object> target = out;
                for (int i = 0; i < parts.length - 1; i++) {
                    Object next = target.get(parts[i]);
                    if (!(next instanceof Map)) {
                        next = new LinkedHashMap<String, Object>();
                        target.put(parts[i], next);
                    }
                    target = (Map<String, Object>) next;
                }
                String name = parts[parts.length - 1];
                Object value = e.getValue();
                if (value instanceof FieldValue) {
                    FieldValue fv = (FieldValue) value;
                    if (fv.isDelete()) {
                        target.remove(name);
                    } else {
                        target.put(name, fv.resolve(target.get(name), now));
                    }
                } else {
                    target.put(name, copy(value));
                }
            }
            return out;
        }
    }
}
