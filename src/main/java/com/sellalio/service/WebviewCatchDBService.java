/*
 * Reads and removes images that a WebView cached on disk, using the WebView's own SQLite cache
 * database in the app's data directory. Its "cache" table maps a url to a file name inside the
 * webviewCache folder of the app's cache directory. getCatchImage reads that mapping and decodes
 * the file into a Bitmap, and deletCatchImg removes both the file and its row. Each call opens the
 * database afresh and closes it before returning, and when the database file is absent both
 * methods do nothing. getInstance sets the shared instance and the static context.
 */
package com.sellalio.service;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

public class WebviewCatchDBService {
	private static WebviewCatchDBService   webviewCatchDBService=null;
	/**
	 * This initializer reads the static context, so it needs a context already stored; getInstance
	 * assigns context before constructing. The path is fixed at first construction even if later
	 * calls pass another context.
	 */
	private String webviewCacheDbFilePath = Environment.getDataDirectory() +"/data/"+context.getApplicationInfo().packageName + "/databases/webviewCache.db";
	private static Context context;
	public static WebviewCatchDBService getInstance(Context _context){
		// Overwritten on every call, so later cache-directory paths follow the most recent
		// context.
		context = _context;
		if(webviewCatchDBService==null)
			webviewCatchDBService = new WebviewCatchDBService();
		return webviewCatchDBService;
	}
	
	/**
	 * Returns null when the file is missing or opening fails; callers must close what it returns.
	 */
	private SQLiteDatabase getWebviewCatchDB(){
		SQLiteDatabase sqLiteDatabase = null;
		File dbFile = new File(webviewCacheDbFilePath);
        if(dbFile.exists()){
			 try {
				 sqLiteDatabase = SQLiteDatabase.openDatabase(webviewCacheDbFilePath,null,SQLiteDatabase.OPEN_READWRITE);
			} catch (Exception e) {
			}
        }
        return sqLiteDatabase;
	}
	public Bitmap getCatchImage(String url){
		Bitmap bmp =null;
		String filepath = "";
		SQLiteDatabase database = getWebviewCatchDB();
		if(database!=null){
			String sqlStr = "SELECT filepath FROM cache WHERE url=?";
			Cursor cursor = null;
			try {
				cursor = database.rawQuery(sqlStr,new String[]{url});
				if(cursor!=null){
					// When several rows match, the last row's filepath wins. With none, filepath
					// stays empty and the built path names the webviewCache folder itself, which
					// cannot be opened as a stream, so null is returned.
					while(cursor.moveToNext()){
						int filepathIndex = cursor.getColumnIndexOrThrow("filepath");
						filepath = cursor.getString(filepathIndex);
					}
				}
				bmp=createCacheImage(context.getCacheDir()+"/webviewCache/"+filepath);
			}catch (Exception e) {
			}finally{
				if(cursor!=null)
					cursor.close();
				database.close();
			}
		}
		return bmp;
	}
	/**
	 * Returns null if the file is missing, cannot be opened or does not decode; close errors,
	 * including closing a stream that never opened, are swallowed.
	 */
	private Bitmap createCacheImage(String filePath) {  
        Bitmap bitmap = null;  
        File catchFle = new File(filePath);  
        if (catchFle.exists()) {  
        	FileInputStream fs = null;  
            try {  
                fs = new FileInputStream(catchFle);  
                bitmap = BitmapFactory.decodeStream(fs); 
                fs.close();  
            } catch (FileNotFoundException e) {  
                
            } catch (Exception e) {  
                try {  
                    fs.close();  
                } catch (Exception e1) {  
                    ;  
                }  
  
            } finally {  
                try {  
                	fs.close();  
                } catch (Exception e) {  
                    ;  
                }  
            }  
        }  
        return bitmap;  
    }  
	/**
	 * Returns false on every path, so callers learn nothing from the result.
	 */
	public boolean deletCatchImg(String url){
		String filepath = "";
		 SQLiteDatabase database = getWebviewCatchDB();
		 if(database!=null){
			 String sqlStr = "SELECT count (filepath)  c ,filepath FROM cache WHERE url=?";
			 Cursor cursor = null;
			 try{
				 cursor = database.rawQuery(sqlStr,new String[]{url});
				 if(cursor!=null){
					// COUNT without GROUP BY always yields exactly one row, so this move succeeds
					// even with no match; count is then 0 and filepath null.
					cursor.moveToNext();
					int countIndex = cursor.getColumnIndexOrThrow("c");
					int filepathIndex = cursor.getColumnIndexOrThrow("filepath");
					int count = cursor.getInt(countIndex);
					filepath = cursor.getString(filepathIndex);
					if(count>0){
						File file = new File(context.getCacheDir()+"/webviewCache/"+filepath);
						// The row is deleted only when the file also exists, so a row whose file
						// is already gone stays in the table.
						if(file.exists()){
							file.delete();
							database.execSQL("DELETE FROM cache  WHERE url=?",new Object[]{url});
							Log.i("HK416",url);
						}
					}
				 }
			 }catch(Exception e){
				 
			 }catch(Throwable e){
				 
			 }
			 if(cursor!=null)
				 cursor.close();
			 database.close();
		 }
		 return false;
	}
}
