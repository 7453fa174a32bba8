/*
 * Runs one queued database job at background thread priority. The wrapper field, set by
 * DBHandleThread before the job runs, is either a raw SQL string or a DBHandleWrapper whose opType
 * selects add, delete, update, create-if-not-exists, create-or-update or clear-then-add. The data
 * may be a single entity, a SQL string, or a list mixing entities with SQL strings, and each
 * handler picks the Dao from the entity's class. The handlers catch and print their own
 * exceptions, so after the switch the wrapper's callback, if set, gets the original opType and
 * data whether or not the work succeeded.
 */
package com.dorlaria.db;

import com.j256.ormlite.dao.Dao;
import com.dorlaria.app.BaseApp;

import java.sql.SQLException;
import java.util.List;

public class DBHandleRunnable implements Runnable {

	/**
	 * Holds a String or a DBHandleWrapper; run ignores a value of any other type.
	 */
	Object wrapper;
	
	@SuppressWarnings("unchecked")
	@Override
	public void run() {
		android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
		if (wrapper instanceof String) {
			executeSQL((String) wrapper);
		}else if (wrapper instanceof DBHandleWrapper) {
			boolean needClearTableBeforeInsert = false;
			DBHandleWrapper wr =  (DBHandleWrapper) wrapper;
			
			// Bit 0x20 (32) marks clear-before-insert. Alone it is the clear-then-add operation; in a
			// combined code such as 0x21 it is stripped, so that runs an add with the flag set.
			needClearTableBeforeInsert = (wr.opType & DBHandlerQueue.CLERA_TABLE_BEFORE) !=0;
			
			// Masking keeps the low five bits, so any flag above them is dropped before the
			// switch. The exact clear-then-add code is tested first so the mask cannot reduce it
			// to a different value.
			int rawOp = wr.opType == DBHandlerQueue.OP_DELETE_BEFORE_INSERT ? DBHandlerQueue.OP_DELETE_BEFORE_INSERT : wr.opType & 0x1F;
			// Only add and createIfNotExists read the clear flag. delete, update and
			// createOrUpdate receive it but ignore it.
			switch (rawOp) {
			
			case DBHandlerQueue.OP_ADD:
				add(needClearTableBeforeInsert);
				break;
				
			case DBHandlerQueue.OP_DELETE:
				delete(needClearTableBeforeInsert);
				break;
				
			case DBHandlerQueue.OP_UPDATE:
				update(needClearTableBeforeInsert);
				break;
			case DBHandlerQueue.OP_CREATE_IF_NOT_EXISTS:
				createIfNotExists(needClearTableBeforeInsert);
				break;
			case DBHandlerQueue.OP_DELETE_BEFORE_INSERT:
				clearTableBeforeInsert();
				break;
			case DBHandlerQueue.OP_CREATE_OR_UPDATE:
				createOrUpdate(needClearTableBeforeInsert);
				break;
			}
			
			// Runs after every opType, whether a case matched or not, and passes the unmasked
			// opType, so listeners also see the flag bits.
			if (wr.callback != null) {
				wr.callback.callback(wr.opType, wr.data);
			}
		}
	}

	/**
	 * updateRaw is a Dao method, so plain SQL runs through DummyTable's Dao. Only SQLException is
	 * caught here, so any other exception propagates out of run.
	 */
	private void executeSQL(String sql) {
		try {
			Dao dao = BaseApp.getDao(DummyTable.class);
			dao.updateRaw(sql);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * True for a missing wrapper, an empty SQL string, or a DBHandleWrapper whose data is null or
	 * an empty list. The handlers return early when it is true, but run still calls the callback.
	 */
	@SuppressWarnings("rawtypes")
	private boolean isNull(){
		boolean isNull = true;
		if (wrapper != null) {
			if (wrapper instanceof String) {
				String sql = (String) wrapper;
				if (sql.length() == 0) {
					isNull = true;
				}else {
					isNull = false;
				}
			}else if(wrapper instanceof DBHandleWrapper){
				DBHandleWrapper wr =  (DBHandleWrapper) wrapper;
				if (wr.data == null) {
					isNull = true;
				}else {
					if (wr.data instanceof List) {
						List lst = (List)wr.data;
						if (lst.size() == 0) {
							isNull = true;
						}else {
							isNull = false;
						}
					}else {
						isNull = false;
					}
				}
			}else {
				isNull = false;
			}
		}
		return isNull;
	}
	
	// 列表首项为SQL字符串时，取第二项的类型
	@SuppressWarnings("rawtypes")
	private Class getListElementClass(List lst){
		// A list holding only one SQL string throws IndexOutOfBoundsException at get(1). The
		// calling handler's catch swallows it, and the job writes nothing.
		Class clz = null;
		if (lst.get(0) instanceof String) {
			clz = lst.get(1).getClass();
		}else {
			clz = lst.get(0).getClass();
		}
		return clz;
	}
	
	
	@SuppressWarnings({ "rawtypes", "unchecked" })
	private void add(boolean clearTableBeforeInsert) {
		if (isNull()) {
			return;
		}
		
		DBHandleWrapper wr = (DBHandleWrapper) wrapper;
		try {
			Dao dao = null;
			if (wr.data instanceof List) {
				List lst = (List)wr.data;

				// A single Dao, chosen from the first entity, serves the whole list, so every
				// entity in the list must share that class.
				dao = BaseApp.getApplicationInstance().getDaoManager().getDao(getListElementClass(lst));

				//删表
				if (dao != null && clearTableBeforeInsert)	{
					// A DeleteBuilder with no where clause prepares a delete of every row, so the
					// table is emptied before the inserts.
					dao.delete(dao.deleteBuilder().prepare());
				}

				// Items run in list order, with SQL strings going through updateRaw on the same
				// Dao. The first failure ends the loop, so the remaining items are not written.
				for (Object r : lst) {
					if (r instanceof String) {
						String sql = (String) r;
						dao.updateRaw(sql);
					}else {
						dao.create(r);
					}
				}
			}else {
				
				if (wr.data instanceof String) {
					String sql = (String) wr.data;
					dao = BaseApp.getDao(DummyTable.class);
					dao.updateRaw(sql);
				}else {
				    dao = BaseApp.getApplicationInstance().getDaoManager().getDao(wr.data.getClass());
					dao.create(wr.data);
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	
	@SuppressWarnings({ "rawtypes", "unchecked" })
	private void createIfNotExists(boolean clearTableBeforeInsert) {
		if (isNull()) {
			return;
		}
		
		DBHandleWrapper wr = (DBHandleWrapper) wrapper;
		try {
			Dao dao = null;
			if (wr.data instanceof List) {
				List datas = (List)wr.data;


				dao = BaseApp.getApplicationInstance().getDaoManager().getDao(getListElementClass(datas));

				//删表
				if (dao != null && clearTableBeforeInsert)	{
					dao.delete(dao.deleteBuilder().prepare());
				}

				for (Object r : datas) {
					if (r instanceof String) {
						String sql = (String) r;
						dao.updateRaw(sql);
					}else {
						dao.createIfNotExists(r);
					}
				}
			}else {

				if (wr.data instanceof String) {
					String sql = (String) wr.data;
					dao = BaseApp.getDao(DummyTable.class);
					dao.updateRaw(sql);
				}else {
					dao = BaseApp.getApplicationInstance().getDaoManager().getDao(wr.data.getClass());
					dao.createIfNotExists(wr.data);
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	
	@SuppressWarnings({ "rawtypes", "unchecked" })
	private void createOrUpdate(boolean clearTableBeforeInsert) {
		if (isNull()) {
			return;
		}
		
		DBHandleWrapper wr = (DBHandleWrapper) wrapper;
		try {
			Dao dao = null;
			if (wr.data instanceof List) {
				List datas = (List)wr.data;
				// This handler does not clear the table, unlike add and createIfNotExists.
				// createOrUpdate updates each entity whose id already exists and inserts the rest.
				dao = 	BaseApp.getApplicationInstance().getDaoManager().getDao(getListElementClass(datas));
				for (Object r : datas) {
					if (r instanceof String) {
						String sql = (String) r;
						dao.updateRaw(sql);
					}else {
						dao.createOrUpdate(r);
					}
				}
			}else {

				if (wr.data instanceof String) {
					String sql = (String) wr.data;
					dao = BaseApp.getDao(DummyTable.class);
					dao.updateRaw(sql);
				}else {
					dao = BaseApp.getApplicationInstance().getDaoManager().getDao(wr.data.getClass());
					dao.createOrUpdate(wr.data);
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	private void delete(boolean clearTableBeforeInsert) {
		if (isNull()) {
			return;
		}
		
		DBHandleWrapper wr = (DBHandleWrapper) wrapper;
		try {
			if (wr.data instanceof String) {
				String sql = (String) wr.data;
				Dao dao = BaseApp.getDao(DummyTable.class);
				dao.updateRaw(sql);
			}else {
				Dao dao = null;
				if (wr.data instanceof List) {
					List lst = (List)wr.data;
					// The whole collection is deleted by id in one Dao call, using the first
					// element's class.
					dao = 	BaseApp.getApplicationInstance().getDaoManager().getDao(lst.get(0).getClass());
					dao.delete(lst);
				}else {
					dao = 	BaseApp.getApplicationInstance().getDaoManager().getDao(wr.data.getClass());
					dao.delete(wr.data);
				}
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	@SuppressWarnings({ "rawtypes", "unchecked" })
	private void clearTableBeforeInsert(){
		if (isNull()) {
			return;
		}
		
		DBHandleWrapper wr = (DBHandleWrapper) wrapper;
		try {
			if (wr.data instanceof List) {
				List lst = (List)wr.data;
				BaseApp.getInstance().clearBizTable(getListElementClass(lst));
			}else {
				BaseApp.getInstance().clearBizTable(wr.data.getClass());
			}
			
			// Passes false because the table was just cleared. add reads the same wrapper data, so
			// the list, single-entity and SQL forms all work.
			add(false);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@SuppressWarnings({ "rawtypes", "unchecked" })
	private void update(boolean clearTableBeforeInsert){
		if (isNull()) {
			return;
		}
		
		DBHandleWrapper wr = (DBHandleWrapper) wrapper;
		try {
			if (wr.data instanceof String) {
				String sql = (String) wr.data;
				Dao dao = BaseApp.getDao(DummyTable.class);
				dao.updateRaw(sql);
			}else {
				Dao dao = null;
				if (wr.data instanceof List) {
					List lst = (List)wr.data;
					dao = BaseApp.getApplicationInstance().getDaoManager().getDao(getListElementClass(lst));
					for (Object r : lst) {
						if (r instanceof String) {
							String sql = (String) r;
							dao.updateRaw(sql);
						}else {
							// Each entity is updated by its id; an entity whose id matches no row
							// changes nothing.
							dao.update(r);
						}
					}
				}else {
					dao = BaseApp.getApplicationInstance().getDaoManager().getDao(wr.data.getClass());
					dao.update(wr.data);
				}
			}
			
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
