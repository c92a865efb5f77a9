/*
 * Stores the label string passed to the constructor and returns it from getLabel.
 */
package unnamed;

public class LabeledValue implements Labeled
{
	public final String label;

	public LabeledValue(final int role, final int lifetime, final String label, final LabelSource source) {
		this.label = label;
	}

	@Override
	public final String getLabel() {
		return this.label;
	}
}
