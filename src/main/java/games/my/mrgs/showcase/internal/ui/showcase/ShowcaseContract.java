/*
 * Empty interface implemented by ShowcaseFragment; it declares no methods.
 */
package games.my.mrgs.showcase.internal.ui.showcase;

public interface ShowcaseContract {


}
