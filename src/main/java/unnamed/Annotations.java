package unnamed;

import java.lang.annotation.Annotation;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

/**
 * A list of annotation entries with helpers to look up, filter and list their types.
 */
public interface Annotations extends ListBase<AnnotationEntry, Annotations> {

    /**
     * Checks if the annotation is present
     * @param type The annotation to check
     * @return If the annotation is present
     */
    boolean isPresent(Class<? extends Annotation> type);

    /**
     * Checks if the type is contained within these annotations
     * @param type The type to find
     * @return If the annotation is present
     */
    boolean containsType(TypeKey type);

    /**
     * Gets the given annotation as a typed entry
     * @param type The annotation to find
     * @return The annotation, or an empty annotation if missing
     */
    <T extends Annotation> AnnotationEntry.Typed<T> getAnnotation(Class<T> type);

    /**
     * Gets the entry of the given annotation type
     * @param type The annotation to find
     * @return The annotation, or an empty annotation if missing
     */
    AnnotationEntry getAnnotationByType(TypeKey type);

    /**
     * Gets the inherited annotations whose types are not in the given set
     * @param toRemove The annotation types to leave out
     * @return The remaining inherited annotations
     */
    Annotations without(Set<? extends TypeKey> toRemove);

    /**
     * Gets all the annotations with the given retention
     * @param filter The retention filter
     * @return All the annotations with the retention level
     */
    Annotations filter(RetentionFilter<? super RetentionPolicy> filter);

    /**
     * Gets all the annotation types present
     * @return All the present annotations
     */
    TypeList getTypes();

    /**
     * Represents a set of annotations with no items
     */
    class EmptyAnnotations extends EmptyListBase<AnnotationEntry, Annotations> implements Annotations {
        /**
         * Creates empty sets of annotations.
         * @param n The number of times to create empty annotations
         * @return A list of n empty annotation lists
         */
        public static List<Annotations> createEmpty(int n) {
            // Each slot gets its own empty instance. n = 0 gives an empty list, and a negative n
            // makes the ArrayList constructor throw IllegalArgumentException.
            List<Annotations> list = new ArrayList<Annotations>(n);
            for(int i = 0; i < n; i++) {
                list.add(new EmptyAnnotations());
            }
            return list;
        }

        /** {@inheritDoc} */
        @Override
        public boolean isPresent(Class<? extends Annotation> type) {
            return false;
        }

        /** {@inheritDoc} */
        @Override
        public boolean containsType(TypeKey type) {
            return false;
        }

        /** {@inheritDoc} */
        @Override
        public <T extends Annotation> AnnotationEntry.Typed<T> getAnnotation(Class<T> type) {
            // Every annotation type gets the same shared EMPTY entry; the unchecked cast only
            // changes its static type.
            return (AnnotationEntry.Typed<T>) AnnotationEntry.EMPTY;
        }

        /** {@inheritDoc} */
        @Override
        public AnnotationEntry getAnnotationByType(TypeKey type) {
            return AnnotationEntry.EMPTY;
        }

        /** {@inheritDoc} */
        @Override
        public Annotations without(Set<? extends TypeKey> toRemove) {
            // There is nothing to remove or keep, so the same empty instance is returned for any
            // set or filter.
            return this;
        }

        /** {@inheritDoc} */
        @Override
        public Annotations filter(RetentionFilter<? super RetentionPolicy> filter) {
            return this;
        }

        /** {@inheritDoc} */
        @Override
        public TypeList getTypes() {
            // A new empty type list is created on each call.
            return new TypeList.Empty();
        }
    }

    /**
     * Represents a list of annotation entries
     */
    class ListAnnotations extends AbstractAnnotations {
        /**
         * Holds the caller's list as given, without a copy, so later changes to that list show
         * through here.
         */
        private final List<? extends AnnotationEntry> annotations;

        /**
         * Creates an annotations list from the given entries
         * @param annotations The annotations to get
         */
        public ListAnnotations(AnnotationEntry... annotations) {
            // Arrays.asList is backed by the varargs array and is fixed-size.
            this(Arrays.asList(annotations));
        }

        /**
         * Creates an annotations list from the given entries
         * @param annotations The annotations to get
         */
        public ListAnnotations(List<? extends AnnotationEntry> annotations) {
            this.annotations = annotations;
        }

        /**
         * Converts a list of entries into a list of annotation lists
         * @param source The sources to get
         * @return The annotation lists from the given sources
         */
        public static List<Annotations> fromLists(List<? extends List<? extends AnnotationEntry>> source) {
            // One ListAnnotations per inner list, in source order. The inner lists are wrapped as
            // they are, not copied.
            List<Annotations> result = new ArrayList<Annotations>(source.size());
            for(List<? extends AnnotationEntry> entries : source) {
                result.add(new ListAnnotations(entries));
            }
            return result;
        }

        /**
         * Gets the entry at the given index
         * @param index The index of the entry
         * @return The entry at the index
         */
        public AnnotationEntry getAnnotationAt(int index) {
            return annotations.get(index);
        }

        /** {@inheritDoc} */
        @Override
        public int size() {
            return annotations.size();
        }

        /** {@inheritDoc} */
        @Override
        public Object get(int index) {
            return getAnnotationAt(index);
        }
    }

    /**
     * Represents a list of loaded annotations
     */
    class ArrayAnnotations extends AbstractAnnotations {
        private final List<? extends Annotation> annotations;

        /**
         * Creates an annotations list from the given annotations
         * @param annotations The annotations to get
         */
        public ArrayAnnotations(Annotation... annotations) {
            this(Arrays.asList(annotations));
        }

        /**
         * Creates an annotations list from the given annotations
         * @param annotations The annotations to get
         */
        public ArrayAnnotations(List<? extends Annotation> annotations) {
            this.annotations = annotations;
        }

        /**
         * Creates an annotation list from a set of arrays
         * @param annotations The annotations to get
         * @return One annotation list per array
         */
        public static List<Annotations> fromArrays(Annotation[][] annotations) {
            List<Annotations> list = new ArrayList<Annotations>(annotations.length);
            for(Annotation[] array : annotations) {
                list.add(new ArrayAnnotations(array));
            }
            return list;
        }

        /**
         * Gets the entry for the annotation at the given index
         * @param index The index of the annotation
         * @return The entry wrapping the annotation
         */
        public AnnotationEntry getAnnotationAt(int index) {
            // Entries are not stored; each access wraps the loaded annotation again.
            return AnnotationEntry.ForLoaded.of(annotations.get(index));
        }

        /** {@inheritDoc} */
        @Override
        public int size() {
            return annotations.size();
        }

        /** {@inheritDoc} */
        @Override
        public Object get(int index) {
            return getAnnotationAt(index);
        }
    }

    /**
     * Base implementation that searches the entries in order
     */
    abstract class AbstractAnnotations extends AbstractListBase implements Annotations {

        /** {@inheritDoc} */
        @Override
        public boolean isPresent(Class<? extends Annotation> type) {
            // Scans in list order and stops at the first match, so with duplicate types the
            // earliest entry wins.
            for(AnnotationEntry anno : this) {
                if(anno.getKey().matches(type)) {
                    return true;
                }
            }
            return false;
        }

        /** {@inheritDoc} */
        @Override
        public boolean containsType(TypeKey type) {
            for(AnnotationEntry anno : this) {
                // Uses key equality, unlike isPresent and getAnnotation, which call matches
                // against the loaded class.
                if(anno.getKey().equals(type)) {
                    return true;
                }
            }
            return false;
        }

        /** {@inheritDoc} */
        @Override
        public <T extends Annotation> AnnotationEntry.Typed<T> getAnnotation(Class<T> type) {
            for(AnnotationEntry anno : this) {
                if(anno.getKey().matches(type)) {
                    // Returns the typed view of the first matching entry. A missing type falls
                    // through to the shared EMPTY entry.
                    return anno.getAnnotation(type);
                }
            }
            return (AnnotationEntry.Typed<T>) AnnotationEntry.EMPTY;
        }

        /** {@inheritDoc} */
        @Override
        public AnnotationEntry getAnnotationByType(TypeKey type) {
            for(AnnotationEntry anno : this) {
                if(anno.getKey().equals(type)) {
                    return anno;
                }
            }
            return AnnotationEntry.EMPTY;
        }

        /** {@inheritDoc} */
        @Override
        public Annotations without(Set<? extends TypeKey> toRemove) {
            // Keeps only entries that are inherited and not listed in toRemove. Non-inherited
            // entries are dropped even when not listed. Order is kept.
            List<AnnotationEntry> found = new ArrayList<AnnotationEntry>(size());
            for(AnnotationEntry anno : this) {
                if(!toRemove.contains(anno.getKey()) && anno.isInherited()) {
                    found.add(anno);
                }
            }
            return wrap(found);
        }

        /** {@inheritDoc} */
        @Override
        public Annotations filter(RetentionFilter<? super RetentionPolicy> filter) {
            // Always builds a new list, even when every entry matches, and keeps the original
            // order.
            List<AnnotationEntry> found = new ArrayList<AnnotationEntry>(size());
            for(AnnotationEntry anno : this) {
                if(filter.matches(anno.getRetention())) {
                    found.add(anno);
                }
            }
            return wrap(found);
        }

        /**
         * Wraps the given set of annotations
         * @param toWrap The annotations to wrap
         * @return The wrapped instance
         */
        protected Annotations wrap(List<AnnotationEntry> toWrap) {
            // without, filter and wrapList all build their results here, so a subclass can
            // override this to return its own list type.
            return new ListAnnotations(toWrap);
        }

        /** {@inheritDoc} */
        @Override
        public TypeList getTypes() {
            // Keeps order and duplicates: two entries of one type give that type twice.
            List<TypeKey> all = new ArrayList<TypeKey>(size());
            for(AnnotationEntry entry : this) {
                all.add(entry.getKey());
            }
            return new TypeList.Listed(all);
        }

        /** {@inheritDoc} */
        @Override
        protected ListBase wrapList(List list) {
            // Unchecked cast. The list is assumed to hold only AnnotationEntry elements.
            return wrap((List<AnnotationEntry>) list);
        }
    }
}
