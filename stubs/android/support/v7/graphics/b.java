// Stand-in for the support library's Palette (obfuscated name: b; its Builder a): b.a(bitmap).a().a(fallback)
// gives the bitmap's most common opaque colour (averaged within its colour bucket), or the fallback.
package android.support.v7.graphics;

import android.graphics.Bitmap;
import android.graphics.Color;

public class b {
    /** Samples at most this many pixels along each side. */
    private static final int SAMPLES = 100;

    private final Integer color;

    private b(Integer color) {
        this.color = color;
    }

    /** Palette.from. */
    public static a a(Bitmap bitmap) {
        return new a(bitmap);
    }

    /** The found colour, or the fallback when the bitmap had no opaque pixel. */
    public int a(int fallback) {
        return color == null ? fallback : color;
    }

    /** Palette.Builder. */
    public static class a {
        private final Bitmap bitmap;

        a(Bitmap bitmap) {
            this.bitmap = bitmap;
        }

        /** generate: counts sampled opaque pixels in 4096 buckets (4 bits a channel) and averages the fullest. */
        public b a() {
            if (bitmap == null || bitmap.isRecycled() || bitmap.getWidth() == 0 || bitmap.getHeight() == 0) {
                return new b(null);
            }
            long[][] buckets = new long[4096][4]; // count, red, green, blue sums
            int stepX = Math.max(1, bitmap.getWidth() / SAMPLES);
            int stepY = Math.max(1, bitmap.getHeight() / SAMPLES);
            int best = -1;
            for (int y = 0; y < bitmap.getHeight(); y += stepY) {
                for (int x = 0; x < bitmap.getWidth(); x += stepX) {
                    int pixel = bitmap.getPixel(x, y);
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
                return new b(null);
            }
            long[] bucket = buckets[best];
            return new b(Color.rgb((int) (bucket[1] / bucket[0]), (int) (bucket[2] / bucket[0]),
                    (int) (bucket[3] / bucket[0])));
        }
    }
}
