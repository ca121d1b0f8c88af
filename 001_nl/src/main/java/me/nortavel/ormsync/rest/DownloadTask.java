package me.nortavel.ormsync.rest;

import java.io.File;

/**
 * Pairs a file to upload with its MIME type. The owner is fixed, while the target and MIME type
 * may be reassigned within the package.
 */
class DownloadTask {
    final BaseSyncHandler owner;
    File target;
    String mimeType;

    DownloadTask(BaseSyncHandler handler, File target, String mimeType) {
        this.owner = handler;
        this.target = target;
        this.mimeType = mimeType;
    }
}
