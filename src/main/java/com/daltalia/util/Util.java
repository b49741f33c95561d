/*
 * Stream helpers: Base64 encoding of a file or stream, buffered copying between streams, and deep
 * copying of objects by serializing them to memory and reading them back. The file overload of
 * getBase64 opens the file and hands the stream to the stream overload, which holds the whole
 * content in memory before encoding it.
 */
package com.daltalia.util;

import android.util.Base64;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;

public class Util {
    
	public static String getBase64(File file){
		InputStream input = null;
		try {
			input = new FileInputStream(file);
			return getBase64(input);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}finally{
			if (input != null) {
				try {
					input.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		// Reached only when the file cannot be opened, so a missing file and an empty file both
		// yield an empty string.
		return "";
	}
	
	public static String getBase64(InputStream intput){
		BufferedInputStream input = null;
    	int len = 0;
    	ByteArrayOutputStream output = new ByteArrayOutputStream();
		byte[] b = new byte[4096];
    	try {
    		input = new BufferedInputStream(intput);
    		while (true) {
    			len = input.read(b, 0, 4096);
    			if (len==-1) {
    				// NO_WRAP keeps the output on one line; reaching end of stream is the only way
    				// to get a non-empty result.
    				return Base64.encodeToString(output.toByteArray(), Base64.NO_WRAP);
    			}else {
    				output.write(b, 0, len);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if (input != null) {
				try {
					input.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		// Any read failure is printed and gives an empty string, dropping the bytes read so far.
		return "";	
    }
	
	public static void copyFile(InputStream input, OutputStream output) throws IOException {
		copyFile(input, output, false);
	}
	
	public static void copyFile(InputStream input, OutputStream output, boolean isCloseInpurStream) throws IOException {
		// With two arguments the input stays open and the output is closed.
		copyFile(input, output, isCloseInpurStream, true);
	}
	
	public static void copyFile(InputStream input, OutputStream output, boolean isCloseInpurStream, boolean isCloseOutputStream) throws IOException {
	    byte[] buffer = new byte[8192];
	    int bytesRead;
	    while ((bytesRead = input.read(buffer, 0, 8192)) != -1) {
	        output.write(buffer, 0, bytesRead);
	    }
	    // The flush comes before the optional close so buffered bytes reach the destination even
	    // when the caller keeps the output open.
	    output.flush();
	    if (isCloseOutputStream)
	    	output.close();
	    if (isCloseInpurStream)
	    	input.close();
	}
	/**
	 * Every object reachable from obj must be Serializable, otherwise the IOException is printed
	 * and null is returned; null is also returned when a class cannot be found while reading.
	 */
	@SuppressWarnings("unchecked")
	public static <T> T clone(T obj){ 
		T clonedObj = null;
		try { 
			ByteArrayOutputStream baos = new ByteArrayOutputStream(); 
			ObjectOutputStream oos = new ObjectOutputStream(baos); 
			oos.writeObject(obj); 
			ByteArrayInputStream bais = new ByteArrayInputStream(baos.toByteArray());  
			ObjectInputStream ois = new ObjectInputStream(bais); 
			clonedObj = (T) ois.readObject(); 
		} catch (IOException e) { 
			e.printStackTrace(); 
		} catch (ClassNotFoundException e) { 
		   e.printStackTrace(); 
		} 

		return clonedObj; 
	}
}
