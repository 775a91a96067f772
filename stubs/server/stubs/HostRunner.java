/*
 * Part of the host set-up (Robolectric): the test runner that the tests and the start use. It
 * keeps the backend replacement (package stubs) and org.json out of Robolectric's sandboxes, so
 * that one server, bound once to its port, serves every sandbox of the run and the tests can
 * read its state.
 */
package stubs;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

public class HostRunner extends RobolectricTestRunner {

	public HostRunner(Class<?> testClass) throws InitializationError {
		super(testClass);
	}

	@Override
	protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
		return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
				.doNotAcquirePackage("stubs.").doNotAcquirePackage("org.json.").build();
	}
}
