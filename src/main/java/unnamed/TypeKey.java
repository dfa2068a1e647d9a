package unnamed;

import java.lang.reflect.Type;
import java.util.Objects;

/**
 * Names a type; two keys are equal when they name the same type.
 */
public class TypeKey {
    private final Type type;

    public TypeKey(Type type) {
        this.type = type;
    }

    /**
     * A key made with a null type matches nothing, not even null, yet two such keys still count as
     * equal.
     */
    public boolean matches(Type other) {
        return type != null && type.equals(other);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof TypeKey && Objects.equals(type, ((TypeKey) o).type);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(type);
    }

    @Override
    public String toString() {
        return String.valueOf(type);
    }
}
