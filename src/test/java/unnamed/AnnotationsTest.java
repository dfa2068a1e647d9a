/*
 * Checks the three forms of Annotations against real annotation instances: ArrayAnnotations over
 * reflected arrays, ListAnnotations as a live view of an entry list, and EmptyAnnotations. It
 * covers lookups by class and by TypeKey, retention filtering, removal by key, type listing and
 * per-parameter wrapping, with helpers that flatten a result into keys or loaded instances.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.annotation.Annotation;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;

class AnnotationsTest {
    @Retention(RetentionPolicy.RUNTIME) @Inherited @interface Shared { String value(); }
    @Retention(RetentionPolicy.RUNTIME) @interface Local {}
    @interface Unmarked {}

    @Shared("base") @Local static class Target {
        void call(@Local String a, String b) {}
    }

    /**
     * Reflection never returns a CLASS-retained annotation, so Unmarked is built by hand; its
     * anonymous class keeps Object's identity equals.
     */
    private static final Unmarked UNMARKED = new Unmarked() {
        public Class<? extends Annotation> annotationType() { return Unmarked.class; }
    };

    private static final TypeKey SHARED = new TypeKey(Shared.class), LOCAL = new TypeKey(Local.class);

    @Test
    void answersForTheAnnotationsOfAClass() {
        Annotations annotations = new Annotations.ArrayAnnotations(Target.class.getAnnotations());
        assertTrue(annotations.isPresent(Shared.class));
        assertFalse(annotations.isPresent(Unmarked.class));
        assertEquals("base", annotations.getAnnotation(Shared.class).load().value());
        // A missing annotation gives the shared EMPTY entry rather than null, and loading that
        // entry returns null.
        assertSame(AnnotationEntry.EMPTY, annotations.getAnnotation(Unmarked.class));
        assertNull(annotations.getAnnotation(Unmarked.class).load());
        assertTrue(annotations.containsType(LOCAL));
        assertEquals(LOCAL, annotations.getAnnotationByType(LOCAL).getKey());
    }

    @Test
    void filtersByRetentionAndLeavesOutTypes() {
        Annotations annotations = new Annotations.ArrayAnnotations(Target.class.getAnnotation(Shared.class), Target.class.getAnnotation(Local.class), UNMARKED);
        // Of the three entries only Unmarked has CLASS retention, so the first filter keeps one
        // and the runtime filter keeps Shared and Local.
        assertEquals(List.of(UNMARKED), types(annotations.filter(retention -> retention == RetentionPolicy.CLASS)));
        assertEquals(2, annotations.filter(retention -> retention == RetentionPolicy.RUNTIME).size());
        // Only inherited entries stay, and those named in the set go.
        assertEquals(List.of(SHARED), keys(annotations.without(Set.of())));
        // Shared is the only inherited entry, so naming its key leaves nothing.
        assertEquals(0, annotations.without(Set.of(SHARED)).size());
    }

    @Test
    void listsTypesInOrderAndWrapsParameterAnnotations() throws Exception {
        Annotation local = Target.class.getAnnotation(Local.class);
        // The duplicate Local stays and order is kept, so getTypes yields three keys.
        TypeList types = new Annotations.ArrayAnnotations(local, UNMARKED, local).getTypes();
        List<Object> listed = new ArrayList<>();
        types.forEach(listed::add);
        assertEquals(List.of(LOCAL, new TypeKey(Unmarked.class), LOCAL), listed);

        // getParameterAnnotations gives one array per parameter, here two; b carries none, so its
        // wrapper is empty.
        List<Annotations> parameters = Annotations.ArrayAnnotations.fromArrays(Target.class.getDeclaredMethod("call", String.class, String.class).getParameterAnnotations());
        assertEquals(2, parameters.size());
        assertTrue(parameters.get(0).isPresent(Local.class));
        assertEquals(0, parameters.get(1).size());
    }

    @Test
    void aListViewShowsLaterChangesAndTheEmptyFormHasNothing() {
        List<AnnotationEntry> entries = new ArrayList<>();
        // The view holds the list itself, so the entry added afterwards is found.
        Annotations view = new Annotations.ListAnnotations(entries);
        entries.add(AnnotationEntry.ForLoaded.of(UNMARKED));
        assertTrue(view.isPresent(Unmarked.class));
        assertEquals(RetentionPolicy.CLASS, view.getAnnotationByType(new TypeKey(Unmarked.class)).getRetention());

        Annotations empty = new Annotations.EmptyAnnotations();
        assertFalse(empty.isPresent(Unmarked.class) || empty.containsType(LOCAL));
        assertNull(empty.getAnnotation(Local.class).load());
        // Sizes are never negative, so a zero sum means each of the three is empty.
        assertEquals(0, empty.getTypes().size() + empty.filter(r -> true).size() + empty.without(Set.of()).size());
        assertEquals(3, Annotations.EmptyAnnotations.createEmpty(3).size());
    }

    private static List<Object> keys(Annotations annotations) {
        List<Object> keys = new ArrayList<>();
        annotations.forEach(entry -> keys.add(entry.getKey()));
        return keys;
    }

    /**
     * Loads each entry as a plain Annotation; the comparison with List.of(UNMARKED) therefore
     * needs load to hand back that same object, since equality there is identity.
     */
    private static List<Object> types(Annotations annotations) {
        List<Object> loaded = new ArrayList<>();
        annotations.forEach(entry -> loaded.add(entry.getAnnotation(Annotation.class).load()));
        return loaded;
    }
}
