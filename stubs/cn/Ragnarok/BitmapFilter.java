/*
 * Working replacement for cn.Ragnarok.BitmapFilter, an outside image-filter library that no
 * registry here serves, written from its callers. changeStyle computes style styleNo (1 to 19, in
 * the order of Contain.styles) from the source's pixels into a new bitmap of the same size; the
 * source is never changed. options are the style's numbers, ints or doubles.
 */
package cn.Ragnarok;

import android.graphics.Bitmap;

import java.util.Arrays;

public class BitmapFilter {

    private interface PixelOp {
        int apply(int color, int x, int y);
    }

    public static Bitmap changeStyle(Bitmap src, int styleNo, Object... options) {
        final int w = src.getWidth();
        final int h = src.getHeight();
        final int[] p = new int[w * h];
        src.getPixels(p, 0, w, 0, 0, w, h);
        int[] out;
        switch (styleNo) {
            case 1: // Gray
                out = map(p, w, (c, x, y) -> grayColor(gray(c)));
                break;
            case 2: // Relief: the difference with the lower right neighbour, around mid-grey
                out = map(p, w, (c, x, y) ->
                        grayColor(gray(c) - gray(p[Math.min(y + 1, h - 1) * w + Math.min(x + 1, w - 1)]) + 128));
                break;
            case 3: // Blur: box of an odd size
                int size = option(options, 0, 5).intValue();
                float[] box = new float[size];
                Arrays.fill(box, 1f / size);
                out = separable(p, w, h, box);
                break;
            case 4: // Oil
                out = oil(p, w, h, option(options, 0, 5).intValue());
                break;
            case 5: { // Neon: edges glow in the colour (R, G, B) on dark
                final int nr = option(options, 0, 200).intValue();
                final int ng = option(options, 1, 100).intValue();
                final int nb = option(options, 2, 50).intValue();
                out = map(p, w, (c, x, y) -> {
                    int e = Math.abs(gray(c) - gray(p[y * w + Math.min(x + 1, w - 1)]))
                            + Math.abs(gray(c) - gray(p[Math.min(y + 1, h - 1) * w + x]));
                    int k = Math.min(255, e * 3);
                    return rgb(nr * k / 255, ng * k / 255, nb * k / 255);
                });
                break;
            }
            case 6: // Pixelate
                out = pixelate(p, w, h, Math.max(1, option(options, 0, 10).intValue()));
                break;
            case 7: // TV: every other row darkened
                out = map(p, w, (c, x, y) -> y % 2 == 0 ? c : rgb(red(c) * 2 / 5, green(c) * 2 / 5, blue(c) * 2 / 5));
                break;
            case 8: // Invert
                out = map(p, w, (c, x, y) -> rgb(255 - red(c), 255 - green(c), 255 - blue(c)));
                break;
            case 9: // Block: black and white
                out = map(p, w, (c, x, y) -> gray(c) >= 128 ? rgb(255, 255, 255) : rgb(0, 0, 0));
                break;
            case 10: // Old: sepia
                out = map(p, w, (c, x, y) -> rgb(
                        (int) (0.393 * red(c) + 0.769 * green(c) + 0.189 * blue(c)),
                        (int) (0.349 * red(c) + 0.686 * green(c) + 0.168 * blue(c)),
                        (int) (0.272 * red(c) + 0.534 * green(c) + 0.131 * blue(c))));
                break;
            case 11: // Sharpen: 5 at the centre, -1 at its four neighbours
                out = map(p, w, (c, x, y) -> {
                    int l = p[y * w + Math.max(x - 1, 0)], r = p[y * w + Math.min(x + 1, w - 1)];
                    int u = p[Math.max(y - 1, 0) * w + x], d = p[Math.min(y + 1, h - 1) * w + x];
                    return rgb(5 * red(c) - red(l) - red(r) - red(u) - red(d),
                            5 * green(c) - green(l) - green(r) - green(u) - green(d),
                            5 * blue(c) - blue(l) - blue(r) - blue(u) - blue(d));
                });
                break;
            case 12: { // Light: a spot at (x, y) with a radius, brightest at its centre
                final double cx = option(options, 0, w / 2).doubleValue();
                final double cy = option(options, 1, h / 2).doubleValue();
                final double radius = option(options, 2, Math.min(w, h) / 2).doubleValue();
                out = map(p, w, (c, x, y) -> {
                    double d = Math.hypot(x - cx, y - cy);
                    if (d >= radius) {
                        return c;
                    }
                    int add = (int) (150 * (1 - d / radius));
                    return rgb(red(c) + add, green(c) + add, blue(c) + add);
                });
                break;
            }
            case 13: { // Lomo: darker with the distance from the centre beyond the radius
                final double radius = option(options, 0, Math.min(w, h) / 2).doubleValue();
                final double far = Math.hypot(w / 2.0, h / 2.0);
                out = map(p, w, (c, x, y) -> {
                    double d = Math.hypot(x - w / 2.0, y - h / 2.0);
                    if (d <= radius) {
                        return c;
                    }
                    double f = 1 - 0.8 * (d - radius) / (far - radius);
                    return rgb((int) (red(c) * f), (int) (green(c) * f), (int) (blue(c) * f));
                });
                break;
            }
            case 14: { // HDR: each pixel pushed away from a blurred copy
                final int[] blur = separable(p, w, h, gaussian(3));
                out = map(p, w, (c, x, y) -> {
                    int b = blur[y * w + x];
                    return rgb(2 * red(c) - red(b), 2 * green(c) - green(b), 2 * blue(c) - blue(b));
                });
                break;
            }
            case 15: // Gaussian Blur
                out = separable(p, w, h, gaussian(option(options, 0, 1.2).doubleValue()));
                break;
            case 16: { // Soft Glow: screen blend with a blurred copy
                final int[] blur = separable(p, w, h, gaussian(option(options, 0, 0.6).doubleValue()));
                out = map(p, w, (c, x, y) -> {
                    int b = blur[y * w + x];
                    return rgb(screen(red(c), red(b)), screen(green(c), green(b)), screen(blue(c), blue(b)));
                });
                break;
            }
            case 17: { // Sketch: grey colour-dodged with its blurred negative
                int[] negative = map(p, w, (c, x, y) -> grayColor(255 - gray(c)));
                final int[] blur = separable(negative, w, h, gaussian(3));
                out = map(p, w, (c, x, y) -> {
                    int b = red(blur[y * w + x]);
                    return grayColor(b >= 255 ? 255 : gray(c) * 255 / (255 - b));
                });
                break;
            }
            case 18: // Motion Blur along the step (x, y)
                out = motion(p, w, h, option(options, 0, 10).intValue(), option(options, 1, 1).intValue());
                break;
            case 19: // Gotham: desaturated, high contrast, blue cast
                out = map(p, w, (c, x, y) -> {
                    int g = gray(c);
                    return rgb(contrast((red(c) + g) / 2) * 9 / 10, contrast((green(c) + g) / 2),
                            contrast((blue(c) + g) / 2) + 25);
                });
                break;
            default:
                out = p.clone();
        }
        Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        result.setPixels(out, 0, w, 0, 0, w, h);
        return result;
    }

    private static Number option(Object[] options, int index, Number fallback) {
        return options.length > index ? (Number) options[index] : fallback;
    }

    /** Applies op to every pixel and keeps each pixel's alpha. */
    private static int[] map(int[] p, int w, PixelOp op) {
        int[] out = new int[p.length];
        for (int i = 0; i < p.length; i++) {
            out[i] = withAlpha(p[i], op.apply(p[i], i % w, i / w));
        }
        return out;
    }

    private static int red(int c) {
        return c >> 16 & 255;
    }

    private static int green(int c) {
        return c >> 8 & 255;
    }

    private static int blue(int c) {
        return c & 255;
    }

    private static int gray(int c) {
        return (red(c) * 77 + green(c) * 151 + blue(c) * 28) >> 8;
    }

    private static int clamp(int v, int low, int high) {
        return Math.max(low, Math.min(high, v));
    }

    private static int rgb(int r, int g, int b) {
        return 0xff000000 | clamp(r, 0, 255) << 16 | clamp(g, 0, 255) << 8 | clamp(b, 0, 255);
    }

    private static int grayColor(int v) {
        return rgb(v, v, v);
    }

    /** The colour of color with the alpha of source. */
    private static int withAlpha(int source, int color) {
        return (source & 0xff000000) | (color & 0xffffff);
    }

    private static int screen(int a, int b) {
        return 255 - (255 - a) * (255 - b) / 255;
    }

    private static int contrast(int v) {
        return (v - 128) * 13 / 10 + 128;
    }

    private static float[] gaussian(double sigma) {
        int r = Math.max(1, (int) Math.ceil(3 * sigma));
        float[] k = new float[2 * r + 1];
        float sum = 0;
        for (int i = -r; i <= r; i++) {
            k[i + r] = (float) Math.exp(-i * i / (2 * sigma * sigma));
            sum += k[i + r];
        }
        for (int i = 0; i < k.length; i++) {
            k[i] /= sum;
        }
        return k;
    }

    /** Convolves rows, then columns, with the same kernel; edges repeat the border pixel. */
    private static int[] separable(int[] p, int w, int h, float[] k) {
        return pass(pass(p, w, h, k, 1, w), h, w, k, w, 1);
    }

    /** One pass along lines of length n; step goes along a line, across from one line to the next. */
    private static int[] pass(int[] p, int n, int lines, float[] k, int step, int across) {
        int r = k.length / 2;
        int[] out = new int[p.length];
        for (int line = 0; line < lines; line++) {
            for (int i = 0; i < n; i++) {
                float sr = 0, sg = 0, sb = 0;
                for (int j = 0; j < k.length; j++) {
                    int c = p[line * across + clamp(i + j - r, 0, n - 1) * step];
                    sr += k[j] * red(c);
                    sg += k[j] * green(c);
                    sb += k[j] * blue(c);
                }
                int index = line * across + i * step;
                out[index] = withAlpha(p[index], rgb(Math.round(sr), Math.round(sg), Math.round(sb)));
            }
        }
        return out;
    }

    /** Each pixel takes the average colour of the most common of 20 grey levels within range. */
    private static int[] oil(int[] p, int w, int h, int range) {
        int[] level = new int[p.length];
        for (int i = 0; i < p.length; i++) {
            level[i] = gray(p[i]) * 19 / 255;
        }
        int[][] sums = new int[4][20];
        int[] out = new int[p.length];
        for (int y = 0; y < h; y++) {
            for (int[] sum : sums) {
                Arrays.fill(sum, 0);
            }
            for (int x = -range; x <= range; x++) {
                column(p, level, sums, w, h, x, y, range, 1);
            }
            for (int x = 0; x < w; x++) {
                int best = 0;
                for (int l = 1; l < 20; l++) {
                    if (sums[0][l] > sums[0][best]) {
                        best = l;
                    }
                }
                int n = sums[0][best];
                out[y * w + x] = withAlpha(p[y * w + x], rgb(sums[1][best] / n, sums[2][best] / n, sums[3][best] / n));
                column(p, level, sums, w, h, x - range, y, range, -1);
                column(p, level, sums, w, h, x + range + 1, y, range, 1);
            }
        }
        return out;
    }

    private static void column(int[] p, int[] level, int[][] sums, int w, int h, int x, int y, int range, int sign) {
        x = clamp(x, 0, w - 1);
        for (int dy = -range; dy <= range; dy++) {
            int i = clamp(y + dy, 0, h - 1) * w + x;
            sums[0][level[i]] += sign;
            sums[1][level[i]] += sign * red(p[i]);
            sums[2][level[i]] += sign * green(p[i]);
            sums[3][level[i]] += sign * blue(p[i]);
        }
    }

    private static int[] pixelate(int[] p, int w, int h, int size) {
        int[] out = new int[p.length];
        for (int top = 0; top < h; top += size) {
            for (int left = 0; left < w; left += size) {
                int bottom = Math.min(top + size, h), right = Math.min(left + size, w);
                int r = 0, g = 0, b = 0, n = (bottom - top) * (right - left);
                for (int y = top; y < bottom; y++) {
                    for (int x = left; x < right; x++) {
                        r += red(p[y * w + x]);
                        g += green(p[y * w + x]);
                        b += blue(p[y * w + x]);
                    }
                }
                int c = rgb(r / n, g / n, b / n);
                for (int y = top; y < bottom; y++) {
                    for (int x = left; x < right; x++) {
                        out[y * w + x] = withAlpha(p[y * w + x], c);
                    }
                }
            }
        }
        return out;
    }

    /** Averages the samples on the line from each pixel to the pixel (dx, dy) away. */
    private static int[] motion(final int[] p, final int w, final int h, int dx, int dy) {
        final int n = Math.max(Math.abs(dx), Math.abs(dy));
        if (n == 0) {
            return p.clone();
        }
        final int[] ox = new int[n + 1], oy = new int[n + 1];
        for (int k = 0; k <= n; k++) {
            ox[k] = Math.round((float) k * dx / n);
            oy[k] = Math.round((float) k * dy / n);
        }
        return map(p, w, (c, x, y) -> {
            int r = 0, g = 0, b = 0;
            for (int k = 0; k <= n; k++) {
                int s = p[clamp(y + oy[k], 0, h - 1) * w + clamp(x + ox[k], 0, w - 1)];
                r += red(s);
                g += green(s);
                b += blue(s);
            }
            return rgb(r / (n + 1), g / (n + 1), b / (n + 1));
        });
    }
}
