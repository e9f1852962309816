/*
 * Turns a list of DataTypeDto channels into list rows in list order. Each row gets a fresh layout,
 * the entry's name as its title, and its picture address handed to ImageDownloadLocation, which
 * loads it into the row's image view.
 */
package com.sellalio.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sellalio.dto.DataTypeDto;
import com.sellalio.imageviewloader.ImageDownloadLocation;
import com.sellalio.view.R;

import java.util.ArrayList;
import java.util.List;

/**
 * “我的频道”弹出列表的adapter 每行的tag是它的DataTypeDto 点击由列表的OnItemClickListener处理
 */
public class MyChannelCommonAdapter extends BaseAdapter {

	private Context context;
	/**
	 * Starts empty so that a null list passed to the constructor gives zero rows instead of
	 * failing in getCount.
	 */
	private List<DataTypeDto> alls = new ArrayList<DataTypeDto>();
	private ImageDownloadLocation imageDownloader;

	public MyChannelCommonAdapter(Context context, List<DataTypeDto> list) {
		// The caller's list is kept by reference, so later changes the caller makes to it change
		// what getCount and getView see.
		if (list != null)
			alls = list;
		this.context = context;
		imageDownloader = new ImageDownloadLocation(context);
	}

	@Override
	public int getCount() {
		return alls.size();
	}

	@Override
	public Object getItem(int position) {
		return alls.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so an entry's id shifts when items before it are added or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated on every call, so the tag and texts set below always belong to
		// this position alone.
		View view = LayoutInflater.from(context).inflate(R.layout.mychannelitem, null);
		TextView title = (TextView) view.findViewById(R.id.title);
		ImageView pic = (ImageView) view.findViewById(R.id.imageView);
		DataTypeDto dto = alls.get(position);
		title.setText(dto.getName());
		imageDownloader.download(dto.getPic(), pic);
		// 这里只用来进入频道 不提供取消订阅
		view.findViewById(R.id.delete).setVisibility(View.GONE);
		view.setTag(dto);
		return view;
	}
}
