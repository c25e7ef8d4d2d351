// Stand-in for Multi-Thread Download's DownloadRequest: what to fetch and where to save it.
package com.aspsine.multithreaddownload;

import java.io.File;

public class DownloadRequest {
    final CharSequence name;
    final String uri;
    final File folder;

    private DownloadRequest(Builder builder) {
        name = builder.name;
        uri = builder.uri;
        folder = builder.folder;
    }

    public static class Builder {
        CharSequence name;
        String uri;
        File folder;

        /** File name inside the folder. */
        public Builder setName(CharSequence name) {
            this.name = name;
            return this;
        }

        /** URL to fetch. */
        public Builder setUri(String uri) {
            this.uri = uri;
            return this;
        }

        /** Folder to save into. */
        public Builder setFolder(File folder) {
            this.folder = folder;
            return this;
        }

        public DownloadRequest build() {
            return new DownloadRequest(this);
        }
    }
}
