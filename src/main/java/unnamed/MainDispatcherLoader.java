/*
 * Hands callers an iterator over a fixed set of main dispatcher factories, which here is one
 * Android factory built fresh on each call.
 */
package unnamed;

import kotlinx.coroutines.internal.MainDispatcherFactory;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.ServiceConfigurationError;

import kotlinx.coroutines.android.AndroidDispatcherFactory;

public final class MainDispatcherLoader {

    // Supplies the main dispatcher factories directly instead of looking them up through ServiceLoader.
    public static Iterator loadFactories() {
        try {
            // The iterator yields exactly one element before running out.
            List<MainDispatcherFactory> ret = Arrays.asList(new MainDispatcherFactory[]{new AndroidDispatcherFactory()});
            return ret.iterator();
        } catch (Throwable t) {
            // Any failure while building the factory, errors included, surfaces as
            // ServiceConfigurationError, keeping its message and cause.
            throw new ServiceConfigurationError(t.getMessage(), t);
        }
    }
}
