/*
 * Static helpers for two jobs: checking the active network through ConnectivityManager (any
 * connection, or Wi-Fi only), and uploading one file as a multipart POST over HttpURLConnection,
 * which returns the server's reply as text.
 */
package cyratia.facebook.instant;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class Helper {

	/**
	 * With no active network at all, getActiveNetworkInfo gives null, and that counts as not
	 * available.
	 */
	public static boolean isNetworkAvailable(Context context) {
		NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * Only a connected Wi-Fi network passes; a connected mobile network returns false.
	 */
	public static boolean isWifiConnection(Context context) {
		NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	/**
	 * POSTs the file as the multipart/form-data field "source" and returns the text of the reply;
	 * an error status throws.
	 */
	public static String sendFileToServer(String filePath, String url) throws Exception {
		// The timestamp makes the boundary unlikely to appear inside the file's bytes, and the
		// same string must both open the part and close the body.
		String boundary = "----InstantUpload" + System.currentTimeMillis();
		File file = new File(filePath);

		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setDoOutput(true);
		connection.setRequestMethod("POST");
		connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);

		OutputStream out = connection.getOutputStream();
		out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"source\"; filename=\"" + file.getName() + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
		copy(new FileInputStream(file), out);
		// The closing delimiter is the boundary with two dashes before it and two after it, which
		// ends the multipart body.
		out.write(("\r\n--" + boundary + "--\r\n").getBytes("UTF-8"));
		out.close();

		ByteArrayOutputStream reply = new ByteArrayOutputStream();
		// getInputStream throws an IOException for an error status, and that is how the error case
		// reaches the caller.
		copy(connection.getInputStream(), reply);
		return reply.toString("UTF-8");
	}

	/**
	 * Copies until read returns -1 (or 0), then closes the input but not the output, so the caller
	 * still owns out.
	 */
	private static void copy(InputStream in, OutputStream out) throws Exception {
		byte[] buffer = new byte[8192];
		for (int n; (n = in.read(buffer)) > 0;) {
			out.write(buffer, 0, n);
		}
		in.close();
	}
}
