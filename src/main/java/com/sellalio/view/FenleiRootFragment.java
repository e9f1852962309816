/*
 * Shows the category list from its arguments as a ListView, each row with the category name and
 * its picture, and forwards a tapped row's position to the host activity. Pictures go through
 * ImageDownloadLocation, so their files are kept in the long-lived image directory. The host must
 * implement FenleiRootCallback, since onAttach casts the activity to it.
 */
package com.sellalio.view;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.sellalio.dto.FenleiTitleDto;
import com.sellalio.imageviewloader.ImageDownloadLocation;

import java.util.ArrayList;

/**
 * The category list of the directory: one row a category; a tap hands its position to the host.
 */
public class FenleiRootFragment extends Fragment implements AdapterView.OnItemClickListener {
	private FenleiRootCallback mListener;
	private ArrayList<FenleiTitleDto> childList;
	private ImageDownloadLocation imagedownloader;

	public static FenleiRootFragment newFragment(ArrayList<FenleiTitleDto> childList) {
		FenleiRootFragment fenleiRootFragment = new FenleiRootFragment();
		Bundle bundle = new Bundle();
		// Keeping the list in the arguments bundle lets the framework hand it back when it
		// recreates the fragment. The list and its elements must therefore be serializable.
		bundle.putSerializable("child", childList);
		fenleiRootFragment.setArguments(bundle);
		return fenleiRootFragment;
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Read again on every onCreateView, so the adapter always shows the list from the
		// arguments.
		childList = (ArrayList<FenleiTitleDto>) getArguments().getSerializable("child");
		imagedownloader = new ImageDownloadLocation(getActivity());
		ListView listView = new ListView(getActivity());
		listView.setAdapter(new BaseAdapter() {
			@Override
			public int getCount() {
				return childList.size();
			}

			@Override
			public Object getItem(int position) {
				return childList.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// Recycled rows are reused. The download call below re-registers the row's
				// ImageView, so an earlier, slower picture request cannot overwrite the new
				// picture.
				if (convertView == null) {
					convertView = inflater.inflate(R.layout.fenlei_item, null);
				}
				FenleiTitleDto dto = childList.get(position);
				((TextView) convertView.findViewById(R.id.tv)).setText(dto.getClassname());
				// A memory-cached picture shows at once; otherwise it loads in the background.
				imagedownloader.download(dto.getPic(), (ImageView) convertView.findViewById(R.id.iv));
				return convertView;
			}
		});
		listView.setOnItemClickListener(this);
		return listView;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Throws ClassCastException if the activity does not implement FenleiRootCallback.
		mListener = (FenleiRootCallback) activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The position is the row index in childList, the same value getItemId returns.
		mListener.onRootItemClick(position);
	}

	public interface FenleiRootCallback {
		public void onRootItemClick(int groupPosition);

		/**
		 * Not called in this class; the host implements it.
		 */
		public void addRootMoreData(ArrayList<FenleiTitleDto> moreList);
	}
}
