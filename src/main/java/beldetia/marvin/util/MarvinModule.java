/*
 * Creates a module instance by reflection from a class name relative to the beldetia.marvin
 * package.
 */
package beldetia.marvin.util;

import java.awt.Component;
import java.lang.reflect.Constructor;

import javax.swing.SwingUtilities;

/**
 * Loads modules by name.
 */
public class MarvinModule {

    /** Creates "beldetia.marvin." + name, given the parent's window if it takes one, or null. */
    public static Object load(String name, Component parent) {
        try {
            Class<?> c = Class.forName("beldetia.marvin." + name);
            Component w = SwingUtilities.getRoot(parent);
            // Takes the first public one-argument constructor found whose parameter type accepts
            // the parent's root component, e.g. a frame, and otherwise the no-argument
            // constructor.
            for (Constructor<?> k : c.getConstructors()) {
                Class<?>[] p = k.getParameterTypes();
                if (p.length == 1 && p[0].isInstance(w)) {
                    return k.newInstance(w);
                }
            }
            return c.newInstance();
        } catch (SecurityException e) {
            throw e;
        } catch (Exception e) {
            System.err.println(e);
            return null;
        }
    }
}
