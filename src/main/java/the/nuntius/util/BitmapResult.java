/*
 * Immutable holder pairing a Bitmap with a cached flag, both set once by the constructor.
 */
package the.nuntius.util;

import android.graphics.Bitmap;

public final class BitmapResult
{
    public final Bitmap bitmap;
    public final boolean cached;

    public BitmapResult(Bitmap bitmap, boolean cached)
    {
        this.bitmap = bitmap;
        this.cached = cached;
    }
}
