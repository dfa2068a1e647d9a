/*
 * Builds Java test source from parts collected beforehand: addImports, addTestMethod and
 * addLocator fill three collections. generate then writes a page-object class with one By field
 * per locator, a TestNG test class that sets up both helper objects and holds the collected
 * methods, and a test-object class that keeps the driver. Class names are the capitalized base
 * name with the suffixes Test, PageObject and TestObject. Failures become error rows in the
 * ReportWriter rather than thrown exceptions. Every add call must come before generate, which
 * reads only what the collections hold at that moment.
 */
package unnamed;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class TestGenerator {
	
	private final String baseName;
	private final String baseUrl;
	
	/**
	 * A set, so a repeated import is written once and the output order is not fixed; writeTest
	 * adds its fixed imports here too, and they remain for any later generate.
	 */
	private final Set<String> imports;
	private final List<String> testMethods;
	/**
	 * Maps each locator to the label used as the middle part of its field name; adding an equal
	 * locator again replaces its label.
	 */
	private final Map<ElementInfo, String> locators;
	
	private final ReportSettings config;
	private final ReportWriter reporter;
	
	public TestGenerator(String baseName, String baseUrl, ReportSettings cfg, ReportWriter reporter) {
		this.baseName = baseName;
		this.baseUrl = baseUrl;
		this.imports = new HashSet<String>();
		this.testMethods = new ArrayList<String>();
		this.locators = new HashMap<ElementInfo, String>();
		this.config = cfg;
		this.reporter = reporter;
	}
	
	public void addImports(Set<String> imports) {
		this.imports.addAll(imports);
	}
	
	public void addTestMethod(String method) {
		this.testMethods.add(method);
	}
	
	public void addLocator(ElementInfo locator, String label) {
		this.locators.put(locator, label);
	}
	
	public void generate() {
		try {
			String testName = CommandCodeFormatter.capitalize(baseName) + "Test";
			String pageObjectName = CommandCodeFormatter.capitalize(baseName) + "PageObject";
			String testObjectName = CommandCodeFormatter.capitalize(baseName) + "TestObject";
			
			// Each directory string is joined straight to the file name, so directory "gen/" and
			// class "LoginTest" give "gen/LoginTest.java"; without a trailing separator the name
			// runs into the last folder name.
			File test = new File(config.getJavaTestDir() + testName + ".java");
			File pageObject = new File(config.getJavaPageObjectDir() + pageObjectName + ".java");
			File testObject = new File(config.getJavaTestObjectDir() + testObjectName + ".java");
			
			// Opening the writers creates or truncates all three files before any content is
			// written. The writers opened are closed however the writing ends.
			try (FileWriter testWriter = new FileWriter(test);
					FileWriter pageObjectWriter = new FileWriter(pageObject);
					FileWriter testObjectWriter = new FileWriter(testObject)) {
				// If writePageObject throws, the test and test-object files are left empty, since
				// opening their writers already truncated them.
				writePageObject(pageObjectWriter, pageObjectName);
				writeTest(testWriter, testName, testObjectName, pageObjectName);
				writeTestObject(testObjectWriter, testObjectName);
			}
			
			// the writers above already created the files
			if (!pageObject.exists()) 
				reporter.writeErrorRow(String.format("Error creating java file: %s.java", pageObjectName));
			
			if (!testObject.exists())
				reporter.writeErrorRow(String.format("Error creating java file: %s.java", testObjectName));
			
			if (!test.exists())
				reporter.writeErrorRow(String.format("Error creating java file: %s.java", testName));
			
		} catch (Exception e) {
			// Any exception in writing abandons the rest.
			reporter.writeErrorRow("Error creating java file: " + e);
		}
	}
	
	private void writePageObject(FileWriter writer, String className) throws IOException {
		writer.write("package main.java.page_objects;\n\n");
		writer.write("import org.openqa.selenium.By;\n\n");
		
		writer.write(String.format("public class %s {\n", className));
		for (ElementInfo locator : locators.keySet()) {
			// The type match ignores case and spaces, so "CSS Selector" matches "cssselector". An
			// unknown type matches no case, and its field is null.
			String type = locator.getLabel().toLowerCase().replace(" ", "");
			String value = locator.getValue();
			// Label "Login" and name "Submit" with type id give a field named sheetLoginSubmit set
			// to By.id with the escaped value.
			writer.write(String.format("\tpublic By sheet%s = ", CommandCodeFormatter.capitalize(locators.get(locator)) + CommandCodeFormatter.capitalize(locator.getName())));

			switch (type) {
			case "xpath":
				writer.write(String.format("By.xpath(\"%s\");\n", CommandCodeFormatter.escape(value)));
				break;
				
			case "cssselector":
				writer.write(String.format("By.cssSelector(\"%s\");\n", CommandCodeFormatter.escape(value)));
				break;
				
			case "id":
				writer.write(String.format("By.id(\"%s\");\n", CommandCodeFormatter.escape(value)));
				break;
				
			case "classname":
				writer.write(String.format("By.className(\"%s\");\n", CommandCodeFormatter.escape(value)));
				break;
			
			case "linktext":
				writer.write(String.format("By.linkText(\"%s\");\n", CommandCodeFormatter.escape(value)));
				break;
				
			case "partiallinktext":
				writer.write(String.format("By.partialLinkText(\"%s\");\n", CommandCodeFormatter.escape(value)));
				break;
				
			case "name":
				writer.write(String.format("By.name(\"%s\");\n", CommandCodeFormatter.escape(value)));
				break;
			
			case "tagname":
				writer.write(String.format("By.tagName(\"%s\");\n", CommandCodeFormatter.escape(value)));
				break;
			
			default:
				writer.write("null;\n");
			}
		}
		
		// Explicit no-argument constructor, which the generated setup calls.
		writer.write(String.format("\n\tpublic %s() { };\n", className));
		writer.write("}\n");
	}
	
	private void writeTest(FileWriter writer, String className, String testObjectName, String pageObjectName) throws IOException {
		writer.write("package test.java;\n\n");
		
		imports.add("import main.java.global_utils.StringUtil;");
		imports.add("import org.testng.annotations.BeforeTest;");
		imports.add("import org.testng.annotations.Test;");
		imports.add(String.format("import main.java.page_objects.%s;", pageObjectName));
		imports.add(String.format("import main.java.test_objects.%s;", testObjectName));
		
		// Written after the fixed imports above are added, so those always appear.
		for (String imp : imports) writer.write(imp + "\n");
		
		String testObjectVar = CommandCodeFormatter.toVariableName(testObjectName);
		String pageObjectVar = CommandCodeFormatter.toVariableName(pageObjectName);
		// The generated class uses driver and baseUrl without declaring them, so BaseTest must
		// supply both, along with setup.
		writer.write(String.format("\npublic class %s extends BaseTest {\n", className));
		
		writer.write("\n\tprivate String homeUrl;\n");
		writer.write(String.format("\tprivate %s %s;\n", testObjectName, testObjectVar));
		writer.write(String.format("\tprivate %s %s;\n", pageObjectName, pageObjectVar));
		
		writer.write("\n\t@BeforeTest\n");
		writer.write("\tpublic void setup() {\n");
		writer.write("\t\tsuper.setup();\n");
		writer.write(String.format("\t\t%s = new %s(driver);\n", testObjectVar, testObjectName));
		writer.write(String.format("\t\t%s = new %s();\n", pageObjectVar, pageObjectName));
		// This generator's base URL is written into a string literal and combined at run time with
		// BaseTest's baseUrl.
		writer.write(String.format("\t\thomeUrl = StringUtil.convertUrl(\"%s\", baseUrl);\n", baseUrl));
		writer.write("\t\tdriver.get(homeUrl);\n");
		writer.write("\t}\n\n");
		
		// Each collected method is copied as given, followed by one newline.
		for (String method : testMethods) writer.write(method + "\n");
	
		writer.write("}\n");
	}
	
	private void writeTestObject(FileWriter writer, String className) throws IOException {
		writer.write("package main.java.test_objects;\n\n");
		writer.write("import org.openqa.selenium.WebDriver;\n\n");
		
		writer.write(String.format("public class %s extends BaseTestObject {\n\n", className));
		
		writer.write(String.format("\tpublic %s (WebDriver driver) {\n", className));
		// Assigns a driver field the generated class does not declare, so it must come from
		// BaseTestObject.
		writer.write("\t\tthis.driver = driver;\n");
		writer.write("\t}\n");
		
		writer.write("}\n");
	}

}
