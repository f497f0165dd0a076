package io.dcloud.aisuit_camera;

import android.graphics.Canvas;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.impl.CameraCaptureSessionImpl;
import android.media.Image;
import android.os.Handler;
import android.view.Surface;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCameraCaptureSessionImpl;
import org.robolectric.shadows.ShadowImageReader;
import org.robolectric.util.ReflectionHelpers;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayDeque;
import java.util.Collection;
import java.util.Deque;
import java.util.concurrent.CountDownLatch;

import javax.imageio.ImageIO;

/**
 * Test-side stand-in for the camera device, registered in robolectric.properties. Robolectric's
 * capture session takes requests and does nothing; here a capture draws a frame on each ImageReader
 * surface it targets, which fires the reader's own listener, and the image it hands out carries the
 * next queued JPEG (a good frame when the queue is empty) as its one plane.
 */
public class CameraStandIn {

    /** Frames for the next captures, in order. */
    public static final Deque<byte[]> frames = new ArrayDeque<>();
    private static final Deque<byte[]> delivered = new ArrayDeque<>();
    public static int captures;
    /** Whether a repeating (preview) request runs. */
    public static volatile boolean previewing;
    /** While set, a capture's frame waits for it before it reaches the reader. */
    public static volatile CountDownLatch hold;

    public static synchronized void reset() {
        frames.clear();
        delivered.clear();
        captures = 0;
        previewing = false;
        hold = null;
    }

    /** A light room with a dark figure standing in the middle, as JPEG. */
    public static byte[] goodFrame() {
        return jpeg(new Color(200, 200, 200), new Color(60, 50, 40));
    }

    /** A frame too dark to measure, as JPEG. */
    public static byte[] darkFrame() {
        return jpeg(new Color(10, 10, 10), new Color(20, 20, 20));
    }

    private static byte[] jpeg(Color background, Color figure) {
        BufferedImage image = new BufferedImage(240, 320, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(background);
        g.fillRect(0, 0, 240, 320);
        g.setColor(figure);
        g.fillOval(95, 30, 50, 50);
        g.fillRect(80, 80, 80, 200);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "jpg", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    private static synchronized void deliver() {
        captures++;
        delivered.add(frames.isEmpty() ? goodFrame() : frames.poll());
    }

    private static synchronized byte[] nextDelivered() {
        return delivered.poll();
    }

    @Implements(value = CameraCaptureSessionImpl.class, isInAndroidSdk = false)
    public static class ShadowCaptureSession extends ShadowCameraCaptureSessionImpl {
        @Override
        @Implementation
        protected int setRepeatingRequest(CaptureRequest request, CameraCaptureSession.CaptureCallback callback, Handler handler) {
            previewing = true;
            return 1;
        }

        @Implementation
        protected void stopRepeating() {
            previewing = false;
        }

        @Override
        @Implementation
        protected int capture(CaptureRequest request, CameraCaptureSession.CaptureCallback callback, Handler handler) {
            Collection<Surface> targets = ReflectionHelpers.getField(request, "mSurfaceSet");
            for (Surface surface : targets) {
                // The preview's SurfaceHolder has no Surface here; an ImageReader's surface does.
                if (surface != null) {
                    deliver();
                    CountDownLatch latch = hold;
                    if (latch != null) {
                        try {
                            latch.await();
                        } catch (InterruptedException e) {
                            Thread.currentThread().interrupt();
                        }
                    }
                    Canvas canvas = surface.lockCanvas(null);
                    surface.unlockCanvasAndPost(canvas);
                }
            }
            return 1;
        }
    }

    @Implements(className = "android.media.ImageReader$SurfaceImage")
    public static class ShadowFrameImage extends ShadowImageReader.ShadowSurfaceImage {
        private Image.Plane[] planes;

        @Implementation
        protected Image.Plane[] getPlanes() {
            if (planes == null) {
                planes = new Image.Plane[]{new JpegPlane(nextDelivered())};
            }
            return planes;
        }
    }

    private static class JpegPlane extends Image.Plane {
        private final byte[] jpeg;

        JpegPlane(byte[] jpeg) {
            this.jpeg = jpeg;
        }

        @Override
        public int getRowStride() {
            return 0;
        }

        @Override
        public int getPixelStride() {
            return 0;
        }

        @Override
        public ByteBuffer getBuffer() {
            return ByteBuffer.wrap(jpeg);
        }
    }
}
