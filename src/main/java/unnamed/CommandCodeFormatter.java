package unnamed;

/**
 * Turns sheet text into Java names, Java string literals and file names.
 */
public class CommandCodeFormatter {

    /** First letter upper case; characters that cannot stand in a Java name are dropped. */
    public static String capitalize(String s) {
        // Null reads as "". For example, "my field-1" gives "Myfield1".
        StringBuilder name = new StringBuilder();
        for (char c : (s == null ? "" : s).toCharArray())
            if (Character.isJavaIdentifierPart(c) && !Character.isIdentifierIgnorable(c))
                name.append(name.length() == 0 ? Character.toUpperCase(c) : c);
        return name.toString();
    }

    /** First letter lower case. */
    public static String toVariableName(String s) {
        // An empty string stays empty.
        return s.isEmpty() ? s : Character.toLowerCase(s.charAt(0)) + s.substring(1);
    }

    /** The text as it stands between the quotes of a Java string literal. */
    public static String escape(String s) {
        // Backslashes are doubled first, so the backslashes added before quotes and control
        // characters are not doubled again.
        return s.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n").replace("\r", "\\r").replace("\t", "\\t");
    }

    /** A form that is safe in a file name. */
    public static String format(String s) {
        // For example, "a b/c.txt" gives "a_b_c.txt".
        return s.replaceAll("[^A-Za-z0-9._-]", "_");
    }

    /** A step is run when it has an action; rows that only define a locator are skipped. */
    public static boolean isApplicable(SheetContext context, String codes) {
        // An action of only whitespace counts as none.
        return context.getAction().trim().length() > 0;
    }
}
