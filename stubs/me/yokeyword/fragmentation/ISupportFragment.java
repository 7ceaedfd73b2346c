// Plain stand-in for the Fragmentation (fragment navigation) library's page interface (not the real
// library), written for this app.
package me.yokeyword.fragmentation;

/**
 * A page that the navigation methods of {@link SupportFragment} can start, show or hide.
 */
public interface ISupportFragment {
}
