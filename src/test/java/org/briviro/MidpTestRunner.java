/*
 * Replaces the class-loader configuration Robolectric builds for each test method with a copy
 * whose acquire check also claims the MIDP package prefixes; every other setting is carried over
 * from the base unchanged.
 */
package org.briviro;

import java.lang.reflect.Field;
import java.util.Collection;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.internal.bytecode.MethodRef;

/**
 * Robolectric never loads javax.* classes into its sandbox, but the runtime's own MIDP classes live
 * in javax.microedition and javax.wireless: this runner has the sandbox load them too, so that
 * they see the sandbox's Android and org.briviro classes.
 */
public class MidpTestRunner extends RobolectricTestRunner {
	public MidpTestRunner(Class<?> testClass) throws InitializationError {
		super(testClass);
	}

	@Override
	protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
		// The base is built first, so Robolectric's own choices for this method stay intact, and
		// only the wrapper's shouldAcquire differs.
		return new MidpConfiguration(super.createClassLoaderConfig(method));
	}

	static class MidpConfiguration extends InstrumentationConfiguration {
		@SuppressWarnings("unchecked")
		MidpConfiguration(InstrumentationConfiguration base) {
			// The base's settings are read from its private fields, since the constructor needs
			// them all; any name not declared on InstrumentationConfiguration makes field throw
			// and the runner fail to build.
			super(base.classNameTranslations(), (Collection<MethodRef>) field(base, "interceptedMethods"),
					(Collection<String>) field(base, "instrumentedPackages"),
					(Collection<String>) field(base, "instrumentedClasses"),
					(Collection<String>) field(base, "classesToNotAcquire"),
					(Collection<String>) field(base, "packagesToNotAcquire"),
					(Collection<String>) field(base, "classesToNotInstrument"),
					(Collection<String>) field(base, "packagesToNotInstrument"),
					(String) field(base, "classesToNotInstrumentRegex"));
		}

		@Override
		public boolean shouldAcquire(String name) {
			// For example javax.microedition.lcdui.Canvas is acquired here, while a name like
			// javax.swing.JPanel falls through to the base rule.
			return name.startsWith("javax.microedition.") || name.startsWith("javax.wireless.")
					|| super.shouldAcquire(name);
		}

		private static Object field(InstrumentationConfiguration base, String name) {
			try {
				// The lookup is on InstrumentationConfiguration itself, where the fields are
				// declared, not on this subclass.
				Field f = InstrumentationConfiguration.class.getDeclaredField(name);
				f.setAccessible(true);
				return f.get(base);
			} catch (ReflectiveOperationException e) {
				throw new IllegalStateException(e);
			}
		}
	}
}
