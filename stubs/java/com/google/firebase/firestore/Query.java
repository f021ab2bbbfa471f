// Stand-in for Firestore's Query (not served by Maven Central): filters, ordering and limits run
// over the documents of one collection of the in-memory FirebaseFirestore stand-in.
package com.google.firebase.firestore;

import android.app.Activity;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Query {
    public enum Direction { ASCENDING, DESCENDING }

    private interface Filter {
        boolean test(DocumentSnapshot doc);
    }

    final FirebaseFirestore store;
    final String collectionPath;
    private final List<Filter> filters;
    private final List<Object[]> orders;
    private final long limit;

    Query(FirebaseFirestore store, String collectionPath) {
        this(store, collectionPath, new ArrayList<>(), new ArrayList<>(), -1);
    }

    private Query(FirebaseFirestore store, String collectionPath, List<Filter> filters, List<Object[]> orders, long limit) {
        this.store = store;
        this.collectionPath = collectionPath;
        this.filters = filters;
        this.orders = orders;
        this.limit = limit;
    }

    private Query with(Filter filter) {
        List<Filter> f = new ArrayList<>(filters);
        f.add(filter);
        return new Query(store, collectionPath, f, orders, limit);
    }

    private static Object field(DocumentSnapshot doc, String name) {
        return FieldPath.DOCUMENT_ID.equals(name) ? doc.getId() : doc.get(name);
    }

    private static boolean same(Object a, Object b) {
        Object x = FirebaseFirestore.Values.copy(a);
        Object y = FirebaseFirestore.Values.copy(b);
        if (x instanceof Number && y instanceof Number) {
            return ((Number) x).doubleValue() == ((Number) y).doubleValue();
        }
        return x == null ? y == null : x.equals(y);
    }

    public Query whereEqualTo(String field, Object value) {
        return with(doc -> same(field(doc, field), value));
    }

    public Query whereEqualTo(FieldPath field, Object value) {
        return whereEqualTo(field.name, value);
    }

    public Query whereIn(String field, List<?> values) {
        // An empty values list is accepted here and matches no document, while Firestore rejects
        // an empty list for an in filter.
        return with(doc -> {
            Object v = field(doc, field);
            for (Object candidate : values) {
                if (same(v, candidate)) {
                    return true;
                }
            }
            return false;
        });
    }

    public Query whereIn(FieldPath field, List<?> values) {
        return whereIn(field.name, values);
    }

    public Query orderBy(String field, Direction direction) {
        List<Object[]> o = new ArrayList<>(orders);
        o.add(new Object[]{field, direction});
        // Like Firestore, ordering by a field leaves out documents that lack it.
        List<Filter> f = new ArrayList<>(filters);
        f.add(doc -> field(doc, field) != null);
        return new Query(store, collectionPath, f, o, limit);
    }

    public Query orderBy(String field) {
        return orderBy(field, Direction.ASCENDING);
    }

    public Query limit(long limit) {
        // No check on the count here: 0 returns no documents and a negative value means no limit,
        // while Firestore throws IllegalArgumentException for any limit that is not positive.
        return new Query(store, collectionPath, filters, orders, limit);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static int compare(Object a, Object b) {
        if (a instanceof Number && b instanceof Number) {
            return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        }
        if (a instanceof Date && b instanceof Date) {
            return ((Date) a).compareTo((Date) b);
        }
        if (a instanceof Comparable && b != null && a.getClass() == b.getClass()) {
            return ((Comparable) a).compareTo(b);
        }
        // Values of different types are ordered by their text here, whereas Firestore orders by
        // type first: true against 5 compares "true" with "5" and sorts 5 first, but in Firestore
        // booleans come before numbers.
        return String.valueOf(a).compareTo(String.valueOf(b));
    }

    List<DocumentSnapshot> run() {
        List<DocumentSnapshot> out = new ArrayList<>();
        for (DocumentSnapshot doc : store.list(collectionPath)) {
            boolean keep = true;
            for (Filter f : filters) {
                if (!f.test(doc)) {
                    keep = false;
                    break;
                }
            }
            if (keep) {
                out.add(doc);
            }
        }
        if (!orders.isEmpty()) {
            Collections.sort(out, (a, b) -> {
                for (Object[] order : orders) {
                    String name = (String) order[0];
                    int c = compare(field(a, name), field(b, name));
                    if (c != 0) {
                        return order[1] == Direction.DESCENDING ? -c : c;
                    }
                }
                return 0;
            });
        }
        if (limit >= 0 && out.size() > limit) {
            out = new ArrayList<>(out.subList(0, (int) limit));
        }
        return out;
    }

    public Task<QuerySnapshot> get() {
        // The query runs now and the task is already complete, unlike Firestore, whose get()
        // finishes later and can fail.
        List<DocumentSnapshot> docs = run();
        List<DocumentChange> changes = new ArrayList<>();
        for (int i = 0; i < docs.size(); i++) {
            changes.add(new DocumentChange(DocumentChange.Type.ADDED, (QueryDocumentSnapshot) docs.get(i), -1, i));
        }
        return Tasks.forResult(new QuerySnapshot(this, docs, changes));
    }

    public ListenerRegistration addSnapshotListener(EventListener<QuerySnapshot> listener) {
        final boolean[] active = {true};
        final boolean[] seen = {false};
        final Map<String, Map<String, Object>> last = new LinkedHashMap<>();
        final Runnable watcher = () -> {
            if (!active[0]) {
                return;
            }
            List<DocumentSnapshot> docs = run();
            List<DocumentChange> changes = new ArrayList<>();
            Map<String, Map<String, Object>> now = new LinkedHashMap<>();
            List<String> oldIds = new ArrayList<>(last.keySet());
            for (int i = 0; i < docs.size(); i++) {
                DocumentSnapshot d = docs.get(i);
                now.put(d.getId(), d.getData());
                if (!last.containsKey(d.getId())) {
                    changes.add(new DocumentChange(DocumentChange.Type.ADDED, (QueryDocumentSnapshot) d, -1, i));
                } else if (!last.get(d.getId()).equals(d.getData())) {
                    changes.add(new DocumentChange(DocumentChange.Type.MODIFIED, (QueryDocumentSnapshot) d, oldIds.indexOf(d.getId()), i));
                }
            }
            for (Map.Entry<String, Map<String, Object>> e : last.entrySet()) {
                if (!now.containsKey(e.getKey())) {
                    DocumentReference ref = new DocumentReference(store, collectionPath + "/" + e.getKey());
                    changes.add(new DocumentChange(DocumentChange.Type.REMOVED, new QueryDocumentSnapshot(ref, e.getValue()), oldIds.indexOf(e.getKey()), -1));
                }
            }
            boolean first = !seen[0];
            seen[0] = true;
            last.clear();
            last.putAll(now);
            if (first || !changes.isEmpty()) {
                // The error argument is always null here; Firestore passes a
                // FirebaseFirestoreException instead of a snapshot when the listen fails.
                listener.onEvent(new QuerySnapshot(this, docs, changes), null);
            }
        };
        store.watchers.add(watcher);
        store.post(watcher);
        return () -> {
            active[0] = false;
            store.watchers.remove(watcher);
        };
    }

    public ListenerRegistration addSnapshotListener(Activity activity, EventListener<QuerySnapshot> listener) {
        // The activity is ignored, so the listener stays until remove() is called, whereas
        // Firestore removes an activity-scoped listener when the activity stops.
        return addSnapshotListener(listener);
    }
}
