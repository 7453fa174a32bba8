/*
 * Packs each request key and its parameters into a RequestWrapper and puts it on a queue, which
 * the RequestConsumer thread started by the constructor takes from.
 */
package com.dorlaria.request;

import java.util.HashMap;
import java.util.concurrent.PriorityBlockingQueue;

public class DefaultRequestDispatcher implements IReuqestDispater
{
	PriorityBlockingQueue<Object> queue = new PriorityBlockingQueue<Object>();
	private RequestConsumer handler = null;

	public DefaultRequestDispatcher() {
		handler = new RequestConsumer(this);
		handler.start();
	}


	@Override
	public void sendRequest(int requestKey, Object... data)
	{
		RequestWrapper wrt = new RequestWrapper();
		wrt.requestKey = requestKey;
		if(data !=null && data.length>0){
			int idx = 0;
			String key = null;
			HashMap<String, Object> params = new HashMap<String, Object>();
			for(Object p:data){
				// Even positions are keys and odd positions are values, so (7, "a", 1, "b", null)
				// stores only a=1.
				if(idx%2==0){
					key = p.toString();
				}else{
					if(p!=null){
						params.put(key, p);
					}
				}
				idx++;
			}
			wrt.params = params;
		}
		queue.put(wrt);
	}



	@Override
	public void sendRequest(int requestKey, HashMap<String, Object> data)
	{
		RequestWrapper wrt = new RequestWrapper();
		wrt.requestKey = requestKey;
		// An empty or null map leaves params unset, so executors get null; a non-empty map is
		// stored itself, not copied.
		if (data != null && data.size() > 0)
		{
			if (data != null && data.size() > 0) {
				wrt.params = data;
			}
		}
		queue.put(wrt);
	}

}
