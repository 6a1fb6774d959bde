package com.lorlara.radio.icy;

import android.net.Uri;

import com.google.android.exoplayer.upstream.DataSpec;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okio.Buffer;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class IcyDataSourceFactoryTest {
    private final MockWebServer server = new MockWebServer();
    private final List<String> metadata = new ArrayList<>();

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    private String read() throws Exception {
        IcyDataSourceFactory source = new IcyDataSourceFactory("agent", (key, value) -> metadata.add(key + "=" + value));
        source.open(new DataSpec(Uri.parse(server.url("/stream").toString())));
        ByteArrayOutputStream audio = new ByteArrayOutputStream();
        byte[] buffer = new byte[100];
        for (int n; (n = source.read(buffer, 0, buffer.length)) != -1; ) audio.write(buffer, 0, n);
        source.close();
        return audio.toString("UTF-8");
    }

    @Test
    public void metadataIsTakenOutEveryMetaIntBytesAndWithoutMetaIntEverythingPasses() throws Exception {
        // 34 bytes of text in three blocks of 16, then an empty block.
        Buffer stream = new Buffer().writeUtf8("abcd").writeByte(3).writeUtf8("StreamTitle='A - B';StreamUrl='u';")
                .write(new byte[14]).writeUtf8("efgh").writeByte(0).writeUtf8("ij");
        server.enqueue(new MockResponse().setHeader("icy-metaint", 4).setBody(stream));
        server.enqueue(new MockResponse().setBody("abcd\u0001StreamTitle='x';"));

        assertEquals("abcdefghij", read());
        assertEquals("[StreamTitle=A - B, StreamUrl=u]", metadata.toString());
        assertEquals("1", server.takeRequest().getHeader("Icy-MetaData"));

        assertEquals("abcd\u0001StreamTitle='x';", read());
        assertEquals(2, metadata.size());
    }
}
