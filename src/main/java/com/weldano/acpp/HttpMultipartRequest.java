/*
 * Builds a multipart/form-data body in memory from the text fields and an optional file, then
 * POSTs it with a fixed length. Fields come first in the Hashtable's iteration order, the file
 * part comes last, and a closing boundary ends the body. Each send leaves the status in
 * responseCode and returns the response body, for error statuses too.
 */
package com.weldano.acpp;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Hashtable;
import java.util.Map;

/**
 * A multipart/form-data POST of the form fields and one file. send() returns the response body
 * and sets responseCode.
 */
class HttpMultipartRequest {
	/**
	 * Every part starts with this line, and nothing checks that a field value or the file bytes do
	 * not contain it.
	 */
	private static final String BOUNDARY = "----AcppFormBoundary7MA4YWxkTrZu0gW";

	private final String url;
	private final Hashtable<String, String> params;
	private final String fileField;
	private final String fileName;
	private final String fileType;
	private final byte[] fileBytes;

	public int responseCode;

	public HttpMultipartRequest(String url, Hashtable<String, String> params, String fileField,
			String fileName, String fileType, byte[] fileBytes) {
		this.url = url;
		this.params = params;
		this.fileField = fileField;
		this.fileName = fileName;
		this.fileType = fileType;
		this.fileBytes = fileBytes;
	}

	public byte[] send() throws IOException {
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(body);
		if (params != null) {
			for (Map.Entry<String, String> e : params.entrySet()) {
				out.writeBytes("--" + BOUNDARY + "\r\n");
				out.writeBytes("Content-Disposition: form-data; name=\"" + e.getKey() + "\"\r\n\r\n");
				// writeBytes keeps only the low byte of each char, so the header lines are written
				// one byte per char, while the values are UTF-8.
				out.write(e.getValue().getBytes("UTF-8"));
				out.writeBytes("\r\n");
			}
		}
		// The file part is optional.
		if (fileName != null) {
			out.writeBytes("--" + BOUNDARY + "\r\n");
			out.writeBytes("Content-Disposition: form-data; name=\"" + fileField + "\"; filename=\""
					+ fileName.substring(fileName.lastIndexOf('/') + 1) + "\"\r\n");
			out.writeBytes("Content-Type: " + fileType + "\r\n\r\n");
			out.write(fileBytes);
			out.writeBytes("\r\n");
		}
		out.writeBytes("--" + BOUNDARY + "--\r\n");
		out.flush();

		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
			// The length must equal the bytes written below, which is why the whole body is built
			// in memory first.
			conn.setFixedLengthStreamingMode(body.size());
			body.writeTo(conn.getOutputStream());

			responseCode = conn.getResponseCode();
			// Statuses of 400 and above have their body on the error stream, which can be null,
			// hence the check below.
			InputStream in = responseCode < 400 ? conn.getInputStream() : conn.getErrorStream();
			ByteArrayOutputStream response = new ByteArrayOutputStream();
			if (in != null) {
				byte[] buf = new byte[4096];
				int n;
				while ((n = in.read(buf)) > 0)
					response.write(buf, 0, n);
				in.close();
			}
			return response.toByteArray();
		} finally {
			conn.disconnect();
		}
	}
}
