/*
 * Lets the user pick which channels to keep for offline download. Channels come from the local
 * database, and a channel starts checked when its section id appears in the stored offline set.
 * Row 0 of the list toggles all channels at once, and row n maps to channel n-1. Selections live
 * only on the DataTypeDto objects until onDestroy, which clears the stored set and writes back
 * every checked channel.
 */
package com.sellalio.view;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.sellalio.dto.DataTypeDto;
import com.sellalio.service.DBService;

import java.util.List;

public class OffDownloadActivity extends Activity {
	private ListView listView_channel;
	private List<DataTypeDto> channelList;// 所有频道集合
	private List<DataTypeDto> offdownloadChannels;// 离线下载的频道集合
	private Context context = this;
	private ChannelAdpater adpater;


	private DBService dbservice = null;
	/**
	 * Starts false on each launch regardless of stored selections, so the first tap on the
	 * all-channels row checks every channel.
	 */
	private boolean ischecked = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.offdownload);
		super.onCreate(savedInstanceState);
		
		 MobclickAgent.onError (this);
		
		dbservice = new DBService(this);

		findView();



		// Null when the database has no channels; then no adapter or click listener is set, and
		// onDestroy leaves the stored set untouched.
		channelList = getChannelList();
		if (channelList != null) {


		offdownloadChannels = dbservice.queryOffdownloadChannels();
		
		
		// Each channel is compared by section id against every stored entry.
		for (DataTypeDto channel: channelList) {
			for(DataTypeDto offchannel:offdownloadChannels)
			{
				if(offchannel.getSectionid().equals(channel.getSectionid()))
				{
					channel.setChecked(true);
				}
			}
		}

		
		if (channelList != null) {
			adpater = new ChannelAdpater(context, channelList);
			listView_channel.setAdapter(adpater);
		}

		listView_channel.setOnItemClickListener(new AdapterView.OnItemClickListener() {



			
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// Row 0 sets every channel to the opposite of ischecked and redraws so each
				// checkbox follows.
				if (position == 0) {

					if (!ischecked) {
						for (int i = 0; i < channelList.size(); i++) {
							channelList.get(i).setChecked(true);
						}
						ischecked = true;
						adpater.notifyDataSetChanged();
					} else {
						for (int i = 0; i < channelList.size(); i++) {
							channelList.get(i).setChecked(false);
						}
						ischecked = false;
						adpater.notifyDataSetChanged();
					}

				} else {
					// Other rows flip the channel's flag and toggle the visible checkbox to match,
					// without a full redraw.
					DataTypeDto channel = channelList.get(position - 1);

					CheckBox checkbox_switch = (CheckBox) view
							.findViewById(R.id.offdownload_CheckBox_switch);

					if (!channel.isChecked()) {
						channel.setChecked(true);
					} else {
						channel.setChecked(false);
					}
					checkbox_switch.toggle();

				}

			}

		});
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	public void onclickBack(View target) {
		super.onBackPressed();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		if (channelList != null) {
			
			// The stored set is rewritten from scratch, so unchecking a channel takes effect only
			// here, when the screen is destroyed.
			dbservice.deletOffdownload();
		for(DataTypeDto _channel:channelList)
		{
			if(_channel.isChecked())
			{
				  
				dbservice.insertOffdownload(_channel);
			}
		}

		}
	}

	private void findView() {
		listView_channel = (ListView) findViewById(R.id.offdownload_listView_chancel);

		TextView tvItemTitle = (TextView) findViewById(R.id.tvItemTitle);
		tvItemTitle.setText("离线下载");
	}

	private List<DataTypeDto> getChannelList() {
		List<DataTypeDto> selectMapList = dbservice.selectMapItem4InfoChannel();
		if (selectMapList == null || selectMapList.size() < 1) {
			selectMapList = null;
		}

		return selectMapList;
	}

	private class ChannelAdpater extends BaseAdapter {

		private Context _context;

		/**
		 * The list argument is unused; rows read the activity's channelList directly.
		 */
		public ChannelAdpater(Context context, List<DataTypeDto> channelList) {
			this._context = context;
		}

		@Override
		public int getCount() {
			// One extra row for the all-channels toggle at index 0; 5 channels give 6 rows.
			return channelList.size() + 1;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			// Both row kinds use the same layout, so any recycled view can serve either position.
			if (convertView == null) {
				convertView = LayoutInflater.from(_context).inflate(
						R.layout.offdownload_lv_item, null);
			}

			if (position == 0) {
				TextView textView_channelName = (TextView) convertView
						.findViewById(R.id.offdownload_textView_channelName);
				textView_channelName.setText("全部所有频道");

				CheckBox checkBox_switch = (CheckBox) convertView
						.findViewById(R.id.offdownload_CheckBox_switch);
				checkBox_switch.setChecked(ischecked);

				// Same toggle as tapping row 0, for a tap that lands on the checkbox itself.
				checkBox_switch.setOnClickListener(new View.OnClickListener() {

					public void onClick(View v) {
						if (!ischecked) {
							for (int i = 0; i < channelList.size(); i++) {
								channelList.get(i).setChecked(true);
							}
							ischecked = true;
							adpater.notifyDataSetChanged();
						} else {
							for (int i = 0; i < channelList.size(); i++) {
								channelList.get(i).setChecked(false);
							}
							ischecked = false;
							adpater.notifyDataSetChanged();
						}

					}

				});
			} else {

				final DataTypeDto channel = channelList.get(position - 1);

				TextView textView_channelName = (TextView) convertView
						.findViewById(R.id.offdownload_textView_channelName);
				textView_channelName.setText(channel.getName());

				final CheckBox checkBox_switch = (CheckBox) convertView
						.findViewById(R.id.offdownload_CheckBox_switch);
				// A new listener is set on every bind so a recycled checkbox updates the channel
				// now shown; the checkbox flips itself on click, and this keeps the flag in step.
				checkBox_switch.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						if (!channel.isChecked()) {
							channel.setChecked(true);
						} else {
							channel.setChecked(false);
						}
					}
				});

				// Set from the channel's flag after the listener, so a recycled checkbox never
				// keeps another channel's state.
				if (channel.isChecked()) {
					checkBox_switch.setChecked(true);
				} else {
					checkBox_switch.setChecked(false);
				}

			}

			return convertView;
		}
	}

}
