package the.nuntius;

/**
 * Attribute sets of the app's own views, declared in res/values/attrs.xml.
 */
public final class Styleables
{
    /**
     * Holds the same array as R.styleable.ResizableImageView, so a write to one shows in the
     * other.
     */
    public static final int[] ResizableImageView = R.styleable.ResizableImageView;
}
