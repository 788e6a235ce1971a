package unnamed;

import java.io.IOException;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

/**
 * 
 * Utility functions to post Mowecam images to server.
 * 
 */
public final class ImageUploader {

	/***************************************************************************
	 * Data members.
	 **************************************************************************/

	/**
	 * Bytes representing base64 ascii image.
	 */
	private byte[] imageData = null;

	/**
	 * Handle to progress form.
	 */
	private ProgressForm progressForm = null;

	/**
	 * Key value pairs describing injection settings.
	 */
	private Settings settings;

	/**
	 * Unique email hashed with salt.
	 */
	private String folderId;
	
	/***************************************************************************
	 * Constructors.
	 **************************************************************************/

	/**
	 * Constructor.
	 * @param imageData base64-converted image.
	 * @param settings key value pairs describing injection settings.
	 */
	public ImageUploader( byte[] imageData, Settings settings ){
		this.imageData = imageData;
		this.settings = settings;
		
		// hashed email is used to uniqely identify application instance to server
		long emailHashed = this.computeHash( settings.email + "SALT_PLACEHOLDER" );

		// The same email always maps to the same folder. The hash is never negative, so the id has
		// no minus sign: a hash of 12345 gives "d12345".
		folderId = "d" + emailHashed;
	}

	/**
	 * Constructor.
	 * @param imageData base64-converted image.
	 * @param settings key value pairs describing injection settings.
	 */
	public ImageUploader( byte[] imageData, Settings settings, ProgressForm form ) {
		this( imageData, settings );
		progressForm = form;
	}

	/***************************************************************************
	 * Methods.
	 **************************************************************************/

	/**
	 * Send image to server.
	 * @return a string representation; either error or success
	 */
	public final String send() throws SecurityException
	{
		String output;

		// Computed once per image, so every chunk of one image carries the same cid.
		String cid = this.generateCid();
		// Each body is form-encoded as cid=...&mowecamDir=...&isLastChunk=...&image= followed by
		// the chunk bytes.
		StringBuffer headers = new StringBuffer( "cid" );
		headers.append('=');
		headers.append( cid );
		headers.append('&');
		headers.append("mowecamDir");
		headers.append('=');
		headers.append( folderId );
		headers.append('&');
		headers.append("isLastChunk");
		headers.append('=');
		String mainHeader = headers.toString();

		int responseCode = HttpConnection.HTTP_OK;

		// Each request carries up to 1700 image bytes. A 4000-byte image goes out as chunks at
		// offsets 0, 1700 and 3400. The last chunk holds 600 bytes and is the only one with
		// isLastChunk=true.
		final int CHUNK = 1700;
		boolean isProgressForm = progressForm != null;
		HttpConnection httpConn = null;
		OutputStream os = null;

		try {
			// Stops at the first response that is not 200. The remaining chunks are not sent.
			for( int i = 0; responseCode == HttpConnection.HTTP_OK && i < imageData.length; i+= CHUNK )
			{
				if( isProgressForm ) progressForm.updateValue("Progress: ", (imageData.length-i) + " bytes remaining" );

				// A new connection is opened for every chunk.
				httpConn = (HttpConnection) Connector.open( settings.url, Connector.READ_WRITE );
				boolean isLastChunk = i + CHUNK >= imageData.length;
				headers = new StringBuffer( mainHeader );
				
				headers.append( String.valueOf(isLastChunk) );
				headers.append('&');
				headers.append("image=");

				// Content-Length is the prefix length plus the chunk size. The write below
				// recovers the chunk size by subtracting the prefix length again, which assumes
				// the prefix is single-byte text.
				int setSize = isLastChunk ? ( headers.length() + imageData.length - i ) : ( headers.length() + CHUNK );
				// Request properties must be set while the connection is still in setup, before
				// the body is written or the response is read.
				this.setRequestHeaders( httpConn, setSize );

				os = httpConn.openOutputStream();
				{
					// prep chunk
					os.write( headers.toString().getBytes() );

					// write chunk
					os.write( imageData, i, setSize - headers.length() );
				}

				// get error code
				responseCode = httpConn.getResponseCode();

				if( os != null ) os.close();
				if( httpConn != null ) httpConn.close();
			}

			if( responseCode != HttpConnection.HTTP_OK )
			{
				// For example "ERROR=500". CaptureTask strips the prefix before showing it.
				output = "ERROR=" + String.valueOf( responseCode );
			}
			else
			{
				output = "Success";
			}
		}
		catch (IOException ioEx) {
			// An exception with no message produces "ERROR=null".
			output = "ERROR=" + ioEx.getMessage();
			try
			{
				if( os != null ) os.close();
				if( httpConn != null ) httpConn.close();
			}
			catch( IOException closeEx )
			{
				// failures on close are ignored
			}
		}

		return output;
	}

	/**
	 * Sets the headers of a form POST request.
	 * @param httpConn connection to set headers for.
	 * @param contentLength length of content.
	 */
	private void setRequestHeaders(HttpConnection httpConn, int contentLength) throws IOException {
		httpConn.setRequestMethod("POST");
		httpConn.setRequestProperty("If-Modified-Since", "29 Oct 1999 19:43:31 GMT");
		httpConn.setRequestProperty("User-Agent","Profile/MIDP-2.0 Configuration/CLDC-1.0");
		httpConn.setRequestProperty("Content-Language", "en-EN");
		httpConn.setRequestProperty("Content-Type","application/x-www-form-urlencoded");
		httpConn.setRequestProperty("Content-Length", String.valueOf(contentLength));
	}


	/**
	 * Generates a CID from the current time.
	 * @return
	 */
	private String generateCid()
	{
		// Two images sent within the same millisecond would share a cid.
		return "cid" + System.currentTimeMillis();
	}

	/**
	 * Return mod 2^31 hashed string, computed on an int and returned as long.
	 * @param word String to be hashed.
	 */
	private long computeHash(String word)
	{

		int hash = 0;
		int i;

		for (i = 0; i < word.length(); i++)
		{
			// Even and odd positions use different mixing steps. The int arithmetic wraps
			// silently, and >> carries the sign bit.
			if ((i & 1) == 0) hash ^= (hash << 7) ^ (word.charAt(i)) ^ (hash >> 3);
			else hash ^= ~((hash << 11) ^ (word.charAt(i)) ^ (hash >> 5));
		}

		// Clears the sign bit, giving a result in 0 to 2^31-1. For example, -1 becomes 2147483647.
		return hash & 0x7FFFFFFF;
	}

}
