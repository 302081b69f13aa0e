package com.applimation.services;

import java.io.File;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

/**
 * Gives each test class (surefire runs each in a JVM of its own) its own AM home, with its own repository database and
 * archive stores, under the tests' AM home: the job areas' tests each set up the example archive folders their way.
 */
public class TestClassAMHome extends RunListener {

	@Override
	public void testRunStarted(Description description) {
		String testClass = testClass(description);
		if (testClass != null) {
			// This must happen before anything reads amhome.dir; each test class then works under
			// a subfolder named after it.
			System.setProperty("amhome.dir", new File(System.getProperty("amhome.dir"), testClass).getPath());
		}
	}

	/**
	 * The run's root description usually has no test class, so its children are searched depth
	 * first. Null leaves amhome.dir unchanged.
	 */
	private static String testClass(Description description) {
		if (description.getTestClass() != null) {
			return description.getTestClass().getSimpleName();
		}
		for (Description child : description.getChildren()) {
			String testClass = testClass(child);
			if (testClass != null) {
				return testClass;
			}
		}
		return null;
	}
}
