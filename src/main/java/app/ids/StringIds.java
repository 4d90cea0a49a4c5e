/*
 * Declares one public compile-time integer constant in a final holder class.
 */
package app.ids;

public final class StringIds {
	public final static int defaultString = 2131296257;
}
