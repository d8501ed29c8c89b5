package pl.com.ixvovo.xmag_common.model;

/**
 * Stores a label template. Technical name is the name used by the app internally to reference the template. Display
 * name is the name, that will be shown to the user.
 */
public class LabelTemplate {
	public final String displayName;

	public final String technicalName;

	/**
	 * True, if the template is a user-created template. False, if it's a default (built-in) template.
	 */
	public final boolean isUserTemplate;

	public LabelTemplate(String displayName, String technicalName, boolean isUserTemplate) {
		this.displayName = displayName;
		this.technicalName = technicalName;
		this.isUserTemplate = isUserTemplate;
	}

	/**
	 * Returns the display name, so anything rendering the object via toString shows the
	 * user-facing name.
	 */
	@Override
	public String toString() {
		return displayName;
	}
}
