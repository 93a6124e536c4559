package com.baozi.bangbangtang;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * The runner of every test: leaves the two JNI classes (pure Java, no Android types) to the JVM's
 * own class loader, so libEncodeJNI loads once per JVM and every Robolectric sandbox shares it.
 */
public class BBTTestRunner extends RobolectricTestRunner {
    public BBTTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquireClass("com.baozi.bangbangtang.util.BBTEncodeUtil")
                .doNotAcquireClass("com.baozi.bangbangtang.util.BBTUninstallManager")
                .build();
    }
}
