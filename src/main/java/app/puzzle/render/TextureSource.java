package app.puzzle.render;

import android.content.Context;

/**
 * Base class for all texture loading strategies (resource or file-based).
 */
public abstract class TextureSource {
    /**
     * Stays -1 until a load uploads a bitmap; subclasses set it only on success.
     */
    public int textureId = -1;
    /**
     * Both shown subclasses increment this in their constructors.
     */
    public static int instanceCount = 0;

    public abstract void load(Context context, int textureId);
}
