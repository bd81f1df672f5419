/*
 * Loads image and byte resources that are stored with their leading and trailing bytes swapped,
 * restores them, and for images optionally rescales them. Images are laid out for a 176×220
 * screen. setScreenSize records the real size and derives static scale factors, so it must run
 * before loadImage or scaleX/scaleY give useful results. loadImage keeps the aspect ratio, while
 * loadScaledImage stretches to an exact size; both use the nearest-neighbour resample. Failures
 * are printed, and the caller gets whatever image had been produced so far, possibly null.
 */
import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

public final class ImageLoader {
    /**
     * All state is static and shared by every caller; classRef caches the Class used for resource
     * lookup.
     */
    private static float scaleX;
    private static int screenWidth;
    private static Class classRef;
    private static int screenHeight;
    private static float scaleY;

    public static void setScreenSize(int width, int height) {
        ImageLoader.screenWidth = width;
        ImageLoader.screenHeight = height;
        // For example, a 240×320 screen gives scaleX ≈ 1.364 and scaleY ≈ 1.455.
        scaleX = (float)ImageLoader.screenWidth / 176.0f;
        scaleY = (float)ImageLoader.screenHeight / 220.0f;
    }

    /**
     * Returns the stored factor times 20, truncated, whatever value is passed; for a 240-wide
     * screen, 1.364 × 20 gives 27.
     */
    public static int scaleX(int value) {
        return (int)(scaleX * 20f);
    }

    public static int scaleY(int value) {
        return (int)(scaleY * 20f);
    }

    /**
     * The size parameters shadow the static fields, and the image is stretched to exactly that
     * size without keeping the aspect ratio. No resampling happens when the size is already
     * 176×220.
     */
    public static Image loadScaledImage(String string, int screenWidth, int screenHeight) {
        Image image = null;
        try {
            image = ImageLoader.loadEncryptedImage(string);
            if (screenWidth != 176 || screenHeight != 220) {
                int width = image.getWidth();
                int height = image.getHeight();
                int[] pixels = new int[width * height];
                int[] scaled = new int[screenWidth * screenHeight];
                image.getRGB(pixels, 0, width, 0, 0, width, height);
                scaled = ImageLoader.resample(pixels, scaled, width, screenWidth);
                image = Image.createRGBImage(scaled, screenWidth, screenHeight, true);
                System.gc();
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return image;
    }

    public static Image loadImage(String string) {
        Image image = null;
        try {
            image = ImageLoader.loadEncryptedImage(string);
            if (screenWidth != 176 || screenHeight != 220) {
                int width = image.getWidth();
                int height = image.getHeight();
                float sx = scaleX;
                float sy = scaleY;
                // Keep the aspect ratio by using the smaller factor for both axes.
                if (sx < sy) {
                    sy = sx;
                } else {
                    sx = sy;
                }
                int[] pixels = new int[width * height];
                // The destination height is not passed separately; resample derives it as
                // scaled.length divided by the destination width.
                int[] scaled = new int[(int)((float)width * sx) * (int)((float)height * sy)];
                image.getRGB(pixels, 0, width, 0, 0, width, height);
                scaled = ImageLoader.resample(pixels, scaled, width, (int)((float)width * sx));
                image = Image.createRGBImage(scaled, (int)((float)width * sx), (int)((float)height * sy), true);
                System.gc();
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return image;
    }

    /**
     * Nearest-neighbour scaling that maps the first and last pixels of each row and column onto
     * each other. For example, a source width of 4 and a destination width of 7 gives column 3 the
     * value 3 × 3 / 6 = 1.
     */
    private static int[] resample(int[] src, int[] dst, int srcWidth, int dstWidth) {
        int srcHeight = src.length / srcWidth;
        int dstHeight = dst.length / dstWidth;
        for (int i = 0; i < dstWidth; ++i) {
            for (int j = 0; j < dstHeight; ++j) {
                // The index uses integer division, so the floor has no extra effect; a destination
                // width or height of 1 takes the first column or row.
                dst[i + j * dstWidth] = src[(int)Math.floor(i * (srcWidth - 1) / Math.max(dstWidth - 1, 1)) + (int)Math.floor(j * (srcHeight - 1) / Math.max(dstHeight - 1, 1)) * srcWidth];
            }
        }
        return dst;
    }

    public static Image loadEncryptedImage(String string) {
        Image image = null;
        try {
            // Resources are looked up through the Class object of java.lang.Class, loaded once and
            // cached in classRef.
            InputStream in = (classRef == null ? (classRef = ImageLoader.loadClass("java.lang.Class")) : classRef).getResourceAsStream(string);
            DataInputStream dataInputStream = new DataInputStream(in);
            // available() is taken as the full resource length. The loop then reads in chunks of
            // at most 32000 bytes, shrinking the last chunk to what remains.
            int length = dataInputStream.available();
            byte[] data = new byte[length];
            int chunk = 32000;
            if (length < 32000) {
                chunk = length;
            }
            int offset = 0;
            while (offset < length) {
                offset += dataInputStream.read(data, offset, chunk);
                if (length - offset < chunk) {
                    chunk = length - offset;
                }
            }
            dataInputStream.close();
            // Resources are stored with bytes swapped between both ends; swap them back.
            int swapCount = length < 100 ? 10 + length % 10 : length < 200 ? 50 + length % 20 : (length < 300 ? 80 + length % 20 : 100 + length % 50);
            for (int i = 0; i < swapCount; ++i) {
                byte by = data[i];
                data[i] = data[length - i - 1];
                data[length - i - 1] = by;
            }
            image = Image.createImage(data, 0, length);
            System.gc();
        }
        catch (Exception e) {
            // Any exception ends up here, and the method returns null unless createImage had
            // already succeeded.
            System.out.println(new StringBuffer().append("Image ").append(string).append(" ist nicht verschl\u00fcsselt!").toString());
        }
        return image;
    }

    /**
     * Same read and byte restore as loadEncryptedImage, but returns the raw bytes. On failure the
     * message and exception are printed, and the array is returned if it was already allocated.
     */
    public static byte[] loadBytes(String string) {
        byte[] bytes = null;
        try {
            InputStream in = (classRef == null ? (classRef = ImageLoader.loadClass("java.lang.Class")) : classRef).getResourceAsStream(string);
            DataInputStream dataInputStream = new DataInputStream(in);
            int length = dataInputStream.available();
            bytes = new byte[length];
            int chunk = 32000;
            if (length < 32000) {
                chunk = length;
            }
            int offset = 0;
            while (offset < length) {
                offset += dataInputStream.read(bytes, offset, chunk);
                if (length - offset < chunk) {
                    chunk = length - offset;
                }
            }
            dataInputStream.close();
            // Resources are stored with bytes swapped between both ends; swap them back.
            int swapCount = length < 100 ? 10 + length % 10 : length < 200 ? 50 + length % 20 : (length < 300 ? 80 + length % 20 : 100 + length % 50);
            for (int i = 0; i < swapCount; ++i) {
                byte by = bytes[i];
                bytes[i] = bytes[length - i - 1];
                bytes[length - i - 1] = by;
            }
        }
        catch (Exception e) {
            System.out.println(new StringBuffer().append("Image ").append(string).append(" ist nicht verschl\u00fcsselt!").toString());
            System.out.println(e.toString());
        }
        return bytes;
    }

    /**
     * Wraps ClassNotFoundException in NoClassDefFoundError, so a lookup failure escapes as an
     * error.
     */
    private static Class loadClass(String string) {
        try {
            return Class.forName(string);
        }
        catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
