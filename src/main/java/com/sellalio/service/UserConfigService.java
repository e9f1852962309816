/*
 * Keeps the channel selection: one method writes a string to private preferences, and the other
 * joins section IDs read from the database.
 */
package com.sellalio.service;

import android.content.Context;
import android.content.SharedPreferences;

import com.sellalio.dto.DataTypeDto;

import java.util.List;

public class UserConfigService {
	
    /**
     * 设置栏目操作
     */
    public static void saveChannelConfig(Context con,String str){
    	SharedPreferences sp = con.getSharedPreferences("channelconfig", con.MODE_PRIVATE);
    	sp.edit().putString("channelSelect", str).commit();
    	
		
	}
	/**
	 * 获取到栏目的配置
	 */
	public static String getChannelConfig(DBService dbService){
		String channelString = "";
		List<DataTypeDto> list = dbService.selectMapItem();
		// For example, IDs 3 and 7 give "3,7", and an empty list gives "".
		for(int i = 0; i < list.size(); ++i) {
			DataTypeDto channelDto = list.get(i);
			if(i != 0) {
				channelString += ",";
			}
			channelString += channelDto.getSectionid();
		}
		
		return channelString;
	}
}
