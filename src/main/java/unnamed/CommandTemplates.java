/*
 * Builds a lookup table from command keywords to CommandTemplate objects, each holding a lambda
 * that turns one parsed command into one tab-indented line of Java source. Each lambda reads the
 * command's object name and, depending on the keyword, its locator, value, attribute name, target
 * object or secondary command, then fills a String.format pattern with them. The emitted statement
 * calls a method on a variable named after the formatted object name plus "TestObject", and
 * element arguments are members of a matching "PageObject" variable. registerCommands fills the
 * shared static map, which is empty until it runs, so it must be called before any lookup. Values
 * go into the output either escaped and wrapped in double quotes, or through formatRaw with no
 * quotes around them.
 */
package unnamed;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Has no instance state; all data sits in the static map below, so the class acts only as a holder
 * for the registry.
 */
public class CommandTemplates {
	/**
	 * Public, static and mutable, so every caller sees and can change the same registry. HashMap
	 * matches keys exactly, including case, so a keyword must be spelled as registered to be
	 * found. Calling registerCommands a second time replaces each entry under the same key rather
	 * than adding new ones, so the entry count stays the same.
	 */
	public static Map<String, CommandTemplate> commands = new HashMap<String, CommandTemplate>();

	// Maps each command keyword to a template that renders one line of generated test code.
	public static void registerCommands() {
		// Uses only the object name and the value; the locator is ignored. The value goes through
		// formatRaw alone, with no escaping and no quotes, so it lands in the generated code as a
		// bare expression rather than a string literal.
		commands.put("delay", new CommandTemplate(Collections.emptySet(), command -> {
			// Every pattern in this map begins with two tab characters, so each rendered line
			// arrives already indented by two levels; the caller only has to append it.
			return String.format("\t\t%s.delay(%s);", 
				FormatUtil.formatObjectName(command.getObjectName()) + "TestObject",
				FormatUtil.formatRaw(command.getValue())
			);
		}));
		// Fills four placeholders in order: the TestObject variable, the PageObject variable, the
		// locator as a member of that variable, and the escaped value inside quotes. The locator
		// is inserted verbatim with no escaping, so it must already be a valid member name for the
		// generated line to compile.
		commands.put("comparetext", new CommandTemplate(Collections.emptySet(), command -> {
			return String.format("\t\t%s.compareText(%s.%s, \"%s\");", 
				FormatUtil.formatObjectName(command.getObjectName()) + "TestObject",
				FormatUtil.formatObjectName(command.getObjectName()) + "PageObject",
				command.getLocator(),
				FormatUtil.escapeString(command.getValue())
			);
		}));
		commands.put("textcontains", new CommandTemplate(Collections.emptySet(), command -> {
			return String.format("\t\t%s.textContains(%s.%s, \"%s\");", 
				FormatUtil.formatObjectName(command.getObjectName()) + "TestObject",
				FormatUtil.formatObjectName(command.getObjectName()) + "PageObject",
				command.getLocator(),
				FormatUtil.escapeString(command.getValue())
			);
		}));
		// Unlike comparetext, no locator is emitted here; the call gets only the quoted, escaped
		// value, so any locator on the command is dropped.
		commands.put("comparetextformatted", new CommandTemplate(Collections.emptySet(), command -> {
			return String.format("\t\t%s.compareTextFormatted(\"%s\");", 
				FormatUtil.formatObjectName(command.getObjectName()) + "TestObject",
				FormatUtil.escapeString(command.getValue())
			);
		}));
		// Only the object name and escaped value are read; the title to compare is emitted as a
		// quoted string literal.
		commands.put("comparetitle", new CommandTemplate(Collections.emptySet(), command -> {
			return String.format("\t\t%s.compareTitle(\"%s\");", 
				FormatUtil.formatObjectName(command.getObjectName()) + "TestObject",
				FormatUtil.escapeString(command.getValue())
			);
		}));
		// The value is turned into a Java boolean literal: a case-insensitive match on "yes" gives
		// true and anything else gives false. For example, "YES" and "Yes" emit true, while "y",
		// "no" and "" emit false. If getValue returns null, equalsIgnoreCase throws a
		// NullPointerException when this template is applied.
		commands.put("isselected", new CommandTemplate(Collections.emptySet(), command -> {
			return String.format("\t\t%s.isSelected(%s.%s, %s);", 
				FormatUtil.formatObjectName(command.getObjectName()) + "TestObject",
				FormatUtil.formatObjectName(command.getObjectName()) + "PageObject",
				command.getLocator(),
				command.getValue().equalsIgnoreCase("yes") ? "true" : "false"
			);
		}));
		// Follows the same yes-to-true rule as isselected. The literal true or false is emitted
		// unquoted as the last argument after the page object member.
		commands.put("isdisplayed", new CommandTemplate(Collections.emptySet(), command -> {
			return String.format("\t\t%s.isDisplayed(%s.%s, %s);", 
				FormatUtil.formatObjectName(command.getObjectName()) + "TestObject",
				FormatUtil.formatObjectName(command.getObjectName()) + "PageObject",
				command.getLocator(),
				command.getValue().equalsIgnoreCase("yes") ? "true" : "false"
			);
		}));
		// The escaped value is placed inside a StringUtil.convertUrl call together with the bare
		// identifier baseUrl. The conversion therefore runs in the generated test, not here, and
		// the generated code must have a baseUrl variable in scope.
		commands.put("comparelink", new CommandTemplate(Collections.emptySet(), command -> {
			return String.format("\t\t%s.compareLink(%s.%s, StringUtil.convertUrl(\"%s\", baseUrl));", 
				FormatUtil.formatObjectName(command.getObjectName()) + "TestObject",
				FormatUtil.formatObjectName(command.getObjectName()) + "PageObject",
				command.getLocator(),
				FormatUtil.escapeString(command.getValue())
			);
		}));
		// Same convertUrl wrapping as comparelink, but without a locator; only the TestObject
		// variable and the value appear.
		commands.put("comparecurrenturl", new CommandTemplate(Collections.emptySet(), command -> {
			return String.format("\t\t%s.compareCurrentUrl(StringUtil.convertUrl(\"%s\", baseUrl));", 
				FormatUtil.formatObjectName(command.getObjectName()) + "TestObject",
				FormatUtil.escapeString(command.getValue())
			);
		}));
		// The whole location value is passed as one quoted string. The X and Y variants below
		// instead emit a separate unquoted value per axis.
		commands.put("comparelocation", new CommandTemplate(Collections.emptySet(), command -> {
			return String.format("\t\t%s.compareLocation(%s.%s, \"%s\");", 
				FormatUtil.formatObjectName(command.getObjectName()) + "TestObject",
				FormatUtil.formatObjectName(command.getObjectName()) + "PageObject",
				command.getLocator(),
				FormatUtil.escapeString(command.getValue())
			);
		}));
		// The value is first escaped and the result is then passed through formatRaw. The output
		// is emitted unquoted, so after both steps it must form a valid Java expression such as a
		// number.
		commands.put("comparelocationx", new CommandTemplate(Collections.emptySet(), command -> {
			return String.format("\t\t%s.compareLocationX(%s.%s, %s);", 
				FormatUtil.formatObjectName(command.getObjectName()) + "TestObject",
				FormatUtil.formatObjectName(command.getObjectName()) + "PageObject",
				command.getLocator(),
				FormatUtil.formatRaw(FormatUtil.escapeString(command.getValue()))
			);
		}));
		// Same escape-then-formatRaw chain as comparelocationx; only the emitted method name
		// differs.
		commands.put("comparelocationy", new CommandTemplate(Collections.emptySet(), command -> {
			return String.format("\t\t%s.compareLocationY(%s.%s, %s);", 
				FormatUtil.formatObjectName(command.getObjectName()) + "TestObject",
				FormatUtil.formatObjectName(command.getObjectName()) + "PageObject",
				command.getLocator(),
				FormatUtil.formatRaw(FormatUtil.escapeString(command.getValue()))
			);
		}));
		// Passes the size as one quoted string, in contrast with comparesizex and comparesizey,
		// which emit the raw value unquoted.
		commands.put("comparesize", new CommandTemplate(Collections.emptySet(), command -> {
			return String.format("\t\t%s.compareSize(%s.%s, \"%s\");", 
				FormatUtil.formatObjectName(command.getObjectName()) + "TestObject",
				FormatUtil.formatObjectName(command.getObjectName()) + "PageObject",
				command.getLocator(),
				FormatUtil.escapeString(command.getValue())
			);
		}));
		// Unquoted value produced by formatRaw(escapeString(value)); the locator supplies the
		// element member on the PageObject variable.
		commands.put("comparesizex", new CommandTemplate(Collections.emptySet(), command -> {
			return String.format("\t\t%s.compareSizeX(%s.%s, %s);", 
				FormatUtil.formatObjectName(command.getObjectName()) + "TestObject",
				FormatUtil.formatObjectName(command.getObjectName()) + "PageObject",
				command.getLocator(),
				FormatUtil.formatRaw(FormatUtil.escapeString(command.getValue()))
			);
		}));
		// Mirrors comparesizex for the Y axis with the same argument order.
		commands.put("comparesizey", new CommandTemplate(Collections.emptySet(), command -> {
			return String.format("\t\t%s.compareSizeY(%s.%s, %s);", 
				FormatUtil.formatObjectName(command.getObjectName()) + "TestObject",
				FormatUtil.formatObjectName(command.getObjectName()) + "PageObject",
				command.getLocator(),
				FormatUtil.formatRaw(FormatUtil.escapeString(command.getValue()))
			);
		}));
		// The registry key ends in "2" but the emitted method is compareAttribute, so the key and
		// the generated method name differ. The attribute name is quoted but not escaped, while
		// the value is escaped. A quote character in the attribute name would therefore end the
		// literal early in the output.
		commands.put("compareattribute2", new CommandTemplate(Collections.emptySet(), command -> {
			return String.format("\t\t%s.compareAttribute(%s.%s, \"%s\", \"%s\");", 
				FormatUtil.formatObjectName(command.getObjectName()) + "TestObject",
				FormatUtil.formatObjectName(command.getObjectName()) + "PageObject",
				command.getLocator(),
				command.getAttributeName(),
				FormatUtil.escapeString(command.getValue())
			);
		}));
		// Same five-placeholder shape as compareattribute2: TestObject, PageObject member, quoted
		// unescaped attribute name, quoted escaped value.
		commands.put("comparecssvalue2", new CommandTemplate(Collections.emptySet(), command -> {
			return String.format("\t\t%s.compareCssValue(%s.%s, \"%s\", \"%s\");", 
				FormatUtil.formatObjectName(command.getObjectName()) + "TestObject",
				FormatUtil.formatObjectName(command.getObjectName()) + "PageObject",
				command.getLocator(),
				command.getAttributeName(),
				FormatUtil.escapeString(command.getValue())
			);
		}));
		// Emits a click on the located element with the escaped value as a quoted string argument.
		commands.put("clickopennewtab", new CommandTemplate(Collections.emptySet(), command -> {
			return String.format("\t\t%s.clickOpenNewTab(%s.%s, \"%s\");", 
				FormatUtil.formatObjectName(command.getObjectName()) + "TestObject",
				FormatUtil.formatObjectName(command.getObjectName()) + "PageObject",
				command.getLocator(),
				FormatUtil.escapeString(command.getValue())
			);
		}));
		// Same argument shape as clickopennewtab; only the method name in the emitted call
		// differs.
		commands.put("clickopennewtabcontains", new CommandTemplate(Collections.emptySet(), command -> {
			return String.format("\t\t%s.clickOpenNewTabContains(%s.%s, \"%s\");", 
				FormatUtil.formatObjectName(command.getObjectName()) + "TestObject",
				FormatUtil.formatObjectName(command.getObjectName()) + "PageObject",
				command.getLocator(),
				FormatUtil.escapeString(command.getValue())
			);
		}));
		// Wraps the escaped value in convertUrl with baseUrl, so the same scope requirement as
		// comparelink applies to the generated code.
		commands.put("gotourl", new CommandTemplate(Collections.emptySet(), command -> {
			return String.format("\t\t%s.goToUrl(StringUtil.convertUrl(\"%s\", baseUrl));", 
				FormatUtil.formatObjectName(command.getObjectName()) + "TestObject",
				FormatUtil.escapeString(command.getValue())
			);
		}));
		// Like delay, the value goes through formatRaw only and is emitted unquoted, with no
		// locator.
		commands.put("scroll", new CommandTemplate(Collections.emptySet(), command -> {
			return String.format("\t\t%s.scroll(%s);", 
				FormatUtil.formatObjectName(command.getObjectName()) + "TestObject",
				FormatUtil.formatRaw(command.getValue())
			);
		}));
		// The key is in mixed case, unlike most keys here, which are all lower case. Because
		// HashMap lookups are case-sensitive, the lower-case spelling "scrolltobottom" does not
		// match this entry.
		commands.put("scrollToBottom", new CommandTemplate(Collections.emptySet(), command -> {
			return String.format("\t\t%s.scrollToBottom(%s);", 
				FormatUtil.formatObjectName(command.getObjectName()) + "TestObject",
				FormatUtil.formatRaw(command.getValue())
			);
		}));
		// Also a mixed-case key. The template uses the locator but not the value, so any value on
		// the command is dropped.
		commands.put("scrollToElement", new CommandTemplate(Collections.emptySet(), command -> {
			return String.format("\t\t%s.scrollToElement(%s.%s);", 
				FormatUtil.formatObjectName(command.getObjectName()) + "TestObject",
				FormatUtil.formatObjectName(command.getObjectName()) + "PageObject",
				command.getLocator()
			);
		}));
		// The option text is emitted as a quoted, escaped string.
		commands.put("dropdownbytext", new CommandTemplate(Collections.emptySet(), command -> {
			return String.format("\t\t%s.dropdownByText(%s.%s, \"%s\");", 
				FormatUtil.formatObjectName(command.getObjectName()) + "TestObject",
				FormatUtil.formatObjectName(command.getObjectName()) + "PageObject",
				command.getLocator(),
				FormatUtil.escapeString(command.getValue())
			);
		}));
		// Unlike dropdownbytext and dropdownbyvalue, the index goes through escapeString and then
		// formatRaw and is emitted unquoted. It must therefore read as a Java expression, such as
		// an integer, in the output.
		commands.put("dropdownbyindex", new CommandTemplate(Collections.emptySet(), command -> {
			return String.format("\t\t%s.dropdownByIndex(%s.%s, %s);", 
				FormatUtil.formatObjectName(command.getObjectName()) + "TestObject",
				FormatUtil.formatObjectName(command.getObjectName()) + "PageObject",
				command.getLocator(),
				FormatUtil.formatRaw(FormatUtil.escapeString(command.getValue()))
			);
		}));
		// The option value is quoted and escaped, the same as dropdownbytext.
		commands.put("dropdownbyvalue", new CommandTemplate(Collections.emptySet(), command -> {
			return String.format("\t\t%s.dropdownByValue(%s.%s, \"%s\");", 
				FormatUtil.formatObjectName(command.getObjectName()) + "TestObject",
				FormatUtil.formatObjectName(command.getObjectName()) + "PageObject",
				command.getLocator(),
				FormatUtil.escapeString(command.getValue())
			);
		}));
		// The text to type is escaped so that quotes or backslashes inside it stay within the
		// emitted string literal.
		commands.put("typevalue", new CommandTemplate(Collections.emptySet(), command -> {
			return String.format("\t\t%s.typeValue(%s.%s, \"%s\");", 
				FormatUtil.formatObjectName(command.getObjectName()) + "TestObject",
				FormatUtil.formatObjectName(command.getObjectName()) + "PageObject",
				command.getLocator(),
				FormatUtil.escapeString(command.getValue())
			);
		}));
		// Only the object name and locator are used. The emitted shape matches clickelement below,
		// but the method name is click.
		commands.put("click", new CommandTemplate(Collections.emptySet(), command -> {
			return String.format("\t\t%s.click(%s.%s);", 
				FormatUtil.formatObjectName(command.getObjectName()) + "TestObject",
				FormatUtil.formatObjectName(command.getObjectName()) + "PageObject",
				command.getLocator()
			);
		}));
		// The second element argument is built from the same object name's PageObject variable,
		// with the member taken from resolveTarget(getTargetObject()). The target must therefore
		// be reachable on the source element's page object. With formatted name F, locator L and
		// resolved target T, the output is F TestObject.elementLeft(F PageObject.L, F
		// PageObject.T), with no spaces between the parts.
		commands.put("elementleft", new CommandTemplate(Collections.emptySet(), command -> {
			return String.format("\t\t%s.elementLeft(%s.%s, %s.%s);", 
				FormatUtil.formatObjectName(command.getObjectName()) + "TestObject",
				FormatUtil.formatObjectName(command.getObjectName()) + "PageObject",
				command.getLocator(),
				FormatUtil.formatObjectName(command.getObjectName()) + "PageObject",
				command.resolveTarget(command.getTargetObject())
			);
		}));
		// Same two-element construction as elementleft, emitting elementRight.
		commands.put("elementright", new CommandTemplate(Collections.emptySet(), command -> {
			return String.format("\t\t%s.elementRight(%s.%s, %s.%s);", 
				FormatUtil.formatObjectName(command.getObjectName()) + "TestObject",
				FormatUtil.formatObjectName(command.getObjectName()) + "PageObject",
				command.getLocator(),
				FormatUtil.formatObjectName(command.getObjectName()) + "PageObject",
				command.resolveTarget(command.getTargetObject())
			);
		}));
		// Same two-element construction, emitting elementAbove.
		commands.put("elementabove", new CommandTemplate(Collections.emptySet(), command -> {
			return String.format("\t\t%s.elementAbove(%s.%s, %s.%s);", 
				FormatUtil.formatObjectName(command.getObjectName()) + "TestObject",
				FormatUtil.formatObjectName(command.getObjectName()) + "PageObject",
				command.getLocator(),
				FormatUtil.formatObjectName(command.getObjectName()) + "PageObject",
				command.resolveTarget(command.getTargetObject())
			);
		}));
		// Same two-element construction, emitting elementBelow.
		commands.put("elementbelow", new CommandTemplate(Collections.emptySet(), command -> {
			return String.format("\t\t%s.elementBelow(%s.%s, %s.%s);", 
				FormatUtil.formatObjectName(command.getObjectName()) + "TestObject",
				FormatUtil.formatObjectName(command.getObjectName()) + "PageObject",
				command.getLocator(),
				FormatUtil.formatObjectName(command.getObjectName()) + "PageObject",
				command.resolveTarget(command.getTargetObject())
			);
		}));
		// Has a single placeholder, so the locator and value are ignored and only the object name
		// picks the variable the call is made on.
		commands.put("acceptalert", new CommandTemplate(Collections.emptySet(), command -> {
			return String.format("\t\t%s.acceptAlert();", 
				FormatUtil.formatObjectName(command.getObjectName()) + "TestObject"
			);
		}));
		// Same single-placeholder shape as acceptalert.
		commands.put("dismissalert", new CommandTemplate(Collections.emptySet(), command -> {
			return String.format("\t\t%s.dismissAlert();", 
				FormatUtil.formatObjectName(command.getObjectName()) + "TestObject"
			);
		}));
		// The expected alert text is quoted and escaped; no element is referenced.
		commands.put("comparealerttext", new CommandTemplate(Collections.emptySet(), command -> {
			return String.format("\t\t%s.compareAlertText(\"%s\");", 
				FormatUtil.formatObjectName(command.getObjectName()) + "TestObject",
				FormatUtil.escapeString(command.getValue())
			);
		}));
		// Emits the escaped value as a quoted string with no locator.
		commands.put("typevaluetoalert", new CommandTemplate(Collections.emptySet(), command -> {
			return String.format("\t\t%s.typeValueToAlert(\"%s\");", 
				FormatUtil.formatObjectName(command.getObjectName()) + "TestObject",
				FormatUtil.escapeString(command.getValue())
			);
		}));
		// The size is passed as one quoted string whatever its format. Any splitting into
		// dimensions is left to the emitted method, not done here.
		commands.put("setbrowsersize", new CommandTemplate(Collections.emptySet(), command -> {
			return String.format("\t\t%s.setBrowserSize(\"%s\");", 
				FormatUtil.formatObjectName(command.getObjectName()) + "TestObject",
				FormatUtil.escapeString(command.getValue())
			);
		}));
		// Uses only the locator; the frame element is passed as the PageObject member.
		commands.put("switchtoframe", new CommandTemplate(Collections.emptySet(), command -> {
			return String.format("\t\t%s.switchToFrame(%s.%s);", 
				FormatUtil.formatObjectName(command.getObjectName()) + "TestObject",
				FormatUtil.formatObjectName(command.getObjectName()) + "PageObject",
				command.getLocator()
			);
		}));
		// Takes no arguments, so only the object name matters.
		commands.put("switchtoparentframe", new CommandTemplate(Collections.emptySet(), command -> {
			return String.format("\t\t%s.switchToParentFrame();", 
				FormatUtil.formatObjectName(command.getObjectName()) + "TestObject"
			);
		}));
		// Uses the locator as the form element and drops the value.
		commands.put("submitform", new CommandTemplate(Collections.emptySet(), command -> {
			return String.format("\t\t%s.submitForm(%s.%s);", 
				FormatUtil.formatObjectName(command.getObjectName()) + "TestObject",
				FormatUtil.formatObjectName(command.getObjectName()) + "PageObject",
				command.getLocator()
			);
		}));
		// Same locator-only shape as submitform.
		commands.put("movetoelement", new CommandTemplate(Collections.emptySet(), command -> {
			return String.format("\t\t%s.moveToElement(%s.%s);", 
				FormatUtil.formatObjectName(command.getObjectName()) + "TestObject",
				FormatUtil.formatObjectName(command.getObjectName()) + "PageObject",
				command.getLocator()
			);
		}));
		// The offset is emitted as one quoted, escaped string rather than as separate numbers.
		commands.put("movebyoffset", new CommandTemplate(Collections.emptySet(), command -> {
			return String.format("\t\t%s.moveByOffset(\"%s\");", 
				FormatUtil.formatObjectName(command.getObjectName()) + "TestObject",
				FormatUtil.escapeString(command.getValue())
			);
		}));
		// Like the other current-spot commands, only the object name is used and the call has no
		// arguments.
		commands.put("clickcurrentspot", new CommandTemplate(Collections.emptySet(), command -> {
			return String.format("\t\t%s.clickCurrentSpot();", 
				FormatUtil.formatObjectName(command.getObjectName()) + "TestObject"
			);
		}));
		// Same argument-free shape as clickcurrentspot.
		commands.put("doubleclickcurrentspot", new CommandTemplate(Collections.emptySet(), command -> {
			return String.format("\t\t%s.doubleClickCurrentSpot();", 
				FormatUtil.formatObjectName(command.getObjectName()) + "TestObject"
			);
		}));
		commands.put("rightclickcurrentspot", new CommandTemplate(Collections.emptySet(), command -> {
			return String.format("\t\t%s.rightClickCurrentSpot();", 
				FormatUtil.formatObjectName(command.getObjectName()) + "TestObject"
			);
		}));
		// Locator-only shape, identical to click except for the emitted method name.
		commands.put("clickelement", new CommandTemplate(Collections.emptySet(), command -> {
			return String.format("\t\t%s.clickElement(%s.%s);", 
				FormatUtil.formatObjectName(command.getObjectName()) + "TestObject",
				FormatUtil.formatObjectName(command.getObjectName()) + "PageObject",
				command.getLocator()
			);
		}));
		commands.put("doubleclickelement", new CommandTemplate(Collections.emptySet(), command -> {
			return String.format("\t\t%s.doubleClickElement(%s.%s);", 
				FormatUtil.formatObjectName(command.getObjectName()) + "TestObject",
				FormatUtil.formatObjectName(command.getObjectName()) + "PageObject",
				command.getLocator()
			);
		}));
		commands.put("rightclickelement", new CommandTemplate(Collections.emptySet(), command -> {
			return String.format("\t\t%s.rightClickElement(%s.%s);", 
				FormatUtil.formatObjectName(command.getObjectName()) + "TestObject",
				FormatUtil.formatObjectName(command.getObjectName()) + "PageObject",
				command.getLocator()
			);
		}));
		// Argument-free, like the other current-spot commands.
		commands.put("clickandholdcurrentspot", new CommandTemplate(Collections.emptySet(), command -> {
			return String.format("\t\t%s.clickAndHoldCurrentSpot();", 
				FormatUtil.formatObjectName(command.getObjectName()) + "TestObject"
			);
		}));
		// Locator-only. Together with releaseclick or releaseclickonelement, it makes a
		// press-then-release sequence in the generated code, which relies on the commands
		// appearing in that order.
		commands.put("clickandholdelement", new CommandTemplate(Collections.emptySet(), command -> {
			return String.format("\t\t%s.clickAndHoldElement(%s.%s);", 
				FormatUtil.formatObjectName(command.getObjectName()) + "TestObject",
				FormatUtil.formatObjectName(command.getObjectName()) + "PageObject",
				command.getLocator()
			);
		}));
		commands.put("releaseclick", new CommandTemplate(Collections.emptySet(), command -> {
			return String.format("\t\t%s.releaseClick();", 
				FormatUtil.formatObjectName(command.getObjectName()) + "TestObject"
			);
		}));
		// Locator-only; the release target is the PageObject member named by the locator.
		commands.put("releaseclickonelement", new CommandTemplate(Collections.emptySet(), command -> {
			return String.format("\t\t%s.releaseClickOnElement(%s.%s);", 
				FormatUtil.formatObjectName(command.getObjectName()) + "TestObject",
				FormatUtil.formatObjectName(command.getObjectName()) + "PageObject",
				command.getLocator()
			);
		}));
		// The drop target is resolved through resolveTarget on the source object's PageObject
		// variable, the same way as the element-relative comparisons.
		commands.put("draganddropbyelement", new CommandTemplate(Collections.emptySet(), command -> {
			return String.format("\t\t%s.dragAndDropByElement(%s.%s, %s.%s);", 
				FormatUtil.formatObjectName(command.getObjectName()) + "TestObject",
				FormatUtil.formatObjectName(command.getObjectName()) + "PageObject",
				command.getLocator(),
				FormatUtil.formatObjectName(command.getObjectName()) + "PageObject",
				command.resolveTarget(command.getTargetObject())
			);
		}));
		// Unlike draganddropbyelement, the destination is a quoted, escaped value string rather
		// than a second element.
		commands.put("draganddropbyoffset", new CommandTemplate(Collections.emptySet(), command -> {
			return String.format("\t\t%s.dragAndDropByOffset(%s.%s, \"%s\");", 
				FormatUtil.formatObjectName(command.getObjectName()) + "TestObject",
				FormatUtil.formatObjectName(command.getObjectName()) + "PageObject",
				command.getLocator(),
				FormatUtil.escapeString(command.getValue())
			);
		}));
		// The value goes through formatRaw with no escaping, so it appears unquoted, like delay.
		commands.put("pause", new CommandTemplate(Collections.emptySet(), command -> {
			return String.format("\t\t%s.pause(%s);", 
				FormatUtil.formatObjectName(command.getObjectName()) + "TestObject",
				FormatUtil.formatRaw(command.getValue())
			);
		}));
		// The key name is emitted as a quoted, escaped string; keydown and the sendkeys variants
		// use the same shape.
		commands.put("keyup", new CommandTemplate(Collections.emptySet(), command -> {
			return String.format("\t\t%s.keyUp(\"%s\");", 
				FormatUtil.formatObjectName(command.getObjectName()) + "TestObject",
				FormatUtil.escapeString(command.getValue())
			);
		}));
		commands.put("keydown", new CommandTemplate(Collections.emptySet(), command -> {
			return String.format("\t\t%s.keyDown(\"%s\");", 
				FormatUtil.formatObjectName(command.getObjectName()) + "TestObject",
				FormatUtil.escapeString(command.getValue())
			);
		}));
		commands.put("sendkeys", new CommandTemplate(Collections.emptySet(), command -> {
			return String.format("\t\t%s.sendKeys(\"%s\");", 
				FormatUtil.formatObjectName(command.getObjectName()) + "TestObject",
				FormatUtil.escapeString(command.getValue())
			);
		}));
		// Same quoted shape as sendkeys. Any mapping of special key names is left to the emitted
		// method.
		commands.put("sendspecialkeys", new CommandTemplate(Collections.emptySet(), command -> {
			return String.format("\t\t%s.sendSpecialKeys(\"%s\");", 
				FormatUtil.formatObjectName(command.getObjectName()) + "TestObject",
				FormatUtil.escapeString(command.getValue())
			);
		}));
		// Uses the same convertUrl and baseUrl wrapping as comparecurrenturl, so baseUrl must be
		// in scope in the generated test.
		commands.put("comparecurrenturlcontains", new CommandTemplate(Collections.emptySet(), command -> {
			return String.format("\t\t%s.compareCurrentUrlContains(StringUtil.convertUrl(\"%s\", baseUrl));", 
				FormatUtil.formatObjectName(command.getObjectName()) + "TestObject",
				FormatUtil.escapeString(command.getValue())
			);
		}));
		// Same argument layout as compareattribute2: the attribute name is quoted but not escaped,
		// and the value is quoted and escaped.
		commands.put("attributecontains", new CommandTemplate(Collections.emptySet(), command -> {
			return String.format("\t\t%s.attributeContains(%s.%s, \"%s\", \"%s\");", 
				FormatUtil.formatObjectName(command.getObjectName()) + "TestObject",
				FormatUtil.formatObjectName(command.getObjectName()) + "PageObject",
				command.getLocator(),
				command.getAttributeName(),
				FormatUtil.escapeString(command.getValue())
			);
		}));
		// Same layout as attributecontains, with a CSS property name in the unescaped slot.
		commands.put("cssvaluecontains", new CommandTemplate(Collections.emptySet(), command -> {
			return String.format("\t\t%s.cssValueContains(%s.%s, \"%s\", \"%s\");", 
				FormatUtil.formatObjectName(command.getObjectName()) + "TestObject",
				FormatUtil.formatObjectName(command.getObjectName()) + "PageObject",
				command.getLocator(),
				command.getAttributeName(),
				FormatUtil.escapeString(command.getValue())
			);
		}));
		// Reads two values: the secondary command's value comes first and this command's value
		// second, each escaped and quoted. getSecondary must return a command here, or the chained
		// getValue call throws a NullPointerException.
		commands.put("compareinnerhtmljsoup", new CommandTemplate(Collections.emptySet(), command -> {
			return String.format("\t\t%s.compareInnerHtmlJsoup(\"%s\", \"%s\");", 
				FormatUtil.formatObjectName(command.getObjectName()) + "TestObject",
				FormatUtil.escapeString(command.getSecondary().getValue()),
				FormatUtil.escapeString(command.getValue())
			);
		}));
		// Same secondary-then-own value order as compareinnerhtmljsoup.
		commands.put("comparetextjsoup", new CommandTemplate(Collections.emptySet(), command -> {
			return String.format("\t\t%s.compareTextJsoup(\"%s\", \"%s\");", 
				FormatUtil.formatObjectName(command.getObjectName()) + "TestObject",
				FormatUtil.escapeString(command.getSecondary().getValue()),
				FormatUtil.escapeString(command.getValue())
			);
		}));
		// Same two-string layout; neither string is passed through convertUrl, unlike the other
		// link and URL templates.
		commands.put("comparelinkjsoup", new CommandTemplate(Collections.emptySet(), command -> {
			return String.format("\t\t%s.compareLinkJsoup(\"%s\", \"%s\");", 
				FormatUtil.formatObjectName(command.getObjectName()) + "TestObject",
				FormatUtil.escapeString(command.getSecondary().getValue()),
				FormatUtil.escapeString(command.getValue())
			);
		}));
		// The bounds are passed as one quoted, escaped string alongside the element member.
		commands.put("comparexbounds", new CommandTemplate(Collections.emptySet(), command -> {
			return String.format("\t\t%s.compareXBounds(%s.%s, \"%s\");", 
				FormatUtil.formatObjectName(command.getObjectName()) + "TestObject",
				FormatUtil.formatObjectName(command.getObjectName()) + "PageObject",
				command.getLocator(),
				FormatUtil.escapeString(command.getValue())
			);
		}));
		// Mirrors comparexbounds for the Y axis.
		commands.put("compareybounds", new CommandTemplate(Collections.emptySet(), command -> {
			return String.format("\t\t%s.compareYBounds(%s.%s, \"%s\");", 
				FormatUtil.formatObjectName(command.getObjectName()) + "TestObject",
				FormatUtil.formatObjectName(command.getObjectName()) + "PageObject",
				command.getLocator(),
				FormatUtil.escapeString(command.getValue())
			);
		}));
		// The second element uses the same resolveTarget construction as elementleft, on the
		// source object's PageObject variable.
		commands.put("comparexboundsbyelement", new CommandTemplate(Collections.emptySet(), command -> {
			return String.format("\t\t%s.compareXBoundsByElement(%s.%s, %s.%s);", 
				FormatUtil.formatObjectName(command.getObjectName()) + "TestObject",
				FormatUtil.formatObjectName(command.getObjectName()) + "PageObject",
				command.getLocator(),
				FormatUtil.formatObjectName(command.getObjectName()) + "PageObject",
				command.resolveTarget(command.getTargetObject())
			);
		}));
		commands.put("compareyboundsbyelement", new CommandTemplate(Collections.emptySet(), command -> {
			return String.format("\t\t%s.compareYBoundsByElement(%s.%s, %s.%s);", 
				FormatUtil.formatObjectName(command.getObjectName()) + "TestObject",
				FormatUtil.formatObjectName(command.getObjectName()) + "PageObject",
				command.getLocator(),
				FormatUtil.formatObjectName(command.getObjectName()) + "PageObject",
				command.resolveTarget(command.getTargetObject())
			);
		}));
		// Same two-element shape as the X and Y variants, emitting compareBoundsByElement.
		commands.put("compareboundsbyelement", new CommandTemplate(Collections.emptySet(), command -> {
			return String.format("\t\t%s.compareBoundsByElement(%s.%s, %s.%s);", 
				FormatUtil.formatObjectName(command.getObjectName()) + "TestObject",
				FormatUtil.formatObjectName(command.getObjectName()) + "PageObject",
				command.getLocator(),
				FormatUtil.formatObjectName(command.getObjectName()) + "PageObject",
				command.resolveTarget(command.getTargetObject())
			);
		}));
		// The threshold is escaped and then passed through formatRaw, and is emitted unquoted; the
		// seven size and location comparisons that follow use the same chain.
		commands.put("sizexgteq", new CommandTemplate(Collections.emptySet(), command -> {
			return String.format("\t\t%s.sizeXGteq(%s.%s, %s);", 
				FormatUtil.formatObjectName(command.getObjectName()) + "TestObject",
				FormatUtil.formatObjectName(command.getObjectName()) + "PageObject",
				command.getLocator(),
				FormatUtil.formatRaw(FormatUtil.escapeString(command.getValue()))
			);
		}));
		commands.put("sizexlteq", new CommandTemplate(Collections.emptySet(), command -> {
			return String.format("\t\t%s.sizeXLteq(%s.%s, %s);", 
				FormatUtil.formatObjectName(command.getObjectName()) + "TestObject",
				FormatUtil.formatObjectName(command.getObjectName()) + "PageObject",
				command.getLocator(),
				FormatUtil.formatRaw(FormatUtil.escapeString(command.getValue()))
			);
		}));
		commands.put("sizeygteq", new CommandTemplate(Collections.emptySet(), command -> {
			return String.format("\t\t%s.sizeYGteq(%s.%s, %s);", 
				FormatUtil.formatObjectName(command.getObjectName()) + "TestObject",
				FormatUtil.formatObjectName(command.getObjectName()) + "PageObject",
				command.getLocator(),
				FormatUtil.formatRaw(FormatUtil.escapeString(command.getValue()))
			);
		}));
		commands.put("sizeylteq", new CommandTemplate(Collections.emptySet(), command -> {
			return String.format("\t\t%s.sizeYLteq(%s.%s, %s);", 
				FormatUtil.formatObjectName(command.getObjectName()) + "TestObject",
				FormatUtil.formatObjectName(command.getObjectName()) + "PageObject",
				command.getLocator(),
				FormatUtil.formatRaw(FormatUtil.escapeString(command.getValue()))
			);
		}));
		// Same escape-then-formatRaw value handling as the size comparisons.
		commands.put("locationxgteq", new CommandTemplate(Collections.emptySet(), command -> {
			return String.format("\t\t%s.locationXGteq(%s.%s, %s);", 
				FormatUtil.formatObjectName(command.getObjectName()) + "TestObject",
				FormatUtil.formatObjectName(command.getObjectName()) + "PageObject",
				command.getLocator(),
				FormatUtil.formatRaw(FormatUtil.escapeString(command.getValue()))
			);
		}));
		commands.put("locationxlteq", new CommandTemplate(Collections.emptySet(), command -> {
			return String.format("\t\t%s.locationXLteq(%s.%s, %s);", 
				FormatUtil.formatObjectName(command.getObjectName()) + "TestObject",
				FormatUtil.formatObjectName(command.getObjectName()) + "PageObject",
				command.getLocator(),
				FormatUtil.formatRaw(FormatUtil.escapeString(command.getValue()))
			);
		}));
		commands.put("locationygteq", new CommandTemplate(Collections.emptySet(), command -> {
			return String.format("\t\t%s.locationYGteq(%s.%s, %s);", 
				FormatUtil.formatObjectName(command.getObjectName()) + "TestObject",
				FormatUtil.formatObjectName(command.getObjectName()) + "PageObject",
				command.getLocator(),
				FormatUtil.formatRaw(FormatUtil.escapeString(command.getValue()))
			);
		}));
		commands.put("locationylteq", new CommandTemplate(Collections.emptySet(), command -> {
			return String.format("\t\t%s.locationYLteq(%s.%s, %s);", 
				FormatUtil.formatObjectName(command.getObjectName()) + "TestObject",
				FormatUtil.formatObjectName(command.getObjectName()) + "PageObject",
				command.getLocator(),
				FormatUtil.formatRaw(FormatUtil.escapeString(command.getValue()))
			);
		}));
		// Unlike the wait templates below, the value goes through formatRaw without escapeString
		// first.
		commands.put("setpageloadtimeout", new CommandTemplate(Collections.emptySet(), command -> {
			return String.format("\t\t%s.setPageLoadTimeout(%s);", 
				FormatUtil.formatObjectName(command.getObjectName()) + "TestObject",
				FormatUtil.formatRaw(command.getValue())
			);
		}));
		// The value is escaped, then passed through formatRaw and emitted unquoted after the
		// element member.
		commands.put("waituntilvisible", new CommandTemplate(Collections.emptySet(), command -> {
			return String.format("\t\t%s.waitUntilVisible(%s.%s, %s);", 
				FormatUtil.formatObjectName(command.getObjectName()) + "TestObject",
				FormatUtil.formatObjectName(command.getObjectName()) + "PageObject",
				command.getLocator(),
				FormatUtil.formatRaw(FormatUtil.escapeString(command.getValue()))
			);
		}));
		// Same shape as waituntilvisible, emitting waitUntilPresent.
		commands.put("waituntilpresent", new CommandTemplate(Collections.emptySet(), command -> {
			return String.format("\t\t%s.waitUntilPresent(%s.%s, %s);", 
				FormatUtil.formatObjectName(command.getObjectName()) + "TestObject",
				FormatUtil.formatObjectName(command.getObjectName()) + "PageObject",
				command.getLocator(),
				FormatUtil.formatRaw(FormatUtil.escapeString(command.getValue()))
			);
		}));
		// Same shape as the other wait templates, emitting waitUntilClickable.
		commands.put("waituntilclickable", new CommandTemplate(Collections.emptySet(), command -> {
			return String.format("\t\t%s.waitUntilClickable(%s.%s, %s);", 
				FormatUtil.formatObjectName(command.getObjectName()) + "TestObject",
				FormatUtil.formatObjectName(command.getObjectName()) + "PageObject",
				command.getLocator(),
				FormatUtil.formatRaw(FormatUtil.escapeString(command.getValue()))
			);
		}));
	}
}
