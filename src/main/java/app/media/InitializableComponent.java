/*
 * Base for components that may be initialized only once: construction increments the service's A
 * counter, initialize() runs the subclass hook, and checkInitialized() guards later use.
 */
package app.media;

import com.google.android.gms.measurement.internal.zzic;

public abstract class InitializableComponent extends ServiceComponent {
    public boolean initialized;

    public InitializableComponent(zzic service) {
        super(service);
        ((zzic) this.service).A++;
    }

    public final void checkInitialized() {
        if (!this.initialized) {
            throw new IllegalStateException("Not initialized");
        }
    }

    public abstract boolean doInitialize();

    public final void initialize() {
        if (this.initialized) {
            throw new IllegalStateException("Can't initialize twice");
        }
        // The component is marked ready, and C is bumped, only when doInitialize returns false; a
        // true result leaves it uninitialized, so initialize() may be called again.
        if (!doInitialize()) {
            ((zzic) this.service).C.incrementAndGet();
            this.initialized = true;
        }
    }

}
