/*
 * Opens the SQLite database through OrmLite, caches one DAO per entity class name, and drives
 * schema setup from XML resources. While parsing, table creates, drops and truncates and column
 * additions run at once, but SQL element text is only collected in statements and run afterwards
 * by initData on one read-write connection. After a successful run the current DATABASE_VERSION is
 * stored as last_db_version, which picks the resource and filters upgrade elements on the next
 * run. clearBizTableOnExit rereads the install resource to empty tables at exit.
 */
package com.dorlaria.db;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.support.DatabaseConnection;
import com.j256.ormlite.table.TableUtils;
import com.dorlaria.R;
import com.dorlaria.app.BaseApp;
import com.dorlaria.utils.SharedPreferencesUtils;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/*
* onCreate直接交给onUpgrade处理：根据上次记录的数据库版本，选择install（新安装）或upgrade（升级）配置文件执行建表、改表和SQL语句。
 */

public class DAOHelper<T> extends OrmLiteSqliteOpenHelper {
	
	/**
	 * Each constructor call overwrites this with the newest instance.
	 */
	public static DAOHelper helper;
	
	public static String DATABASE_NAME = "xb.db";
	public static int DATABASE_VERSION = 1;
	
	/**
	 * Keyed by fully qualified class name, so getDao(Foo.class) and getDao with Foo's name string
	 * share one cached DAO.
	 */
	private HashMap<String, Dao<T, Integer>> allDao = new HashMap<String, Dao<T, Integer>>();

	public DAOHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION,R.raw.ormlite_config);
			helper =this;
	}

	@SuppressWarnings("unchecked")
	@Override
	public <D extends Dao<T, ?>, T> D getDao(Class<T> clazz) throws SQLException {
		String name = clazz.getName();
		Dao dao = allDao.get(name);
		if (null == dao) {
			dao = super.getDao(clazz);
			allDao.put(name, dao);
		}
		return (D) dao;
	}

	@SuppressWarnings("unchecked")
	public <D extends Dao<T, ?>, T> D getDao(String clazz) throws SQLException, ClassNotFoundException {
		Dao dao = allDao.get(clazz);
		if (null == dao) {
			// If the name is not a loadable class, ClassNotFoundException is thrown before
			// anything is cached.
			dao = super.getDao(Class.forName(clazz));
			allDao.put(clazz, dao);
		}
		return (D) dao;

	}

	//数据库首次创建时回调，交给onUpgrade处理
	@Override
	public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
		// The version arguments are ignored by onUpgrade, which decides from the stored
		// last_db_version instead.
		onUpgrade(database, connectionSource, 0, 0);
	}

	@Override
	public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource,
			int oldVersion, int newVersion) {
		if(statements==null)
		{
			statements = new ArrayList<>();
		}
		statements.clear();
		// A stored value of -1 means no version was ever recorded, which selects the install
		// resource even when the database file already existed.
		lastDBVersion = SharedPreferencesUtils.getInt("last_db_version", -1);
		// loadDDLXML returns null for a missing resource; then nothing runs and no version is
		// stored.
		XmlResourceParser ddls =loadDDLXML(lastDBVersion == -1?DDL_CONFIG_FILE_NEW_INSTALL:DDL_CONFIG_FILE_UPGRADE);
		if(ddls!=null)
		{
			try {
				if(lastDBVersion == -1)
					parseNewInstallConfig(ddls);
				else
					parseUpgradeConfig(database,connectionSource,ddls);
				// Runs after parsing so that collected SQL sees the tables created or altered
				// during parsing.
				initData(connectionSource);
				// This is reached only after parsing and initData finish without an XML, IO or SQL
				// error, so a failed run leaves the old stored version.
				SharedPreferencesUtils.setInt("last_db_version", DATABASE_VERSION);

			} catch (XmlPullParserException e) {
				// Parse errors are only printed and onUpgrade returns normally, whereas
				// RuntimeExceptions from createTable or initData propagate.
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}finally
			{
				// The list is dropped after each run; both onUpgrade and clearBizTableOnExit
				// create it again before use.
				if(statements !=null) {
					statements.clear();
					statements = null;
				}
			}
		}
	}

	private void initData(ConnectionSource connectionSource)
	{
		// With no list nothing runs; an empty list runs the loop zero times.
		if(statements==null||statements.size()<0) return;
		try {
			DatabaseConnection conn = connectionSource.getReadWriteConnection();
			try {
					for (String sql : statements)
						conn.executeStatement(sql, DatabaseConnection.DEFAULT_RESULT_FLAGS);
			} finally {
				// Released even when a statement throws, before the exception is wrapped below.
				connectionSource.releaseConnection(conn);
			}
		} catch (SQLException e) {
			e.printStackTrace();
			// Like a failed create, a failed statement escapes onUpgrade, so the new version is not
			// stored and the migration runs again on the next open.
			throw new RuntimeException(e);
		}
	}

	/**
	 * DDL配置文件名（res/xml下的资源名）
	 */	
	public static String DDL_CONFIG_FILE_NEW_INSTALL = "install";
	public static String DDL_CONFIG_FILE_UPGRADE = "upgrade";
	public static final String NODE_TYPE_TABLE = "TABLE";
	public static final String NODE_TYPE_FILED = "FIELD";
	public static final String NODE_TYPE_SQL = "SQL";
	public static final String OPERATION_TYPE_ADD_FIELD = "add";
	public static final String OPERATION_TYPE_DROP_TABLE = "drop";
	public static final String OPERATION_TYPE_TRUNCATE_TABLE = "truncate";
	public static final String OPERATION_TYPE_CREATE_TABLE = "create";

	/**
	 * During an upgrade parse this is advanced to the from value of each applied element.
	 */
	private int lastDBVersion = -1;
	private ArrayList<String> statements;
	
	//加载db config文件
	private XmlResourceParser loadDDLXML(String FILE_NAME) {
		// getIdentifier returns 0 when res/xml has no resource of that name.
		int resourceId = BaseApp.getApplicationInstance().getResources().getIdentifier(FILE_NAME, "xml", BaseApp.getApplicationInstance().getPackageName());
		if (resourceId > 0) {
			return BaseApp.getApplicationInstance().getResources().getXml(resourceId);
		}
		return null;
	}
	
	/**
	 * Unlike dropTable and truncateTable, failures here are rethrown and abort the whole
	 * migration.
	 */
	private void createTable(String entityClass)
	{
		try {
			TableUtils.createTable(connectionSource, Class.forName(entityClass.trim()));
		} catch (SQLException e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
	}

	//新安装
	private void parseNewInstallConfig(XmlResourceParser xml) throws XmlPullParserException, IOException{
		// Starting at -1 matches no case, so the first pass only advances the parser.
		int event = -1;
		while (event != XmlPullParser.END_DOCUMENT) {
			switch (event) {
				case XmlPullParser.START_DOCUMENT:
					break;
				case XmlPullParser.START_TAG:
					String startTag = xml.getName();
					if (NODE_TYPE_TABLE.equalsIgnoreCase(startTag)) {
						createTable(xml.getAttributeValue(null,"entityClass"));
					} else if(NODE_TYPE_SQL.equalsIgnoreCase(startTag)) {
						// nextText reads the element's text up to its end tag, so each SQL element
						// adds one statement.
						statements.add(xml.nextText());
					}
					break;
				case XmlPullParser.END_TAG:
					break;
			}
			event = xml.next();
		}

		xml.close();
	}
	//删除表
	private void dropTable(String entityClass)
	{
		try {
			// Drop errors are ignored by OrmLite and any exception is printed, so parsing carries
			// on.
			TableUtils.dropTable(connectionSource, Class.forName(entityClass.trim()), true);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	public void truncateTable(String entityClass)
	{
		try {
			TableUtils.clearTable(connectionSource, Class.forName(entityClass.trim()));
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	public void truncateTable(Class clzz)
	{
		try {
			TableUtils.clearTable(connectionSource, clzz);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	private void addFiled(SQLiteDatabase database,ConnectionSource connectionSource,String table,String filedName,String dataType)
	{
		// For table=msg, column=flag, dataType=INTEGER this runs ALTER TABLE msg ADD COLUMN flag
		// INTEGER; an execSQL failure propagates out of the parse.
		database.execSQL("ALTER TABLE "+table +" ADD COLUMN "+filedName+" "+dataType);
	}

	//db升级，执行相应的逻辑
	private void parseUpgradeConfig(SQLiteDatabase database,ConnectionSource connectionSource,XmlResourceParser xml) throws XmlPullParserException, IOException{
		int event = -1;
		while (event != XmlPullParser.END_DOCUMENT) {
			switch (event) {
				case XmlPullParser.START_DOCUMENT:
					break;
				case XmlPullParser.START_TAG:
					String startTag = xml.getName();
					// Missing from or to attributes default to -1, so elements without them, the
					// root included, are skipped whenever lastDBVersion is -1 or more.
					int from  = xml.getAttributeIntValue(null,"from",-1);
					int to =  xml.getAttributeIntValue(null,"to",-1);
					// These breaks leave only the switch; the parser still advances below.
					if(to<=lastDBVersion) break;
					if(from<lastDBVersion) break;
					// With stored version 2, an element from=2 to=3 applies; from=3 to=4 applies
					// and raises lastDBVersion to 3, after which any later from=2 element is
					// skipped, so elements must appear in ascending from order.
					lastDBVersion = from;
					if(NODE_TYPE_SQL.equalsIgnoreCase(startTag)) {
						statements.add(xml.nextText());
					} else if (NODE_TYPE_TABLE.equalsIgnoreCase(startTag)) {
						String operation = xml.getAttributeValue(null,"operation");
						if(OPERATION_TYPE_CREATE_TABLE.equalsIgnoreCase(operation))
							createTable(xml.getAttributeValue(null,"entityClass"));
						else if(OPERATION_TYPE_DROP_TABLE.equalsIgnoreCase(operation))
							dropTable(xml.getAttributeValue(null,"entityClass"));
						else if(OPERATION_TYPE_TRUNCATE_TABLE.equalsIgnoreCase(operation))
							truncateTable(xml.getAttributeValue(null,"entityClass"));
					} else if(NODE_TYPE_FILED.equalsIgnoreCase(startTag))	{
						String operation = xml.getAttributeValue(null,"operation");
						if(OPERATION_TYPE_ADD_FIELD.equalsIgnoreCase(operation))
							addFiled(database,connectionSource,xml.getAttributeValue(null,"table")
													 ,xml.getAttributeValue(null,"column"),xml.getAttributeValue(null,"dataType"));
					}
					break;
				case XmlPullParser.END_TAG:
					break;
			}
			event = xml.next();
		}
	}

	//退出时清空clearOnExit不为N的表

	public void clearBizTableOnExit() {
		if(statements==null )
		{
			statements = new ArrayList<>();
		}
		statements.clear();
		lastDBVersion = SharedPreferencesUtils.getInt("last_db_version", -1);
		// Only the install resource is read, so only tables listed there can be cleared.
		XmlResourceParser ddls =loadDDLXML(DDL_CONFIG_FILE_NEW_INSTALL);
		if(ddls==null) return;
		try {
			int event = -1;
			while (event != XmlPullParser.END_DOCUMENT) {
				switch (event) {
					case XmlPullParser.START_DOCUMENT:
						break;
					case XmlPullParser.START_TAG:
						String startTag = ddls.getName();
						if (NODE_TYPE_TABLE.equalsIgnoreCase(startTag)) {
							String className = ddls.getAttributeValue(null,"entityClass");
						    String clearOnExit = ddls.getAttributeValue(null,"clearOnExit");
							// A missing clearOnExit attribute yields null, so that table is
							// truncated; only N in any case keeps its rows.
							if(!"N".equalsIgnoreCase(clearOnExit))
								truncateTable(className);
						}
						break;
					case XmlPullParser.END_TAG:
						break;
				}
				event = ddls.next();
			}
			// Reached only when the document ends without a parse error.
			ddls.close();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}finally
		{
			if(statements !=null) {
				statements.clear();
				statements = null;
			}
		}
	}
}
