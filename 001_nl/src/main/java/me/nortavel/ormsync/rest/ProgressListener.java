/*
 * FileDownloader passes the running byte count and the content length, which is -1 when unknown.
 */
package me.nortavel.ormsync.rest;

public interface ProgressListener {
    void onProgress(int current, int max);
}
