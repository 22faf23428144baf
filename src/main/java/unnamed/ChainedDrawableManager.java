/*
 * Serves drawables by passing each request along an ordered list of other managers. get answers
 * from memoryCache when it holds a drawable that is not a placeholder. Otherwise it records one
 * LoadRequest per key in drawableCache and hands it to the first eligible manager that
 * selectManager returns. onLoadFailed and onLoadComplete move the request on to the next eligible
 * manager, and the key leaves drawableCache when the chain runs out or onLoadSuccess arrives.
 * managers and drawableCache are each guarded by locking on the collection itself, and neither
 * lock is held while a manager's load runs.
 */
package unnamed;

import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class ChainedDrawableManager extends DrawableManagerBase 
{
	private static final Result logger = LoggerFactory.getLogger(ChainedDrawableManager.class);
	
	/**
	 * Pending requests by key. An entry means a load is in flight, so another get for the same key
	 * starts nothing new.
	 */
	protected final HashMap<CacheKey, LoadRequest> drawableCache = new HashMap<CacheKey, LoadRequest>();
	
	/**
	 * Each new LoadRequest is built from an array copy of this list, taken under its lock, so
	 * later changes to the list leave that array as it was.
	 */
	protected final List<DrawableManager> managers = new ArrayList<DrawableManager>();
	
	protected ChainedDrawableManager(DrawableContext context, ErrorHandler errorHandler)
	{
		this(context, errorHandler, new DrawableManager[] {});
	}

	public ChainedDrawableManager(DrawableContext context,
			ErrorHandler errorHandler, DrawableManager[] managers) 
	{
        super(context);
        
       Collections.addAll(this.managers, managers);   
	}
	
	@Override
	public void clear()
	{
		// Every manager is cancelled before the pending map is emptied, and the two locks are
		// taken one after the other, never together.
		synchronized (managers)  
		{
			for(DrawableManager drawableManager : managers)
			{
				drawableManager.cancel();
			}
		}
		        

		synchronized(drawableCache)
		{
			drawableCache.clear();
		}
	}
	
	@Override
	public Drawable get(CacheKey key)
	{
		// A placeholder counts as a miss: the load below still starts, but the placeholder is what
		// gets returned at the end.
		Drawable cachedResult = memoryCache.get(key);
		
		if(cachedResult != null && !DrawableUtils.isPlaceholder(cachedResult))
		{
			return cachedResult;
		}
		
		boolean isAlreadyRequested;
		
		// This first check only avoids building a LoadRequest. It is repeated under the lock below
		// because another thread may register the key in between.
		synchronized(drawableCache)
		{
		    isAlreadyRequested = drawableCache.containsKey(key);
		}
		
		if(!isAlreadyRequested)
		{
			LoadRequest loadRequest;
			
			synchronized(managers)
			{
				DrawableManager[] managerArray = new DrawableManager[managers.size()];
				loadRequest = new LoadRequest(key, managers.toArray(managerArray), this);			
		    }
			
			synchronized(drawableCache)
			{
				// Another thread registered this key first, so this call returns null even if a
				// placeholder was found.
				if(drawableCache.containsKey(key))
				{
					return null; 
				}
				
				drawableCache.put(key, loadRequest);
			}
			
			// Selection and loading happen outside both locks.
			DrawableManager manager = selectManager(loadRequest);
			
			if(manager != null)
			{
				manager.load(loadRequest);
			}
			else
			{
				// With no eligible manager, onLoadFailed runs at once; it removes the key and
				// reports failure when selectManager returns null.
				onLoadFailed(loadRequest);
			}
		}
		
		// Null or the placeholder found above while the load runs.
		return cachedResult;
	}
	

	@Override
	public void onLoadSuccess(LoadRequest loadRequest, Drawable drawable) 
	{
		synchronized(drawableCache)
		{
			// The key is removed before super runs, so a later get for it can start a new load.
			drawableCache.remove(loadRequest.getKey());
		}
		
		super.onLoadSuccess(loadRequest, drawable);
	}

	@Override
	public void onLoadFailed(LoadRequest loadRequest) 
	{
		// A failure moves the same request on to its next eligible manager. The key is released
		// and the failure passed to super only when none is left.
		DrawableManager manager = selectManager(loadRequest);
		
		if(manager != null)
		{
			manager.load(loadRequest);
		}
		else
		{
			synchronized(drawableCache)
			{
				drawableCache.remove(loadRequest.getKey());
			}
			
			super.onLoadFailed(loadRequest);
		}
	}

	@Override
	public void onLoadComplete(LoadRequest loadRequest, Drawable drawable) 
	{
		// Unlike onLoadSuccess, completion does not end the chain: super handles the drawable
		// first, then the request goes on to the next eligible manager if there is one.
		super.onLoadComplete(loadRequest, drawable);
		
		DrawableManager manager = selectManager(loadRequest);
		
		if(manager != null)
		{
			manager.load(loadRequest);
		}
		else
		{
			synchronized(drawableCache)
			{
				drawableCache.remove(loadRequest.getKey());
			}
		}
	}
	
	
	/**
	 * Advances the request to its next manager and returns null when none is left. A manager is
	 * skipped when it is no longer in managers, when isCacheOnly() is true and it requires
	 * network, or when the level is outside its range. For min 1 and max 3, level 3 is kept and
	 * level 4 is skipped.
	 */
	protected  DrawableManager selectManager(LoadRequest loadRequest)
	{
		DrawableManager manager;
		
		
		boolean containsManager = false;
		boolean requiresNetwork = false;
		boolean levelOutOfRange = false;
		
		// skip managers that are not registered, need the network when it may not be used, or do not serve the key's level
		do 
		{
		    manager = loadRequest.nextManager();
		
			if(manager != null)
			{
			    containsManager = !contains(manager);
			
			    requiresNetwork =  isCacheOnly() && manager.requiresNetwork();
			    
			    int level = loadRequest.getKey().getLevel();
			    levelOutOfRange = level > manager.getMaxLevel() || level < manager.getMinLevel();
			
			
			}
		}while(manager != null && (containsManager || requiresNetwork || levelOutOfRange));
		
		return manager;
	}
	
	public boolean contains(DrawableManager manager)
	{
		boolean containsManager;
		synchronized(managers)
	    {
			containsManager = managers.contains(manager);
	    }
		
		return containsManager;
	}
	
	@Override
	public int getMinLevel()
	{
		// Starts at LevelLimits.getMax() and keeps the lowest minimum, so with no managers the
		// result is that limit. Managers with ranges 1-3 and 2-5 give 1.
		int minLevel = LevelLimits.getMax();
		
		synchronized(managers)
		{
			for(DrawableManager manager : managers)
			{
				if(manager.getMinLevel() < minLevel)
				{
					minLevel = manager.getMinLevel();
				}
			}
		}
		
		return minLevel;
	}
	
	@Override
	public int getMaxLevel()
	{
		// Starts at 0 and keeps the highest maximum. The ranges 1-3 and 2-5 give 5, and no
		// managers give 0.
		int maxLevel = 0;
		
		synchronized(managers)
		{
			for(DrawableManager manager : managers)
			{
				if(manager.getMaxLevel() > maxLevel)
				{
					maxLevel = manager.getMaxLevel();
				}
			}
		}
		
		return maxLevel;
	}
	
	@Override
	public void setContext(DrawableContext context)
	{
		super.setContext(context);
		
		synchronized(managers)
		{
			for(DrawableManager manager : managers)
			{
				manager.setContext(context);
				// onContextChanged runs once per manager inside this loop, and not at all when the
				// list is empty.
				onContextChanged();
			}
		}
	}
}
