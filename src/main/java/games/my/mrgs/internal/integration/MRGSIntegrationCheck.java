/*
 * Builds each DiagnosticInfo subclass by reflection on its first request and caches it in a static
 * map, so every later call for that class returns the same instance.
 */
package games.my.mrgs.internal.integration;

import androidx.annotation.NonNull;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Map;

/** The diagnostics of the modules, one instance per class, made on first use. */
public final class MRGSIntegrationCheck {
    private static final Map<Class<?>, DiagnosticInfo> INFOS = new HashMap<>();

    private MRGSIntegrationCheck() {
    }

    @NonNull
    public static synchronized <T extends DiagnosticInfo> T getDiagnosticInfo(@NonNull Class<T> type) {
        DiagnosticInfo info = INFOS.get(type);
        if (info == null) {
            try {
                Constructor<T> constructor = type.getDeclaredConstructor();
                // Lets classes whose no-argument constructor is private be built here.
                constructor.setAccessible(true);
                info = constructor.newInstance();
            } catch (ReflectiveOperationException e) {
                // A missing constructor, or one that throws, surfaces here as an unchecked
                // exception.
                throw new IllegalStateException("Cannot create " + type, e);
            }
            INFOS.put(type, info);
        }
        return type.cast(info);
    }
}
