package unnamed;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

/**
 * 
 * Form that displays progress for screen.
 * 
 */
public final class ProgressForm extends Form {

	/***************************************************************************
	 * Fields.
	 **************************************************************************/

	/**
	 * Convenience index used to update text fields.
	 */
	private int valueIndex;

	/***************************************************************************
	 * Constructors.
	 **************************************************************************/

	/**
	 * Constructor.
	 */
	public ProgressForm( String title, String text ){
		super( title );
		this.append( text );
		// Remember the index of this empty placeholder. updateValue then replaces the same line in
		// place instead of appending a new line on every update. The prompt text stays above it.
		valueIndex = this.append( new StringItem(null, "") );
		
	}

	/***************************************************************************
	 * Methods.
	 **************************************************************************/

	/**
	 * Update upload value.
	 * @param value String to be updated.
	 */
	public final void updateValue( String typeValue, String value ) {
		// The item at valueIndex is swapped out, so the label typeValue may change between
		// updates.
		this.set( valueIndex, new StringItem(typeValue, value) );
	}

}
