/*
 * Packs the app's log, profile and profiler result files from its internal files directory into a
 * zip written to a content Uri, and builds timestamped names for such archives. writeArchive lists
 * the four candidate files and hands them, with an output stream opened on the Uri, to zipper,
 * which deflates each existing file into its own entry and closes the stream. Any exception
 * reaching writeArchive is logged and turned into a false result.
 */
package com.sellevan.common;

import android.content.Context;
import android.net.Uri;
import android.text.format.DateFormat;

import com.DRATATIA.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipOutputStream;

class ErrorReportGenerator 
{
	//----------------------------------------------------------------------------
	private static final String TAG = "error_report";
	//----------------------------------------------------------------------------
	static public String generateFileName(String aSufix)
	{
		Date receivedDate = new Date();
		// The suffix comes first, then an underscore, the current local time in the
		// yyyy_MM_dd_HH_mm_ss pattern, and the .zip extension.
		return  aSufix+"_"+DateFormat.format("yyyy_MM_dd_HH_mm_ss", receivedDate)+".zip";
	}	
	//
	static public boolean writeArchive(Context aContext, Uri aFilePath)
	{
		boolean res = true;
		try 
		{
			ArrayList<String> files = new ArrayList<String>(2);
			files.add("curr_log.txt");
			files.add("prev_log.txt");
			files.add("profile.json");
			files.add("profiler_results.txt");

			// zipper closes this stream in its finally block, so it is not closed here.
			zipper(aContext, files, aContext.getContentResolver().openOutputStream(aFilePath));
			
		} 
		catch (Exception aException) 
		{
			Log.e(TAG, "failed "+aException);
			res = false;
		} 
		return res;
	}
	//----------------------------------------------------------------------------
	static public void zipper(Context aContext, ArrayList<String> aFiles, OutputStream aOutputStream) throws IOException 
	{
		ZipOutputStream out = new ZipOutputStream(aOutputStream);
		out.setLevel(Deflater.DEFAULT_COMPRESSION);
		byte data[] = new byte[1024];
		int count;
		try 
		{
			for (String file : aFiles) 
			{
				File entryFile = new File(aContext.getApplicationContext().getFilesDir(), file);
				// Missing files are skipped, so the archive may hold fewer than four entries, or
				// none.
				if (!entryFile.exists()) 
				{
					continue;
				}

				// Entries use only the bare file name, so they sit at the archive root.
				ZipEntry entry = new ZipEntry(entryFile.getName());
				out.putNextEntry(entry);
				FileInputStream fi = new FileInputStream(entryFile);
				try
				{
					// read returns -1 at end of file; any non-negative count is copied.
					while ((count = fi.read(data)) >= 0) 
					{
						out.write(data, 0, count);
					}
				}
				finally
				{
					fi.close();
				}
				out.closeEntry();
			}
		} 
		catch (ZipException e) 
		{
			// A ZipException is logged rather than rethrown, so writeArchive still returns true;
			// other IOExceptions propagate after the stream is closed.
			Log.e(TAG, "ZipException: " + e.toString());
			e.printStackTrace();
		}
		finally
		{
			out.close();
		}
		Log.i(TAG, "finished");
	}
	//----------------------------------------------------------------------------
}
