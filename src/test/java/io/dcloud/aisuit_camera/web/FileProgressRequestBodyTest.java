package io.dcloud.aisuit_camera.web;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import measurementserver.MeasurementServer;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class FileProgressRequestBodyTest {

    @Test
    public void fileIsUploadedInAnOkHttpRequestReportingProgress() throws Exception {
        File storage = Files.createTempDirectory("uploads").toFile();
        // Port 0 makes the server pick a free port.
        MeasurementServer server = new MeasurementServer(0, storage);
        File file = File.createTempFile("upload", ".txt");
        byte[] content = new byte[5000];
        Arrays.fill(content, (byte) 'x');
        Files.write(file.toPath(), content);
        List<String> progress = new ArrayList<>();
        // The listener gets total, remaining and completed, and each call is recorded as one
        // string in order.
        MultipartBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("file", "reName.txt", new FileProgressRequestBody(MediaType.parse("text/plain"), file,
                        (total, remaining, completed) -> progress.add(total + "/" + remaining + "/" + completed)))
                .build();
        // The uid parameter names the folder under storage where the server keeps the upload, here
        // p.
        Request request = new Request.Builder().url(server.getBaseUrl() + "/upload/file/upload/bytxt?uid=p").post(body).build();

        try (Response response = new OkHttpClient().newCall(request).execute()) {
            assertTrue(response.body().string().startsWith("{\"msg\":\"OK\""));
        } finally {
            server.stop();
        }
        // The expected list implies 2048-byte writes: 5000−2048=2952, 2952−2048=904, then the last
        // 904 bytes leave 0 and completed turns true.
        assertEquals(Arrays.asList("5000/2952/false", "5000/904/false", "5000/0/true"), progress);
        // Only one file was uploaded, so folder p holds just it, and its bytes must equal the 5000
        // sent.
        assertArrayEquals(content, Files.readAllBytes(new File(storage, "p").listFiles()[0].toPath()));
    }
}
