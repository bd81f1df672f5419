import java.net.URL;

import org.junit.runners.BlockJUnit4ClassRunner;
import org.microemu.app.classloader.MIDletClassLoader;
import org.microemu.app.classloader.MIDletClassLoaderConfig;
import org.microemu.app.util.MIDletResourceLoader;

/**
 * Runs a test class the way the emulator runs the game: loaded, with the game's classes, through
 * MicroEmulator's MIDlet class loader, which hands Class.getResourceAsStream to the MIDlet's
 * resources. Each test class gets fresh game statics.
 */
public final class Emulated extends BlockJUnit4ClassRunner {
    public Emulated(Class<?> testClass) throws Exception {
        super(load(testClass));
    }

    private static Class<?> load(Class<?> testClass) throws Exception {
        MIDletClassLoader loader = new MIDletClassLoader(Emulated.class.getClassLoader()) {
            protected synchronized Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
                // JUnit, MicroEmulator and BlueCove come from the runner's loader. A second copy
                // of org.junit would leave the test's @Test annotations unrecognised.
                if (name.startsWith("org.") || name.startsWith("com.intel.")) {
                    return getParent().loadClass(name);
                }
                return super.loadClass(name, resolve);
            }
        };
        MIDletClassLoaderConfig config = new MIDletClassLoaderConfig();
        config.setDelegationType("delegating");
        loader.configure(config, true);
        loader.addURL(location(GameState.class));
        loader.addURL(location(testClass));
        // Resource lookups by the game go through this loader and find the MIDlet's files.
        MIDletResourceLoader.classLoader = loader;
        // A new loader for each test class gives that class fresh game statics; its own tests
        // share them.
        return loader.loadClass(testClass.getName());
    }

    private static URL location(Class<?> c) {
        return c.getProtectionDomain().getCodeSource().getLocation();
    }
}
