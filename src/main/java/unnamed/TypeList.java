/*
 * Gives type keys a list form: Empty comes from EmptyListBase, and Listed reads size and elements
 * straight from the list it holds, so later changes to that list show through.
 */
package unnamed;

import java.util.List;

/**
 * A list of type keys.
 */
public interface TypeList extends ListBase<TypeKey, TypeList> {

    class Empty extends EmptyListBase<TypeKey, TypeList> implements TypeList {
    }

    class Listed extends AbstractListBase implements TypeList {
        private final List<TypeKey> types;

        public Listed(List<TypeKey> types) {
            this.types = types;
        }

        @Override
        public int size() {
            return types.size();
        }

        @Override
        public Object get(int index) {
            return types.get(index);
        }

        @Override
        protected ListBase wrapList(List list) {
            // Unchecked cast: an element that is not a TypeKey fails only when it is used as one.
            return new Listed((List<TypeKey>) list);
        }
    }
}
