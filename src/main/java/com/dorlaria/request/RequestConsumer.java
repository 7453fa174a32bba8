/*
 * Runs as a background-priority thread that takes each queued request from its dispatcher,
 * blocking while the queue is empty. It hands each one to a fixed pool of four threads, where
 * RequestHandle dispatches it.
 */
package com.dorlaria.request;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class RequestConsumer extends Thread
{
	private DefaultRequestDispatcher queue = null;
	private ExecutorService pool;
	public static final int MAX_POOL_SIZE = 4; 
	public RequestConsumer(DefaultRequestDispatcher queue)
	{
		this.queue = queue;
		pool = Executors.newFixedThreadPool(MAX_POOL_SIZE);
	}

	@Override
	public void run()
	{
		android.os.Process.setThreadPriority(
				android.os.Process.THREAD_PRIORITY_BACKGROUND);
		while (true)
		{
			try
			{
				Object w = queue.queue.take();
				if(w!=null){
					RequestHandle runnable =new RequestHandle();
					runnable.setCfg(w);
					pool.execute(runnable);
				}
			}
			catch (Exception e)
			{
				// A failed take is logged and the loop keeps running.
				e.printStackTrace();
			}
		}
	}
}
