package me.nortavel.ormsync.rest;

import java.io.File;

/**
 * Pairs a download URL with its target file. The owner is fixed, while the target and url may be
 * reassigned within the package.
 */
class DownloadTask {
    final BaseSyncHandler owner;
    File target;
    String url;

    DownloadTask(BaseSyncHandler handler, File target, String url) {
        this.owner = handler;
        this.target = target;
        this.url = url;
    }
}
