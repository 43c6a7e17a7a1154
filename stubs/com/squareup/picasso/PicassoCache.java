// Not a stand-in: the served Picasso keeps its memory cache in the package-private field
// Picasso.cache, so this helper sits in Picasso's package to reach it.
package com.squareup.picasso;

public final class PicassoCache {

    private PicassoCache() {
    }

    /** Empties the memory cache of the given Picasso instance. */
    public static void clear(Picasso picasso) {
        picasso.cache.clear();
    }
}
