/*
 * Stand-in for the upload service that Mowecam posts its pictures to. It takes the chunked form
 * posts that ImageUploader.send makes and stores each picture as <folder>/<mowecamDir>/<cid>.png.
 * Start it with a port and a folder: java -cp target/classes uploadservice.UploadService 8080 uploads
 */
package uploadservice;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/**
 * 
 * Joins the Base64 chunks of each picture and stores the decoded picture.
 * 
 */
public final class UploadService implements HttpHandler {

	/***************************************************************************
	 * Data members.
	 **************************************************************************/

	/**
	 * Folder the pictures are stored into.
	 */
	private final File folder;

	/**
	 * Base64 text received so far, by cid.
	 */
	private final Map<String, StringBuilder> images = new HashMap<String, StringBuilder>();

	/***************************************************************************
	 * Constructors.
	 **************************************************************************/

	/**
	 * Constructor.
	 * @param folder folder the pictures are stored into.
	 */
	public UploadService( File folder )
	{
		this.folder = folder;
	}

	/***************************************************************************
	 * Methods.
	 **************************************************************************/

	/**
	 * Starts the service on 127.0.0.1.
	 * @param port port to listen on, 0 for any free one.
	 * @param folder folder the pictures are stored into.
	 * @return the running server.
	 */
	public static HttpServer start( int port, File folder ) throws IOException
	{
		HttpServer server = HttpServer.create( new InetSocketAddress( "127.0.0.1", port ), 0 );
		server.createContext( "/mowecam/postimage.php", new UploadService( folder ) );
		server.start();
		return server;
	}

	/**
	 * @param args port and folder.
	 */
	public static void main( String[] args ) throws IOException
	{
		HttpServer server = start( Integer.parseInt( args[0] ), new File( args[1] ) );
		System.out.println( "Endpoint URL: http://127.0.0.1:" + server.getAddress().getPort() + "/mowecam/postimage.php, storing into " + args[1] );
	}

	/**
	 * Takes one chunk: cid=...&mowecamDir=...&isLastChunk=...&image= followed by the Base64 text.
	 * @see com.sun.net.httpserver.HttpHandler#handle(com.sun.net.httpserver.HttpExchange)
	 */
	public void handle( HttpExchange exchange ) throws IOException
	{
		int status;
		try
		{
			status = this.take( new String( readAll( exchange.getRequestBody() ), "ISO-8859-1" ) );
		}
		catch( IllegalArgumentException ex )
		{
			// the joined text is not Base64
			status = 400;
		}
		exchange.sendResponseHeaders( status, -1 );
		exchange.close();
	}

	/**
	 * Appends a chunk to its picture, and stores the picture on its last chunk.
	 * @return the HTTP status to answer.
	 */
	private int take( String body ) throws IOException
	{
		int imageAt = body.indexOf( "&image=" );
		if( imageAt < 0 ) return 400;

		// The image text is raw Base64, so only the part before it is split into fields.
		Map<String, String> fields = new HashMap<String, String>();
		String[] pairs = body.substring( 0, imageAt ).split( "&" );
		for( int i = 0; i < pairs.length; i++ )
		{
			int eq = pairs[i].indexOf( '=' );
			if( eq > 0 ) fields.put( pairs[i].substring( 0, eq ), pairs[i].substring( eq + 1 ) );
		}

		String cid = fields.get( "cid" );
		String dir = fields.get( "mowecamDir" );
		String isLastChunk = fields.get( "isLastChunk" );
		if( cid == null || dir == null || isLastChunk == null ) return 400;

		String chunk = body.substring( imageAt + "&image=".length() );
		StringBuilder image;
		synchronized( this.images )
		{
			image = this.images.get( cid );
			if( image == null ) this.images.put( cid, image = new StringBuilder() );
			image.append( chunk );
			if( !"true".equals( isLastChunk ) ) return 200;
			this.images.remove( cid );
		}

		// The MIME decoder skips the CRLF line breaks.
		byte[] picture = Base64.getMimeDecoder().decode( image.toString() );
		File target = new File( new File( this.folder, dir ), cid + ".png" );
		target.getParentFile().mkdirs();
		Files.write( target.toPath(), picture );
		return 200;
	}

	/**
	 * Reads a stream to its end.
	 */
	private static byte[] readAll( InputStream in ) throws IOException
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for( int n; ( n = in.read( buffer ) ) > 0; ) out.write( buffer, 0, n );
		return out.toByteArray();
	}

}
