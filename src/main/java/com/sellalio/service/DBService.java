/*
 * Caches a news app's data in a local SQLite database named "sellalio_zixun" at version 1: picture
 * blobs, key/value config entries, channel and map lists, article titles and bodies, weibo
 * snapshots, offline-download choices, collections and the logged-in user. Most methods follow one
 * pattern: open the database from the helper, run one query or a short series of statements, turn
 * cursor rows into DTOs, and close the cursor and database in a finally block. Almost all
 * exceptions are caught and printed or ignored, and the method then returns a default such as
 * null, an empty list, false, 0 or an empty string, so callers cannot tell "not found" from
 * "failed". The recommend, loading-image and nav setters build an upsert from getConfigItem,
 * addConfigItem and modifyConfigItem and then store a millisecond timestamp under a matching
 * "...time" key. getNavTitle and getRecommand read those config entries back and parse them as
 * JSON.
 */
package com.sellalio.service;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.sellalio.dto.ChannelDataDto;
import com.sellalio.dto.ChannelTypeDto;
import com.sellalio.dto.Collection;
import com.sellalio.dto.ContentDto;
import com.sellalio.dto.DataTypeDto;
import com.sellalio.dto.FocusImg;
import com.sellalio.dto.NavPicDto;
import com.sellalio.dto.NavTitleDto;
import com.sellalio.dto.NavTitleItem;
import com.sellalio.dto.TitleListDto;
import com.sellalio.dto.UserInfoDto;
import com.sellalio.dto.weibo.WeiboContent;
import com.sellalio.util.DataFormatUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Most readers fetch columns by position, for example getString(2) or getBlob(3), so they depend
 * on the column order of each table. Reordering a table's columns changes what every setter
 * receives without causing any error. queryOffdownloadChannels is the only reader here that looks
 * columns up by name.
 */
public class DBService  extends SQLiteOpenHelper {
	/**
	 * A single executor is shared by every DBService instance because the field is static. getDBES
	 * creates it on first use, and nothing in this class shuts it down.
	 */
	private static ExecutorService dbes;
	public DBService(Context context) {
		// Uses the default cursor factory. Raising the version number would make the helper call
		// onUpgrade, which is empty, so no table would change.
		super(context, "sellalio_zixun", null,1);
	}
	/**
	 * Creates no tables. A new database file therefore starts with only what creckCreateTable
	 * adds.
	 */
	@Override
	public void onCreate(SQLiteDatabase sqliteDatabase) {
	}

	/**
	 * Empty, so opening a file that has a different stored version changes nothing in its schema.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase arg0, int arg1, int arg2) {
	}
	/**
	 * Creates init_datebase only when sqlite_master has no entry with that name, so a second call
	 * does nothing. In the table, followno is the autoincrementing primary key and id is a plain
	 * integer with no constraint.
	 */
	public void creckCreateTable() {
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			// A writable handle is needed because the same handle may run CREATE TABLE.
			db = this.getWritableDatabase();
			cursor = db.query("sqlite_master", new String[] { "name" },
					"name=?", new String[] { "init_datebase" }, null, null,
					null);
			// A count of zero means the name is not in the schema. Any nonzero count skips
			// creation.
			if (cursor.getCount() == 0) {
				String sql = "create table init_datebase ( id Integer, followno INTEGER primary key autoincrement )";
				db.execSQL(sql);
			}
		} catch (Exception ex) {
			// The failure is only printed. The caller gets no signal and the table may still be
			// missing.
			ex.printStackTrace();
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
			// Closing here means the next helper call opens the database again. Every method in
			// this class pays that cost once per call.
			if (db != null && db.isOpen()) {
				db.close();
			}

		}
	}
	
	
	/**
	 * 添加图片缓存
	 * 
	 * @param name
	 * @param time
	 * @param pic
	 */
	public void addPicCache(String name, String time, byte[] pic) {
		// Inserts without checking for an existing row with the same name. Calling it twice for
		// one URL stores two rows, and the name-based readers then return whichever row SQLite
		// yields first.
		SQLiteDatabase db = null;
		try {
			db = this.getWritableDatabase();
			String sql = "insert into vnews_piccache(name,time,pic) values(?,?,?)";
			// The byte array is bound as a BLOB, and getPicCacheByName reads it back from column
			// 3.
			Object args[] = { name, time, pic };
			db.execSQL(sql, args);

		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (db != null && db.isOpen()) {
				db.close();
			}
		}
	}

	/**
	 * 根据图片url更新图片缓存
	 * 
	 * @param name
	 * @param pic
	 */
	public void updatePicCache(String name, byte[] pic) {
		SQLiteDatabase db = null;
		try {
			db = this.getWritableDatabase();
			// Changes every row with this name. If no row matches, nothing changes and no row is
			// inserted, so callers that need an upsert must check hasPicCacheByName first.
			String sql = "update  vnews_piccache set pic=? where name=?";
			Object[] objects = { pic, name };
			db.execSQL(sql, objects);

		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (db != null && db.isOpen()) {
				db.close();
			}
		}
	}

	/**
	 * 获取channellistitem表ChannelName字段值
	 * 
	 * @param sectionid
	 * @return
	 */
	public String getChannelNameBySectionid(String sectionid) {
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			db = this.getWritableDatabase();
			// Uses a writable handle for a read. The first matching row decides the result when
			// several rows share a sectionid.
			cursor = db.query("vnews_channellistitem", null, "sectionid=?",
					new String[] { sectionid }, null, null, null);
			cursor.moveToFirst();
			if (!cursor.isAfterLast()) {
				// Column 2 is the title column in the order that addChannelItem inserts. Returning
				// here still runs the finally block, so the cursor and database are closed.
				return cursor.getString(2);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
			if (db != null && db.isOpen()) {
				db.close();
			}
		}
		// Returned both when no row matches and when the query throws.
		return "";
	}

	/**
	 * 根据图片url删除图片缓存
	 * 
	 * @param name
	 */

	public Boolean deletePicCacheByName(String name) {
		SQLiteDatabase db = null;
		try {
			db = this.getWritableDatabase();
			String sql = "delete from vnews_piccache where name=?";
			Object[] objects = { name };
			db.execSQL(sql, objects);
			// Returns true whenever the statement ran, even if no row matched. False only means an
			// exception occurred.
			return true;
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (db != null && db.isOpen()) {
				db.close();
			}
		}
		return false;
	}

	/**
	 * 根据name判断是否还有数据
	 * 
	 * @param name
	 * @return
	 */
	public boolean hasPicCacheByName(String name) {
		boolean p = false;
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			// The same test, moveToFirst followed by isAfterLast, is used for emptiness across
			// this class. On a cursor with zero rows, moveToFirst fails and isAfterLast is true.
			db = this.getReadableDatabase();
			cursor = db.query("vnews_piccache", null, "name=?",
					new String[] { name }, null, null, null);
			cursor.moveToFirst();
			if (!cursor.isAfterLast()) {
				p = true;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
			if (db != null && db.isOpen()) {
				db.close();
			}
		}
		return p;
	}

	/**
	 * 根据图片url获取图片
	 * 
	 * @param name
	 * @return
	 */
	public byte[] getPicCacheByName(String name) {
		// Stays null when there is no match or the query fails. Callers should treat null as a
		// cache miss.
		byte[] pic = null;
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			db = this.getReadableDatabase();
			cursor = db.query("vnews_piccache", null, "name=?",
					new String[] { name }, null, null, null);
			cursor.moveToFirst();
			if (!cursor.isAfterLast()) {
				// Column 3 is the pic BLOB, after id, name and time.
				pic = cursor.getBlob(3);
				cursor.moveToNext();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
			if (db != null && db.isOpen()) {
				db.close();
			}
		}
		return pic;
	}
	
	/**
	 * 根据item值，移除config表中的记录
	 * 
	 * @param item
	 */
	public void removeConfigItem(String item) {
		SQLiteDatabase db = null;
		try {
			db = this.getWritableDatabase();
			// Removes every row with this item key. removeConfigItem("userinfo") would also clear
			// the login stored by addUserInfo, because both use the same table.
			db.delete("vnews_sysconfig", "item=?", new String[] { item });
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (db != null && db.isOpen()) {
				db.close();
			}
		}
	}
	
	/**
	 * 插入config表中的记录
	 * 
	 * @param item
	 * @param value
	 */
	public synchronized void addConfigItem(String item, String value) {
		// Synchronized so that another synchronized method on this instance cannot interleave
		// between the delete and the insert. Other instances are not locked.
		SQLiteDatabase db = null;
		try {
			db = this.getWritableDatabase();
			// Deleting first keeps one row per item when the value is written through this method.
			// Example: two calls for "navconfig" leave only the second value.
			db.delete("vnews_sysconfig", "item=?", new String[] { item });

			String sql = "insert into vnews_sysconfig(item,value) values(?,?)";
			db.execSQL(sql, new Object[] { item, value });

		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (db != null && db.isOpen()) {
				db.close();
			}
		}
	}

	/**
	 * 修改config表中的记录
	 * 
	 * @param item
	 * @param value
	 */
	public void modifyConfigItem(String item, String value) {
		SQLiteDatabase db = null;
		try {
			db = this.getWritableDatabase();
			// Changes only rows that already exist. With no row for the item, nothing is written,
			// which is why the set* methods check getConfigItem before choosing between add and
			// modify.
			String sql = " update vnews_sysconfig set value=? where item=?";
			db.execSQL(sql, new Object[] { value, item });
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (db != null && db.isOpen()) {
				db.close();
			}
		}
	}

	/**
	 * 根据item获取系统配置表中的数据
	 * 
	 * @param item
	 * @return
	 */
	public synchronized String getConfigItem(String item) {
		// Null means either that the item is missing or that the read failed. The set* methods
		// treat both cases as missing and insert.
		String value = null;
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			db = this.getReadableDatabase();
			cursor = db.query("vnews_sysconfig", null, "item=?",
					new String[] { item }, null, null, null);
			cursor.moveToFirst();
			if (!cursor.isAfterLast()) {
				// Column 2 holds the value after id and item. getUserInfo reads the same position.
				value = cursor.getString(2);
				cursor.moveToNext();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			// The nested try stops an exception during close from leaving this method, so the
			// value already read is still returned.
			try {
				if (cursor != null && !cursor.isClosed()) {
					cursor.close();
				}
				if (db != null && db.isOpen()) {
					db.close();
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		return value;
	}

	/**
	 * 插入频道列表项
	 * 
	 * @param sectiontype
	 * @param title
	 * @param pic
	 * @param sectionId
	 * @param type
	 * @param time
	 */
	public void addChannelItem(String sectiontype, String title, String pic,
			String sectionId, String type, String time) {
		// Every value, including time, is bound as given. No duplicate check is done on sectionid.
		SQLiteDatabase db = null;
		try {
			db = this.getWritableDatabase();
			String sql = "insert into vnews_channellistitem(sectiontype,title,pic,sectionid,type,time) values(?,?,?,?,?,?)";
			db.execSQL(sql, new Object[] { sectiontype, title, pic, sectionId,
					type, time });
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (db != null && db.isOpen()) {
				db.close();
			}
		}

	}

	/**
	 * 根据section 查询数据
	 * 
	 * @param sectionId
	 * @return
	 */
	public ChannelDataDto getChannelItem(String sectionId) {
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			db = this.getReadableDatabase();
			// Reads only the first row for the sectionid and returns it from inside the try. The
			// finally block still closes the cursor and database.
			cursor = db.query("vnews_channellistitem", null, "sectionid =?",
					new String[] { sectionId }, null, null, null);
			cursor.moveToFirst();
			if (!cursor.isAfterLast()) {
				ChannelDataDto dataType = new ChannelDataDto();
				// Column map: 0 id, 2 title, 3 pic, 4 sectionid, 5 type, 6 time, 7 url. Column 1,
				// sectiontype, is not read.
				dataType.setId(cursor.getString(0));
				dataType.setName(cursor.getString(2));
				dataType.setImgPic(cursor.getString(3));
				dataType.setSectionId(cursor.getString(4));
				dataType.setTime(cursor.getString(6));
				dataType.setType(cursor.getString(5));
				dataType.setUrl(cursor.getString(7));
				return dataType;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
			if (db != null && db.isOpen()) {
				db.close();
			}
		}
		return null;
	}
	
	/**
	 * Based on sectiontype to query vnews_channellistitem
	 * 
	 * @param sectionType
	 * @return
	 */
	public List getChannelListItemList(String sectionType) {
		List list = new ArrayList();
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			db = this.getReadableDatabase();
			// Rows are ordered by the time column. Any exception is swallowed and the list built
			// so far is returned, which may be empty or partial.
			cursor = db.query("vnews_channellistitem", null, "sectiontype=?",
					new String[] { sectionType }, null, null, "time");

			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				ChannelDataDto dataType = new ChannelDataDto();
				dataType.setId(cursor.getString(0));
				dataType.setName(cursor.getString(2));
				dataType.setImgPic(cursor.getString(3));
				dataType.setSectionId(cursor.getString(4));
				dataType.setTime(cursor.getString(6));
				dataType.setType(cursor.getString(5));
				dataType.setUrl(cursor.getString(7));
				list.add(dataType);
				cursor.moveToNext();
			}
		} catch (Exception ex) {
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
			if (db != null && db.isOpen()) {
				db.close();
			}
		}
		return list;
	}
	
	/**
	 * 根据id获取channellistitem表type字段值
	 * 
	 * @param id
	 * @return
	 */
	public int getChannelType(String id){
		SQLiteDatabase db = null;
		Cursor cursor = null;
		 try{
			 db = this.getWritableDatabase();
			 // Matches on the id column and reads column 5, type, as an int. A row whose type is 0
			 // and a missing row both give 0.
			 cursor = db.query("vnews_channellistitem", null, "id=?", new String[] { id }, null, null, null);
			 cursor.moveToFirst();
			 if(!cursor.isAfterLast()){
				 return cursor.getInt(5);
			 }
		 }catch(Exception ex){
				ex.printStackTrace();
			}finally{
				if(cursor != null&& !cursor.isClosed()){cursor.close();}
				if(db != null&& db.isOpen()){db.close();}
			}
		return 0;
	}
	/**
	 * 根据sectionid获取channeltype表中第4列的值
	 * 
	 * @param sectionid
	 * @return
	 */
	public int getChannelTypeId(String sectionid){
		SQLiteDatabase db = null;
		Cursor cursor = null;
		 try{
			 db = this.getWritableDatabase();
			 // Reads column 3 of vnews_channeltype. As in the other int lookups, 0 also stands for
			 // "not found" and "failed".
			 cursor = db.query("vnews_channeltype", null, "sectionid=?", new String[] { sectionid }, null, null, null);
			 cursor.moveToFirst();
			 if(!cursor.isAfterLast()){
				 return cursor.getInt(3);
			 }
		 }catch(Exception ex){
				ex.printStackTrace();
			}finally{
				if(cursor != null&& !cursor.isClosed()){cursor.close();}
				if(db != null&& db.isOpen()){db.close();}
			}
		return 0;
	}
	
	/**
	 * 根据sectionid获取channellistitem表type字段值
	 * 
	 * @param sectionid
	 * @return
	 */
	public int getChannelTypeBySectionid(String sectionid){
		SQLiteDatabase db = null;
		Cursor cursor = null;
		 try{
			 db = this.getWritableDatabase();
			 // Same lookup as getChannelType but keyed by sectionid. Like the other lookups, it
			 // opens a writable handle for a read.
			 cursor = db.query("vnews_channellistitem", null, "sectionid=?", new String[] { sectionid }, null, null, null);
			 cursor.moveToFirst();
			 if(!cursor.isAfterLast()){
				 return cursor.getInt(5);
			 }
		 }catch(Exception ex){
				ex.printStackTrace();
			}finally{
				if(cursor != null&& !cursor.isClosed()){cursor.close();}
				if(db != null&& db.isOpen()){db.close();}
			}
		return 0;
	}
	
	/**
	 * 根据sectionid查询 vnews_channeltype 中的一项，出错时返回null
	 * 
	 * @param typeId
	 * @return
	 */
	public ChannelTypeDto getChannelTypeIdDto(String typeId) {
		// The DTO is created before the query. When no row matches, an empty DTO is returned, not
		// null. Null comes only from an exception.
		ChannelTypeDto dataType = new ChannelTypeDto();
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			db = this.getReadableDatabase();
			// With several rows for the sectionid, the one that sorts first by time is used.
			cursor = db.query("vnews_channeltype", null, "sectionid=?",
					new String[] { typeId }, null, null, "time");

			cursor.moveToFirst();
			if (!cursor.isAfterLast()) {
				dataType.setTypeId(cursor.getString(1));
				dataType.setTypeName(cursor.getString(2));
				dataType.setIconName(cursor.getString(5));
				cursor.moveToNext();
			}
		} catch (Exception ex) {
			// Returning from the catch still runs the finally block, so the cursor and database
			// are closed.
			return null;
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
			if (db != null && db.isOpen()) {
				db.close();
			}
		}
		return dataType;
	}
	
	public List getChannelTypeIdList() {
		List list = new ArrayList();
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			db = this.getReadableDatabase();
			// Returns every channel type ordered by time. Unlike getChannelTypeIdDto, it also
			// fills typeDesc from column 4.
			cursor = db.query("vnews_channeltype", null, "",
					null, null, null, "time");

			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				ChannelTypeDto dataType = new ChannelTypeDto();
				dataType.setTypeId(cursor.getString(1));
				dataType.setTypeName(cursor.getString(2));
				dataType.setIconName(cursor.getString(5));
				dataType.setTypeDesc(cursor.getString(4));
				list.add(dataType);
				cursor.moveToNext();
			}
		} catch (Exception ex) {
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
			if (db != null && db.isOpen()) {
				db.close();
			}
		}
		return list;
	}

	/**
	 * 清除频道数据中的内容
	 */
	public void removeAllChannel() {
		SQLiteDatabase db = null;
		try {
			db = this.getWritableDatabase();
			// The channel-type table is cleared before the list-item table, and each delete is its
			// own statement.
			db.delete("vnews_channeltype", null, null);
			db.delete("vnews_channellistitem", null, null);
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (db != null && db.isOpen()) {
				db.close();
			}
		}
	}

	/**
	 * 清除今天之前的图片数据
	 */
	public void clearPicOldData() {
		// The cutoff comes from DataFormatUtil's formatting of the current date.
		String nowtime = DataFormatUtil.getInstance().getDate(new Date());
		SQLiteDatabase db = null;
		try {
			db = this.getWritableDatabase();
			// Removes picture rows whose time is at least 1 and below the cutoff. The cutoff text
			// is placed straight into the clause rather than bound as an argument, so how it
			// compares depends on that text.
			db.delete("vnews_piccache", "time>=1 and time <" + nowtime, null);
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (db != null && db.isOpen()) {
				db.close();
			}
		}
	}
	
	/**
	 * 清空Map表
	 */
	public void removeMap() {
		SQLiteDatabase db = null;
		try {
			db = this.getWritableDatabase();
			// Empties the whole map table. Errors are ignored without printing.
			db.delete("vnews_map", null, null);
		} catch (Exception ex) {
		} finally {
			if (db != null && db.isOpen()) {
				db.close();
			}
		}
	}

	public List selectMapItemByforum() {
		List list = new ArrayList();
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			db = this.getReadableDatabase();
			// Selects map rows of type 3 in followno order. followno is the position set by
			// insertMapItem and updateMapItem.
			cursor = db.query("vnews_map", null, "type=3", null, null, null,
					"followno");
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				DataTypeDto dataType = new DataTypeDto();
				// Unlike the other map readers, this one takes id from column 0. The others copy
				// sectionid from column 1 into both id and sectionid.
				dataType.setId(cursor.getString(0));
				dataType.setSectionid(cursor.getString(1));
				dataType.setType(cursor.getString(2));
				dataType.setPic(cursor.getString(3));
				dataType.setName(cursor.getString(4));
				dataType.setUrl(cursor.getString(7));
				list.add(dataType);
				cursor.moveToNext();
			}
		} catch (Exception ex) {
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
			if (db != null && db.isOpen()) {
				db.close();
			}
		}
		return list;
	}
	/**
	 * 查询频道列表项
	 * @return
	 */
	public List selectMapItem() {
		List list = new ArrayList();
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			db = this.getReadableDatabase();
			// No filter, so every map row is returned, ordered by followno.
			cursor = db.query("vnews_map", null, null, null, null, null,
					"followno");
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				DataTypeDto dataType = new DataTypeDto();
				// id and sectionid both receive column 1, the sectionid value.
				dataType.setId(cursor.getString(1));
				dataType.setSectionid(cursor.getString(1));
				dataType.setType(cursor.getString(2));
				dataType.setPic(cursor.getString(3));
				dataType.setName(cursor.getString(4));
				dataType.setUrl(cursor.getString(7));
				list.add(dataType);
				cursor.moveToNext();
			}
		} catch (Exception ex) {
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
			if (db != null && db.isOpen()) {
				db.close();
			}
		}
		return list;
	}
	
	/**
	 * 查询频道列表项，不包括新浪微博
	 * @return
	 */
	public List selectMapItemExcludeSinaWeiBo() {
		List list = new ArrayList();
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			db = this.getReadableDatabase();
			// Keeps every map row whose type is not 2, in followno order.
			cursor = db.query("vnews_map", null, "type!=2", null, null, null,
					"followno");
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				DataTypeDto dataType = new DataTypeDto();
				dataType.setId(cursor.getString(1));
				dataType.setSectionid(cursor.getString(1));
				dataType.setType(cursor.getString(2));
				dataType.setPic(cursor.getString(3));
				dataType.setName(cursor.getString(4));
				dataType.setUrl(cursor.getString(7));
				list.add(dataType);
				cursor.moveToNext();
			}
		} catch (Exception ex) {
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
			if (db != null && db.isOpen()) {
				db.close();
			}
		}
		return list;
	}
	
	
	public List selectMapItem4InfoChannel() {
			List list = new ArrayList();
			SQLiteDatabase db = null;
			Cursor cursor = null;
			try {
				db = this.getReadableDatabase();
				// The concatenation produces "type==0". SQLite treats == as equality, so only type
				// 0 rows are returned.
				cursor = db.query("vnews_map", null, "type==" + "0", null, null,
						null, "followno");
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					DataTypeDto dataType = new DataTypeDto();
					dataType.setId(cursor.getString(1));
					dataType.setSectionid(cursor.getString(1));
					dataType.setType(cursor.getString(2));
					dataType.setPic(cursor.getString(3));
					dataType.setName(cursor.getString(4));
					dataType.setUrl(cursor.getString(7));
					list.add(dataType);

					cursor.moveToNext();
				}

			} catch (Exception ex) {
			} finally {
				if (cursor != null && !cursor.isClosed()) {
					cursor.close();
				}
				if (db != null && db.isOpen()) {
					db.close();
				}
			}
			return list;
		}

	/**
	 * 查询整张Map表
	 * @return
	 */
	public List selectMapItem4ChannelSelect(){
		List list = new ArrayList();
		SQLiteDatabase db = null;
		Cursor cursor = null;
			try {
				db = this.getReadableDatabase();
				// Same rows and order as selectMapItem, but mapped into ChannelDataDto. Here id
				// comes from column 0 and sectionid from column 1.
				cursor = db.query("vnews_map", null, null, null, null,
						null, "followno");
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					ChannelDataDto dataType = new ChannelDataDto();
					dataType.setId(cursor.getString(0));
					dataType.setName(cursor.getString(4));
					dataType.setImgPic(cursor.getString(3));
					dataType.setSectionId(cursor.getString(1));
					dataType.setUrl(cursor.getString(7));
					list.add(dataType);
					cursor.moveToNext();
				}

			} catch (Exception ex) {
			} finally {
				if (cursor != null && !cursor.isClosed()) {
					cursor.close();
				}
				if (db != null && db.isOpen()) {
					db.close();
				}
			}
			return list;
			
	}

	/**
	 * 判断sectionid，是否在map表中
	 * 
	 * @param sectionId
	 * @return
	 */
	public boolean hasMapItem(String sectionId) {
		// A null or blank sectionid returns false at once, without opening the database.
		if (sectionId == null || sectionId.trim().equals("")) {
			return false;
		}
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			db = this.getReadableDatabase();
			// count(1) always yields exactly one row, so the answer depends only on whether that
			// count is above zero.
			cursor = db
					.rawQuery(
							"select count(1) as number from vnews_map where sectionid=?",
							new String[] { sectionId });
			cursor.moveToFirst();
			if (!cursor.isAfterLast()) {
				int num = cursor.getInt(0);
				if (num > 0) {
					return true;
				}
			}
		} catch (Exception ex) {
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
			if (db != null && db.isOpen()) {
				db.close();
			}
		}
		return false;
	}

	public int selectMapItemNumber() {
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			db = this.getReadableDatabase();
			// The count comes from a single aggregate row. Zero is returned both for an empty
			// table and for a failed query.
			cursor = db.rawQuery("select count(1) as number from vnews_map",
					null);
			cursor.moveToFirst();
			if (!cursor.isAfterLast()) {
				int num = cursor.getInt(0);
				return num;
			}
		} catch (Exception ex) {
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
			if (db != null && db.isOpen()) {
				db.close();
			}
		}
		return 0;
	}

	public void insertMapItem(String sectionid, String type, String pic,
			String name, String url, int number) {
		SQLiteDatabase db = null;
		try {
			db = this.getWritableDatabase();
			// The argument array follows the SQL column order, not the parameter order. number
			// goes to followno in the fifth slot and url is last. Example:
			// insertMapItem("12","0",pic,"News",url,3) stores followno 3.
			String sql = "insert into vnews_map(sectionid,type,pic,name,followno,url) values(?,?,?,?,?,?)";
			db.execSQL(sql, new Object[] { sectionid, type, pic, name, number,
					url });
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (db != null && db.isOpen()) {
				db.close();
			}
		}
	}

	public void updateMapItem(String sectionid, String followNo) {
		SQLiteDatabase db = null;
		try {
			db = this.getWritableDatabase();
			// SQLite identifiers ignore case, so followNo matches the followno column that the
			// readers sort by. Every row with the sectionid gets the new position.
			String updateSQL = "update vnews_map set followNo =? where sectionid=?";
			db.execSQL(updateSQL, new Object[] { followNo, sectionid });
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (db != null && db.isOpen()) {
				db.close();
			}
		}
	}

	public void removeMapItem(String sectionid) {
		SQLiteDatabase db = null;
		try {
			db = this.getWritableDatabase();
			// Deletes by sectionid. Errors are silently ignored.
			db.delete("vnews_map", "sectionid=?", new String[] { sectionid });
		} catch (Exception ex) {
		} finally {
			if (db != null && db.isOpen()) {
				db.close();
			}
		}

	}

	public void removePicCache() {
		SQLiteDatabase db = null;
		try {
			db = this.getWritableDatabase();
			// Deletes every picture row except the one whose id equals the fixed value in the
			// clause.
			db.delete("vnews_piccache", "id!=" + 321, null);
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (db != null && db.isOpen()) {
				db.close();
			}
		}
	}

	public void removeMapItem() {
		SQLiteDatabase db = null;
		try {
			db = this.getWritableDatabase();
			// Same effect as removeMap: the whole map table is emptied and errors are ignored.
			db.delete("vnews_map", null, null);
		} catch (Exception ex) {
		} finally {
			if (db != null && db.isOpen()) {
				db.close();
			}
		}

	}

	public void clearContentItem() {
		SQLiteDatabase db = null;
		try {
			db = this.getWritableDatabase();

			// Empties every cached article body across all channel types.
			db.delete("vnews_content", null, null);
		} catch (Exception ex) {
		} finally {
			if (db != null && db.isOpen()) {
				db.close();
			}
		}
	}

	public void insertTitleItem(List<TitleListDto> titleItemList) {
		SQLiteDatabase db = null;
		try {
			db = this.getWritableDatabase();
			// Each item is inserted as its own statement with no surrounding transaction. If one
			// insert throws, earlier rows stay and the remaining items are skipped.
			for (int i = 0; i < titleItemList.size(); i++) {
				TitleListDto titleDto = titleItemList.get(i);
				String sql = "insert into vnews_title(itemid,typeid,title,pic,context,datetime,localdatetime,isread,adtype,adchannelid,adcontentid) values(?,?,?,?,?,?,?,?,?,?,?)";
				// All eleven values are bound as strings. localdatetime is the current time in
				// milliseconds and isread starts as "0". No duplicate check is made on itemid.
				String[] args = { String.valueOf(titleDto.getId()), titleDto.getTypeid(),
						titleDto.getTitle(), titleDto.getPic(),
						titleDto.getDescription(), titleDto.getDateTimeString(),
						String.valueOf(new Date().getTime()), "0", titleDto.getAdtype(),
						titleDto.getAdchannelid(), titleDto.getAdcontentid() };
				db.execSQL(sql, args);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (db != null && db.isOpen()) {
				db.close();
			}
		}
	}
	public void insertTitleItem_new(List<TitleListDto> titleItemList) {
		SQLiteDatabase db = null;
		
		try {
			db = this.getWritableDatabase();
			for (int i = 0; i < titleItemList.size(); i++) {
				TitleListDto titleDto = titleItemList.get(i);
				String sql;
				// Each item first counts rows with the same itemid. That query always returns one
				// row, so the loop below runs once per item.
				Cursor cursor = db.rawQuery("select count(id) c from vnews_title where itemid=?  ", new String[] { String.valueOf( titleDto.getId()) });
				if (cursor != null && !cursor.isClosed()) {
						
						while (cursor.moveToNext()) {
							int countIndex = cursor.getColumnIndex("c");
							int count = cursor.getInt(countIndex);
							// Inserts only when no row with this itemid exists. Example: a list
							// with itemids 5 and 5 inserts the first item; the second count then
							// sees 1 on the same connection and skips it.
							if(count==0){
							// isread is written as the literal 0, so the argument array has ten
							// values for the ten placeholders.
							sql = "insert into vnews_title(itemid,typeid,title,pic,context,datetime,localdatetime,isread,adtype,adchannelid,adcontentid) values(?,?,?,?,?,?,?,0 ,?,?,?)";
							db.execSQL(sql, new Object[] { titleDto.getId(), titleDto.getTypeid(), titleDto.getTitle(), titleDto.getPic(), titleDto.getDescription(), titleDto.getDateTimeString(), String.valueOf( new Date().getTime()), titleDto.getAdtype(), titleDto.getAdchannelid(), titleDto.getAdcontentid() });
							}
						}
						// The cursor is closed inside the loop so each item's count cursor is
						// released before the next query.
						cursor.close();
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (db != null && db.isOpen()) {
				db.close();
			}
		}
	}
	/**
	 * 读取config的recommand,更新recommand
	 * 
	 * @param json
	 */
	public void setRecommand(String json) {
		// Upsert in two steps. A null from getConfigItem leads to addConfigItem, and any other
		// value leads to modifyConfigItem. Each helper call opens and closes the database on its
		// own, so the whole sequence is not atomic.
		String config = getConfigItem("recommandconfig");
		if (config == null) {
			addConfigItem("recommandconfig", json);
		} else {
			modifyConfigItem("recommandconfig", json);
		}
		String configtime = getConfigItem("recommandconfigtime");
		Date nowDate = new Date();
		long nowtime = nowDate.getTime();

		// The companion "recommandconfigtime" entry records when the config was last written, as
		// milliseconds since the epoch.
		if (configtime == null) {
			addConfigItem("recommandconfigtime", String.valueOf(nowtime));
		} else {
			modifyConfigItem("recommandconfigtime", String.valueOf(nowtime));
		}
	}
	/**
	 * 读取config的loadingimg,更新loadingimg
	 * 
	 * @param json
	 */
	public void setLoadImg(String json) {
		// Same two-step upsert as setRecommand, using the loadingimgconfig keys.
		String config = getConfigItem("loadingimgconfig");
		if (config == null) {
			addConfigItem("loadingimgconfig", json);
		} else {
			modifyConfigItem("loadingimgconfig", json);
		}
		String configtime = getConfigItem("loadingimgconfigtime");
		Date nowDate = new Date();
		long nowtime = nowDate.getTime();

		if (configtime == null) {
			addConfigItem("loadingimgconfigtime", String.valueOf(nowtime));
		} else {
			modifyConfigItem("loadingimgconfigtime", String.valueOf(nowtime));
		}
	}

	/**
	 * 读取config页面的nav,更新nav
	 * 
	 * @param json
	 */
	public void setNavTitle(String json) {
		// Same pattern for the nav config. getNavTitle later reads navconfigtime into the item's
		// time.
		String navconfig = getConfigItem("navconfig");
		if (navconfig == null) {
			addConfigItem("navconfig", json);
		} else {
			modifyConfigItem("navconfig", json);
		}
		String navconfigtime = getConfigItem("navconfigtime");
		Date nowDate = new Date();
		long nowtime = nowDate.getTime();
		if (navconfigtime == null) {
			addConfigItem("navconfigtime", String.valueOf(nowtime));
		} else {
			modifyConfigItem("navconfigtime", String.valueOf(nowtime));
		}

	}

	/**
	 * 获取recommand数据
	 * 
	 * @return
	 */
	public Map getRecommand() {
		Map recommandMap = new HashMap();
		String recommandconfig = getConfigItem("recommandconfig");
		// An absent or whitespace-only config returns an empty map instead of calling the parser.
		if (recommandconfig == null || recommandconfig.trim().equals("")) {
			return recommandMap;
		}
		// Parsing is handed to DataService.getRecommendJSON, and its result replaces the empty
		// map.
		recommandMap = DataService.getRecommendJSON(recommandconfig);
		return recommandMap;
	}

	/**
	 * 获取nav导航
	 * 
	 * @return
	 */
	public NavTitleItem getNavTitle() {
		List navtitleList = new ArrayList();
		List navPicList = new ArrayList();
		String navconfig = getConfigItem("navconfig");
		// Null here means no nav config has been stored yet.
		if (navconfig == null) {
			return null;
		} else {
			String navtime = getConfigItem("navconfigtime");
			try {
				JSONObject obj = new JSONObject(navconfig);
				// org.json's getJSONArray throws when "nav" is missing or not an array. That
				// exception reaches the catch below, which returns null.
				JSONArray navTitleArray = obj.getJSONArray("nav");
				if (navTitleArray != null) {
					// The title list comes from these fixed entries, not from the contents of the
					// "nav" array. The array only needs to be present.
					NavTitleDto navtitle = new NavTitleDto("233", "本地", "1", "0");
					NavTitleDto navtitle2 = new NavTitleDto("30", "国内",
							"0", "0");
					NavTitleDto navtitle3 = new NavTitleDto("55", "国际",
							"0", "0");
					NavTitleDto navtitle16 = new NavTitleDto("18", "娱乐",
							"0", "0");
					NavTitleDto navtitle17 = new NavTitleDto("31", "体育",
							"0", "0");
					NavTitleDto navtitle18 = new NavTitleDto("45", "军事",
							"0", "0");
					navtitleList.add(navtitle);
					navtitleList.add(navtitle2);
					navtitleList.add(navtitle3);
					navtitleList.add(navtitle16);
					navtitleList.add(navtitle17);
					navtitleList.add(navtitle18);
				}

				JSONArray focusImgArray = obj.getJSONArray("focusImg");
				if (focusImgArray != null) {
					// Each focusImg element must have string id, sectionid, title and img fields.
					// One missing field throws, and the whole method returns null.
					for (int i = 0; i < focusImgArray.length(); i++) {
						String id = focusImgArray.getJSONObject(i).getString(
								"id");
						String sectionid = focusImgArray.getJSONObject(i)
								.getString("sectionid");
						String title = focusImgArray.getJSONObject(i)
								.getString("title");
						String img = focusImgArray.getJSONObject(i).getString(
								"img");
						NavPicDto navtitle = new NavPicDto(id, sectionid,
								title, img);
						navPicList.add(navtitle);
					}
				}
			} catch (Exception ex) {
				ex.printStackTrace();
				return null;
			}
			NavTitleItem item = new NavTitleItem();
			item.setNavPicList(navPicList);
			item.setNavTitleList(navtitleList);
			// navtime may be null when navconfig exists without its time entry.
			item.setTime(navtime);
			return item;
		}
	}

	public List selectTitleItem(String sectionid, int num) {
		List list = new ArrayList();
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			db = this.getReadableDatabase();
			// No ORDER BY, so which rows come first is up to SQLite.
			cursor = db.query("vnews_title", null, "typeid=?",
					new String[] { sectionid }, null, null, null);
			cursor.moveToFirst();
			// Returns at most num rows. Example: num 3 with 5 matching rows gives 3 DTOs, and num
			// 0 or less gives an empty list.
			while (!cursor.isAfterLast() && num > 0) {
				TitleListDto titleDto = new TitleListDto();
				// Column 1 is itemid, read as an int. The table's own id in column 0 is not read.
				titleDto.setId(cursor.getInt(1));
				titleDto.setTypeid(cursor.getString(2));
				titleDto.setTitle(cursor.getString(3));
				titleDto.setPic(cursor.getString(4));
				titleDto.setDescription(cursor.getString(5));
				titleDto.setDateTime(cursor.getString(6));
				titleDto.setLocalDateTime(cursor.getString(7));
				// isread is read as text, matching the "0" written by both title insert methods.
				titleDto.setIsread(cursor.getString(8));
				titleDto.setAdtype(cursor.getString(9));
				titleDto.setAdchannelid(cursor.getString(10));
				titleDto.setAdcontentid(cursor.getString(11));
				list.add(titleDto);
				cursor.moveToNext();
				num--;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			try {
				if (cursor != null && !cursor.isClosed()) {
					cursor.close();
				}
				if (db != null && db.isOpen()) {
					db.close();
				}
			} catch (Exception exs) {
			}
		}
		return list;

	}

	/**
	 * 根据itemid，查找一个item列表标题对象
	 * 
	 * @param itemid
	 * @return
	 */
	public TitleListDto selectOneTitleById(String itemid) {
		TitleListDto titleDto = null;
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			db = this.getReadableDatabase();
			cursor = db.query("vnews_title", null, "itemid=?",
					new String[] { itemid }, null, null, null);
			cursor.moveToFirst();
			// Only the first row with this itemid is mapped. Without a match, or after a swallowed
			// exception, the result is null.
			if (!cursor.isAfterLast()) {
				titleDto = new TitleListDto();
				titleDto.setId(cursor.getInt(1));
				titleDto.setTypeid(cursor.getString(2));
				titleDto.setTitle(cursor.getString(3));
				titleDto.setPic(cursor.getString(4));
				titleDto.setDescription(cursor.getString(5));
				titleDto.setDateTime(cursor.getString(6));
				titleDto.setLocalDateTime(cursor.getString(7));
				titleDto.setIsread(cursor.getString(8));
				titleDto.setAdtype(cursor.getString(9));
				titleDto.setAdchannelid(cursor.getString(10));
				titleDto.setAdcontentid(cursor.getString(11));
			}
		} catch (Exception ex) {
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
			if (db != null && db.isOpen()) {
				db.close();
			}
		}
		return titleDto;
	}

	/**
	 * 判断content里是否有此元素
	 * 
	 * @param channelType
	 * @param sectionid
	 * @return
	 */
	public boolean hasSelectContent(String channelType, String sectionid) {
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			db = this.getReadableDatabase();
			// sectionid is bound to typeid and channelType to channeltype. The parameter order is
			// the reverse of the placeholder order.
			cursor = db.query("vnews_content", null, "typeid=? and channeltype=?",
					new String[] { sectionid, channelType }, null, null, null);
			cursor.moveToFirst();
			if (!cursor.isAfterLast()) {
				return true;
			}
		} catch (Exception ex) {

		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
			if (db != null && db.isOpen()) {
				db.close();
			}
		}
		return false;

	}

	public ContentDto selectContext(String channelType, String contentid) {
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			db = this.getReadableDatabase();
			// contentid is matched against typeid, the column insertContent fills from getId.
			cursor = db.query("vnews_content", null, "typeid=? and channeltype=?",
					new String[] { contentid, channelType }, null, null, null);
			cursor.moveToFirst();
			ContentDto content = null;
			if (!cursor.isAfterLast()) {
				content = new ContentDto();
				content.setChanneltype(cursor.getString(1));
				content.setId(cursor.getString(2));
				content.setPreId(cursor.getString(3));
				content.setNextId(cursor.getString(4));
				content.setTitle(cursor.getString(5));
				content.setContent(cursor.getString(6));
				content.setTime(cursor.getString(7));
				content.setSource(cursor.getString(8));
				content.setLinkcontent(cursor.getString(9));

				content.setOldTypeid(cursor.getString(10));
				// Columns 11 to 13 are written only by insertContent. Rows from insertContent_new
				// leave them unset.
				content.setFromOffdownload(cursor.getInt(11));
				content.setExpandReadString(cursor.getString(12));
				content.setShareImageUrl(cursor.getString(13));
				return content;
			}
		} catch (Exception ex) {

		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
			if (db != null && db.isOpen()) {
				db.close();
			}
		}
		return null;

	}

	/**
	 * 移除微博缓存数据
	 * 
	 * @param sectionid
	 */
	public void removeWeiBoData(String sectionid) {
		SQLiteDatabase db = null;
		try {
			db = this.getWritableDatabase();
			db.delete("vnews_weibo", "channelId=?", new String[] { sectionid });
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (db != null && db.isOpen()) {
				db.close();
			}
		}
	}
	public WeiboContent getWeiBoData(String channelId) {
		// Always returns a non-null object. When no row exists, its fields stay at their defaults
		// and channelId is not set.
		WeiboContent content = new WeiboContent();
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			db = this.getReadableDatabase();
			cursor = db
					.query("vnews_weibo", null, "channelId=?", new String[] { channelId },
							null, null, null);
			cursor.moveToFirst();
			if (!cursor.isAfterLast()) {
				content.setChannelId(channelId);
				// Column 1 holds the stored text and column 2 the millisecond time written by
				// insertWeiBo.
				content.setContent(cursor.getString(1));
				content.setTime(cursor.getString(2));
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
			if (db != null && db.isOpen()) {
				db.close();
			}
		}
		return content;
	}

	/**
	 * 插入微博缓存数据，先移除该频道的旧数据
	 * 
	 * @param channelId
	 * @param content
	 */

	public void insertWeiBo(String channelId, String content) {
		SQLiteDatabase db = null;
		try {
			db = this.getWritableDatabase();
			// Deleting before inserting keeps one cached row per channelId.
			db.delete("vnews_weibo", "channelId=?", new String[] { String.valueOf(channelId) });
			String sql = " insert into  vnews_weibo(channelId,context,time) values(?,?,?);";
			// The time is bound as a long of epoch milliseconds, not as formatted text.
			Object[] args = { channelId, content, System.currentTimeMillis() };
			db.execSQL(sql, args);
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (db != null && db.isOpen()) {
				db.close();
			}
		}
	}

	public void insertContent(ContentDto contentDto) {
		SQLiteDatabase db = null;
		try {
			db = this.getWritableDatabase();
			// Writes thirteen columns, including fromoffdownload, expanddata and shareImageUrl,
			// which selectContext reads at positions 11 to 13.
			String sql = "insert into vnews_content(channeltype,typeid,preid,nextid,title,context,time,source,linkcontent,oldtypeid,fromoffdownload,expanddata,shareImageUrl) values(?,?,?,?,?,?,?,?,?,?,?,?,?)";

			Object[] args = { contentDto.getChanneltype(), contentDto.getId(),
					contentDto.getPreId(), contentDto.getNextId(),
					contentDto.getTitle(), contentDto.getContent(),
					contentDto.getTimeString(), contentDto.getSource(),
					contentDto.getLinkcontent(), contentDto.getOldTypeid(),
					contentDto.getFromOffdownload(),
					contentDto.getExpandReadString(),
					contentDto.getShareImageUrl() };

			db.execSQL(sql, args);

		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (db != null && db.isOpen()) {
				db.close();
			}
		}
	}

	public void removeTitleList(String sectionid) {
		SQLiteDatabase db = null;
		try {
			db = this.getWritableDatabase();
			// Clears every title row whose typeid equals the sectionid.
			db.delete("vnews_title", "typeid=?", new String[] { sectionid });
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (db != null && db.isOpen()) {
				db.close();
			}
		}
	}

	public void removeContent(String channelType, String sectionid) {
		SQLiteDatabase db = null;
		try {
			db = this.getWritableDatabase();
			// Both keys must match. removeContentList clears a whole channel type.
			db.delete("vnews_content", "channeltype=? and typeid= ?",
					new String[] { channelType, sectionid });
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (db != null && db.isOpen()) {
				db.close();
			}
		}
	}

	public void removeContentList(String channelType) {
		SQLiteDatabase db = null;
		try {
			db = this.getWritableDatabase();
			// Removes all content rows for one channel type.
			db.delete("vnews_content", "channeltype=?", new String[] { channelType });
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (db != null && db.isOpen()) {
				db.close();
			}
		}
	}

	public void insertFocusImages(List<FocusImg> list) {
		SQLiteDatabase db = null;
		try {
			db = this.getWritableDatabase();
			for (int i = 0; i < list.size(); i++) {
				FocusImg img = list.get(i);
				String sql = "insert into vnews_focusimg values ";

				db.execSQL(sql);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (db != null && db.isOpen()) {
				db.close();
			}
		}
	}

	// 插入离线
	public void insertOffdownload(DataTypeDto dataTypeDto) {

		SQLiteDatabase db = null;
		try {
			db = this.getWritableDatabase();
			String sql = "insert into t_offdownload(type,pic,name,sectionid,ischecked) values(?,?,?,?,?)";

			// ischecked is read back with Boolean.parseBoolean, so store it as "true"/"false"
			Object[] args = { dataTypeDto.getType(), dataTypeDto.getPic(),
					dataTypeDto.getName(), dataTypeDto.getSectionid(),
					String.valueOf(dataTypeDto.isChecked()) };

			db.execSQL(sql, args);

		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (db != null && db.isOpen()) {
				db.close();
			}
		}
	}

	// 删除离线
	public void deletOffdownloadBySectionId(String sectionId) {
		SQLiteDatabase db = null;
		try {
			db = this.getWritableDatabase();
			// Deletes every offline-download row for the sectionid.
			db.delete("t_offdownload", "sectionid=?", new String[] { sectionId });
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (db != null && db.isOpen()) {
				db.close();
			}
		}
	}

	// 删除所有离线
	public void deletOffdownload() {
		SQLiteDatabase db = null;
		try {
			db = this.getWritableDatabase();
			// Clears the whole offline-download list.
			db.delete("t_offdownload", null, null);
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (db != null && db.isOpen()) {
				db.close();
			}
		}
	}

	/**
	 * 判断改频道(sectionId)是否存在于离线下载列表中
	 * 
	 * @param sectionId
	 * @return
	 */
	public Boolean checkOffdownloadChannelExist(String sectionId) {
		Boolean r = false;
		SQLiteDatabase db = null;
		
		List<Map> datas = new ArrayList<Map>();
		try {
			db = this.getWritableDatabase();
			// Each matching row makes getCount positive, so r becomes true when at least one row
			// exists. With no rows the loop never runs and r stays false.
			Cursor cursor = db.rawQuery("select id  from t_offdownload where sectionid=?", new String[] { sectionId });
			if (cursor != null && !cursor.isClosed()) {
				while (cursor.moveToNext()) {
					int count  = cursor.getCount();
					if (count >0) {
						r = true;
					}else{
						r = false;
					}
				}
				cursor.close();
			}

			
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (db != null && db.isOpen()) {
				db.close();
			}
		}

		return r;
	}
	
	/**
	 * 返回所有下载离线下载频道列表
	 * 
	 * @return
	 */
	public List<DataTypeDto> queryOffdownloadChannels() {
		SQLiteDatabase db = null;
		List<DataTypeDto> channels = new ArrayList<DataTypeDto>();
		try {
			db = this.getWritableDatabase();
			// Columns are found by name below, so this reader does not depend on the table's
			// column order.
			Cursor cursor = db.rawQuery("select *  from t_offdownload",null);
			if (cursor != null && !cursor.isClosed()) {
				
				while (cursor.moveToNext()) {
					int idIndex = cursor.getColumnIndex("id");
					int typeIndex =  cursor.getColumnIndex("type");
					int picIndex = cursor.getColumnIndex("pic");
					int nameIndex = cursor.getColumnIndex("name");
					int sectionidIndex = cursor.getColumnIndex("sectionid");
					int ischeckedIndex = cursor.getColumnIndex("ischecked");
					DataTypeDto channel = new DataTypeDto();
					// The integer id is turned into a string by appending an empty string.
					channel.setId(cursor.getInt(idIndex)+"");
					channel.setType(cursor.getString(typeIndex));
					channel.setPic(cursor.getString(picIndex));
					channel.setName(cursor.getString(nameIndex));
					channel.setSectionid(cursor.getString(sectionidIndex));
					
					// parseBoolean gives true only for the text "true" in any letter case. A null
					// or any other stored value reads as unchecked.
					channel.setChecked(Boolean.parseBoolean(cursor.getString(ischeckedIndex)));
					
					channels.add(channel);
				}
				cursor.close();

			}

		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (db != null && db.isOpen()) {
				db.close();
			}
		}

		return channels;
	}
	/**
	 * Synchronized on this instance. It binds ten columns and leaves fromoffdownload, expanddata
	 * and shareImageUrl to the table's defaults.
	 */
	public synchronized void insertContent_new(ContentDto contentDto) {
		SQLiteDatabase db = null;
		try {
			db = this.getWritableDatabase();
			String sql = "insert into vnews_content(channeltype,typeid,preid,nextid,title,context,time,source,linkcontent,oldtypeid) values(?,?,?,?,?,?,?,?,?,?)";

			Object[] args = { contentDto.getChanneltype(), contentDto.getId(),
					contentDto.getPreId(), contentDto.getNextId(),
					contentDto.getTitle(), contentDto.getContent(),
					contentDto.getTimeString(), contentDto.getSource(),
					contentDto.getLinkcontent(), contentDto.getOldTypeid() };

			db.execSQL(sql, args);

		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (db != null && db.isOpen()) {
				db.close();
			}
		}
	}

	public void insertCollection(Collection collection) {
		SQLiteDatabase db = null;
		try {
			db = this.getWritableDatabase();
			// Thirteen values in column order. selectCollection reads them back from positions 1
			// to 13.
			String sql = "insert into vnews_collection(title,content,date,type,img,typeid,channeltype,intenttype,oldsectionid,contents,imgs,linkcontent,weoboimgpic) values(?,?,?,?,?,?,?,?,?,?,?,?,?)";
			Object args[] = { collection.getTitle(), collection.getContent(),
					collection.getDate(), collection.getType(),
					collection.getImg(), collection.getTypeid(),
					collection.getChanneltype(), collection.getIntenttype(),
					collection.getOldsectionid(), collection.getContents(),
					collection.getImgs(), collection.getLinkcontent(),
					collection.getWeoboimgPic()};

			db.execSQL(sql, args);

		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (db != null && db.isOpen()) {
				db.close();
			}
		}
	}

	public List<Collection> selectCollection() {
		List<Collection> list = new ArrayList<Collection>();
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			db = this.getReadableDatabase();
			// Returns every collection in the order SQLite gives. Column 0 is not read, and errors
			// are swallowed, so a partial or empty list may be returned.
			cursor = db.query("vnews_collection", null, null, null, null, null,
					null);
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				Collection collection = new Collection();
				collection.setTitle(cursor.getString(1));
				collection.setContent(cursor.getString(2));
				collection.setDate(cursor.getString(3));
				collection.setType(cursor.getString(4));
				collection.setImg(cursor.getString(5));
				collection.setTypeid(cursor.getString(6));
				collection.setChanneltype(cursor.getString(7));
				collection.setIntenttype(cursor.getString(8));
				collection.setOldsectionid(cursor.getString(9));
				collection.setContents(cursor.getString(10));
				collection.setImgs(cursor.getString(11));
				collection.setLinkcontent(cursor.getString(12));
				collection.setWeoboimgPic(cursor.getString(13));
				list.add(collection);
				cursor.moveToNext();
			}
		} catch (Exception ex) {
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
			if (db != null && db.isOpen()) {
				db.close();
			}
		}
		return list;
	}

	public Collection selectOneCollection(String typeid) {
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			db = this.getReadableDatabase();
			// The first row with this typeid is returned. Null means no match or a swallowed
			// error.
			cursor = db.query("vnews_collection", null, "typeid=?",
					new String[] { typeid }, null, null, null);
			cursor.moveToFirst();
			Collection collection = null;
			if (!cursor.isAfterLast()) {
				collection = new Collection();
				collection.setTitle(cursor.getString(1));
				collection.setContent(cursor.getString(2));
				collection.setDate(cursor.getString(3));
				collection.setType(cursor.getString(4));
				collection.setImg(cursor.getString(5));
				collection.setTypeid(cursor.getString(6));
				collection.setChanneltype(cursor.getString(7));
				collection.setIntenttype(cursor.getString(8));
				collection.setOldsectionid(cursor.getString(9));
				collection.setContents(cursor.getString(10));
				collection.setImgs(cursor.getString(11));
				collection.setLinkcontent(cursor.getString(12));
				collection.setWeoboimgPic(cursor.getString(13));
				return collection;
			}

		} catch (Exception ex) {
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
			if (db != null && db.isOpen()) {
				db.close();
			}
		}
		return null;
	}

	public void removeCollection(String typeId) {
		SQLiteDatabase db = null;
		try {
			db = this.getWritableDatabase();
			// Removes every collection row with the typeid.
			db.delete("vnews_collection", "typeid=?", new String[] { typeId });
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (db != null && db.isOpen()) {
				db.close();
			}
		}
	}

	public boolean hasSelectCollection(String typeId) {
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			db = this.getReadableDatabase();
			// Returns true when any collection row has the typeid, and false on no match or an
			// error.
			cursor = db.query("vnews_collection", null, "typeid=?",
					new String[] { typeId }, null, null, null);
			cursor.moveToFirst();
			if (!cursor.isAfterLast()) {
				return true;
			}
		} catch (Exception ex) {

		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
			if (db != null && db.isOpen()) {
				db.close();
			}

		}
		return false;
	}

	public static ExecutorService getDBES() {

		// Created on first request. Because the executor has one worker thread, tasks submitted
		// through it run one at a time in the order they were submitted.
		if (dbes == null) {

			dbes = Executors.newSingleThreadExecutor();

		}

		return dbes;

	}
	
	//用户登录信息保存到数据库。
	/**
	 * 返回用户已登录的信息，没有登录信心返回null
	 * @return
	 */
	public synchronized UserInfoDto getUserInfo(){
		UserInfoDto dto = null;
		
		SQLiteDatabase db = this.getReadableDatabase();
		// The login is stored as the config row whose item is "userinfo". The backquotes quote the
		// column name.
		Cursor c = db.query("vnews_sysconfig", null, "`item`=?", new String[]{"userinfo"}, null, null, null);
		if(c.moveToNext()){
			String json = c.getString(2);
			// Column 2 holds the JSON value. BBSService turns it into the DTO, and dto stays null
			// when the row is absent.
			dto = BBSService.getInstance().getUserInfoDto(json);
		}
		c.close();
		db.close();
		return dto;
	}
	
	public synchronized void addUserInfo(String userJson){
		// Synchronized with getUserInfo on the same instance. Deleting before inserting keeps one
		// "userinfo" row.
		SQLiteDatabase db = this.getWritableDatabase();
		String[] whereArgs = new String[]{"userinfo"};
		
		{
			//移除已经登录的信息。
			db.delete("vnews_sysconfig", "`item`=?", whereArgs);
		}
		
		ContentValues cv = new ContentValues();
		cv.put("item", "userinfo");
		cv.put("value", userJson);
		// ContentValues binds item and value, and the other columns take their defaults.
		db.insert("vnews_sysconfig", null, cv);
		db.close();
	}
}
