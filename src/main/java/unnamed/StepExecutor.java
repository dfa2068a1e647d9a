/*
 * Maps a step's keyword to a Selenium or jsoup operation and turns the result into a ResultType.
 * execute runs one branch of a switch, and every failed check or exception goes through fail or
 * record, so ReportWriter.recordResultDefault writes the row and chooses the returned result.
 * Element lookups pass the step's ElementInfo through known and by to findElement. Elements named
 * in a value come from the ResultWriter's locator map, which DriverFactory.loadLocators sets.
 * executeWithGenerator wraps execute and then appends a test method rendered from
 * CommandTemplates.
 */
package unnamed;

import java.time.Duration;
import java.util.Arrays;
import java.util.Map;
import java.util.Set;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;
import org.openqa.selenium.By;
import org.openqa.selenium.Dimension;
import org.openqa.selenium.JavascriptExecutor;
import org.openqa.selenium.Keys;
import org.openqa.selenium.Rectangle;
import org.openqa.selenium.WebDriver;
import org.openqa.selenium.WebElement;
import org.openqa.selenium.interactions.Actions;
import org.openqa.selenium.support.ui.ExpectedConditions;
import org.openqa.selenium.support.ui.Select;
import org.openqa.selenium.support.ui.WebDriverWait;

/**
 * Runs the keyword of one step (column C) in the browser.
 */
public class StepExecutor {

    /**
     * Runs the step's keyword with its value (column D) on its element (column B). A check that
     * holds gives PASS and an action UNDETERMINED; a failed check is recorded as FAIL, an exception
     * (also an unknown keyword or an element without a locator) as ERROR, and the recorded result
     * is returned with K as STOPPED and C as COMPLETED.
     */
    public static ResultType execute(SheetContext context, ReportWriter reporter) {
        // Spaces are removed and case is lowered, so "Compare Title" and "compareTitle" both reach
        // the comparetitle branch; the action as written is kept for the unknown-keyword message.
        String keyword = context.getAction().replace(" ", "").toLowerCase();
        String value = context.getValue();
        WebDriver driver = context.getDriver();
        // Actions only sends its queued input when perform is called, so each mouse and keyboard
        // branch ends with perform.
        Actions actions = new Actions(driver);
        // Any exception from a branch is caught below and recorded as ERROR: the
        // IllegalArgumentException of an unknown keyword or locator, a NumberFormatException from
        // num, or a Selenium timeout.
        try {
            switch (keyword) {
                // Waiting, the window and navigation
                case "delay", "pause" -> Thread.sleep(num(value));
                // The value is in seconds and goes through num, so "30.0" gives 30.
                case "setpageloadtimeout" -> driver.manage().timeouts().pageLoadTimeout(Duration.ofSeconds(num(value)));
                case "setbrowsersize" -> {
                    // The value is "width,height", e.g. "1280,800"; a value without a comma fails
                    // in pair and the step is recorded as ERROR.
                    int[] size = pair(value);
                    driver.manage().window().setSize(new Dimension(size[0], size[1]));
                }
                case "waituntilvisible", "waituntilpresent", "waituntilclickable" -> {
                    // The element's own locator is used, so a step without one throws before any
                    // waiting starts; the value is the timeout in seconds.
                    By by = by(known(context.getLocator(), context.getElementName()));
                    // The condition is chosen by suffix: visible, present, and otherwise
                    // clickable; a timeout throws and the step becomes ERROR.
                    new WebDriverWait(driver, Duration.ofSeconds(num(value))).until(keyword.endsWith("visible") ? ExpectedConditions.visibilityOfElementLocated(by)
                            : keyword.endsWith("present") ? ExpectedConditions.presenceOfElementLocated(by) : ExpectedConditions.elementToBeClickable(by));
                }
                // The value is built by url, so with base B, "/login" and "domain/login" both open
                // B + "/login".
                case "gotourl" -> driver.get(url(context, value));
                // Scrolls vertically by the value in pixels; a negative number scrolls up.
                case "scroll" -> ((JavascriptExecutor) driver).executeScript("window.scrollBy(0, arguments[0]);", num(value));
                case "scrolltobottom" -> {
                    ((JavascriptExecutor) driver).executeScript("window.scrollTo(0, document.body.scrollHeight);");
                    // A blank value means no pause after the scroll; otherwise the value is
                    // milliseconds, as for delay.
                    Thread.sleep(value.isBlank() ? 0 : num(value));
                }
                // scrollIntoView(true) lines the element's top up with the top of the visible
                // area.
                case "scrolltoelement" -> ((JavascriptExecutor) driver).executeScript("arguments[0].scrollIntoView(true);", element(context));

                // Page checks
                case "comparetitle" -> {
                    // The whole title must match exactly, case included.
                    return equal(context, reporter, value, driver.getTitle());
                }
                case "comparecurrenturl" -> {
                    // The expected side is built by url, so a relative path in the value is
                    // compared as base plus path.
                    return equal(context, reporter, url(context, value), driver.getCurrentUrl());
                }
                case "comparecurrenturlcontains" -> {
                    String actual = driver.getCurrentUrl();
                    // This passes when the built URL is a substring of the current one; with value
                    // "." that is just the base URL.
                    return check(context, reporter, actual.contains(url(context, value)), actual);
                }
                case "comparetextformatted" -> {
                    // Every run of whitespace, line breaks included, becomes one space, so the
                    // value must be written with single spaces to match text that spans lines.
                    String actual = driver.findElement(By.tagName("body")).getText().replaceAll("\\s+", " ").trim();
                    return check(context, reporter, actual.contains(value), actual);
                }
                // The page source parsed by jsoup; the element's locator value is the CSS query.
                case "compareinnerhtmljsoup", "comparetextjsoup", "comparelinkjsoup" -> {
                    // The page URL is the parse base so that absUrl can resolve relative links;
                    // expectFirst throws when nothing matches, which gives ERROR rather than FAIL.
                    Element found = Jsoup.parse(driver.getPageSource(), driver.getCurrentUrl()).expectFirst(known(context.getLocator(), context.getElementName()).getValue());
                    // comparetextjsoup compares the text, comparelinkjsoup the absolute href and
                    // compareinnerhtmljsoup the inner HTML.
                    return equal(context, reporter, value, keyword.equals("comparetextjsoup") ? found.text() : keyword.equals("comparelinkjsoup") ? found.absUrl("href") : found.html());
                }

                // Element checks
                case "comparetext" -> {
                    return equal(context, reporter, value, element(context).getText());
                }
                case "textcontains" -> {
                    String actual = element(context).getText();
                    return check(context, reporter, actual.contains(value), actual);
                }
                case "comparelink" -> {
                    // The expected URL comes from url, so a relative value is joined to the base
                    // before the compare.
                    return equal(context, reporter, url(context, value), element(context).getAttribute("href"));
                }
                case "isselected", "isdisplayed" -> {
                    WebElement element = element(context);
                    boolean actual = keyword.equals("isselected") ? element.isSelected() : element.isDisplayed();
                    // Only "yes" in any case expects true; "no", a blank cell or any other text
                    // expects false.
                    return check(context, reporter, actual == value.trim().equalsIgnoreCase("yes"), String.valueOf(actual));
                }
                // Value "name=expected": an attribute or a CSS property of the element.
                case "compareattribute2", "attributecontains", "comparecssvalue2", "cssvaluecontains" -> {
                    // The value is split at the first '=', so "title=a=b" gives the name "title"
                    // and the expected text "a=b"; a value without '=' throws here and is recorded
                    // as ERROR.
                    String name = value.substring(0, value.indexOf('=')), expected = value.substring(value.indexOf('=') + 1);
                    WebElement element = element(context);
                    // String.valueOf turns a missing attribute (null) into "null", so the
                    // comparison below never gets null.
                    String actual = String.valueOf(keyword.contains("css") ? element.getCssValue(name) : element.getAttribute(name));
                    // With the contains keywords, check puts the whole "name=expected" value in
                    // the diff, while equal puts only the expected part.
                    return keyword.endsWith("contains") ? check(context, reporter, actual.contains(expected), actual) : equal(context, reporter, expected, actual);
                }
                case "comparelocation", "comparesize", "comparexbounds", "compareybounds" -> {
                    Rectangle r = element(context).getRect();
                    // All four keywords take their value as "a,b".
                    int[] expected = pair(value);
                    return switch (keyword) {
                        // comparelocation "10,20" passes only an element whose x is exactly 10 and
                        // whose y is exactly 20.
                        case "comparelocation" -> check(context, reporter, r.x == expected[0] && r.y == expected[1], r.x + "," + r.y);
                        case "comparesize" -> check(context, reporter, r.width == expected[0] && r.height == expected[1], r.width + "," + r.height);
                        // min,max: the element's left and right (top and bottom) edges lie within them.
                        case "comparexbounds" -> check(context, reporter, r.x >= expected[0] && r.x + r.width <= expected[1], r.x + "," + (r.x + r.width));
                        // For compareybounds, "100,300" passes an element at y 120 with height 150
                        // (bottom 270) and fails one with height 200 (bottom 320).
                        default -> check(context, reporter, r.y >= expected[0] && r.y + r.height <= expected[1], r.y + "," + (r.y + r.height));
                    };
                }
                // One number against the element's x, y, width or height: equal, at least (gteq) or at most (lteq).
                case "comparelocationx", "comparelocationy", "comparesizex", "comparesizey", "sizexgteq", "sizexlteq", "sizeygteq", "sizeylteq",
                        "locationxgteq", "locationxlteq", "locationygteq", "locationylteq" -> {
                    Rectangle r = element(context).getRect();
                    // The property is picked by substring: "sizex" gives the width, "sizey" the
                    // height, "locationx" the x, and anything else the y.
                    int actual = keyword.contains("sizex") ? r.width : keyword.contains("sizey") ? r.height : keyword.contains("locationx") ? r.x : r.y;
                    int expected = num(value);
                    // The suffix picks the test: gteq, lteq, and otherwise equality; sizexgteq
                    // with "200.0" passes a width of 250.
                    return check(context, reporter, keyword.endsWith("gteq") ? actual >= expected : keyword.endsWith("lteq") ? actual <= expected : actual == expected, String.valueOf(actual));
                }
                // The element's box against the box of the element named in the value.
                case "elementleft", "elementright", "elementabove", "elementbelow", "comparexboundsbyelement", "compareyboundsbyelement", "compareboundsbyelement" -> {
                    // a is the step's element and b is the element named in the value.
                    Rectangle a = element(context).getRect(), b = other(context, value).getRect();
                    // Edges may touch: a span that exactly matches b's span still counts as
                    // inside.
                    boolean insideX = a.x >= b.x && a.x + a.width <= b.x + b.width, insideY = a.y >= b.y && a.y + a.height <= b.y + b.height;
                    boolean holds = switch (keyword) {
                        // Touching counts as beside: a at x 0 with width 100 lies left of b at x
                        // 100.
                        case "elementleft" -> a.x + a.width <= b.x;
                        case "elementright" -> a.x >= b.x + b.width;
                        case "elementabove" -> a.y + a.height <= b.y;
                        case "elementbelow" -> a.y >= b.y + b.height;
                        case "comparexboundsbyelement" -> insideX;
                        case "compareyboundsbyelement" -> insideY;
                        // compareboundsbyelement needs a to lie within b on both axes.
                        default -> insideX && insideY;
                    };
                    // The actual text shows both boxes, e.g. "10,20 100x50 (Logo: 0,0 300x80)".
                    return check(context, reporter, holds, String.format("%d,%d %dx%d (%s: %d,%d %dx%d)", a.x, a.y, a.width, a.height, value, b.x, b.y, b.width, b.height));
                }
                // Click a link that opens a tab, compare the tab's URL, close it and return.
                case "clickopennewtab", "clickopennewtabcontains" -> {
                    String home = driver.getWindowHandle();
                    // The handles are taken before the click, so the new tab is the only handle
                    // missing from this set.
                    Set<String> before = driver.getWindowHandles();
                    element(context).click();
                    WebDriverWait wait = new WebDriverWait(driver, Duration.ofSeconds(10));
                    // This waits up to ten seconds; if no tab opens, the timeout throws while the
                    // driver is still on the first window.
                    wait.until(d -> d.getWindowHandles().size() > before.size());
                    // If more than one new handle appears, the driver ends on the last one the set
                    // iterates.
                    for (String handle : driver.getWindowHandles())
                        if (!before.contains(handle))
                            driver.switchTo().window(handle);
                    // A new tab can report about:blank before it navigates, so the wait makes sure
                    // the target URL is read.
                    wait.until(d -> !d.getCurrentUrl().equals("about:blank"));
                    String actual = driver.getCurrentUrl();
                    // close only shuts the new tab, so the switch back is needed before any later
                    // command.
                    driver.close();
                    driver.switchTo().window(home);
                    // The expected URL is built only after the switch back, and it does not touch
                    // the browser.
                    String expected = url(context, value);
                    return check(context, reporter, keyword.endsWith("contains") ? actual.contains(expected) : actual.equals(expected), actual);
                }

                // Element actions
                case "click" -> element(context).click();
                case "typevalue" -> {
                    WebElement element = element(context);
                    // The field is cleared first, so the value replaces any existing text instead
                    // of being appended to it.
                    element.clear();
                    element.sendKeys(value);
                }
                case "submitform" -> element(context).submit();
                // Select needs a select element; any other tag throws and is recorded as ERROR.
                case "dropdownbytext" -> new Select(element(context)).selectByVisibleText(value);
                case "dropdownbyvalue" -> new Select(element(context)).selectByValue(value);
                // The index counts from zero, so "0.0" picks the first option.
                case "dropdownbyindex" -> new Select(element(context)).selectByIndex(num(value));
                // The switch into a frame lasts for the following steps; switchtoparentframe goes
                // back one level.
                case "switchtoframe" -> driver.switchTo().frame(element(context));
                case "switchtoparentframe" -> driver.switchTo().parentFrame();

                // Alerts
                case "acceptalert" -> driver.switchTo().alert().accept();
                // When no alert is open, switchTo().alert() throws and the step becomes ERROR.
                case "dismissalert" -> driver.switchTo().alert().dismiss();
                case "typevaluetoalert" -> driver.switchTo().alert().sendKeys(value);
                case "comparealerttext" -> {
                    return equal(context, reporter, value, driver.switchTo().alert().getText());
                }

                // Mouse and keyboard, at the pointer's current spot or on the element
                case "movetoelement" -> actions.moveToElement(element(context)).perform();
                case "movebyoffset" -> {
                    int[] offset = pair(value);
                    // The offset is relative to the pointer's current position, so the result
                    // depends on earlier moves.
                    actions.moveByOffset(offset[0], offset[1]).perform();
                }
                // The current-spot keywords act wherever earlier steps left the pointer.
                case "clickcurrentspot" -> actions.click().perform();
                case "doubleclickcurrentspot" -> actions.doubleClick().perform();
                case "rightclickcurrentspot" -> actions.contextClick().perform();
                // The button stays pressed until a releaseclick or releaseclickonelement step.
                case "clickandholdcurrentspot" -> actions.clickAndHold().perform();
                case "releaseclick" -> actions.release().perform();
                case "clickelement" -> actions.click(element(context)).perform();
                case "doubleclickelement" -> actions.doubleClick(element(context)).perform();
                case "rightclickelement" -> actions.contextClick(element(context)).perform();
                case "clickandholdelement" -> actions.clickAndHold(element(context)).perform();
                case "releaseclickonelement" -> actions.release(element(context)).perform();
                // The drop target is the element named in the value, looked up in the sheet's
                // locators.
                case "draganddropbyelement" -> actions.dragAndDrop(element(context), other(context, value)).perform();
                case "draganddropbyoffset" -> {
                    int[] offset = pair(value);
                    // The value is "dx,dy" in pixels, measured from the element's position.
                    actions.dragAndDropBy(element(context), offset[0], offset[1]).perform();
                }
                case "keydown", "keyup" -> {
                    // All the keys are queued and then sent in one perform; after keydown they
                    // stay pressed until a keyup step names them.
                    for (Keys key : keys(value))
                        if (keyword.equals("keydown"))
                            actions.keyDown(key);
                        else
                            actions.keyUp(key);
                    actions.perform();
                }
                // The raw value is typed at the element that has focus.
                case "sendkeys" -> actions.sendKeys(value).perform();
                // Keys.chord presses the keys together and releases them at the end, so
                // "CONTROL+A" is sent as one combination.
                case "sendspecialkeys" -> actions.sendKeys(Keys.chord(keys(value))).perform();
                default -> throw new IllegalArgumentException("Unknown keyword: " + context.getAction());
            }
            // An action that finishes without an exception returns UNDETERMINED, and no row is
            // recorded here.
            return ResultType.UNDETERMINED;
        } catch (Exception ex) {
            // toString holds the exception class and message and fills both the actual and the
            // diff columns.
            return record(context, reporter, new Outcome("ERROR", ex.toString(), ex.toString()));
        }
    }

    /** PASS when the check holds, else a FAIL row with the actual value. */
    private static ResultType check(SheetContext context, ReportWriter reporter, boolean holds, String actual) {
        // The expected side of the diff is the raw value, not a derived one such as a built URL.
        return holds ? ResultType.PASS : fail(context, reporter, context.getValue(), actual);
    }

    /** PASS when the actual text equals the expected one, else a FAIL row. */
    private static ResultType equal(SheetContext context, ReportWriter reporter, String expected, String actual) {
        // The match is exact and case-sensitive; a null actual, such as a missing href, gives FAIL
        // instead of an exception.
        return expected.equals(actual) ? ResultType.PASS : fail(context, reporter, expected, actual);
    }

    private static ResultType fail(SheetContext context, ReportWriter reporter, String expected, String actual) {
        // The diff spans two lines, e.g. "Expected: Home\nActual: Start".
        return record(context, reporter, new Outcome("FAIL", actual, "Expected: " + expected + "\nActual: " + actual));
    }

    /** Records the outcome; a stop of the workbook (k) becomes STOPPED, an end of the sheet (c) COMPLETED. */
    private static ResultType record(SheetContext context, ReportWriter reporter, Outcome outcome) {
        // ReportWriter writes the row and returns the result, which is K or C when the failure
        // row's flags ask to stop.
        ResultType result = reporter.recordResultDefault(context, outcome);
        // Any other result, such as STANDARD_FAIL or ERROR, passes through unchanged.
        return result == ResultType.K ? ResultType.STOPPED : result == ResultType.C ? ResultType.COMPLETED : result;
    }

    /** The step's element in the page. */
    private static WebElement element(SheetContext context) {
        // findElement throws when nothing matches, which makes the step ERROR.
        return context.getDriver().findElement(by(known(context.getLocator(), context.getElementName())));
    }

    /** The element named in the value, by the locators of the sheet. */
    private static WebElement other(SheetContext context, String name) {
        Map<String, ElementInfo> locators = context.getResultWriter().getLocators();
        // The name must match a column B entry exactly, because the map is keyed by that text.
        return context.getDriver().findElement(by(known(locators.get(name), name)));
    }

    private static ElementInfo known(ElementInfo info, String name) {
        // known is checked before by, so a missing locator gives a message that names the element.
        if (info == null)
            throw new IllegalArgumentException("Element \"" + name + "\" has no locator");
        return info;
    }

    /** The locator type (column F, case and spaces ignored) with its value (column G). */
    private static By by(ElementInfo info) {
        String value = info.getValue();
        // The label holds the locator type, so "Css Selector", "cssSelector" and "CSSSELECTOR" all
        // give By.cssSelector.
        return switch (info.getLabel().replace(" ", "").toLowerCase()) {
            case "xpath" -> By.xpath(value);
            case "cssselector" -> By.cssSelector(value);
            case "id" -> By.id(value);
            case "classname" -> By.className(value);
            case "linktext" -> By.linkText(value);
            case "partiallinktext" -> By.partialLinkText(value);
            case "name" -> By.name(value);
            case "tagname" -> By.tagName(value);
            default -> throw new IllegalArgumentException("Unknown locator type: " + info.getLabel());
        };
    }

    /** A whole number; cells read as doubles, so "500.0" gives 500. */
    private static int num(String value) {
        // The number is rounded, not cut off, so "2.6" gives 3; a blank or non-numeric value
        // throws and the step is recorded as ERROR.
        return (int) Math.round(Double.parseDouble(value.trim()));
    }

    /** Two numbers written "a,b". */
    private static int[] pair(String value) {
        String[] parts = value.split(",");
        // Parts after the second are ignored, and "10, 20" works because num trims each part.
        return new int[] {num(parts[0]), num(parts[1])};
    }

    /** Selenium key names joined by "+", e.g. "SHIFT+TAB". */
    private static Keys[] keys(String value) {
        // Keys.valueOf needs an enum name, so "shift + tab" works but "Ctrl" throws.
        return Arrays.stream(value.split("\\+")).map(key -> Keys.valueOf(key.trim().toUpperCase())).toArray(Keys[]::new);
    }

    /**
     * A URL of the value by TestRunner.readBaseUrl's rule: http... as it is; "", " " or "." the base
     * URL; else the path without "domain/" and a leading "/" joined to the base with one slash.
     */
    private static String url(SheetContext context, String value) {
        // The context's base URL comes first; the setup's base URL is used only when the context's
        // is empty.
        String base = context.getBaseUrl().isEmpty() ? context.getOptions().getBaseUrl() : context.getBaseUrl();
        // Any value starting with "http", including https, is returned unchanged.
        if (value.startsWith("http"))
            return value;
        // A single space counts as empty because such a cell is not blank to isEmpty.
        if (value.isEmpty() || value.equals(" ") || value.equals("."))
            return base;
        if (value.startsWith("domain/"))
            value = value.substring(7);
        // Only one leading slash is removed, so "//x" still keeps a slash.
        if (value.startsWith("/"))
            value = value.substring(1);
        // With base B and "home", the result is B + "/home"; with base "B/", it is "B/home".
        return base.endsWith("/") ? base + value : base + "/" + value;
    }

    /** Runs the step, then adds its generated test method when the keyword has a template. */
    public static ResultType executeWithGenerator(SheetContext context, ReportWriter reporter, TestGenerator generator) {
        // The step runs first, and its method is generated whatever the result.
        ResultType result = execute(context, reporter);
        CommandTemplate template = null;
        // Keys are matched ignoring case, so the camel-case keys (scrollToBottom) are found too.
        for (Map.Entry<String, CommandTemplate> entry : CommandTemplates.commands.entrySet())
            if (entry.getKey().equalsIgnoreCase(context.getAction().replace(" ", "")))
                template = entry.getValue();
        if (template != null) {
            // The step number is the ResultWriter's count plus one; it is used for both the
            // priority and the method name.
            int n = context.getResultWriter().getStepCount() + 1;
            // The method is tab-indented around the rendered body, e.g. "@Test(priority = 4)" over
            // "public void step4()".
            generator.addTestMethod(String.format("\t@Test(priority = %d)\n\tpublic void step%d() {\n%s\n\t}\n", n, n, template.render(new Command(context))));
            // The template's imports are passed on each time the template is used.
            generator.addImports(template.getImports());
        }
        return result;
    }
}
