/*
 * Fixed integer color resource IDs; the camera overlay looks up its mask color through one of
 * them.
 */
package team.sls.zxing;

/**
 * Color resource IDs.
 */
public final class ColorIds 
{
    public static final int colorBlack = 0x7f050041;
    public static final int colorCameraBackground = 0x7f050045;

}
