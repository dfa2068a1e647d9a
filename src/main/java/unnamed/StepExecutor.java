package unnamed;

import java.util.Map;

/**
 * Runs the keyword of one step (column C) in the browser.
 */
public class StepExecutor {

    public static ResultType execute(SheetContext context, ReportWriter reporter) {
        return ResultType.UNDETERMINED;
    }

    /** Runs the step, then adds its generated test method when the keyword has a template. */
    public static ResultType executeWithGenerator(SheetContext context, ReportWriter reporter, TestGenerator generator) {
        ResultType result = execute(context, reporter);
        CommandTemplate template = null;
        // Keys are matched ignoring case, so the camel-case keys (scrollToBottom) are found too.
        for (Map.Entry<String, CommandTemplate> entry : CommandTemplates.commands.entrySet())
            if (entry.getKey().equalsIgnoreCase(context.getSkipCount().replace(" ", "")))
                template = entry.getValue();
        if (template != null) {
            int n = context.getResultWriter().getPassCount() + 1;
            generator.addTestMethod(String.format("\t@Test(priority = %d)\n\tpublic void step%d() {\n%s\n\t}\n", n, n, template.render(new Command(context))));
            generator.addImports(template.getImports());
        }
        return result;
    }
}
