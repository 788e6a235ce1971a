package unnamed;

/**
 * 
 * Poorly-designed value object stores users preferences.
 * 
 */
public final class Settings {

	/***************************************************************************
	 * Fields.
	 **************************************************************************/

	/**
	 * Endpoint URL the user fills in.
	 */
	public String url = "http://www.upload-host.example/mowecam/postimage.php";

	/**
	 * Refresh rate in seconds.
	 */
	public String refreshRate = "60";

	/**
	 * Used to map app instance to their folder name.
	 */
	public String email = "";

	/**
	 * Version.
	 */
	public String version = "";

}
