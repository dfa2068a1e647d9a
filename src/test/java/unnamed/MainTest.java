package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class MainTest {

    @Test
    void runsAWorkbookAndWritesTheSummary() throws Exception {
        Workspace ws = new Workspace();
        ws.steps("login", new String[] {"Open home", "", "gotourl", "index.html"},
                new String[] {"Check heading", "heading", "comparetext", "Welcome", "", "id", "heading"});
        assertEquals(0, ws.run(), ws.console);
        assertEquals("login", ws.output("Run Summaries", 1, 1));
        assertEquals("2.0", ws.output("Run Summaries", 1, 2));
    }
}
