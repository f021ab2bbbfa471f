/*
 * Keeps only a name; the type parameter exists at compile time alone, and the name is what getName
 * and toString report.
 */
package us.brinonex.elsa.global;

/**
 * A GlobalContext key that carries the type of the value bound under it. Keys are compared by
 * identity, so each constant names its own binding.
 */
public final class TypedKey<T> {

    private final String name;

    public TypedKey(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return name;
    }
}
