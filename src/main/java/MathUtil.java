/**
 * Integer maths: eased values over time, angles in degrees, sine and cosine scaled by 1024, square
 * roots and a 16-bit fixed-point fraction with its scaling.
 */
public final class MathUtil {
    // from at t0, to at t0 + duration, in a straight line between and held outside
    public static int ease(long t, long t0, int from, int to, int duration) {
        if (t - t0 <= 0) {
            return from;
        }
        if (t - t0 >= duration) {
            return to;
        }
        return from + (int) ((to - from) * (t - t0) / duration);
    }

    // the whole degree in [0, 360) whose direction (cos, sin) comes closest to (-dx, dy)
    public static int angle(long dx, long dy) {
        int best = 0;
        long bestOff = Long.MAX_VALUE;
        for (int a = 0; a < 360; a++) {
            // off = distance of the point from the ray at a, scaled by 1024; the ray must face it
            long off = Math.abs(-dx * sin(a) - dy * cos(a));
            if (-dx * cos(a) + dy * sin(a) >= 0 && off < bestOff) {
                bestOff = off;
                best = a;
            }
        }
        return best;
    }

    public static int sin(int degrees) {
        return (int) Math.floor(Math.sin(Math.toRadians(degrees % 360)) * 1024 + 0.5);
    }

    public static int cos(int degrees) {
        return sin(degrees + 90);
    }

    public static long sqrt(long v) {
        return (long) Math.sqrt(v);
    }

    // num / den in 16-bit fixed point
    public static int fraction(int num, int den) {
        return (int) (((long) num << 16) / den);
    }

    // value times a fraction from fraction()
    public static int scale(int value, int fraction) {
        return (int) ((long) value * fraction >> 16);
    }
}
