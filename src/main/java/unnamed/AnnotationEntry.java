package unnamed;

import java.lang.annotation.Annotation;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * One annotation of a list: its type, whether it is inherited and its retention.
 */
public interface AnnotationEntry {

    /** The entry of an annotation that is absent. */
    AnnotationEntry EMPTY = new Empty();

    TypeKey getKey();

    boolean isInherited();

    RetentionPolicy getRetention();

    /** The entry as the given annotation type, or EMPTY when it is of another type. */
    <T extends Annotation> Typed<T> getAnnotation(Class<T> type);

    interface Typed<T extends Annotation> extends AnnotationEntry {
        /** The annotation itself; null for EMPTY. */
        T load();
    }

    class Empty implements Typed<Annotation> {
        @Override
        public TypeKey getKey() {
            // Every call returns a new key, here over a null type.
            return new TypeKey(null);
        }

        @Override
        public boolean isInherited() {
            return false;
        }

        @Override
        public RetentionPolicy getRetention() {
            // CLASS, the same level ForLoaded reports for a type with no @Retention.
            return RetentionPolicy.CLASS;
        }

        @Override
        public <T extends Annotation> Typed<T> getAnnotation(Class<T> type) {
            // The unchecked cast holds for any T, because the only T-typed result, load, is null.
            return (Typed<T>) this;
        }

        @Override
        public Annotation load() {
            return null;
        }
    }

    /** The entry of an annotation loaded from a class file. */
    class ForLoaded<T extends Annotation> implements Typed<T> {
        private final T annotation;

        /**
         * Instances come only from of and getAnnotation.
         */
        private ForLoaded(T annotation) {
            this.annotation = annotation;
        }

        public static AnnotationEntry of(Annotation annotation) {
            return new ForLoaded<Annotation>(annotation);
        }

        @Override
        public TypeKey getKey() {
            // A new key on each call, built from the annotation's type.
            return new TypeKey(annotation.annotationType());
        }

        @Override
        public boolean isInherited() {
            // Reads @Inherited on the annotation's type, not on the element that carries the
            // annotation.
            return annotation.annotationType().isAnnotationPresent(Inherited.class);
        }

        /** From the type's @Retention; CLASS when it has none. */
        @Override
        public RetentionPolicy getRetention() {
            Retention retention = annotation.annotationType().getAnnotation(Retention.class);
            return retention == null ? RetentionPolicy.CLASS : retention.value();
        }

        @Override
        public <S extends Annotation> Typed<S> getAnnotation(Class<S> type) {
            // A new entry over the same annotation, typed as S; an annotation of any other type
            // gives EMPTY.
            return type.isInstance(annotation) ? new ForLoaded<S>(type.cast(annotation)) : (Typed<S>) EMPTY;
        }

        @Override
        public T load() {
            return annotation;
        }
    }
}
