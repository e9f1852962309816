/*
 * Shows one entry's detail. It reads the content DTO from its arguments, fills the address, phone
 * and main-business text, loads the large picture, and makes the phone row open the dialer. The
 * title travels separately in the arguments and is pushed to the host through
 * OnChangeTitleListener each time the fragment starts.
 */
package com.sellalio.view;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.sellalio.dto.FenleiContentDto;
import com.sellalio.imageviewloader.ImageDownloadLocation;

public class FenleiShopFragment extends Fragment {
	private OnChangeTitleListener mListener;
	FenleiContentDto content;
	private ImageDownloadLocation imagedownloader;
	/**
	 * Both values go into the arguments bundle so they survive the system recreating the fragment,
	 * which is why content must be Serializable.
	 */
	public static FenleiShopFragment newFragment(String title, FenleiContentDto content) {
		FenleiShopFragment fenleiShopFragment = new FenleiShopFragment();
		Bundle bundle = new Bundle();
		bundle.putString("title", title);
		bundle.putSerializable("content", content);
		fenleiShopFragment.setArguments(bundle);
		return fenleiShopFragment;
	}
	public FenleiShopFragment() {
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		content = (FenleiContentDto) getArguments().getSerializable("content");
		imagedownloader = new ImageDownloadLocation(getActivity());
		View view = inflater.inflate(R.layout.fenlei_shop, null);
		view.findViewById(R.id.frame_addr);
		TextView addr = (TextView) view.findViewById(R.id.addr);
		addr.setText("地址：" + content.getAddress());
		View tel = view.findViewById(R.id.frame_tel);
		TextView tel_tv = ((TextView) view.findViewById(R.id.tel));
		tel_tv.setText("电话：" + content.getPhone());
		View desc = view.findViewById(R.id.frame_desc);
		TextView desc_tv = ((TextView) view.findViewById(R.id.desc));
		desc_tv.setText("主营：" + content.getOperate());
		ImageView iv = (ImageView) view.findViewById(R.id.img);
		imagedownloader.download(content.getBigPic(), iv);
		TextView tv = (TextView) (view.findViewById(R.id.tv));
		tv.setText(content.getTitle());
		tel.setOnClickListener(new android.view.View.OnClickListener() {
			public void onClick(View v) {
				// ACTION_DIAL only fills the number into the dialer; the user still places the
				// call.
				Uri uri = Uri.parse("tel:" + content.getPhone());
				Intent intent = new Intent(Intent.ACTION_DIAL, uri);
				startActivity(intent);
			}
		});
		return view;
	}
	@Override
	public void onStart() {
		super.onStart();
		// mListener is set in onAttach, which runs before onStart, so the host is available here.
		// The title is reapplied each time this fragment starts.
		mListener.setTitle(getArguments().getString("title"));
	}
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// The host must implement OnChangeTitleListener; any other activity fails at attach
			// with a ClassCastException.
			mListener = (OnChangeTitleListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement OnRootItemClickListener");
		}
	}

	public interface OnChangeTitleListener {
		public void setTitle(String title);
	}

}
