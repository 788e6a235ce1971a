package unnamed;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

/**
 * 
 * Persist and retrive settings to and from users permanent storage.
 * 
 */
public final class SettingsStore {

	/***************************************************************************
	 * Methods.
	 **************************************************************************/

	/**
	 * Open users permanent storage.
	 * @return an opened storage that should be IMMEDIATELY closed.
	 */
	private RecordStore openStore() throws SettingsException {
		RecordStore store = null;
		try {
			// Passing true creates the store on first run instead of failing. Any failure is
			// rethrown as a SettingsException.
			store = RecordStore.openRecordStore("Mowecam", true );
		}
		catch (Exception ex) {
			throw new SettingsException( ex.toString() + ": " + ex.getMessage() );
		}

		return store;
	}

	/**
	 * Saves a Settings value object to permanent storage via a byte array.
	 * @param writeSettings Settings to be persisted.
	 */
	public final void saveSettings( Settings writeSettings ) throws SettingsException
	{
		// Serialized before the store is opened, so a null argument fails without leaving the
		// store open.
		byte[] serialized = serialize( writeSettings );
		RecordStore settings = this.openStore();

		try
		{
			// The store holds at most one record. The first record enumerated is overwritten, and
			// a record is added only when the store is empty.
			RecordEnumeration data = settings.enumerateRecords(null, null, false);
			if( !data.hasNextElement() )
			{
				settings.addRecord( serialized,0, serialized.length );
			}
			else
			{
				int nextRecordId = data.nextRecordId();
				settings.setRecord( nextRecordId, serialized, 0, serialized.length );
			}
		}
		catch( Exception ex )
		{
			throw new SettingsException(ex.toString() + ": " + ex.getMessage() );
		}
		finally
		{
			try
			{
				// Runs on every path. Each openRecordStore must be matched by a close before the
				// store really closes.
				settings.closeRecordStore();
			}
			catch( Exception ex )
			{
				// failures on close are ignored
			}
		}
		
		return;
	}
	
	/**
	 * Loads Mowecam settings from user permanent storage
	 * @return Settings value object; will return available values persisted in
	 *         store but will set default values if not available.
	 */
	public final Settings loadSettings() throws SettingsException
	{
		Settings readSettings = null;

		RecordStore settings = this.openStore();

		try
		{
			RecordEnumeration data = settings.enumerateRecords(null, null, false);
			// An empty store yields the defaults from the Settings field initializers.
			if( !data.hasNextElement() )
				readSettings = new Settings();
			else
				readSettings = this.deserialize( data.nextRecord() );
		}
		catch( Exception ex )
		{
			throw new SettingsException(ex.toString() + ": " + ex.getMessage() );
		}
		finally
		{
			try
			{
				settings.closeRecordStore();
			}
			catch( Exception ex )
			{
				// failures on close are ignored
			}
		}

		return readSettings;
	}

	/**
	 * Serialize settings to byte array using <u>\t</u>(tab) as a delimiter
	 * @param serSettings value object to serialize - MUST NOT BE NULL
	 * @return byte[] serializing the settings object for writing to settings
	 *         store.
	 */
	private byte[] serialize(Settings serSettings) {

		// The field order url, refreshRate, email, version must match the cases in deserialize. A
		// tab inside any field would shift the later fields.
		StringBuffer settingsSerialized = new StringBuffer( serSettings.url );
		settingsSerialized.append("\t");

		settingsSerialized.append( serSettings.refreshRate );
		settingsSerialized.append("\t");

		settingsSerialized.append( serSettings.email );
		settingsSerialized.append("\t");

		settingsSerialized.append( serSettings.version ); // always last

		return settingsSerialized.toString().getBytes();
	}

	/**
	 * Parses a byte array into a Settings value object. The delimiter in array
	 * is <u>\t</u>(tab).
	 * @param settings save user record
	 * @return Settings value object representation
	 */
	private Settings deserialize(byte[] settings) throws SettingsException
	{
		// There are exactly four slots. A record with more than three tabs overflows this array,
		// and loadSettings wraps the resulting exception. With fewer tabs the trailing slots stay
		// null, and those fields become null rather than their defaults.
		String[] buffers = new String[4];

		int bufferIndex = 0;
		StringBuffer buffer = new StringBuffer();
		Settings deserialized = new Settings();

		// Decoded with the default encoding that serialize wrote it with.
		String text = new String( settings );
		for( int i = 0; i < text.length(); i++ )
		{
			String ns = String.valueOf( text.charAt(i) );
			if( ns.equals("\t") )
			{
				buffers[bufferIndex] = buffer.toString();
				buffer.delete(0, buffer.length() );
				bufferIndex++;
			}
			else
			{
				buffer.append( text.charAt(i) );
			}
		}

		// The text after the last tab is the version field, even when it is empty.
		buffers[bufferIndex] = buffer.toString();

		try
		{
			for( int i = 0; i < buffers.length; i++ )
			{
				switch(i)
				{
					case 0:
						deserialized.url = buffers[i];
						break;

					case 1:
						deserialized.refreshRate = buffers[i];
						break;

					case 2:
						deserialized.email = buffers[i];
						break;

					case 3:
						deserialized.version = buffers[i];
						break;
				}
			}
		}
		catch( NumberFormatException ex )
		{
			throw new SettingsException("Not able to parse string to number. " + ex.getMessage() );			
		}

		return deserialized;
	}
}
