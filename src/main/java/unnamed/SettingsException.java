package unnamed;

/**
 * 
 * Thrown when settings cannot be read from or written to permanent storage.
 * 
 */
public final class SettingsException extends Exception {

	/***************************************************************************
	 * Constructors.
	 **************************************************************************/

	/**
	 * Constructor.
	 * @param message what went wrong.
	 */
	public SettingsException( String message )
	{
		super( message );
	}

}
