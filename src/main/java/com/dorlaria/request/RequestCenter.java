/*
 * Keeps one process-wide list of request executors and hands each dispatched request to them in
 * turn. Executors come from registerRequestHandler or from XML resources whose entry names start
 * with "req_". In those files each "processor" element's className is loaded by reflection and
 * built with its no-argument constructor. Registration is keyed by class name, so a second
 * instance of a class already in the list is ignored. Register first: a request dispatched while
 * the list is empty reaches no executor.
 */
package com.dorlaria.request;

import android.content.Context;
import android.content.res.XmlResourceParser;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.xmlpull.v1.XmlPullParserException;

/** 
 * @Description 网络请求中心，根据配置文件动态注册请求体，实时分发请求
 */
public class RequestCenter
{

	public static final String REQ_REGISTER_XML_FILE_PREFIX = "req";
	public static final String REQ_HANDLER_NODE_NAME = "processor";
	public static final String REQ_HANDLER_ATTRIBTE_CLASS_NAME = "className";
	private static RequestCenter instance;
	private List<IRequestExecutor> executors = new CopyOnWriteArrayList<IRequestExecutor>();
	private RequestCenter()
	{

	}

	/** 
	 * @Description 获取实例 
	 */ 
	public static synchronized RequestCenter getInstance()
	{
		if (instance == null)
		{
			instance = new RequestCenter();
		}
		return instance;
	}

	/** 
	 * @Description 遍历XML，获取请求体
	 */ 
	private void handlerRegisterXML(XmlResourceParser xrp) throws InstantiationException, IllegalAccessException, ClassNotFoundException, XmlPullParserException, IOException
	{
		// Starts at -1, so the first pass skips the tag check and only advances the parser.
		int t = -1;
		while (t != XmlResourceParser.END_DOCUMENT)
		{
			if (t == XmlResourceParser.START_TAG)
			{
				String nodeName = xrp.getName();
				if (REQ_HANDLER_NODE_NAME.equalsIgnoreCase(nodeName))
				{
					String className = xrp.getAttributeValue(null,REQ_HANDLER_ATTRIBTE_CLASS_NAME);
					Class<?> cls = Class.forName(className);
					IRequestExecutor exe = (IRequestExecutor) cls.newInstance();
					if (!executorRegisted(exe))
					{
						executors.add(exe);
					}

				}
			}
			t = xrp.next();
		}
		xrp.close();
	}


	/**
	 * Reads each declared field of resClass as a static int resource id and parses only ids whose
	 * entry name begins with "req_". Any reflection or parse exception stops the scan, and
	 * executors added before it stay registered.
	 */
	public synchronized void registerReuqstHandler(Context ctx,Class resClass) throws  IllegalAccessException, IllegalArgumentException, InstantiationException, ClassNotFoundException, XmlPullParserException, IOException
	{

		int id = 0;
		String name = null;
		Field[] fields = resClass.getDeclaredFields();
		if(fields!=null){
			for (int i = 0; i < fields.length; i++)  
			{  
				id = (int)fields[i].getInt(null);  
				name = ctx.getResources().getResourceEntryName(id);
				if(name.indexOf(REQ_REGISTER_XML_FILE_PREFIX+"_")==0){
					XmlResourceParser xml = ctx.getResources().getXml(id);
					handlerRegisterXML(xml);
				}
			} 
		} 
	}


	/**
	 * Compares by class name, not identity, so two instances of one executor class count as the
	 * same.
	 */
	private boolean executorRegisted(IRequestExecutor handler)
	{
		String cls  = null;
		boolean exist = false;
		for (IRequestExecutor r : executors)
		{
			cls =  r.getClass().getName();
			if (handler.getClass().getName().equals(cls))
			{
				exist = true;
				break;
			}
		}
		return exist;
	}


	/** 
	 * @Description 注销事件处理
	 */ 
	public synchronized void unregisterRequestHandler(IRequestExecutor handler)
	{
		if (executors != null)
		{
			// Removes at most the first entry whose class name matches the argument's.
			for (int i = 0; i < executors.size(); i++)
			{
				IRequestExecutor r = executors.get(i);
				if (r.getClass().getName().equals(handler.getClass().getName()))
				{
					executors.remove(i);
					break;
				}
			}
		}
	}


	public synchronized void registerRequestHandler(IRequestExecutor executor)
	{
		if (executor != null)
		{
			if (executors == null)
			{
				executors = new CopyOnWriteArrayList<IRequestExecutor>();
			}
			if (!executorRegisted(executor))
			{
				executors.add(executor);
			}
		}
	}


	/**
	 * This method is not synchronized and runs on pool threads; it walks a snapshot of the list,
	 * so a handler registered or unregistered meanwhile does not disturb it. Executors are tried
	 * in registration order, and a request no executor claims is dropped without notice.
	 */
	public void dispatch(int requestKey, HashMap<String, Object> params)
	{
		for (IRequestExecutor executor : executors)
		{
			  // The same params map goes to each executor in turn until one returns true.
			  boolean processed = executor.executor(requestKey, params);
			  if (processed)
	            {
				  break;
				}
		}
	}


}
