package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;

import org.junit.jupiter.api.Test;

class CodeGenerationTest {

    @Test
    void writesTheTestPageObjectAndTestObjectSources() throws Exception {
        Workspace ws = new Workspace();
        ws.config("Java File Setup", 0, 1, "yes");
        ws.steps("login page", new String[] {"Open home", "", "gotourl", "index.html"},
                new String[] {"Wait", "", "delay", "500.0"},
                new String[] {"Check title", "", "comparetitle", "Say \"hi\" \\ there", "q"},
                new String[] {"Check id", "heading", "compareattribute2", "id=heading", "", "css selector", "#heading"},
                new String[] {"Check text", "heading", "comparetextjsoup", "Welcome"},
                new String[] {"Scroll down", "", "scrolltobottom", "0"});
        assertEquals(0, ws.run(), ws.console);

        String pageObject = Files.readString(ws.dir.resolve("output/LoginpagePageObject.java"));
        assertTrue(pageObject.contains("public By sheetStepsHeading = By.cssSelector(\"#heading\");"), pageObject);
        assertTrue(Files.exists(ws.dir.resolve("output/LoginpageTestObject.java")));

        String test = Files.readString(ws.dir.resolve("output/LoginpageTest.java"));
        assertTrue(test.contains("private LoginpageTestObject loginpageTestObject;"), test);
        String[] lines = {
                "loginpageTestObject.goToUrl(StringUtil.convertUrl(\"index.html\", baseUrl));",
                "loginpageTestObject.delay(500);",
                "loginpageTestObject.compareTitle(\"Say \\\"hi\\\" \\\\ there\");",
                "loginpageTestObject.compareAttribute(loginpagePageObject.sheetStepsHeading, \"id\", \"heading\");",
                "loginpageTestObject.compareTextJsoup(\"#heading\", \"Welcome\");",
                "loginpageTestObject.scrollToBottom(0);"};
        int at = 0;
        for (int n = 1; n <= lines.length; n++) {
            int method = test.indexOf("@Test(priority = " + n + ")\n\tpublic void step" + n + "() {\n\t\t" + lines[n - 1], at);
            assertTrue(method > at, "step " + n + " in\n" + test);
            at = method;
        }
    }
}
