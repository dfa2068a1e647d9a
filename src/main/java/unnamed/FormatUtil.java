package unnamed;

/**
 * Formats the parts of a command for the generated test code.
 */
public class FormatUtil {

    /** The variable name TestGenerator declares for the object, without its suffix. */
    public static String formatObjectName(String name) {
        // For example, "my field" gives "myfield".
        return CommandCodeFormatter.toVariableName(CommandCodeFormatter.capitalize(name));
    }

    public static String escapeString(String s) {
        return CommandCodeFormatter.escape(s);
    }

    /** Trimmed, with a whole number's ".0" dropped: "500.0" gives "500". */
    public static String formatRaw(String s) {
        String raw = s.trim();
        // "-3.00" gives "-3"; "2.50" and "1.0E7" stay unchanged.
        return raw.matches("-?[0-9]+\\.0+") ? raw.substring(0, raw.indexOf('.')) : raw;
    }
}
