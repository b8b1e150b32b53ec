package com.ixvirex.chuanyin;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Runs each test in its own sandbox, as a fresh app process: the app's classes keep the
 * Application in static fields, and their singletons, which would otherwise carry over from an
 * earlier test.
 */
public class FreshApp extends RobolectricTestRunner {
    public FreshApp(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquireClass("process." + method.getDeclaringClass().getName() + "." + method.getName()).build();
    }
}
