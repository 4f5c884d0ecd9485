/*
 * Registers the user by phone number. The submit click validates and prefixes the entered number,
 * then a worker thread sends an HTTP GET with the number, time-zone offset and device type and
 * parses the XML reply. Dialog and button changes from that thread are posted through uiHandler,
 * which shows and later dismisses the progress dialog and re-enables the button. Either of two
 * accepted reply texts saves the number under phoneNumber in myPrefsFile and starts
 * MarketResearchActivity; any other reply is shown in a dialog.
 */
package com.fennolio.activerx.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import com.fennolio.activerx.R;
import com.fennolio.android.util.AndroidUtilities;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Calendar;
import java.util.TimeZone;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class LoginActivity extends Activity
{
	/**
	 * Assigned inside a Runnable posted to uiHandler, and dismissed by later Runnables posted to
	 * the same handler.
	 */
	ProgressDialog progress;
	Button button;
	/**
	 * Created in onCreate, so it posts to the UI thread; the worker thread routes its dialog and
	 * button changes through it.
	 */
	Handler uiHandler;
	CheckBox checkbox;
	EditText edittext;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings_view);
		uiHandler = new Handler();
		edittext = (EditText) findViewById(R.id.edittext);
		edittext.setOnKeyListener(new View.OnKeyListener()
			{
				@Override
				public boolean onKey(View v, int keyCode, KeyEvent event)
				{
					boolean returnVal = false;
					// Enter on key-down is reported as handled, so the field ignores it; every
					// other event returns false and is handled normally.
					if (event.getAction() == KeyEvent.ACTION_DOWN)
					{
						switch (keyCode)
						{
							case KeyEvent.KEYCODE_ENTER:
								returnVal = true;
								break;
						}
					}
					return returnVal;
				}
			});
		button = (Button) findViewById(R.id.submitBtn);

		button.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					String fullPhoneNumber = null;
					// Format the phone number
					try
					{
						// Passing null selects the "1" prefix, so 5550001234 becomes 15550001234.
						// Any length other than 10 throws, and the catch then picks the
						// empty-number or the invalid-number message.
						fullPhoneNumber = formatPhoneNumber(null, edittext.getText().toString());
					}
					catch (Exception e)
					{
						AndroidUtilities.showMessageDialog(LoginActivity.this,
						                                   getString(R.string.login_title),
						                                   getString(edittext.getText().length() == 0 ? R.string.alert_empty_mobileno : R.string.alert_invalid_mobileno),
						                                   null, R.style.Info_Dialog);
						return;
					}
					final String phoneNumber = fullPhoneNumber;

					// disable button trigger while processing.
					button.setEnabled(false);

					if (edittext.getText().toString() == null
					    || edittext.getText().toString().equals(""))
					{
						AndroidUtilities.showMessageDialog(LoginActivity.this,
						                                   getString(R.string.login_title),
						                                   getString(R.string.alert_empty_mobileno),
						                                   null, R.style.Info_Dialog);
						button.setEnabled(true);
						return;
					}
					// When offline, no thread is started and the progress dialog is never shown.
					if (!AndroidUtilities.hasInternetConnection(LoginActivity.this.getApplicationContext()))
					{
						AndroidUtilities.showMessageDialog(LoginActivity.this,
						                                   getString(R.string.networkError),
						                                   getString(R.string.networkUnavailable),
						                                   null, R.style.Info_Dialog);
						button.setEnabled(true);
					} else
					{
						// Posting the dialog queues it ahead of everything the worker posts later
						// on this handler, so each dismiss runs after the dialog exists.
						uiHandler.post(new Runnable()
							{
								public void run()
								{
									progress =
									           ProgressDialog.show(LoginActivity.this, "",
									                               getResources().getString(R.string.submit_progress));
								}
							});
						new Thread(new Runnable()
							{
								public void run()
								{
									Calendar cal = Calendar.getInstance();
									TimeZone tz = cal.getTimeZone();
									// No base address is prepended here, and the number is
									// appended directly after the resource text. The result ends
									// like 15550001234&dMilliseconds=-18000000&iDeviceType=1.
									String sUrl =
									              getResources().getString(R.string.login_url)
										                  + phoneNumber + "&dMilliseconds=" + tz.getOffset(cal.getTimeInMillis())
										                  + "&iDeviceType=1";
									sUrl = sUrl.replace(" ", "%20");
									// openHttpConnection returns null after posting its own error
									// dialog, and parseResponse then does nothing.
									InputStream in = openHttpConnection(sUrl);
									parseResponse(in);
								}
							}).start();
					}
				}
			});
	}

	/**
	 * Runs on the worker thread. It returns the response body stream only for HTTP 200. For
	 * another status, a malformed URL or an IOException, it posts a dialog that dismisses progress
	 * and re-enables the button, then returns null.
	 */
	private InputStream openHttpConnection(String urlStr)
	{
		InputStream in = null;
		int resCode = -1;

		try
		{
			URL url = new URL(urlStr);
			URLConnection urlConn = url.openConnection();

			// Schemes such as file or ftp yield a non-HTTP connection, which is routed to the
			// IOException handler below.
			if (!(urlConn instanceof HttpURLConnection))
			{
				throw new IOException("URL is not an Http URL");
			}
			HttpURLConnection httpConn = (HttpURLConnection) urlConn;
			httpConn.setAllowUserInteraction(false);
			// Same-protocol redirects are followed, so a redirect that ends in 200 still succeeds.
			httpConn.setInstanceFollowRedirects(true);
			httpConn.setRequestMethod("GET");
			httpConn.connect();
			resCode = httpConn.getResponseCode();
			if (resCode == HttpURLConnection.HTTP_OK)
			{
				in = httpConn.getInputStream();
			} else
			{
				uiHandler.post(new Runnable()
					{
						public void run()
						{
							progress.dismiss();
							AndroidUtilities.showMessageDialog(LoginActivity.this,
							                                   getString(R.string.error),
							                                   getString(R.string.error_msg),
							                                   null,
							                                   R.style.Info_Dialog);
							button.setEnabled(true);
						}
					});
			}
		}
		catch (MalformedURLException e)
		{
			e.printStackTrace();
			uiHandler.post(new Runnable()
				{
					public void run()
					{
						AndroidUtilities.showMessageDialog(LoginActivity.this,
						                                   getString(R.string.error),
						                                   getString(R.string.error_msg),
						                                   null,
						                                   R.style.Info_Dialog);
						progress.dismiss();
						button.setEnabled(true);
					}
				});
		}
		catch (IOException e)
		{
			e.printStackTrace();
			uiHandler.post(new Runnable()
				{
					public void run()
					{
						AndroidUtilities.showMessageDialog(LoginActivity.this,
						                                   getString(R.string.error),
						                                   getString(R.string.error_msg),
						                                   null,
						                                   R.style.Info_Dialog);
						progress.dismiss();
						button.setEnabled(true);
					}
				});
		}
		return in;
	}

	public void onBackPressed()
	{
		finish();
	}

	/**
	 * Runs on the worker thread. It keeps the text of the last element named "string", in any
	 * letter case, and posts the progress dismissal and button re-enable before checking the
	 * reply, so both outcomes clear the dialog.
	 */
	public void parseResponse(InputStream in)
	{
		if (in != null)
		{
			try
			{
				String sParsedResponse = null;
				XmlPullParserFactory pf;
				pf = XmlPullParserFactory.newInstance();

				XmlPullParser parser = pf.newPullParser();
				parser.setInput(new StringReader(convertInputStreamToString(in)));
				int event = parser.getEventType();
				while (event != XmlPullParser.END_DOCUMENT)
				{
					if (event == XmlPullParser.START_TAG
					    && parser.getName().equalsIgnoreCase("string"))
					{
						try
						{
							// nextText leaves the parser on the END_TAG, which the following
							// next() moves past. If it throws, the previous value stays.
							sParsedResponse = parser.nextText();
						}
						catch (IOException e)
						{
						}
					}
					event = parser.next();
				}
				uiHandler.post(new Runnable()
					{

						@Override
						public void run()
						{

							progress.dismiss();
							button.setEnabled(true);
						}
					});

				// Only these two exact texts count as success. A null reply, where no string
				// element was found, takes the else branch.
				if ("Successfully inserted Contact Information".equals(sParsedResponse)
				    || "Already present.".equals(sParsedResponse))
				{
					SharedPreferences settings =
					                             getSharedPreferences("myPrefsFile", MODE_PRIVATE);
					SharedPreferences.Editor editor = settings.edit();
					// Reformats the field's current text. If that throws, the generic catch below
					// only prints the trace and nothing is saved or started.
					editor.putString("phoneNumber",
					                 formatPhoneNumber(null, edittext.getText().toString()));
					editor.commit();
					// FLAG_ACTIVITY_CLEAR_TOP removes activities above an existing
					// MarketResearchActivity instance in the task.
					Intent intent = new Intent(this, MarketResearchActivity.class);

					// To clean up all activities
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
				} else
				{
					final String response = sParsedResponse;
					uiHandler.post(new Runnable()
						{
							@Override
							public void run()
							{
								AndroidUtilities.showMessageDialog(LoginActivity.this,
								                                   getString(R.string.errorLoadingPage),
								                                   response,
								                                   null,
								                                   R.style.Info_Dialog);
							}
						});
				}
			}
			catch (XmlPullParserException xe)
			{
				uiHandler.post(new Runnable()
					{
						@Override
						public void run()
						{
							progress.dismiss();
							AndroidUtilities.showMessageDialog(LoginActivity.this,
							                                   getString(R.string.error),
							                                   getString(R.string.error_msg),
							                                   null,
							                                   R.style.Info_Dialog);
							button.setEnabled(true);
						}
					});
				xe.printStackTrace();
			}
			catch (IOException ie)
			{
				uiHandler.post(new Runnable()
					{
						@Override
						public void run()
						{
							progress.dismiss();
							AndroidUtilities.showMessageDialog(LoginActivity.this,
							                                   getString(R.string.error),
							                                   getString(R.string.error_msg),
							                                   null,
							                                   R.style.Info_Dialog);
							button.setEnabled(true);

						}
					});
				ie.printStackTrace();
			}
			catch (Exception e)
			{
				// Other exceptions, such as one from formatPhoneNumber above, are only printed; no
				// dialog is posted.
				e.printStackTrace();
			}
		}
	}

	/**
	 * Joins lines without separators, so line breaks in the body are dropped. It returns null only
	 * for a null stream, and closes the stream even when reading fails.
	 */
	private String convertInputStreamToString(InputStream is) throws IOException
	{
		String line = "";
		StringBuilder total = null;
		if (is != null)
		{
			total = new StringBuilder();
			BufferedReader r = new BufferedReader(new InputStreamReader(is), 1000);
			try
			{
				line = r.readLine();
				while (line != null)
				{
					total.append(line);
					line = r.readLine();
				}
			}
			finally
			{
				is.close();
			}
		}
		return total != null ? total.toString() : null;
	}

	/**
	 * Formats a phone number based on the country code. Without a country code the number is
	 * prefixed with "1", otherwise with "011" followed by the country code.
	 * 
	 * @param countryCode the country code, or null
	 * @param phoneNumber the 10 digit phone number
	 * @return the prefixed phone number
	 * @throws Exception if the phone number is not 10 characters long
	 */
	public static final String formatPhoneNumber(String countryCode, String phoneNumber)
					throws Exception
	{
		if (countryCode == null)
		{
			countryCode = "1";
		} else
		{
			countryCode = "011" + countryCode;
		}

		// Only the length is checked, so any ten characters pass. A country code of 44 gives 01144
		// plus the ten characters, and a null phoneNumber throws NullPointerException here.
		if (phoneNumber.length() != 10)
		{
			throw new Exception("The phone number provided is not 10 digits.");
		}

		return countryCode + phoneNumber;
	}
}
