/*
 * Streams a file as an OkHttp request body while reporting progress. writeTo copies the file into
 * the sink chunk by chunk, and after each chunk calls the listener with the total length, the
 * bytes still unsent and whether that count reached zero. contentLength is the file size at the
 * moment of the call.
 */
package io.dcloud.aisuit_camera.web;

import java.io.File;
import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import okio.Buffer;
import okio.BufferedSink;
import okio.Okio;
import okio.Source;

public class FileProgressRequestBody extends RequestBody {
    private MediaType mMediaType;
    private File file;
    private onProgressListener mOnProgressListener;

    public FileProgressRequestBody(MediaType mMediaType, File file, onProgressListener onProgressListener) {
        this.mMediaType = mMediaType;
        this.file = file;
        this.mOnProgressListener = onProgressListener;
    }

    @Override
    public MediaType contentType() {
        return mMediaType;
    }

    @Override
    public long contentLength() throws IOException {
        return file.length();
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        Source source = null;
        try {
            source = Okio.source(file);
            Buffer buf = new Buffer();
            long remaining = contentLength();
            // Each pass reads up to 2048 bytes; a 5000-byte file read in full chunks reports
            // remaining 2952, 904 and then 0 with completed true. The listener is called every
            // pass, so it must be non-null.
            for (long readCount; (readCount = source.read(buf, 2048)) != -1; ) {
                sink.write(buf, readCount);
                remaining -= readCount;
                mOnProgressListener.onProgress(contentLength(), remaining, remaining == 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // The request fails rather than going out cut short.
            throw e;
        } finally {
            // Closing in finally releases the file handle whether the copy finished or threw.
            if (source != null) {
                source.close();
            }
        }

    }

    /**
     * 回调接口的监听
     */
    public interface onProgressListener {
        /**
         * totalSize and remainingSize are counted in bytes.
         */
        void onProgress(long totalSize, long remainingSize, boolean completed);
    }
}
