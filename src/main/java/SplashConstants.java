/**
 * The splash frames: image framePrefixes[i] + one of frameSuffixes, shown for frameDurations[i] ms
 * on a frameColors[i] background.
 */
public interface SplashConstants {
    String[] framePrefixes = {"splash_1", "splash_2"};

    String[] frameSuffixes = {".png"};

    int[] frameDurations = {2000, 2000};

    int[] frameColors = {0x000000, 0xFFFFFF};
}
