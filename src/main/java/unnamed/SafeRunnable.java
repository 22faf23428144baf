/*
 * Runs doRun and prints any Throwable it throws instead of letting it escape run.
 */
package unnamed;

public abstract class SafeRunnable implements Runnable
{
	@Override
	public void run() 
	{
		try 
		{
			doRun();
		} 
		catch (Throwable e) 
		{
			if(e != null)
			{
				e.printStackTrace();
			}
		}
	}
	
	public abstract void doRun(); 
}
