/*
 * Fetches a PDF into a local file and hands it to an external viewer, reusing a file already
 * fetched today and offering a stored or bundled copy when offline. onCreate first checks that
 * some app can view PDFs, then either starts downloadPDF or, with no connection, shows
 * displayNoConnection's dialog. downloadPDF keeps the previous file as a .bk backup while
 * URLDownload runs on a background thread. Its listener restores the backup on failure and posts
 * progress and errors to the UI thread. Subclasses supply the URL, file locations, timeout and
 * dialog themes.
 */
package com.fennolio.android.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.fennolio.activerx.R;
import com.fennolio.android.IHeader;
import com.fennolio.android.util.AndroidUtilities;
import com.fennolio.android.widgets.FennolioQuestionDialog;
import com.fennolio.util.Copy;
import com.fennolio.util.URLDownload;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Calendar;

public abstract class PDFDisplay extends FennolioBaseActivity
	implements IHeader
{
	/**
	 * Set by downloadPDF before its thread starts; onBackPressed reads it to cancel a running
	 * download.
	 */
	private URLDownload urlDownload = null;
	TextView download = null;

	private URLDownload getURLDownload()
	{
		return urlDownload;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.pdf_download);

		download = (TextView) findViewById(R.id.downloadField);

		// With no viewer the activity ends once the message is dismissed, and the return skips any
		// download.
		if(!AndroidUtilities.deviceCanProcessDataType(this, DATATYPE_PDF))
		{
			AndroidUtilities.showMessageDialog(
				this,
				"",
				getString(R.string.msg_noPDFViewer),
				new DialogInterface.OnDismissListener()
				{
					@Override
					public void onDismiss(DialogInterface dialog)
					{
						PDFDisplay.this.finish();
					}
				},
				getErrorDialogTheme());

			return;
		}

		if(AndroidUtilities.hasInternetConnection(this))
		{
			downloadPDF();
		}
		else
		{
			// The progress label is hidden because nothing will be downloaded.
			download.setVisibility(View.GONE);
			displayNoConnection();
		}
	}
	
	/**
	 * Returns the saved PDF if it exists. Otherwise it copies the asset matching getShippedPDF's
	 * file name, ignoring its directory, to the save location. It returns null when there is no
	 * shipped copy or the copy fails; in the failure case the error dialog finishes the activity
	 * on dismissal.
	 */
	private File getLastLocalFile()
	{
		File localFile = getSavePDF();
		if(!localFile.exists())
		{
			//-- get the file from our assets.
			InputStream is = null;
			FileOutputStream fos = null;
			File shippedPDF = getShippedPDF();
			if(shippedPDF == null)
			{
				localFile = null;
			}
			else
			{
				try
				{
					is = getAssets().open(shippedPDF.getName());
					// Parent directories are created first so the save path can be written even
					// when nothing has been saved before.
					localFile.getParentFile().mkdirs();
					localFile.createNewFile();
					fos = new FileOutputStream(localFile);
					Copy.copyStreams(is, fos);
				}
				catch(IOException e)
				{
					AndroidUtilities.showMessageDialog(this,
						getString(R.string.title_errorSaving),
						e.getLocalizedMessage(),
						new DialogInterface.OnDismissListener()
						{
							@Override
							public void onDismiss(DialogInterface dialog)
							{
								//-- bail on it
								PDFDisplay.this.finish();
							}
						},
						getErrorDialogTheme());
					
					// A partly written copy is not kept as the saved file.
					localFile.delete();
					localFile = null;
				}
				finally
				{
					// Each stream is closed in its own try, so a failed close of one still lets
					// the other close.
					if(is != null)
					{
						try
						{
							is.close();
						}
						catch(IOException e)
						{
						}
					}
					if(fos != null)
					{
						try
						{
							fos.close();
						}
						catch(IOException e)
						{
						}
					}
				}
			}
		}
		
		return localFile;
	}

	private void displayNoConnection()
	{
		String offlineFileDate = getOfflineFileDate();

		// When no offline date is given, no dialog appears.
		if(offlineFileDate != null)
		{
			FennolioQuestionDialog question = new FennolioQuestionDialog(
				this, getQuestionDialogTheme());

			question.setTitle(getString(R.string.msg_noInternetConnection));

			String message = getString(R.string.str_offlineMsg1,
				offlineFileDate);

			question.setMessage(message);

			// Not cancelable, so the user must choose View or Cancel, and both finish the
			// activity.
			question.setCancelable(false);

			question.setButtonOneText(getString(R.string.title_view));
			question.setButtonOneListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// null when there is no shipped copy or copying it failed.
					File lastLocalFile = getLastLocalFile();
					if(lastLocalFile != null)
						displayPDF(lastLocalFile);
					finish();
				}
			});
			question.setButtonTwoText(getString(R.string.title_cancel));
			question.setButtonTwoListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					finish();
				}
			});

			question.show();
		}
	}

	private void displayPDF(File which)
	{
		String path = "file://" + which.getAbsolutePath();
		Uri uri = Uri.parse(path);
		Intent i = new Intent();
		i.setAction(Intent.ACTION_VIEW);
		i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		i.setDataAndType(uri, DATATYPE_PDF);

		startActivity(i);
		finish();
	}

	@Override
	public void onBackPressed()
	{
		// The default back handling finishes the activity; a download already started is then
		// flagged through setCancel(true).
		super.onBackPressed();
		URLDownload dl = getURLDownload();
		if(dl !=null)
			dl.setCancel(true);
	}

	private void downloadPDF()
	{
		String urlName = getURLString();

		final URL url;
		try
		{
			// A malformed URL shows an error and finishes on dismissal without touching the saved
			// file.
			url = new URL(urlName);
		}
		catch(Exception e)
		{
			AndroidUtilities.showMessageDialog(this, "",
				getString(R.string.str_errorURLDownload) + " " + e.getLocalizedMessage(),
				new DialogInterface.OnDismissListener()
				{
					@Override
					public void onDismiss(DialogInterface dialog)
					{
						PDFDisplay.this.finish();
					}
				},
				getErrorDialogTheme());
			
			return;
		}

		final File localFile = getSavePDF();
		if(localFile.exists())
		{
			// cal becomes local midnight today. For example, a file saved at 09:00 today has
			// lastModified above midnight's milliseconds and is shown without downloading, while
			// one saved at 23:00 yesterday is fetched again.
			Calendar cal = Calendar.getInstance();
			cal.set(Calendar.HOUR_OF_DAY, 0);
			cal.set(Calendar.MINUTE, 0);
			cal.set(Calendar.SECOND, 0);
			cal.set(Calendar.MILLISECOND, 0);
			
			long lastModTime = localFile.lastModified();
			long today = cal.getTimeInMillis();
			if(lastModTime > today)
			{
				//-- nothing to do.  Have the file and already downloaded today.
				displayPDF(localFile);
				return;
			}
		}

		//-- Save the backup of the old stuff.
		final String savedName = localFile.getAbsolutePath() + ".bk";
		if(localFile.exists())
			localFile.renameTo(new File(savedName));

		final File old = new File(savedName);
		
		download.setText(getString(R.string.label_downloadFile) + " 0 " + getString(R.string.str_bytes));

		// error and bytesDownloaded post their UI work through runOnUiThread because doDownload
		// runs on the thread started below.
		urlDownload = new URLDownload(url, localFile, new URLDownload.DownloadListener()
		{
			@Override
			public void complete(boolean downloadedOk)
			{
				if(downloadedOk)
				{
					//-- get rid of the backup file.
					old.delete();

					//-- Display the pdf 
					displayPDF(getSavePDF());
				}
				else
				{
					//-- delete the partial download.
					localFile.delete();
					//-- put the backup file back!
					old.renameTo(localFile);
				}
			}

			@Override
			public void error(final Exception e)
			{
				Runnable r = new Runnable()
				{
					public void run()
					{
						AndroidUtilities.showMessageDialog(
							PDFDisplay.this,
							"",
							getString(R.string.str_errorURLDownload) + " " + e.getLocalizedMessage(),
							new DialogInterface.OnDismissListener()
							{
								@Override
								public void onDismiss(DialogInterface dialog)
								{
									PDFDisplay.this.finish();
								}
							},
							getErrorDialogTheme());	
					}
				};
				runOnUiThread(r);
			}

			@Override
			public void bytesDownloaded(final int currentBytes,
				final long totalDownloaded)
			{
				Runnable r = new Runnable()
				{

					@Override
					public void run()
					{
						// The label shows the running total rather than the size of the latest
						// chunk.
						download.setText(getString(R.string.label_downloadFile) + " " + totalDownloaded + " " + getString(R.string.str_bytes));			
					}
				};

				runOnUiThread(r);
			}
		}, getConnectionTimeout());

		Runnable r = new Runnable()
		{
			public void run()
			{
				getURLDownload().doDownload();
			}
		};

		// getURLDownload on the new thread reads the field assigned just above, so it must be set
		// before start.
		new Thread(r).start();
	}

	/**
	 * Passed to URLDownload as its connection timeout.
	 */
	protected abstract int getConnectionTimeout();

	//-- Where to save the downloaded file
	protected abstract File getSavePDF();

	//-- In case we want to fall back to a copy that is in our assets
	protected abstract File getShippedPDF();

	/**
	 * Shown in the offline dialog's message; null means no offline dialog.
	 */
	protected abstract String getOfflineFileDate();
	/**
	 * Parsed into a URL by downloadPDF.
	 */
	protected abstract String getURLString();
	/**
	 * Themes passed to the error message dialogs and to the offline question dialog.
	 */
	protected abstract int getErrorDialogTheme();
	protected abstract int getQuestionDialogTheme();
}
