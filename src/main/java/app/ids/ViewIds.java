/*
 * Declares four distinct public compile-time integer constants in a final holder class.
 */
package app.ids;

public final class ViewIds {
	public final static int first = 2131361792;
	public final static int second = 2131361793;
	public final static int third = 2131361796;
	public final static int fourth = 2131361795;
}
