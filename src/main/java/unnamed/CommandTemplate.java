package unnamed;

import java.util.Set;
import java.util.function.Function;

/**
 * The imports a keyword's generated line needs and the function that renders the line.
 */
public class CommandTemplate {
    private final Set<String> imports;
    private final Function<Command, String> renderer;

    /**
     * Both are kept as given; getImports returns the same set, not a copy.
     */
    public CommandTemplate(Set<String> imports, Function<Command, String> renderer) {
        this.imports = imports;
        this.renderer = renderer;
    }

    public Set<String> getImports() {
        return imports;
    }

    public String render(Command command) {
        return renderer.apply(command);
    }
}
