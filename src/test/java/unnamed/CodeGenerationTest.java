/*
 * Runs the program with Java file setup turned on and checks three generated sources: a page
 * object with a By field per located element, a test object, and a test class in which each step
 * becomes its own prioritised @Test method.
 */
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
        // The page object and the test object each go to their own folder.
        ws.config("Java File Setup", 2, 1, "pages");
        ws.config("Java File Setup", 3, 1, "objects");
        // Both target folders exist before the run, matching the folder names set in the config
        // rows above.
        Files.createDirectories(ws.dir.resolve("pages"));
        Files.createDirectories(ws.dir.resolve("objects"));
        ws.steps("login page", new String[] {"Open home", "", "gotourl", "index.html"},
                new String[] {"Wait", "", "delay", "500.0"},
                new String[] {"Check title", "", "comparetitle", "Say \"hi\" \\ there", "q"},
                new String[] {"Check id", "heading", "compareattribute2", "id=heading", "", "css selector", "#heading"},
                new String[] {"Check text", "heading", "comparetextjsoup", "Welcome"},
                new String[] {"Scroll down", "", "scrolltobottom", "0"},
                new String[] {"", "banner", "", "", "", "data-test", "b"});
        assertEquals(0, ws.run(), ws.console);

        // The sheet name login page turns into the class prefix Loginpage.
        String pageObject = Files.readString(ws.dir.resolve("pages/LoginpagePageObject.java"));
        assertTrue(pageObject.contains("public By sheetStepsHeading = By.cssSelector(\"#heading\");"), pageObject);
        // A locator type the generator doesn't know still gives a field that compiles.
        assertTrue(pageObject.contains("public By sheetStepsBanner = null;\n"), pageObject);
        assertTrue(Files.exists(ws.dir.resolve("objects/LoginpageTestObject.java")));

        String test = Files.readString(ws.dir.resolve("output/LoginpageTest.java"));
        assertTrue(test.contains("private LoginpageTestObject loginpageTestObject;"), test);
        String[] lines = {
                "loginpageTestObject.goToUrl(StringUtil.convertUrl(\"index.html\", baseUrl));",
                "loginpageTestObject.delay(500);",
                "loginpageTestObject.compareTitle(\"Say \\\"hi\\\" \\\\ there\");",
                "loginpageTestObject.compareAttribute(loginpagePageObject.sheetStepsHeading, \"id\", \"heading\");",
                "loginpageTestObject.compareTextJsoup(\"#heading\", \"Welcome\");",
                "loginpageTestObject.scrollToBottom(0);"};
        // Each step must start its own method, in order: searching from the last match and
        // requiring a later position rules out reordered or merged methods.
        int at = 0;
        for (int n = 1; n <= lines.length; n++) {
            int method = test.indexOf("@Test(priority = " + n + ")\n\tpublic void step" + n + "() {\n\t\t" + lines[n - 1], at);
            assertTrue(method > at, "step " + n + " in\n" + test);
            at = method;
        }
    }
}
