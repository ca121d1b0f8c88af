/*
 * Streams a URL into a local file in 1024-byte chunks, passing the running byte total and the
 * server's content length to the listener when one is set. Both streams are closed in finally, and
 * every IOException reaches the caller. The target must have a parent path, because getParentFile
 * returns null for a bare name.
 */
package me.nortavel.ormsync.rest;

import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public class FileDownloader {
    private ProgressListener listener;

    public void download(String url, String storeTo) throws IOException{
        downloadToFile(url, new File(storeTo));
    }

    public void downloadToFile(String fetchUrl, File storeTo) throws IOException {
        InputStream input = null;
        FileOutputStream output = null;
        int total = 0;

        Log.i("fetchUrl", fetchUrl);
        Log.i("storeUrl", storeTo.getAbsolutePath());

        URL url = new URL(fetchUrl);

        //assure the directory exists
        storeTo.getParentFile().mkdirs();
        // The old file is removed before connecting, so a failed request leaves no file and a
        // failure mid-stream leaves a partial one.
        if(storeTo.exists()) {
            //to make sure we overwrite the old file
             storeTo.delete();
        }

        URLConnection connection = url.openConnection();
        // getContentLength is -1 when the server sends no length, and the listener then receives
        // -1 as the maximum.
        final int fileLength = connection.getContentLength();

        try {
            input = connection.getInputStream();
            output = new FileOutputStream(storeTo);
            byte data[] = new byte[1024];
            int count;
            while ((count = input.read(data)) != -1) {
                output.write(data, 0, count);

                total += count;

                if(this.listener != null) {
                    this.listener.onProgress(total, fileLength);
                }
            }

        } finally {
            if (input != null) {
                input.close();
            }
            if (output != null) {
                output.close();
            }
        }
    }
}
