/*
 * Restores bundled data on an app's first start. DoSmth shows three notice toasts, then hands the
 * app's assets to SmartDataRestoreForYou. When a first-run flag in private preferences is unset,
 * that method sets the flag and unpacks up to three zip assets: one into the app's internal data
 * directory, one into its OBB directory and one into its folder on external storage. Only the
 * first asset is decrypted through a CipherInputStream; the other two are read as plain zips. The
 * static counters i and j are shared state: showNotices raises i, and unZipIt refuses to extract
 * unless i equals j, so showNotices must run before any extraction.
 */
package com.sellerel;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.res.AssetManager;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Only static members are used here; extending Activity lets the code refer to MODE_PRIVATE
 * without qualification.
 */
public final class SavesRestoringPortable extends Activity {

	/**
	 * Returns true when the last path component of any entry, taken through File.getName, equals
	 * fileName exactly and case-sensitively, so "dir/x" matches "x"; an empty array gives false.
	 */
	public static boolean FileExists(String[] files, String fileName)
	{
		boolean res = false;
		for(String s : files)
			if(new File(s).getName().equals(fileName))
			{
				res = true;
				break;
			}
		return res;
	}
	
	/**
	 * Runs the restore once per install. It reads the first-run flag and, when the flag is unset,
	 * stores it as true before any extraction, so a restore that fails later is not retried on the
	 * next start. Each asset has its own try block, so a failure in one is reported and the next
	 * is still tried. Exceptions from reading preferences or listing assets are not caught here
	 * and reach DoSmth.
	 */
	private static void SmartDataRestoreForYou(Context context, AssetManager am, String tag) throws Exception
	{
		SharedPreferences sPref;
		sPref = context.getSharedPreferences(getLetterS() + getLetterA() + getLetterV() + getLetterE() + getLetterG() + getLetterA() + getLetterM() + getLetterE(), MODE_PRIVATE);
		boolean notFirstStart = sPref.getBoolean(getLetterN() + getLetterO() + getLetterT() + getLetterF() + getLetterI() + getLetterR() + getLetterS() + getLetterT(), false);
		if(!notFirstStart)
		{
			sPref = context.getSharedPreferences(getLetterS() + getLetterA() + getLetterV() + getLetterE() + getLetterG() + getLetterA() + getLetterM() + getLetterE(), MODE_PRIVATE);
			Editor ed = sPref.edit();
			ed.putBoolean(getLetterN() + getLetterO() + getLetterT() + getLetterF() + getLetterI() + getLetterR() + getLetterS() + getLetterT(), true);
			// commit writes synchronously, so the flag is saved before extraction starts; its
			// boolean result is not checked.
			ed.commit();
			
			// The tag argument, which DoSmth passes as the package name, prefixes every log line
			// of this run, followed by a colon.
			String LOG_TAG = tag + getColon() + getLetterS() + getLetterA() + getLetterV() + getLetterE() + getLetterM() + getLetterE() + getLetterS() + getLetterS() + getLetterA() + getLetterG() + getLetterE() + getLetterS();
			Log.i(LOG_TAG, getUpperS() + getLetterM() + getUpperD() + getUpperR() + getColon() + getSpaceAlt() + getUpperS() + getLetterT() + getLetterA() + getLetterR() + getLetterT() + getLetterI() + getLetterN() + getLetterG() + getPeriod() + getPeriod() + getPeriod());
			
			// The empty path lists only the top level of the assets folder, so a zip is found only
			// if it sits at the asset root; each name is logged with its index.
			String[] listNames = am.list("");
			for(int i = 0; i< listNames.length; i++)
			{
				Log.i(LOG_TAG, getUpperL() + getLetterI() + getLetterS() + getLetterT() + getUpperF() + getLetterI() + getLetterL() + getLetterE() + getLetterS() + getOpenBracket() + i + getCloseBracket() + getSpaceAlt() + getEquals() + getSpaceAlt() + listNames[i]);
			}
			
			// Each asset is restored only if it appears in that listing; a missing asset is
			// skipped without a message.
			if(FileExists(listNames, getLetterD() + getLetterA() + getLetterT() + getLetterA() + getPeriod() + getLetterS() + getLetterA() + getLetterV() + getLetterE()))
				try {
					// The target is a fixed internal data path plus the package name, built by
					// string concatenation rather than from a Context directory method; zip entry
					// paths are placed under it as given.
					String dstPath = getSlash() + getLetterD() + getLetterA() + getLetterT() + getLetterA() + getSlash() + getLetterD() + getLetterA() + getLetterT() + getLetterA() + getSlash() + context.getPackageName();
					Log.i(LOG_TAG, getLetterD() + getLetterA() + getLetterT() + getLetterA() + getPeriod() + getLetterS() + getLetterA() + getLetterV() + getLetterE() + getSpaceAlt() + getColon() + getSpaceAlt() + getUpperR() + getLetterE() + getLetterS() + getLetterT() + getLetterO() + getLetterR() + getLetterI() + getLetterN() + getLetterG() + getPeriod() + getPeriod() + getPeriod());
					
			        // The 16-byte IV matches the cipher's block size; the asset decrypts to a
			        // valid zip only if it was encrypted with this same IV and key.
			        byte[] iv = {0x12, (byte) 0xe4, 0x03, (byte) 0xd9, (byte) 0xe1, (byte) 0xa4, (byte) 0xfd, (byte) 0xae, 0x7d, (byte) 0xdd, 0x12, (byte) 0xf0, (byte) 0xf6, (byte) 0xe7, (byte) 0x83, (byte) 0xbf};
					IvParameterSpec ivParams = new IvParameterSpec(iv);
					byte[] keyBytes = {0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00};
					SecretKey key = new SecretKeySpec(keyBytes, getUpperA() + getUpperE() + getUpperS());
					
					Cipher cipher = Cipher.getInstance(getUpperA() + getUpperE() + getUpperS() + getSlash() + getCapitalC() + getUpperB() + getCapitalC() + getSlash() + getUpperP() + getUpperK() + getCapitalC() + getUpperS() + getFiveDigit() + getUpperP() + getLetterA() + getLetterD() + getLetterD() + getLetterI() + getLetterN() + getLetterG());
					cipher.init(Cipher.DECRYPT_MODE, key, ivParams);
					
					// Decryption happens as unZipIt reads the stream, so the asset is never
					// decrypted as a whole in memory.
					InputStream zipInFile = new CipherInputStream(am.open(getLetterD() + getLetterA() + getLetterT() + getLetterA() + getPeriod() + getLetterS() + getLetterA() + getLetterV() + getLetterE()),
		                    cipher);
					unZipIt(zipInFile, dstPath);
					
					Log.i(LOG_TAG, getLetterD() + getLetterA() + getLetterT() + getLetterA() + getPeriod() + getLetterS() + getLetterA() + getLetterV() + getLetterE() + getColon() + getSpaceAlt() + getUpperS() + getLetterU() + getLetterC() + getLetterC() + getLetterE() + getLetterS() + getLetterS() + getLetterF() + getLetterU() + getLetterL() + getLetterL() + getLetterY() + getSpaceAlt() + getLetterR() + getLetterE() + getLetterS() + getLetterT() + getLetterO() + getLetterR() + getLetterE() + getLetterD());
				} catch (Exception e) {
					// Any failure lands here, including the counter check inside unZipIt: a long
					// toast, an error log with the message, and a stack trace. Files already
					// written for this asset stay in place.
					Toast.makeText(context, getUpperE() + getLetterR() + getLetterR() + getLetterO() + getLetterR() + getColon() + getSpaceAlt() + getCapitalC() + getLetterA() + getLetterN() + getApostrophe() + getLetterT() + getSpaceAlt() + getLetterR() + getLetterE() + getLetterS() + getLetterT() + getLetterO() + getLetterR() + getLetterE() + getSpaceAlt() + getLetterI() + getLetterN() + getLetterT() + getLetterE() + getLetterR() + getLetterN() + getLetterA() + getLetterL() + getSpaceAlt() + getLetterD() + getLetterA() + getLetterT() + getLetterA(), Toast.LENGTH_LONG).show();
					Log.e(LOG_TAG, getLetterD() + getLetterA() + getLetterT() + getLetterA() + getPeriod() + getLetterS() + getLetterA() + getLetterV() + getLetterE() + getColon() + getSpaceAlt() + getUpperM() + getLetterE() + getLetterS() + getLetterS() + getLetterA() + getLetterG() + getLetterE() + getColon() + getSpaceAlt() + e.getMessage());
					e.printStackTrace();
				}
			if(FileExists(listNames, getLetterE() + getLetterX() + getLetterT() + getLetterO() + getLetterB() + getLetterB() + getPeriod() + getLetterS() + getLetterA() + getLetterV() + getLetterE()))
				try {
					// The OBB directory comes from Context. Appending the empty string has no
					// effect, and File(outputFolder, name) in unZipIt handles the trailing slash.
					String dstPath = context.getObbDir().getAbsolutePath() + "" + getSlash();
					Log.i(LOG_TAG, getLetterE() + getLetterX() + getLetterT() + getLetterO() + getLetterB() + getLetterB() + getPeriod() + getLetterS() + getLetterA() + getLetterV() + getLetterE() + getColon() + getSpaceAlt() + getUpperR() + getLetterE() + getLetterS() + getLetterT() + getLetterO() + getLetterR() + getLetterI() + getLetterN() + getLetterG() + getPeriod() + getPeriod() + getPeriod());
					
					// Unlike the first asset, this one is opened as a plain zip with no cipher.
					InputStream zipInFile = am.open(getLetterE() + getLetterX() + getLetterT() + getLetterO() + getLetterB() + getLetterB() + getPeriod() + getLetterS() + getLetterA() + getLetterV() + getLetterE());
					unZipIt(zipInFile, dstPath);
					
					Log.i(LOG_TAG, getLetterE() + getLetterX() + getLetterT() + getLetterO() + getLetterB() + getLetterB() + getPeriod() + getLetterS() + getLetterA() + getLetterV() + getLetterE() + getColon() + getSpaceAlt() + getUpperS() + getLetterU() + getLetterC() + getLetterC() + getLetterE() + getLetterS() + getLetterS() + getLetterF() + getLetterU() + getLetterL() + getLetterL() + getLetterY() + getSpaceAlt() + getLetterR() + getLetterE() + getLetterS() + getLetterT() + getLetterO() + getLetterR() + getLetterE() + getLetterD());
				} catch (Exception e) {
					Toast.makeText(context, getUpperE() + getLetterR() + getLetterR() + getLetterO() + getLetterR() + getColon() + getSpaceAlt() + getCapitalC() + getLetterA() + getLetterN() + getApostrophe() + getLetterT() + getSpaceAlt() + getLetterR() + getLetterE() + getLetterS() + getLetterT() + getLetterO() + getLetterR() + getLetterE() + getSpaceAlt() + getLetterO() + getLetterB() + getLetterB(), Toast.LENGTH_LONG).show();
					Log.e(LOG_TAG, getLetterE() + getLetterX() + getLetterT() + getLetterO() + getLetterB() + getLetterB() + getPeriod() + getLetterS() + getLetterA() + getLetterV() + getLetterE() + getColon() + getSpaceAlt() + getUpperM() + getLetterE() + getLetterS() + getLetterS() + getLetterA() + getLetterG() + getLetterE() + getColon() + getSpaceAlt() + e.getMessage());
					e.printStackTrace();
				}
			if(FileExists(listNames, getLetterE() + getLetterX() + getLetterT() + getLetterD() + getLetterA() + getLetterT() + getLetterA() + getPeriod() + getLetterS() + getLetterA() + getLetterV() + getLetterE()))
				try {
					// Concatenating the File from getExternalStorageDirectory uses its path
					// string. If writing there is not possible, the FileOutputStream in unZipIt
					// throws and the catch below reports it.
					String dstPath = Environment.getExternalStorageDirectory() + getSlash() + getUpperA() + getLetterN() + getLetterD() + getLetterR() + getLetterO() + getLetterI() + getLetterD() + getSlash() + getLetterD() + getLetterA() + getLetterT() + getLetterA() + getSlash() + context.getPackageName() + getSlash();
					Log.i(LOG_TAG, getLetterE() + getLetterX() + getLetterT() + getLetterD() + getLetterA() + getLetterT() + getLetterA() + getPeriod() + getLetterS() + getLetterA() + getLetterV() + getLetterE() + getColon() + getSpaceAlt() + getUpperR() + getLetterE() + getLetterS() + getLetterT() + getLetterO() + getLetterR() + getLetterI() + getLetterN() + getLetterG() + getPeriod() + getPeriod() + getPeriod());
					
					InputStream zipInFile = am.open(getLetterE() + getLetterX() + getLetterT() + getLetterD() + getLetterA() + getLetterT() + getLetterA() + getPeriod() + getLetterS() + getLetterA() + getLetterV() + getLetterE());
					unZipIt(zipInFile, dstPath);

					Log.i(LOG_TAG, getLetterE() + getLetterX() + getLetterT() + getLetterD() + getLetterA() + getLetterT() + getLetterA() + getPeriod() + getLetterS() + getLetterA() + getLetterV() + getLetterE() + getColon() + getSpaceAlt() + getUpperS() + getLetterU() + getLetterC() + getLetterC() + getLetterE() + getLetterS() + getLetterS() + getLetterF() + getLetterU() + getLetterL() + getLetterL() + getLetterY() + getSpaceAlt() + getLetterR() + getLetterE() + getLetterS() + getLetterT() + getLetterO() + getLetterR() + getLetterE() + getLetterD());
				} catch (Exception e) {
					Toast.makeText(context, getUpperE() + getLetterR() + getLetterR() + getLetterO() + getLetterR() + getColon() + getSpaceAlt() + getCapitalC() + getLetterA() + getLetterN() + getApostrophe() + getLetterT() + getSpaceAlt() + getLetterR() + getLetterE() + getLetterS() + getLetterT() + getLetterO() + getLetterR() + getLetterE() + getSpaceAlt() + getLetterE() + getLetterX() + getLetterT() + getLetterE() + getLetterR() + getLetterN() + getLetterA() + getLetterL() + getSpaceAlt() + getLetterD() + getLetterA() + getLetterT() + getLetterA() + getPeriod() + getPeriod() + getPeriod(), Toast.LENGTH_LONG).show();
					Log.e(LOG_TAG, getLetterE() + getLetterX() + getLetterT() + getLetterD() + getLetterA() + getLetterT() + getLetterA() + getPeriod() + getLetterS() + getLetterA() + getLetterV() + getLetterE() + getColon() + getSpaceAlt() + getUpperM() + getLetterE() + getLetterS() + getLetterS() + getLetterA() + getLetterG() + getLetterE() + getColon() + getSpaceAlt() + e.getMessage());
					e.printStackTrace();
				}
			// This line is logged after all three attempts, whatever their outcome.
			Log.i(LOG_TAG, getUpperR() + getLetterE() + getLetterS() + getLetterT() + getLetterO() + getLetterR() + getLetterI() + getLetterN() + getLetterG() + getSpaceAlt() + getLetterC() + getLetterO() + getLetterM() + getLetterP() + getLetterL() + getLetterE() + getLetterT() + getLetterE() + getLetterD());
		}
	}

	/**
	 * Entry point. showNotices must run first because it brings i up to j. Each call adds 45 to i,
	 * so after a second call in the same process i is 90 and any extraction would fail the check.
	 * Every exception is only printed and never rethrown.
	 */
	public static void DoSmth(Context context){
		try {
			showNotices(context,3);
			AssetManager am = context.getAssets();
			SmartDataRestoreForYou(context, am, context.getPackageName());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	// counts the letters drawn for the notice toasts
	private static int i = 0;

	/**
	 * Each of these helpers returns one fixed character, and strings throughout are concatenated
	 * from them. Changing a returned value therefore changes every preference key, asset name,
	 * path and message that uses it.
	 */
	private static String getLetterA()
	{
		return "a";
	}
	
	private static String getUpperA()
	{
		return "A";
	}
	
	private static String getLetterB()
	{
		return "b";
	}
	
	private static String getUpperB()
	{
		return "B";
	}
	
	private static String getCapitalC()
	{
		return "C";
	}
	
	private static String getUpperP()
	{
		return "P";
	}
	
	private static String getUpperK()
	{
		return "K";
	}
	
	private static String getLetterD()
	{
		return "d";
	}
	
	private static String getUpperD()
	{
		return "D";
	}
	
	private static String getFiveDigit()
	{
		return "5";
	}
	
	private static String getUpperE()
	{
		return "E";
	}
	
	private static String getLetterE()
	{
		return "e";
	}
	
	private static String getLetterF()
	{
		return "f";
	}
	
	private static String getUpperF()
	{
		return "F";
	}
	
	private static String getLetterG()
	{
		return "g";
	}
	
	private static String getLetterH()
	{
		return "h";
	}
	
	private static String getLetterI()
	{
		return "i";
	}
	
	private static String getLetterL()
	{
		return "l";
	}
	
	private static String getUpperL()
	{
		return "L";
	}
	
	private static String getUpperM()
	{
		return "M";
	}
	
	private static String getLetterM()
	{
		return "m";
	}
	
	private static String getLetterN()
	{
		return "n";
	}
	
	private static String getLetterO()
	{
		return "o";
	}
	
	private static String getLetterP()
	{
		return "p";
	}
	
	private static String getLetterR()
	{
		return "r";
	}
	
	private static String getUpperR()
	{
		return "R";
	}
	
	private static String getLetterS()
	{
		return "s";
	}
	
	private static String getUpperS()
	{
		return "S";
	}
	
	private static String getLetterT()
	{
		return "t";
	}
	
	private static String getLetterU()
	{
		return "u";
	}
	
	private static String getLetterV()
	{
		return "v";
	}
	
	private static String getLetterY()
	{
		return "y";
	}
	
	private static String getUpperY()
	{
		return "Y";
	}
	
	private static String getLetterC()
	{
		return "c";
	}
	
	private static String getLetterX()
	{
		return "x";
	}
	
	private static String getBang()
	{
		return "!";
	}
	
	private static String getApostrophe()
	{
		return "'";
	}
	
	private static String getCloseBracket()
	{
		return "]";
	}
	
	private static String getOpenBracket()
	{
		return "[";
	}
	
	private static String getSpaceAlt()
	{
		return " ";
	}
	
	private static String getEquals()
	{
		return "=";
	}
	
	private static String getPeriod()
	{
		return ".";
	}
	
	private static String getSlash()
	{
		return "/";
	}
	
	private static String getColon()
	{
		return ":";
	}
	
	/**
	 * Unlike getSpaceAlt, this helper raises i, so each space it returns counts toward the notice
	 * total.
	 */
	private static String getSpace()
	{
		i++;
		return " ";
	}
	
	/**
	 * Each counted helper adds one to i per call; the total added across showNotices must stay
	 * equal to j.
	 */
	private static String getCountedS()
	{
		i++;
		return "s";
	}
	
	private static String getCountedA()
	{
		i++;
		return "a";
	}
	
	private static String getCountedV()
	{
		i++;
		return "v";
	}
	
	private static String getCountedE()
	{
		i++;
		return "e";
	}
	
	private static String getCountedDot()
	{
		i++;
		return ".";
	}
	
	private static String getCountedX()
	{
		i++;
		return "x";
	}
	
	private static String getCountedM()
	{
		i++;
		return "m";
	}
	
	private static String getCountedP()
	{
		i++;
		return "p";
	}
	
	private static String getCountedL()
	{
		i++;
		return "l";
	}
	
	// letter count expected once all notices were shown; unZipIt refuses to run otherwise
	private static int j = 45;
	
	/**
	 * Raises j, not i, so any call moves j away from the count that showNotices produces and makes
	 * unZipIt throw.
	 */
	private static String getCapitalM()
	{	
		j++;
		return Character.toString('M');
	}
	
	private static void bumpCounter(Context context)
	{
		getCapitalM();
	}
	
	/**
	 * Shows three long toasts and counts every counted character. The first has 13, the second 15
	 * (13 plus two spaces) and the third 17 (13 plus four spaces), so one call adds 45 to i, the
	 * starting value of j. Adding, removing or swapping a counted helper in these lines breaks
	 * that equality, and with it every extraction.
	 */
	private static void showNotices(Context context, int delay)
	{
		Toast.makeText(context, getCountedS() + getCountedA() + getCountedV() + getCountedE() + getCountedS() + getCountedDot() + getCountedE() + getCountedX() + getCountedA() + getCountedM() + getCountedP() + getCountedL() + getCountedE(), Toast.LENGTH_LONG).show();
		Toast.makeText(context, getSpace() + getCountedS() + getCountedA() + getCountedV() + getCountedE() + getCountedS() + getCountedDot() + getCountedE() + getCountedX() + getCountedA() + getCountedM() + getCountedP() + getCountedL() + getCountedE() + getSpace(), Toast.LENGTH_LONG).show();
		Toast.makeText(context, getSpace() + getSpace() + getCountedS() + getCountedA() + getCountedV() + getCountedE() + getCountedS() + getCountedDot() + getCountedE() + getCountedX() + getCountedA() + getCountedM() + getCountedP() + getCountedL() + getCountedE() + getSpace() + getSpace(), Toast.LENGTH_LONG).show();
	}
	
	/**
	 * Streams every non-directory entry into outputFolder under its entry name, overwriting
	 * existing files, through an 8 KiB buffer. The i/j check runs before the zip is wrapped,
	 * before the loop, after each output file is created and after each entry; a mismatch throws.
	 * Directory entries create nothing themselves, since parent directories are made from the file
	 * paths.
	 */
	private static void unZipIt(InputStream zipInFile,
			String outputFolder) throws Exception {
		// Fails at once unless showNotices has run exactly once, for example when i is still 0
		// against j at 45.
		if(j != i)
		{
			throw new Exception(getUpperS() + getLetterY() + getLetterS() + getLetterT() + getLetterE() + getLetterM() + getSpaceAlt() + getLetterE() + getLetterR() + getLetterR() + getLetterO() + getLetterR() + getPeriod() + getPeriod() + getPeriod());
		}
		
		ZipInputStream zis = new ZipInputStream(zipInFile);
        
        byte[] buffer = new byte[8 * 1024];
        if(j != i)
		{
			throw new Exception(getUpperS() + getLetterY() + getLetterS() + getLetterT() + getLetterE() + getLetterM() + getSpaceAlt() + getLetterE() + getLetterR() + getLetterR() + getLetterO() + getLetterR() + getBang() + getSpaceAlt() + getLetterP() + getLetterL() + getLetterE() + getLetterA() + getLetterS() + getLetterE() + getSpaceAlt() + getLetterD() + getLetterO() + getLetterN() + getApostrophe() + getLetterT() + getSpaceAlt() + getLetterC() + getLetterH() + getLetterE() + getLetterA() + getLetterT() + getPeriod() + getPeriod() + getPeriod());
		}
 
		//get the zipped file list entry
        ZipEntry ze;
 
        try {
    	// getNextEntry returns null at the end of the archive, so an empty zip writes nothing and
    	// returns normally.
    	while((ze = zis.getNextEntry()) != null){
 
    	   String fileName = ze.getName();
           if(!ze.isDirectory())
           {
        	   // Entry names may contain subdirectories; they are resolved relative to
        	   // outputFolder.
        	   File newFile = new File(outputFolder, fileName);
               // create new directory
               newFile.getParentFile().mkdirs();
               // Passing false truncates, so a restored file replaces any existing one completely.
               FileOutputStream fos = new FileOutputStream(newFile, false);
               // A mismatch here leaves the just-created file empty on disk.
               if(j != i)
       			{
       				fos.close();
       				zis.closeEntry();
                   	zis.close();
       				throw new Exception(getUpperY() + getLetterO() + getLetterU() + getSpaceAlt() + getLetterA() + getLetterR() + getLetterE() + getSpaceAlt() + getLetterC() + getLetterL() + getLetterE() + getLetterV() + getLetterE() + getLetterR() + getPeriod() + getPeriod() + getPeriod());
       			}
               int len;
               try {
                   // read returns -1 at the end of the current entry, not of the whole archive, so
                   // each file receives only its own bytes.
                   while ((len = zis.read(buffer)) > 0) {
                       fos.write(buffer, 0, len);
                   }
               } finally {
                   // The file is closed even when reading throws; the exception then propagates to
                   // the caller's catch.
                   fos.close();
               }
           }
           if(j != i)
			{
                zis.closeEntry();
              	zis.close();
				throw new Exception(getUpperA() + getLetterN() + getLetterD() + getSpaceAlt() + getLetterA() + getLetterG() + getLetterA() + getLetterI() + getLetterN() + getPeriod() + getPeriod() + getPeriod());
			}
            // closeEntry skips any unread rest of the entry so the next getNextEntry starts at the
            // following header; for a directory entry it is the only step taken.
            zis.closeEntry();
    	}
        } finally {
            // Closing the zip stream also closes the stream it wraps, so the asset (and the
            // cipher stream, where one is used) is released here, also when extraction fails.
            zis.close();
        }
    }
}
