// Plain stand-in for the fragment navigation library's page interface (not the real library),
// written for this app.
package b.a.a;

/**
 * A page that the navigation methods of {@link g} can start, show or hide.
 */
public interface c_2 {
}
