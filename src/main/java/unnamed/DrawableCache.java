/*
 * Wraps an LruCache of drawables keyed by CacheKey and takes one private lock around every call,
 * so the cache can be shared between threads. put ignores null drawables.
 */
package unnamed;

import android.graphics.drawable.Drawable;

/**
 * A drawable cache implementation  
 */
public class DrawableCache implements ImageCache 
{
	
	protected final Object lock;
	protected LruCache cache;

	public DrawableCache(int size)
	{
		lock = new Object();
		cache = new LruCache(size);
	}
	
	public DrawableCache()
	{
		this(9);
	}
	
	public void resize(int cacheSize)
	{
		synchronized(lock)
		{
		    cache.resize(cacheSize);
		}
	}
	
	public Drawable get(CacheKey key) 
	{
		Drawable result;
		synchronized (lock)
		{
		    // Entries added through put are always Drawables, so this cast holds for them.
		    result = (Drawable)cache.get(key);
		}
		return result;
	}
	
	public void put(CacheKey key, Drawable value)
	{
		if(value != null)
		{
			synchronized(lock)
			{
			    cache.put(key, value);
			}
		}
	}
	
	public boolean containsKey(CacheKey key)
	{
		boolean cached;
		synchronized (lock)
		{
		    cached = cache.containsKey(key);
		}
		return cached;
	}
	
	public void clear()
	{
		synchronized(lock)
		{
			cache.clear();
		}
	}

}
