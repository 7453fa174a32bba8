/*
 * Implemented by handlers; returning true from executor stops further dispatch.
 */
package com.dorlaria.request;

import java.util.HashMap;

public interface IRequestExecutor
{
	boolean executor(int requestKey, HashMap<String, Object> pararms);

}
