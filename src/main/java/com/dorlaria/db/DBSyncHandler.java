/*
 * Runs database jobs synchronously through ORMLite DAOs. push picks the operation from one of
 * three inputs: a raw SQL string, a queued DBHandleWrapper whose own opType decides, or a plain
 * entity or list read with the given code. It then dispatches to add, update, createIfNotExists,
 * createOrUpdate, delete or clearTableBeforeInsert. Lone strings run as raw SQL on the DummyTable
 * DAO. List operations other than delete take their DAO from the element class and run String
 * items as raw SQL through it. Operation failures are printed, not passed to the caller.
 */
package com.dorlaria.db;

import com.j256.ormlite.dao.Dao;
import com.dorlaria.app.BaseApp;

import java.sql.SQLException;
import java.util.List;

public class DBSyncHandler {
	/**
	 * The first argument is read only in the last branch; for a wrapper, the wrapper's own opType
	 * is used instead.
	 */
	public static void push(int clerarTableDependingOp, Object data) {
		if (data instanceof String) {
			executeSQL((String) data);
		} else if (data instanceof DBHandleWrapper) {
			// Bit 32 counts both as the clear flag and, alone, as OP_DELETE_BEFORE_INSERT. An
			// opType of 32 reaches clearTableBeforeInsert, while 33 (1|32) is an add with the table
			// emptied first, as in the branch below.
			boolean clearTable = (((DBHandleWrapper) data).opType & DBHandlerQueue.CLERA_TABLE_BEFORE) != 0;

			// An opType of exactly 32 keeps its code; any other keeps only its low five bits, so
			// 33 gives 1 (add) and 34 gives 2 (update, which does not read the clear flag).
			int tempOpType = ((DBHandleWrapper) data).opType == DBHandlerQueue.OP_DELETE_BEFORE_INSERT
					? DBHandlerQueue.OP_DELETE_BEFORE_INSERT : ((DBHandleWrapper) data).opType & 0x1f;
			// The operations get the wrapped entity, SQL or list, not the wrapper itself.
			Object wrapped = ((DBHandleWrapper) data).data;

			switch (tempOpType) {
			case DBHandlerQueue.OP_ADD:
				add(clearTable, wrapped);
				break;
			case DBHandlerQueue.OP_UPDATE:
				update(clearTable, wrapped);
				break;
			case DBHandlerQueue.OP_CREATE_IF_NOT_EXISTS:
				createIfNotExists(clearTable, wrapped);
				break;
			case DBHandlerQueue.OP_CREATE_OR_UPDATE:
				createOrUpdate(clearTable, wrapped);
				break;
			case DBHandlerQueue.OP_DELETE:
				delete(clearTable, wrapped);
				break;
			case DBHandlerQueue.OP_DELETE_BEFORE_INSERT:
				clearTableBeforeInsert(data);
				break;
			}
			// The callback runs after the switch with the original opType and payload, even when
			// the operation failed inside or the code matched no case.
			if (((DBHandleWrapper) data).callback != null) {
				DBHandleWrapper wrapper = (DBHandleWrapper) data;
				((DBHandleWrapper) data).callback.callback(wrapper.opType,
						wrapper.data);
			}
		} else {
			// Here 32 alone masks to 0 and matches no case, so a plain payload cannot reach
			// clearTableBeforeInsert.
			boolean clearTable = (clerarTableDependingOp & DBHandlerQueue.CLERA_TABLE_BEFORE) != 0;
			int opType = clerarTableDependingOp & 0x1f;

			switch (opType) {
			case DBHandlerQueue.OP_ADD:
				add(clearTable, data);
				break;
			case DBHandlerQueue.OP_UPDATE:
				update(clearTable, data);
				break;
			case DBHandlerQueue.OP_CREATE_IF_NOT_EXISTS:
				createIfNotExists(clearTable, data);
				break;
			case DBHandlerQueue.OP_CREATE_OR_UPDATE:
				createOrUpdate(clearTable, data);
				break;
			case DBHandlerQueue.OP_DELETE:
				delete(clearTable, data);
				break;
			}
		}

	}

	/**
	 * The DummyTable DAO is used to reach updateRaw for the raw statement.
	 */
	private static void executeSQL(String sql) {
		try {
			@SuppressWarnings("unchecked")
			Dao<DummyTable, Long> dao = BaseApp.getDao(DummyTable.class);
			dao.updateRaw(sql);
		} catch (SQLException e) {
			e.printStackTrace();
		}

	}

	private static void add(boolean clearTable, Object data) {
		if (isNull(data)) {
			return;
		}
		try {
			if (data instanceof List) {
				List<?> temp = (List<?>) data;
				if (temp.size() == 0) {
					return;
				}

				@SuppressWarnings("unchecked")
				Dao<Object, Long> dao = BaseApp.getApplicationInstance()
						.getDaoManager().getDao(getListElementClass(temp));
				// A delete builder with no where clause removes every row of the element's table
				// before the inserts.
				if (dao != null && clearTable) {
					dao.delete(dao.deleteBuilder().prepare());
				}

				// Items run in list order; an exception stops the loop and leaves earlier items in
				// place.
				for (Object d : temp) {
					if (d instanceof String) {
						dao.updateRaw((String) d);
					} else {
						dao.create(d);
					}
				}
			} else if (data instanceof String) {
				@SuppressWarnings("unchecked")
				Dao<DummyTable, Long> dao = BaseApp.getDao(DummyTable.class);
				dao.updateRaw((String) data);
			} else {
				// A single entity gets the DAO of its runtime class.
				@SuppressWarnings("unchecked")
				Dao<Object, Long> dao = BaseApp.getApplicationInstance()
						.getDaoManager().getDao(data.getClass());
				dao.create(data);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Treats null, an empty string, an empty list, and a wrapper whose payload is null or an empty
	 * list as nothing to do.
	 */
	private static boolean isNull(Object data) {
		if (data == null) {
			return true;
		} else if (data instanceof String) {
			if (((String) data).length() == 0) {
				return true;
			}
		} else if (data instanceof DBHandleWrapper) {
			Object temp = ((DBHandleWrapper) data).data;
			if (temp == null) {
				return true;
			} else if (temp instanceof List) {
				List<?> tt = (List<?>) temp;
				if (tt.size() == 0) {
					return true;
				}
			}
		} else if (data instanceof List) {
			List<?> tt = (List<?>) data;
			if (tt.size() == 0) {
				return true;
			}
		}
		return false;
	}

	/**
	 * A list may open with a SQL string, so for ["DELETE ...", entity] the DAO class is the
	 * entity's. A list holding only one String makes get(1) throw, and the callers' catch blocks
	 * swallow that exception.
	 */
	private static Class getListElementClass(List<?> data) {
		Class result;
		if (data.get(0) instanceof String) {
			result = data.get(1).getClass();
		} else {
			result = data.get(0).getClass();
		}
		return result;
	}

	private static void createIfNotExists(boolean clearTable, Object data) {
		if (isNull(data)) {
			return;
		}
		try {
			if (data instanceof List) {
				@SuppressWarnings("unchecked")
				List<Object> temp = (List<Object>) data;
				@SuppressWarnings("unchecked")
				Dao<Object, Long> dao = BaseApp.getApplicationInstance()
						.getDaoManager().getDao(getListElementClass(temp));
				if (dao != null && clearTable) {
					dao.delete(dao.deleteBuilder().prepare());
				}

				for (Object d : temp) {
					if (d instanceof String) {
						dao.updateRaw((String) d);
					} else {
						// ORMLite's createIfNotExists inserts only when no row has the entity's
						// id.
						dao.createIfNotExists(d);
					}
				}
			} else if (data instanceof String) {
				@SuppressWarnings("unchecked")
				Dao<DummyTable, Long> dao = BaseApp.getDao(DummyTable.class);
				dao.updateRaw((String) data);
			} else {
				@SuppressWarnings("unchecked")
				Dao<Object, Long> dao = BaseApp.getApplicationInstance()
						.getDaoManager().getDao(data.getClass());
				dao.createIfNotExists(data);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * clearTable is not read here, so this operation never empties the table.
	 */
	private static void createOrUpdate(boolean clearTable, Object data) {
		if (isNull(data)) {
			return;
		}
		try {
			if (data instanceof List) {
				@SuppressWarnings("unchecked")
				List<Object> temp = (List<Object>) data;

				@SuppressWarnings("unchecked")
				Dao<Object, Long> dao = BaseApp.getApplicationInstance()
						.getDaoManager().getDao(getListElementClass(temp));

				for (Object d : temp) {
					if (d instanceof String) {
						dao.updateRaw((String) d);
					} else {
						dao.createOrUpdate(d);
					}
				}
			} else if (data instanceof String) {
				@SuppressWarnings("unchecked")
				Dao<DummyTable, Long> dao = BaseApp.getDao(DummyTable.class);
				dao.updateRaw((String) data);
			} else {
				@SuppressWarnings("unchecked")
				Dao<Object, Long> dao = BaseApp.getApplicationInstance()
						.getDaoManager().getDao(data.getClass());
				dao.createOrUpdate(data);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * clearTable is not read here either. For a list, the DAO comes straight from the first
	 * element's class, so a leading SQL string is not skipped as in the other operations, and the
	 * whole collection is deleted in one call.
	 */
	private static void delete(boolean clearTable, Object data) {
		if (isNull(data)) {
			return;
		}
		try {
			if (data instanceof String) {
				@SuppressWarnings("unchecked")
				Dao<DummyTable, Long> dao = BaseApp.getDao(DummyTable.class);
				dao.updateRaw((String) data);
			} else if (data instanceof List) {
				@SuppressWarnings("unchecked")
				List<Object> ds = (List<Object>) data;
				@SuppressWarnings("unchecked")
				Dao<Object, Long> dao = BaseApp.getApplicationInstance()
						.getDaoManager().getDao(ds.get(0).getClass());
				dao.delete(ds);
			} else {
				@SuppressWarnings("unchecked")
				Dao<Object, Long> dao = BaseApp.getApplicationInstance()
						.getDaoManager().getDao(data.getClass());
				dao.delete(data);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Receives the whole wrapper, not its payload. It empties the element class's table through
	 * clearBizTable, then adds the payload with clearTable false because the table is already
	 * empty.
	 */
	private static void clearTableBeforeInsert(Object data) {
		if (isNull(data)) {
			return;
		}
		DBHandleWrapper wrapper = (DBHandleWrapper) data;
		try {
			if (wrapper.data instanceof List) {
				@SuppressWarnings("unchecked")
				List<Object> temp = (List<Object>) wrapper.data;
				BaseApp.getInstance().clearBizTable(getListElementClass(temp));
			} else {
				BaseApp.getInstance().clearBizTable(wrapper.data.getClass());
			}
			add(false, wrapper.data);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * clearTable is not read; lists update item by item, running String items as raw SQL.
	 */
	private static void update(boolean clearTable, Object data) {
		if (isNull(data)) {
			return;
		}
		try {
			if (data instanceof String) {
				@SuppressWarnings("unchecked")
				Dao<DummyTable, Long> dao = BaseApp.getDao(DummyTable.class);
				dao.updateRaw((String) data);
			} else if (data instanceof List) {
				@SuppressWarnings("unchecked")
				List<Object> temp = (List<Object>) data;
				@SuppressWarnings("unchecked")
				Dao<Object, Long> dao = BaseApp.getApplicationInstance()
						.getDaoManager().getDao(getListElementClass(temp));

				for (Object d : temp) {
					if (d instanceof String) {
						dao.updateRaw((String) d);
					} else {
						dao.update(d);
					}
				}
			} else {
				@SuppressWarnings("unchecked")
				Dao<Object, Long> dao = BaseApp.getApplicationInstance()
						.getDaoManager().getDao(data.getClass());
				dao.update(data);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
