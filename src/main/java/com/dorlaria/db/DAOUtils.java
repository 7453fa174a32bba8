/*
 * Static helpers that run ORMLite reads, counts, deletes and writes for one entity class, each
 * getting that class's Dao from BaseApp. Filters arrive as varargs. The simple methods take
 * field/value pairs joined by AND equality. The operator methods take field/value/operator triples
 * using the DAO_OPERATOR_* codes, and both kinds build a Where on a fresh builder before preparing
 * it. With no filter arguments, queries and counts fall back to the whole table, while the
 * filtered delete does nothing. Each method that reaches a Dao catches every exception and prints
 * it, so a failure shows up only as a null list or entity, a zero count or a silent no-op.
 */
package com.dorlaria.db;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;
import com.dorlaria.app.BaseApp;

import java.util.Collection;
import java.util.List;

public class DAOUtils {

	/**
	 * Operator codes for the third element of each triple in the operator methods. A code outside
	 * 0 to 9 falls back to equality, and the NULL and NOT_NULL codes ignore the value element.
	 */
	public final static int DAO_OPERATOR_EQ = 0;
	public final static int DAO_OPERATOR_NE = 1;
	public final static int DAO_OPERATOR_GT = 2;
	public final static int DAO_OPERATOR_GE = 3;
	public final static int DAO_OPERATOR_LT = 4;
	public final static int DAO_OPERATOR_LE = 5;
	public final static int DAO_OPERATOR_LIKE = 6;
	public final static int DAO_OPERATOR_IN   = 7;
	public final static int DAO_OPERATOR_NULL     = 8;
	public final static int DAO_OPERATOR_NOT_NULL = 9;

	/**
	 * The value of an IN triple as the allowed values: the items of a collection or an object
	 * array, or else the single value.
	 */
	@SuppressWarnings("rawtypes")
	private static Object[] inValues(Object value) {
		// A List or Set becomes its element array, and an Object[] is passed through unchanged so
		// in() receives it as varargs. A primitive array such as int[] is not an Object[], so it
		// becomes one single value.
		if (value instanceof Collection)
			return ((Collection) value).toArray();
		return value instanceof Object[] ? (Object[]) value : new Object[]{value};
	}

	/**
	 * 条件等于查询，返回第一条结果
	 *
	 * @param clzz
	 * @param params 字段名与值交替排列
	 * @return
	 */
	@SuppressWarnings("rawtypes")
	public static Object queryDataSimple4First(Class clzz, Object... params) {
		// Builds the full match list and takes its head, so every matching row is read. A null
		// list (an error) and an empty list both give null.
		List  ret = queryDataSimple(clzz,params);
		if (ret == null || ret.size() == 0) {
			return null;
		}
		return ret.get(0);
	}

	/**
	 * Same as queryDataSimple4First but with field/value/operator triples. It returns null when
	 * nothing matches or when queryDataWithOperator fails.
	 */
	@SuppressWarnings("rawtypes")
	public static Object queryDataWithOperator4First(Class clzz, Object... params) {
		List  ret = queryDataWithOperator(clzz,params);
		if (ret == null || ret.size() == 0) {
			return null;
		}
		return ret.get(0);
	}

	/**
	 * Counts rows matching AND-joined equality pairs; for example ("type", 2, "state", 1) counts
	 * rows where type = 2 and state = 1. It returns 0 both when nothing matches and on any error,
	 * so callers cannot tell the two apart.
	 */
	@SuppressWarnings("rawtypes")
	public static long countDataSimple(Class clzz, Object... params) {
		long size = 0;
		try {
			Dao dao = BaseApp.getDao(clzz);

			if (params != null && params.length > 0) {
				QueryBuilder qb = dao.queryBuilder();
				Where where = qb.where();
				String key  = null;
				for (int i = 0; i < params.length; i++) {
					// Even indexes hold field names and odd indexes hold their values. A trailing
					// name with no value is read but never added to the clause.
					if (i % 2 == 0) {
						key   = params[i].toString();
					} else {
						// Index 1 is the first value, so only that condition goes in without
						// and(). Each later condition calls and() on the same Where, which joins
						// it to the clause before it.
						if (i < 2) {
							where.eq(key, params[i]);
						} else {
							where.and().eq(key, params[i]);
						}
					}
				}
				// countOf(PreparedQuery) requires a query built with setCountOf(true), which turns
				// it into a COUNT(*) select.
				qb.setCountOf(true);
				size = dao.countOf(qb.prepare());
			} else {
				size = dao.countOf();
			}

		} catch (Exception e) {
			e.printStackTrace();

		}
		return size;
	}
	/**
	 * 按操作符统计条数
	 *
	 * @param clzz
	 * @param params 字段名、值、操作符三个一组
	 * @return
	 */
	@SuppressWarnings("rawtypes")
	public static long countDataWithOperator(Class clzz, Object... params) {
		long size = 0;
		try {
			Dao dao = BaseApp.getDao(clzz);

			if (params != null && params.length > 0) {
				QueryBuilder qb = dao.queryBuilder();
				Where where = qb.where();
				String key  = null;
				for (int i = 0; i < params.length; i++) {
					// Work happens only at multiples of 3, and each step reads the field, value
					// and operator of one triple. If the params length is not a multiple of 3,
					// params[i+2] throws ArrayIndexOutOfBoundsException, and the catch turns that
					// into a count of 0.
					if (i % 3 == 0) {
						key   = params[i].toString();
						// The operator must be an Integer or a Long. Any other type throws
						// ClassCastException, and the whole count returns 0.
						int op  = params[i+2] instanceof Integer ? (Integer)params[i+2] : ((Long)params[i+2]).intValue();
						// Only the triple at index 0 opens the clause; every later one is prefixed
						// with and(). For example, ("age", 18, DAO_OPERATOR_GE, "name", "A%",
						// DAO_OPERATOR_LIKE) gives age >= 18 AND name LIKE 'A%'.
						if (i < 3) {
							switch (op) {
							case DAO_OPERATOR_EQ:
								where.eq(key, params[i+1]);
								break;
							case DAO_OPERATOR_NE:
								where.ne(key, params[i+1]);
								break;
							case DAO_OPERATOR_GT:
								where.gt(key, params[i+1]);
								break;
							case DAO_OPERATOR_GE:
								where.ge(key, params[i+1]);
								break;
							case DAO_OPERATOR_LT:
								where.lt(key, params[i+1]);
								break;
							case DAO_OPERATOR_LE:
								where.le(key, params[i+1]);
								break;
							case DAO_OPERATOR_LIKE:
								where.like(key, params[i+1]);
								break;
							case DAO_OPERATOR_IN :
								where.in(key, inValues(params[i+1]));
								break;
							case DAO_OPERATOR_NULL:
								where.isNull(key);
								break;
							case DAO_OPERATOR_NOT_NULL:
								where.isNotNull(key);
								break;
							default:
								where.eq(key, params[i+1]);
								break;
							}
						} else {
							switch (op) {
							case DAO_OPERATOR_EQ:
								where.and().eq(key, params[i+1]);
								break;
							case DAO_OPERATOR_NE:
								where.and().ne(key, params[i+1]);
								break;
							case DAO_OPERATOR_GT:
								where.and().gt(key, params[i+1]);
								break;
							case DAO_OPERATOR_GE:
								where.and().ge(key, params[i+1]);
								break;
							case DAO_OPERATOR_LT:
								where.and().lt(key, params[i+1]);
								break;
							case DAO_OPERATOR_LE:
								where.and().le(key, params[i+1]);
								break;
							case DAO_OPERATOR_LIKE:
								where.and().like(key, params[i+1]);
								break;
							case DAO_OPERATOR_IN :
								where.and().in(key, inValues(params[i+1]));
								break;
							case DAO_OPERATOR_NULL:
								where.and().isNull(key);
								break;
							case DAO_OPERATOR_NOT_NULL:
								where.and().isNotNull(key);
								break;
							default:
								where.and().eq(key, params[i+1]);
								break;
							}
						}
					}
				}
				qb.setCountOf(true);
				size = dao.countOf(qb.prepare());
			} else {
				size = dao.countOf();
			}

		} catch (Exception e) {
			e.printStackTrace();

		}
		return size;
	}
	/**
	 * 条件等于查询
	 *
	 * @param clzz
	 * @param params 字段名与值交替排列
	 * @return
	 */
	@SuppressWarnings("rawtypes")
	public static List queryDataSimple(Class clzz, Object... params) {
		// Stays null if the Dao lookup or the query throws, so a null return means an error and an
		// empty list means no match.
		List ret = null;
		try {
			Dao dao = BaseApp.getDao(clzz);

			if (params != null && params.length > 0) {
				QueryBuilder qb = dao.queryBuilder();
				Where where = qb.where();
				String key  = null;
				for (int i = 0; i < params.length; i++) {
					if (i % 2 == 0) {
						key   = params[i].toString();
					} else {
						if (i < 2) {
							where.eq(key, params[i]);
						} else {
							where.and().eq(key, params[i]);
						}
					}
				}
				ret = dao.query(qb.prepare());
			} else {
				ret = dao.queryForAll();
			}

		} catch (Exception e) {
			e.printStackTrace();

		}
		return ret;
	}
	/**
	 * 按操作符分页查询，无条件时返回全部数据
	 *
	 * @param clzz
	 * @param pageIndex 作为偏移量使用
	 * @param pageSize
	 * @param orderColumn
	 * @param asc
	 * @param params 字段名、值、操作符三个一组
	 * @return
	 */
	@SuppressWarnings("rawtypes")
	public static List queryDataWithOperatorAndPager(Class clzz, int pageIndex, int pageSize, String orderColumn, boolean asc,Object... params) {
		List ret = null;
		try {
			Dao dao = BaseApp.getDao(clzz);

			if (params != null && params.length > 0) {
				QueryBuilder qb = dao.queryBuilder();
				Where where = qb.where();
				String key  = null;
				for (int i = 0; i < params.length; i++) {
					if (i % 3 == 0) {
						key   = params[i].toString();
						int op  = params[i+2] instanceof Integer ? (Integer)params[i+2] : ((Long)params[i+2]).intValue();
						if (i < 3) {
							switch (op) {
							case DAO_OPERATOR_EQ:
								where.eq(key, params[i+1]);
								break;
							case DAO_OPERATOR_NE:
								where.ne(key, params[i+1]);
								break;
							case DAO_OPERATOR_GT:
								where.gt(key, params[i+1]);
								break;
							case DAO_OPERATOR_GE:
								where.ge(key, params[i+1]);
								break;
							case DAO_OPERATOR_LT:
								where.lt(key, params[i+1]);
								break;
							case DAO_OPERATOR_LE:
								where.le(key, params[i+1]);
								break;
							case DAO_OPERATOR_LIKE:
								where.like(key, params[i+1]);
								break;
							case DAO_OPERATOR_IN :
								where.in(key, inValues(params[i+1]));
								break;
							case DAO_OPERATOR_NULL:
								where.isNull(key);
								break;
							case DAO_OPERATOR_NOT_NULL:
								where.isNotNull(key);
								break;
							default:
								where.eq(key, params[i+1]);
								break;
							}
						} else {
							switch (op) {
							case DAO_OPERATOR_EQ:
								where.and().eq(key, params[i+1]);
								break;
							case DAO_OPERATOR_NE:
								where.and().ne(key, params[i+1]);
								break;
							case DAO_OPERATOR_GT:
								where.and().gt(key, params[i+1]);
								break;
							case DAO_OPERATOR_GE:
								where.and().ge(key, params[i+1]);
								break;
							case DAO_OPERATOR_LT:
								where.and().lt(key, params[i+1]);
								break;
							case DAO_OPERATOR_LE:
								where.and().le(key, params[i+1]);
								break;
							case DAO_OPERATOR_LIKE:
								where.and().like(key, params[i+1]);
								break;
							case DAO_OPERATOR_IN :
								where.and().in(key, inValues(params[i+1]));
								break;
							case DAO_OPERATOR_NULL:
								where.and().isNull(key);
								break;
							case DAO_OPERATOR_NOT_NULL:
								where.and().isNotNull(key);
								break;
							default:
								where.and().eq(key, params[i+1]);
								break;
							}
						}
					}
				}
				// pageIndex goes straight to offset, so it counts rows, not pages. An offset of 20
				// with pageSize 10 returns rows 21 to 30 in orderColumn order, and asc false sorts
				// them in descending order.
				qb.offset(pageIndex).limit(pageSize).orderBy(orderColumn, asc);
				ret = dao.query(qb.prepare());
			} else {
				// Without filter triples, the offset, limit and ordering are not applied and the
				// whole table is returned.
				ret = dao.queryForAll();
			}

		} catch (Exception e) {
			e.printStackTrace();

		}
		return ret;
	}

	/**
	 * Deletes one row by the entity's id through the Dao for its runtime class. A null entity
	 * throws NullPointerException at getClass, and the catch swallows it.
	 */
	public static void deleteEntity(Object entity) {
		try {
			@SuppressWarnings("rawtypes")
			Dao dao = BaseApp.getDao(entity.getClass());
			dao.delete(entity);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	/**
	 * 条件等于删除，无条件时不删除
	 * @param clzz
	 * @param params 字段名与值交替排列
	 */
	@SuppressWarnings("rawtypes")
	public static void deleteDataSimple(Class clzz, Object... params) {
		try {
			Dao dao = BaseApp.getDao(clzz);
			if (params != null && params.length > 0) {
				DeleteBuilder qb = dao.deleteBuilder();
				Where where = qb.where();
				String key  = null;
				for (int i = 0; i < params.length; i++) {
					if (i % 2 == 0) {
						key   = params[i].toString();
					} else {
						if (i < 2) {
							where.eq(key, params[i]);
						} else {
							where.and().eq(key, params[i]);
						}
					}
				}
				// Removes every row that matches all the pairs; for example ("owner", 7) deletes
				// each row whose owner is 7.
				dao.delete(qb.prepare());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	/**
	 * 按操作符查询
	 * @param clzz
	 * @param params 字段名、值、操作符三个一组
	 * @return
	 */
	@SuppressWarnings("rawtypes")
	public static List queryDataWithOperator(Class clzz, Object... params) {
		// Parses triples the same way as countDataWithOperator but returns the rows. A malformed
		// triple or an operator that is neither Integer nor Long leaves the result null.
		List  ret = null;
		try {
			Dao dao = BaseApp.getDao(clzz);
			if (params != null && params.length > 0) {
				QueryBuilder qb = dao.queryBuilder();
				Where where = qb.where();
				String key  = null;
				for (int i = 0; i < params.length; i++) {
					if (i % 3 == 0) {
						key   = params[i].toString();
						int op  = params[i+2] instanceof Integer ? (Integer)params[i+2] : ((Long)params[i+2]).intValue();
						if (i < 3) {
							switch (op) {
							case DAO_OPERATOR_EQ:
								where.eq(key, params[i+1]);
								break;
							case DAO_OPERATOR_NE:
								where.ne(key, params[i+1]);
								break;
							case DAO_OPERATOR_GT:
								where.gt(key, params[i+1]);
								break;
							case DAO_OPERATOR_GE:
								where.ge(key, params[i+1]);
								break;
							case DAO_OPERATOR_LT:
								where.lt(key, params[i+1]);
								break;
							case DAO_OPERATOR_LE:
								where.le(key, params[i+1]);
								break;
							case DAO_OPERATOR_LIKE:
								where.like(key, params[i+1]);
								break;
							case DAO_OPERATOR_IN :
								where.in(key, inValues(params[i+1]));
								break;
							case DAO_OPERATOR_NULL:
								where.isNull(key);
								break;
							case DAO_OPERATOR_NOT_NULL:
								where.isNotNull(key);
								break;
							default:
								where.eq(key, params[i+1]);
								break;
							}
						} else {
							switch (op) {
							case DAO_OPERATOR_EQ:
								where.and().eq(key, params[i+1]);
								break;
							case DAO_OPERATOR_NE:
								where.and().ne(key, params[i+1]);
								break;
							case DAO_OPERATOR_GT:
								where.and().gt(key, params[i+1]);
								break;
							case DAO_OPERATOR_GE:
								where.and().ge(key, params[i+1]);
								break;
							case DAO_OPERATOR_LT:
								where.and().lt(key, params[i+1]);
								break;
							case DAO_OPERATOR_LE:
								where.and().le(key, params[i+1]);
								break;
							case DAO_OPERATOR_LIKE:
								where.and().like(key, params[i+1]);
								break;
							case DAO_OPERATOR_IN :
								where.and().in(key, inValues(params[i+1]));
								break;
							case DAO_OPERATOR_NULL:
								where.and().isNull(key);
								break;
							case DAO_OPERATOR_NOT_NULL:
								where.and().isNotNull(key);
								break;
							default:
								where.and().eq(key, params[i+1]);
								break;
							}
						}
					}
				}
				ret = dao.query(qb.prepare());
			} else {
				ret = dao.queryForAll();
			}
		} catch (Exception e) {
			e.printStackTrace();

		}
		return ret;
	}

	/**
	 * 直接执行原生SQL
	 * 
	 * @param sql
	 */
	public static void executeRawSQL(String sql) {
		// DummyTable's Dao serves only as a connection for running the statement. executeRaw also
		// accepts statements that return no rows, such as DDL, and its returned count is dropped.
		try {
			Dao dao = BaseApp.getDao(DummyTable.class);
			dao.executeRaw(sql);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 保存对象
	 * 
	 * @param object
	 * @param operatorType
	 *            1 插入 2 更新 4 删除 8 插入或更新 16 不存在才插入 32 清表后插入
	 */
	@SuppressWarnings("rawtypes")
	public static void saveEntity(Object object, int operatorType) {
		// The Dao comes from object.getClass() before any branch, so a null object fails there and
		// the call does nothing. An operatorType that matches none of the DBHandlerQueue codes
		// also does nothing.
		try {
			Dao dao = BaseApp.getDao(object.getClass());
			// Each branch needs an exact match and there is no bit masking like DBHandleRunnable
			// does, so a combined code runs only if it equals one of these constants.
			if (operatorType == DBHandlerQueue.OP_ADD) {
				dao.create(object);
			} else if (operatorType == DBHandlerQueue.OP_CREATE_IF_NOT_EXISTS) {
				dao.createIfNotExists(object);
			} else if (operatorType == DBHandlerQueue.OP_CREATE_OR_UPDATE) {
				dao.createOrUpdate(object);
			} else if (operatorType == DBHandlerQueue.OP_DELETE) {
				dao.delete(object);
			} else if (operatorType == DBHandlerQueue.OP_UPDATE) {
				dao.update(object);
			} else if (operatorType == DBHandlerQueue.OP_DELETE_BEFORE_INSERT) {
				if (object != null) {
					// clearBizTable is called for the object's class before the create; if it
					// throws, the create is skipped.
					BaseApp.getInstance().clearBizTable(object.getClass());
				}
				dao.create(object);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Looks up a row by primary key. A null result means either no row has that id or the lookup
	 * failed.
	 */
	@SuppressWarnings("rawtypes")
	public static Object getEntity(Class clazz,long id) {
	    Object ret = null;
		try {
			Dao dao = BaseApp.getDao(clazz);
			ret = dao.queryForId(id);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * Same lookup as the long overload, for ids given as a String.
	 */
	@SuppressWarnings("rawtypes")
	public static Object getEntity(Class clazz,String id) {
		Object ret = null;
		try {
			Dao dao = BaseApp.getDao(clazz);
			ret = dao.queryForId(id);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}
	/**
	 * Equality on a single field through Dao.queryForEq; returns null on failure.
	 */
	@SuppressWarnings("rawtypes")
	public static List queryForEQ(Class clazz,String field,Object value) {
		List ret = null;
		try {
			Dao dao = BaseApp.getDao(clazz);
			ret = dao.queryForEq(field, value);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}
	@SuppressWarnings("rawtypes")
	public static List queryForAll(Class clazz) {
		List ret = null;
		try {
			Dao dao = BaseApp.getDao(clazz);
			ret = dao.queryForAll();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * Matches rows whose field equals any element of params; for example, field "id" with {3, 5}
	 * gives id IN (3, 5).
	 */
	@SuppressWarnings("rawtypes")
	public static List queryColumnIn(Class clazz,String field,Object[] params) {
		List ret = null;
		try {
			Dao dao = BaseApp.getDao(clazz);
			QueryBuilder builder = dao.queryBuilder();
			Where where = builder.where();
			where.in(field, params);
			ret = dao.query(builder.prepare());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}
	/**
	 * Updates only the rows whose primaryKey column equals primaryValue, setting each column/value
	 * pair from params. For example, ("name", "x", "age", 3) sets name and age in one UPDATE, and
	 * a trailing column with no value is dropped.
	 */
	@SuppressWarnings("rawtypes")
	public static void uploadColoumns(Class clazz,String primaryKey,Object primaryValue,
			Object... params) {
		try {
			Dao dao = BaseApp.getDao(clazz);
			UpdateBuilder builder = dao.updateBuilder();
			builder.where().eq(primaryKey, primaryValue);
			String column  = null;
			for(int i = 0; i < params.length; i++) {
				if (i % 2 == 0) {
					column = params[i].toString();
				} else {
					builder.updateColumnValue(column, params[i]);
				}
			}
			// Runs the UPDATE at once; the changed row count it returns is ignored.
			builder.update();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
