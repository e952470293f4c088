package app.tv.core;

/**
 * Names the video quality of a frame width.
 */
public class ResolutionFormatter {
    public static String label(int width) {
        if (width >= 3840) {
            return "4K";
        } else if (width >= 1920) {
            return "FHD";
        } else if (width >= 1280) {
            return "HD";
        }
        return "SD";
    }
}
