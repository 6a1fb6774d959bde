/*
 * An ExoPlayer DataSource for an ICY radio stream. open requests the stream with metadata enabled
 * and reads the interval from icy-metaint. read then hands out at most that many audio bytes at a
 * time, strips the metadata block that follows and passes its fields to the listener. close
 * releases the HTTP response. Calls must go open, then read as often as needed, then close, with
 * remaining carrying the position between reads.
 */
package com.lorlara.radio.icy;

import com.google.android.exoplayer.upstream.DataSource;
import com.google.android.exoplayer.upstream.DataSpec;

import java.io.IOException;
import java.nio.charset.Charset;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okio.BufferedSource;

/**
 * Opens a stream over HTTP asking for ICY metadata, passes on only the audio bytes and hands each
 * metadata key to the listener.
 */
public class IcyDataSourceFactory implements DataSource {
    /**
     * One client serves every instance, so all streams share its connection pool.
     */
    private static final OkHttpClient client = new OkHttpClient();

    private final String userAgent;
    private final IcyMetadataListener listener;
    private Response response;
    private BufferedSource source;
    // Audio bytes between two metadata blocks, 0 when the stream has none.
    private int metaInt;
    // Audio bytes left before the next metadata block.
    private int remaining;

    public IcyDataSourceFactory(String userAgent, IcyMetadataListener listener) {
        this.userAgent = userAgent;
        this.listener = listener;
    }

    @Override
    public long open(DataSpec dataSpec) throws IOException {
        Request request = new Request.Builder()
            .url(dataSpec.uri.toString())
            .header("Icy-MetaData", "1")
            .header("User-Agent", userAgent)
            .build();
        response = client.newCall(request).execute();
        // A failed status closes the response before throwing, so the connection is released.
        if (!response.isSuccessful()) {
            response.close();
            throw new IOException("Unexpected response " + response.code());
        }
        source = response.body().source();
        String header = response.header("icy-metaint");
        // No header means plain audio: a metaInt of 0 turns off all metadata handling in read.
        metaInt = header == null ? 0 : Integer.parseInt(header.trim());
        remaining = metaInt;
        // This is -1 when the server sends no length.
        return response.body().contentLength();
    }

    @Override
    public int read(byte[] buffer, int offset, int readLength) throws IOException {
        // Example with metaInt 16000: the first 16000 bytes are audio; then a length byte of 2
        // means 32 bytes of text follow, and then the next 16000 bytes of audio.
        if (metaInt > 0) {
            if (remaining == 0) {
                // End of stream at a block boundary ends the read cleanly; the length byte is read
                // only while data remains.
                if (source.exhausted()) {
                    return -1;
                }
                // One length byte, then length * 16 bytes of text; 0 means no metadata this time.
                readMetadata(source.readByteArray((source.readByte() & 0xff) * 16));
                remaining = metaInt;
            }
            // Caps the read so it never runs into the metadata block.
            readLength = Math.min(readLength, remaining);
        }
        int read = source.read(buffer, offset, readLength);
        // -1 at the end of the stream leaves remaining untouched.
        if (read > 0) {
            remaining -= read;
        }
        return read;
    }

    // Text such as StreamTitle='Artist - Title';StreamUrl=''; padded with zeros.
    private void readMetadata(byte[] block) {
        String text = new String(block, Charset.forName("UTF-8")).replace("\0", "");
        // Example: StreamTitle='A - B';StreamUrl=''; splits into StreamTitle='A - B and
        // StreamUrl=', giving the values A - B and the empty string.
        for (String field : text.split("';")) {
            int split = field.indexOf("='");
            // Requiring a position above 0 skips fields without =' and fields that would have an
            // empty key.
            if (split > 0) {
                listener.onMetadata(field.substring(0, split), field.substring(split + 2));
            }
        }
    }

    @Override
    public void close() throws IOException {
        if (response != null) {
            response.close();
            response = null;
        }
    }
}
