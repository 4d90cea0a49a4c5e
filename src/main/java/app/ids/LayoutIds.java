/*
 * Declares two public compile-time integer constants in a final holder class.
 */
package app.ids;

public final class LayoutIds {
	public final static int layoutMain = 2131558549;
	public final static int layoutDetail = 2131558595;
}
