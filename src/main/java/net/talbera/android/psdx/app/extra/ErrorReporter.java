/*
 * Sends error reports over HTTP to a server whose base address is given to the constructor.
 * reportError builds a two-field form from that base address and the error's message, then posts
 * it through request to the base address plus "error.php". Any failure is swallowed, so reporting
 * never throws back to the caller. The base address sits in a static field, so each new reporter
 * replaces it for every instance.
 */
package net.talbera.android.psdx.app.extra;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import net.talbera.android.psdx.MatchView;
import net.talbera.android.psdx.app.FrameTimer;
import net.talbera.android.psdx.app.GameException;
import net.talbera.android.psdx.app.GameView;
import net.talbera.android.psdx.app.SaveData;
import net.talbera.android.psdx.app.VirtualPad;

public class ErrorReporter
{
	public ErrorReporter(String url, boolean reported)
	{
		baseUrl=url;
		busy=false;
		failed=false;
	}
	
	public boolean isEnabled(){
		return true;
	}

	// type 0 sends a GET, type 1 posts the keys and values as a form
	private byte[] request(String url, int type, String[] keys, String[] values) throws GameException{
		InputStream is = null;
		HttpURLConnection con = null;
		ByteArrayOutputStream bos = null;
		
		// Any type other than 0 gives POST, but only type 1 writes a body.
		String method = type == 0 ? "GET" : "POST";
		try {
			URL u = new URL(url);
			con = (HttpURLConnection) u.openConnection();
			con.setRequestMethod(method);
			if(type == 1){
				con.setDoOutput(true);
				con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				OutputStream os = con.getOutputStream();
				StringBuffer output = new StringBuffer();
				// Keys are written as given and only values are URL-encoded; values must be at
				// least as long as keys, and a null value becomes the text "null".
				for(int i=0; i<keys.length; i++){
					output.append(keys[i]);
					output.append("=");
					output.append(URLEncoder.encode(String.valueOf(values[i]), "UTF-8"));
					output.append("&");
				}
				// Drops the trailing "&", so {"url","errmsg"} yields "url=...&errmsg=..."; with no
				// keys the buffer is empty and this throws, which the catch wraps.
				output.deleteCharAt(output.length() - 1);
				os.write(output.toString().getBytes());
				os.close();
			}
			con.connect();
			is = con.getInputStream();
			byte[] buf = new byte[1024];
			bos = new ByteArrayOutputStream();
			int len;
			// Copies the response in 1024-byte chunks until read returns -1.
			while ((len = is.read(buf)) != -1) {
				bos.write(buf, 0, len);
			}
			return bos.toByteArray();
		} catch (Exception e) {
			// Every exception, including an I/O error from getInputStream, becomes a GameException
			// with code 8 and the URL attached.
			GameException error = new GameException(e, 8);
			error.appendDetail(url);
			throw error;
		} finally {
			// Close errors are ignored, so they never replace the returned bytes or the thrown
			// GameException.
			try {
				if (bos != null) {
					bos.close();
				}

				if (is != null) {
					is.close();
				}

				if (con != null) {
					con.disconnect();
				}
			} catch (Exception ignored) {
			}
		}
	}

	public void onEvent(GameView view, VirtualPad pad, FrameTimer timer, SaveData data, MatchView match){
		;
	}
	
	public void reportError(GameException error){
		String[] keys = new String[]{"url", "errmsg"};
		String[] values = new String[]{baseUrl, error.getMessage()};
		try{
			// The response bytes are discarded; only whether the request threw matters, and that
			// is ignored too.
			request(baseUrl + "error.php", 1, keys, values);
		}
		catch(GameException ge){
			;
		}
		System.gc();
	}

	private static String baseUrl;
	private static boolean busy;
	private static boolean failed;
	private static String lastMessage = "";
	
	public static int version=1;
}
