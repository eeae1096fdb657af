/*
 * Contract for optional SDK modules that ModuleManager creates by reflection. Each module exposes
 * a name and a description, and its initialize call returns whether it succeeded.
 */
package games.my.mrgs.internal;

import games.my.mrgs.MRGServiceParams;

import java.util.HashMap;

public interface IntegrationModule {
    String getName();

    String getDescription();

    boolean initialize(MRGServiceImpl integrationManagerListener, MRGServiceParams params, HashMap shared, HashMap appInfoMap);
}
