/*
 * Holds two untyped values, either of which may be null, with value equality so that pairs can
 * serve as map keys or set members.
 */
package util.model;

import java.util.Objects;

public final class Pair {
    public final Object first;
    public final Object second;

    public Pair(Object first, Object second) {
        this.first = first;
        this.second = second;
    }

    /**
     * Either field may be null, and Objects.equals treats two nulls as equal.
     */
    @Override
    public final boolean equals(Object obj) {
        // Also rejects null, and because the class is final no subclass can break the symmetry of
        // equals.
        if (!(obj instanceof Pair)) {
            return false;
        }
        Pair pair = (Pair) obj;
        return Objects.equals(pair.first, this.first) && Objects.equals(pair.second, this.second);
    }

    @Override
    public final int hashCode() {
        Object first = this.first;
        int hashCode = first == null ? 0 : first.hashCode();
        Object second = this.second;
        // XOR makes swapped pairs hash alike. For example, (a, b) and (b, a) collide, and (x, x)
        // always hashes to 0.
        return hashCode ^ (second != null ? second.hashCode() : 0);
    }

    @Override
    public final String toString() {
        // Prints null fields as null, for example Pair{a null}.
        return "Pair{" + this.first + " " + this.second + "}";
    }
}
