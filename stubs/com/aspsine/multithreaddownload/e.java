// Stand-in for Multi-Thread Download's DownloadRequest under its obfuscated name e, with its builder e.a.
package com.aspsine.multithreaddownload;

import java.io.File;

public class e extends DownloadRequest {
    e(a builder) {
        super(builder);
    }

    /** DownloadRequest.Builder whose steps keep the short type. */
    public static class a extends DownloadRequest.Builder {
        @Override
        public a a(CharSequence name) {
            super.a(name);
            return this;
        }

        @Override
        public a a(String uri) {
            super.a(uri);
            return this;
        }

        @Override
        public a a(File folder) {
            super.a(folder);
            return this;
        }

        @Override
        public e a() {
            return new e(this);
        }
    }
}
