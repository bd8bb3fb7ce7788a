/*
 * Supplies fixed, one-element iterators of coroutine service implementations in place of a runtime
 * service lookup, building new instances on every call and rethrowing any construction failure as
 * ServiceConfigurationError.
 */
package unnamed;

import java.util.Arrays;
import java.util.Iterator;
import java.util.ServiceConfigurationError;

import kotlinx.coroutines.CoroutineExceptionHandler;
import kotlinx.coroutines.android.AndroidExceptionPreHandler;
import kotlinx.coroutines.internal.MainDispatcherFactory;
import kotlinx.coroutines.android.AndroidDispatcherFactory;

/* Fixed provider lists for the coroutine service lookups. */
public final class ServiceProviders {
    /**
     * Each call constructs a new AndroidExceptionPreHandler, so no instance is shared between
     * callers.
     */
    public static Iterator loadCoroutineExceptionHandlers() {
        try {
            return Arrays.asList(new CoroutineExceptionHandler[]{new AndroidExceptionPreHandler()}).iterator();
        } catch (Throwable e) {
            // Wrapping gives callers the error type a service lookup raises, with the original
            // throwable kept as its cause.
            throw new ServiceConfigurationError(e.getMessage(), e);
        }
    }

    public static Iterator loadMainDispatcherFactories() {
        try {
            // The iterator yields exactly one AndroidDispatcherFactory, then reports no further
            // elements.
            return Arrays.asList(new MainDispatcherFactory[]{new AndroidDispatcherFactory()}).iterator();
        } catch (Throwable e) {
            throw new ServiceConfigurationError(e.getMessage(), e);
        }
    }
}
