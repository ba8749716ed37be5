/*
 * Enumerates three package download states, from not started through in progress to complete.
 */
package com.torneto.service.service.upgrade;

public enum PackageDownloadStatus {
    NO_DOWNLOAD,
    DOWNLOADING,
    DOWNLOAD_COMPLETE,
}
