/*
 * Downloads a URL's content into a local file and reports progress, errors and completion through
 * an optional listener. doDownload runs the whole transfer on the calling thread. Another thread
 * can call setCancel to set a volatile flag, which is checked after each chunk's progress
 * callback, so cancelling works only when a listener is set. complete is reported from the finally
 * block, with success true only when end of stream was reached.
 */
package com.fennolio.util;

import com.fennolio.IFennolioConstants;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public class URLDownload implements IFennolioConstants {
	public static final String copyright = "Copyright (c) 2011, 2011 Example Corp";
	public static interface DownloadListener {
		public void bytesDownloaded(int currentBytes, long totalDownloaded);
		public void complete(boolean success);
		public void error(Exception e);
	}
	private URL url = null;
	private File localFile = null;
	private DownloadListener listener = null;
	/**
	 * Never reset, so the count keeps growing if doDownload runs more than once.
	 */
	private long totalDownload = 0;
	private volatile boolean cancel = false;
	private int connectionTimeout = 0;
	
	public URLDownload(URL url, File localFileToWrite, DownloadListener listener, int connectionTimeout){
		this.url = url;
		this.localFile = localFileToWrite;
		this.listener = listener;
		this.connectionTimeout = connectionTimeout;
	}
	public void doDownload(){
		InputStream reader = null;
		FileOutputStream writer = null;
		boolean success = false;
		try{
			URLConnection conn = url.openConnection();
			// URLConnection treats a timeout of 0 as no timeout.
			conn.setConnectTimeout(connectionTimeout);
			reader = conn.getInputStream();
			// The file is replaced only after the connection opens, so a failed connect leaves any
			// old file intact.
			if(localFile.exists())
				localFile.delete();
			else
				localFile.getParentFile().mkdirs();
			localFile.createNewFile();
			writer = new FileOutputStream(localFile);
			byte[] buf = new byte[MAX_READ_BYTES];
			int len = reader.read(buf);
			while(-1 != len){
				writer.write(buf, 0, len);
				totalDownload += len;
				if(listener != null){
					listener.bytesDownloaded(len, totalDownload);
					if(cancel){
						success = false;
						// Returning leaves the partial file on disk, but finally still closes the
						// streams and reports complete(false).
						return;
					}
				}
				len = reader.read(buf);
			}
			success = true;
		}catch(Exception e){
			if(listener != null)
				listener.error(e);
			success = false;
			// Only a file that was being replaced is deleted: its old copy is already gone.
			if(reader != null)
				localFile.delete();
		}finally{
			if(reader != null)
				try {
					reader.close();
				} catch (IOException e) {
					//can't do anything
				}
			if(writer != null)
				try {
					writer.flush();
					writer.close();
				} catch (IOException e) {
					//can't do anything
				}
			if(listener != null)
				listener.complete(success);
		}
	}
	public boolean isCancel() {
		return cancel;
	}
	public void setCancel(boolean cancel) {
		this.cancel = cancel;
	}
}
