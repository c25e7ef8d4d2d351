// Stand-in for the support library's Palette: Palette.from(bitmap).generate().getDominantColor(fallback)
// gives the bitmap's most common opaque colour (averaged within its colour bucket), or the fallback.
package android.support.v7.graphics;

import android.graphics.Bitmap;
import android.graphics.Color;

public class Palette {
    /** Samples at most this many pixels along each side. */
    private static final int SAMPLES = 100;

    private final Integer color;

    private Palette(Integer color) {
        this.color = color;
    }

    public static Builder from(Bitmap bitmap) {
        return new Builder(bitmap);
    }

    /** The found colour, or the fallback when the bitmap had no opaque pixel. */
    public int getDominantColor(int fallback) {
        return color == null ? fallback : color;
    }

    public static class Builder {
        private final Bitmap bitmap;

        Builder(Bitmap bitmap) {
            this.bitmap = bitmap;
        }

        /** Counts sampled opaque pixels in 4096 buckets (4 bits a channel) and averages the fullest. */
        public Palette generate() {
            if (bitmap == null || bitmap.isRecycled() || bitmap.getWidth() == 0 || bitmap.getHeight() == 0) {
                return new Palette(null);
            }
            long[][] buckets = new long[4096][4]; // count, red, green, blue sums
            int stepX = Math.max(1, bitmap.getWidth() / SAMPLES);
            int stepY = Math.max(1, bitmap.getHeight() / SAMPLES);
            int best = -1;
            for (int y = 0; y < bitmap.getHeight(); y += stepY) {
                for (int x = 0; x < bitmap.getWidth(); x += stepX) {
                    int pixel = bitmap.getPixel(x, y);
                    // Near-black and near-white pixels still count here; the library's default
                    // filter leaves them out.
                    if (Color.alpha(pixel) < 128) {
                        continue;
                    }
                    int r = Color.red(pixel), g = Color.green(pixel), bl = Color.blue(pixel);
                    int key = (r >> 4) << 8 | (g >> 4) << 4 | bl >> 4;
                    long[] bucket = buckets[key];
                    bucket[0]++;
                    bucket[1] += r;
                    bucket[2] += g;
                    bucket[3] += bl;
                    if (best < 0 || bucket[0] > buckets[best][0]) {
                        best = key;
                    }
                }
            }
            if (best < 0) {
                return new Palette(null);
            }
            long[] bucket = buckets[best];
            return new Palette(Color.rgb((int) (bucket[1] / bucket[0]), (int) (bucket[2] / bucket[0]),
                    (int) (bucket[3] / bucket[0])));
        }
    }
}
