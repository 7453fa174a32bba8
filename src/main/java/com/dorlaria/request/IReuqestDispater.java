package com.dorlaria.request;

import java.util.HashMap;

/**
 * Implementations queue the request and return without waiting for it to run.
 */
public interface IReuqestDispater
{

	/** 
	 * @Description sendRequest，传递KV对
	 * @param requestKey
	 * @param data 偶数为Key,奇数为Value
	 */ 
	void sendRequest(int requestKey, Object... data);


	/** 
	 * @Description sendRequest，传递HashMap
	 * @param requestKey
	 * @param data
	 * void
	 */ 
	void sendRequest(int requestKey, HashMap<String, Object> data);

}
