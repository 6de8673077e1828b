/*
 * Reads a whole input stream into a String using the platform default charset, up to 2048 chars
 * per read, and always closes the reader and with it the stream.
 */
package com.Ixrerix.IxrerixC.Services;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class StreamHelper {

    public static String getStringFromInputStream(InputStream stream) throws IOException {

        InputStreamReader reader = null;
        try{
            reader = new InputStreamReader(stream);

            char[] buffer = new char[2048];
            int offset = 0;
            String data = "";
            int count = 0;

            // The loop ends when read returns -1 at end of stream.
            while ((count = reader.read(buffer, offset, buffer.length)) > 0){

                data += String.copyValueOf(buffer, 0, count);
            }

            return data;

        }finally {

            if (reader != null)
                reader.close();
        }
    }
}
