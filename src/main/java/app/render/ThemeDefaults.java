/*
 * Holds one b2_2, created once at class load by e0_2.F from DefaultValueFactories.DEFAULT.
 */
package app.render;

import j0.b2_2;
import j0.e0_2;

public abstract class ThemeDefaults {

    public static final b2_2 DEFAULT_THEME = e0_2.F(DefaultValueFactories.DEFAULT);
}
