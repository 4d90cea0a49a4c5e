/*
 * Declares one public compile-time integer constant in a final holder class.
 */
package app.ids;

public final class DimenIds {
	public final static int defaultDimen = 2131165197;
}
