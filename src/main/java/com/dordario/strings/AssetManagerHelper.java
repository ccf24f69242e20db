package com.dordario.strings;

import com.dordario.motiontennis.ApplicationHooks;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class AssetManagerHelper {
 
    /**
     * Reads the contents of a file from the assets folder
     * @param filePath relative path to the file in assets folder
     * @return byte[] of the file contents, null if an I/O error occurs
     */
    public static byte[] getAssetContents(String filePath) {
    	System.gc();
        // Stays null when opening or reading fails, so callers must check for null.
        byte[] contents = null;
        
        // The stream is closed on every path, including when reading throws.
        try (InputStream in = ApplicationHooks.getAssetManager().open(filePath, 0)) {
            contents = IOUtils.toByteArray(in);
        } catch (IOException e) {
            e.printStackTrace();
        }                

    	System.gc();
    	return contents;
    }
}
