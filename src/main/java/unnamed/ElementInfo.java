package unnamed;

import java.util.Objects;

/**
 * Mutable holder of an element's name, label and value, with no checks on any field. Equal when
 * all three fields are equal, so it can key a map.
 */
public class ElementInfo {

    /**
     * loadLocators stores the locator type in label and the locator text in value.
     */
    private String name;
    private String label;
    private String value;

    public ElementInfo(String name, String label, String value) {
        this.name = name;
        this.label = label;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ElementInfo)) return false;
        ElementInfo other = (ElementInfo) o;
        return Objects.equals(name, other.name) && Objects.equals(label, other.label) && Objects.equals(value, other.value);
    }

    @Override
    public int hashCode() {
        // The hash changes with any field, so change none while the object sits in a hash set or
        // keys a hash map.
        return Objects.hash(name, label, value);
    }
}
