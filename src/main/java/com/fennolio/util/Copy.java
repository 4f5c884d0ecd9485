/*
 * Copies an input stream to an output stream in 1024-byte chunks until end of stream, closing
 * neither.
 */
package com.fennolio.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Copy {
	public static final String copyright = "Copyright (c) 2011, 2011 Example Corp";
	public static void copyStreams(InputStream in, OutputStream out) throws IOException{
		// Transfer bytes from the InputStream to the OutputStream
		byte[] buf = new byte[1024];
		int len = in.read(buf);
		while(-1 != len){
			// Only len bytes are written, so a short read leaves no stale buffer bytes.
			out.write(buf, 0, len);
			len = in.read(buf);
		}
	}
}
