package com.lannero.android.publisher.http;

import android.graphics.Bitmap;

import java.lang.ref.SoftReference;
import java.util.HashMap;

/**
 * LanneRoImageCache allows receive the set of images of the Ad, for not has
 * to download each each time is necessary to load a image
 * 
 * 
 */
public final class LanneRoImageCache
{
    /**
     * Soft references let the system reclaim bitmaps under memory pressure, so an entry can exist
     * while its image is gone.
     */
    private HashMap<String, SoftReference<Bitmap>> mImages;

    /**
     * Creates a new instance of the class LanneRoImageCache.
     */
    public LanneRoImageCache()
    {
        mImages = new HashMap<String, SoftReference<Bitmap>>();
    }

    /**
     * Insert a new image in the hashtable together with the assigned string tag
     * used as key.
     * 
     * @param idx
     *            String
     * @param img
     *            Bitmap
     */
    public void put(String idx, Bitmap img)
    {
        // Replacing the key drops the old soft reference before storing the new one.
        mImages.remove(idx);
        mImages.put(idx, new SoftReference<Bitmap>(img));
    }

    /**
     * Returns the downloaded image identified by the string passed by
     * parameter.
     * 
     * @param key
     *            Tag to which it is assigned the image in the Cache
     * @return Bitmap
     */
    public Bitmap getByKey(String key)
    {
        // Returns null both for an unknown key and for a bitmap already reclaimed, so callers must
        // be ready to download again.
        if (mImages.get(key) == null)
        {
            return null;
        }
        else
        {
            return mImages.get(key).get();
        }
    }

    /**
     * Returns size of hashtable.
     * 
     * @return int
     */
    public int getSize()
    {
        // Counts entries, including those whose bitmaps were reclaimed.
        return mImages.size();
    }
}
