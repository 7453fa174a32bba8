package com.dorlaria.db;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 
 * 从队列中取出数据库任务，交给线程池执行
 * 
 *
 */
public class DBHandleThread extends Thread{
	

	/**
	 * 任务队列
	 */
	private DBHandlerQueue queue = null;
	private ExecutorService pool;
	
	public final static int MAX_POOL_SIZE = 1;

	public DBHandleThread(DBHandlerQueue queue)
	{
		this.queue = queue;

		// One job runs at a time, so queued jobs finish in queue order and a later write to the
		// same rows never runs before an earlier one.
		pool = Executors.newFixedThreadPool(MAX_POOL_SIZE);
	}
	
	@Override
	public void run(){
		// 降低为后台线程优先级
		android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
		// take() blocks until an item arrives; any exception is printed and the loop goes on, so
		// this thread never ends.
		while (true)
		{
			try
			{
				Object wrapper = queue.queue.take();
				
				if (wrapper != null) {
					DBHandleRunnable rt = new DBHandleRunnable();
					rt.wrapper = wrapper;					
					pool.execute(rt);
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		
	}


}
