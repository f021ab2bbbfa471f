// Stand-in for Firestore's FieldValue sentinels (not served by Maven Central), resolved by the
// in-memory FirebaseFirestore stand-in when a write is applied.
package com.google.firebase.firestore;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public abstract class FieldValue {
    abstract Object resolve(Object current, Date now);

    boolean isDelete() {
        return false;
    }

    public static FieldValue delete() {
        return new FieldValue() {
            @Override
            Object resolve(Object current, Date now) {
                return null;
            }

            @Override
            boolean isDelete() {
                return true;
            }
        };
    }

    public static FieldValue serverTimestamp() {
        return new FieldValue() {
            @Override
            Object resolve(Object current, Date now) {
                // Resolves to the local commit time as a Date, where the real service stores the
                // server's time as a Timestamp.
                return new Date(now.getTime());
            }
        };
    }

    public static FieldValue increment(long by) {
        return new FieldValue() {
            @Override
            Object resolve(Object current, Date now) {
                if (current instanceof Double) {
                    return (Double) current + by;
                }
                return (current instanceof Number ? ((Number) current).longValue() : 0L) + by;
            }
        };
    }

    public static FieldValue increment(double by) {
        return new FieldValue() {
            @Override
            Object resolve(Object current, Date now) {
                return (current instanceof Number ? ((Number) current).doubleValue() : 0D) + by;
            }
        };
    }

    public static FieldValue arrayUnion(Object... elements) {
        return new FieldValue() {
            @Override
            @SuppressWarnings("unchecked")
            Object resolve(Object current, Date now) {
                List<Object> out = current instanceof List ? new ArrayList<>((List<Object>) current) : new ArrayList<>();
                for (Object o : elements) {
                    Object v = FirebaseFirestore.Values.copy(o);
                    if (!out.contains(v)) {
                        out.add(v);
                    }
                }
                return out;
            }
        };
    }

    public static FieldValue arrayRemove(Object... elements) {
        return new FieldValue() {
            @Override
            @SuppressWarnings("unchecked")
            Object resolve(Object current, Date now) {
                List<Object> out = current instanceof List ? new ArrayList<>((List<Object>) current) : new ArrayList<>();
                out.removeAll(Arrays.asList(elements));
                return out;
            }
        };
    }
}
