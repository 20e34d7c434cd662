/*
 * Background thread that reads an input stream line by line until it ends, discarding every line,
 * and then closes it. Read errors end the loop silently and the reader is closed in every case;
 * bytes are decoded with the platform default charset.
 */
package com.ralvilin.utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

class StreamReader extends Thread {

    private BufferedReader reader;

    public StreamReader(InputStream stream) {
        this.reader = new BufferedReader(new InputStreamReader(stream));
    }

    @Override
    public void run() {
        try {
            String line;
            while ((line = this.reader.readLine()) != null) {
                // drain the stream, the lines are discarded
            }
        } catch (IOException e) {
        } finally {
            // Closing the BufferedReader also closes the wrapped reader and stream.
            try {
                if (this.reader != null) {
                    this.reader.close();
                }
            } catch (Exception e) {
            }
        }
    }
}
