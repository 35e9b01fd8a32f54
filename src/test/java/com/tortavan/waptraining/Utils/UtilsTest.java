/*
 * Writes a 20000-byte file, builds the multipart upload body the forms send and wraps it in
 * CountingRequestBody. Writing it to an in-memory buffer must leave the listener's last written
 * count and length equal to the content length, which also matches the bytes that reached the
 * buffer.
 */
package com.tortavan.waptraining.Utils;

import static org.junit.Assert.assertEquals;

import com.tortavan.waptraining.TestSupport;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import okhttp3.MultipartBody;
import okio.Buffer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** CountingRequestBody's progress count (the dialog types show in AccountTest). */
@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    /** An upload body, as the forms build it, counts up to its whole length while written. */
    @Test
    public void countingBodyReachesLength() throws Exception {
        File file = new File(TestSupport.app().getFilesDir(), "photo.jpg");
        Files.write(file.toPath(), "x".repeat(20000).getBytes(StandardCharsets.UTF_8));
        MultipartBody body = RequestBuilder.uploadRequestBody(file.getName(), "jpg", "tok", file, "cva");
        // Both slots start at -1, so if the listener never runs, the assertions fail.
        long[] last = {-1, -1};
        CountingRequestBody counting = new CountingRequestBody(body, (written, length) -> {
            last[0] = written;
            last[1] = length;
        });
        Buffer sink = new Buffer();
        counting.writeTo(sink);
        assertEquals(body.contentLength(), counting.contentLength());
        assertEquals(counting.contentLength(), last[0]);
        assertEquals(counting.contentLength(), last[1]);
        // Comparing with the buffer size shows the count covers every byte written, multipart
        // headers included, not just the file.
        assertEquals(sink.size(), last[0]);
    }
}
