package team.sls.digrass;

/**
 * The DigrassButton styleable (res/values/attrs.xml). DigrassButton reads it by index:
 * 0 = digrassButtonAlignCenter, 1 = digrassButtonIcon, 2 = digrassButtonText.
 */
public final class Styleable {
    public static final int[] DigrassButton = R.styleable.DigrassButton;
}
