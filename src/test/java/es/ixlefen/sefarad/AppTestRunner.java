/*
 * Extends RobolectricTestRunner only to change the class loader configuration it builds for each
 * test method.
 */
package es.ixlefen.sefarad;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Robolectric's runner, with the app's Apache HTTP library (org.apache.http) loaded whole from the
 * app's class path. android-all holds a few old classes of that package, which do not fit the
 * library's own: its HTTPS connections fail on them.
 */
public class AppTestRunner extends RobolectricTestRunner {

	public AppTestRunner(Class<?> testClass) throws InitializationError {
		super(testClass);
	}

	@Override
	protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
		// doNotAcquirePackage keeps Robolectric's instrumenting loader off org.apache.http, so
		// those classes load from the ordinary class path, which includes the app's library.
		return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method)).doNotAcquirePackage("org.apache.http").build();
	}
}
