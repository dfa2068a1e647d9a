package unnamed;

import java.util.Set;

/**
 * One step as the code templates see it, read from its SheetContext: the test name, the page
 * object field of its element and its value.
 */
public class Command {
    /** Keywords whose value reads "name=expected". */
    private static final Set<String> NAMED_VALUES = Set.of("compareattribute2", "attributecontains", "comparecssvalue2", "cssvaluecontains");

    private final SheetContext context;

    public Command(SheetContext context) {
        this.context = context;
    }

    /**
     * Only the four keywords with an '=' in the value split; any other value goes whole to
     * getValue, and the attribute name is "".
     */
    private boolean isNamedValue() {
        return NAMED_VALUES.contains(context.getAction().replace(" ", "").toLowerCase()) && context.getValue().contains("=");
    }

    public String getObjectName() {
        return context.getTestName();
    }

    public String getLocator() {
        return context.buildLocatorName();
    }

    public String getValue() {
        String value = context.getValue();
        // Splits at the first '=': "data-x=a=b" gives the name "data-x" and the value "a=b".
        return isNamedValue() ? value.substring(value.indexOf('=') + 1) : value;
    }

    public String getAttributeName() {
        String value = context.getValue();
        return isNamedValue() ? value.substring(0, value.indexOf('=')) : "";
    }

    public String getTargetObject() {
        return context.getValue();
    }

    public String resolveTarget(String name) {
        return context.buildLocatorNameFor(name);
    }

    public ElementInfo getSecondary() {
        return context.getLocator();
    }
}
