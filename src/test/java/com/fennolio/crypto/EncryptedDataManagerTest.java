/*
 * Checks the encrypted data manager in two ways. One runs its main with user.home pointed at a
 * fresh temporary directory and standard output captured, then compares the printed lists. The
 * other expects save to throw when the stream it writes to fails on close.
 */
package com.fennolio.crypto;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.Test;

public class EncryptedDataManagerTest
{
	@Test
	public void mainSavesReloadsAndResavesWithTheSameKey() throws Exception
	{
		Path home = Files.createTempDirectory("home");
		String userHome = System.getProperty("user.home");
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// Whatever main resolves from user.home lands in the temporary directory.
		System.setProperty("user.home", home.toString());
		System.setOut(new PrintStream(printed, true));
		try
		{
			EncryptedDataManager.main(new String[0]);
		}
		finally
		{
			// Both are restored even if main throws, so later tests in the same JVM see the real
			// output stream and home.
			System.setOut(out);
			System.setProperty("user.home", userHome);
		}
		String rule = "===================================\n";
		// Three blocks, each after a rule: the items in order, then reversed, then reversed again
		// after the resave.
		assertEquals(rule + "One\nTwo\nThree\n" + rule + "Three\nTwo\nOne\n" + rule + "Three\nTwo\nOne\n",
			printed.toString().replace(System.lineSeparator(), "\n"));
	}

	@Test(expected = IOException.class)
	public void aSaveThatCannotFinishItsFileReturnsNoKey() throws Exception
	{
		// The stream's close throws, and the test expects save to pass that IOException on rather
		// than return.
		new EncryptedDataManager().save(new ByteArrayOutputStream()
		{
			@Override
			public void close() throws IOException
			{
				throw new IOException("No space left on device");
			}
		});
	}
}
