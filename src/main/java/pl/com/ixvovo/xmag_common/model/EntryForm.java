package pl.com.ixvovo.xmag_common.model;

/**
 * Implemented by forms whose data is checked before saving. See isInputDataCorrect.
 */
public interface EntryForm {
	/**
	 * Performs basic validation (ie. are fields set?) and returns true, if the
	 * form can be saved.
	 * 
	 * @return True, if the data in the form is correct and can be saved.
	 */
	public boolean isInputDataCorrect();
}
