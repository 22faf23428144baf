/*
 * Static wrappers around two single-thread executors: execute feeds the plain one, while
 * executeScheduled and scheduleDelayed feed the scheduled one. Each entry point replaces its
 * executor with a new one if it has been shut down, so tasks can still be submitted after
 * shutdown. shutdown cancels delayed tasks that have not started, then stops both executors.
 */
package unnamed;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class TaskScheduler
{

	/**
	 * Held weakly so that finished futures can be collected; shutdown skips any reference already
	 * cleared.
	 */
	private static List<WeakReference<ScheduledFuture<?>>> scheduledFutures = new ArrayList<WeakReference<ScheduledFuture<?>>>();
	
	private static ExecutorService executor = Executors.newSingleThreadExecutor();
	
	private static long shutdownTimeoutSeconds = 5;
	
	private static ScheduledExecutorService scheduledExecutor = Executors.newSingleThreadScheduledExecutor();
	
	
	public static void execute(Runnable r) 
	{
		if(executor.isShutdown())
		{
			executor = Executors.newSingleThreadExecutor();
		}
		
		executor.execute(r);
	}
	
	public static void shutdown() 
	{
		try
		{
			for(WeakReference<ScheduledFuture<?>> futureRef : scheduledFutures)
			{
				ScheduledFuture<?> future = futureRef.get();
				if(future != null)
				{
					// cancel(false) lets a task that is already running finish.
					future.cancel(false);
				}
			}
			
			scheduledFutures.clear();
			
			if(!executor.isShutdown()) 
			{
				executor.shutdown();
			}
			
			if(!scheduledExecutor.isShutdown())
			{
				scheduledExecutor.shutdown();
			}
			// Each wait lasts up to shutdownTimeoutSeconds, so shutdown can block for about 10
			// seconds. Any exception, interruption included, is dropped.
			executor.awaitTermination(shutdownTimeoutSeconds, TimeUnit.SECONDS);
			scheduledExecutor.awaitTermination(shutdownTimeoutSeconds, TimeUnit.SECONDS);
		}
		catch (Exception e)
		{}
	}
	
	public static synchronized void executeScheduled(Runnable r) 
	{
		if(scheduledExecutor.isShutdown())
		{
			scheduledExecutor = Executors.newSingleThreadScheduledExecutor();
		}
		
		scheduledExecutor.execute(r);
	}
	
	public static synchronized void scheduleDelayed(Runnable r, long delay) 
	{
		if(scheduledExecutor.isShutdown())
		{
			scheduledExecutor = Executors.newSingleThreadScheduledExecutor();
		}
		
		ScheduledFuture<?> future = scheduledExecutor.schedule(r, delay, TimeUnit.MILLISECONDS);
		scheduledFutures.add(new WeakReference<ScheduledFuture<?>>(future));
	}


}
