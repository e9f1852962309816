/*
 * Lists the user's saved collections from DBService and opens a tapped one in
 * CollectionGalleryActivity. init loads the list and sets the adapter and click handler. It runs
 * on create and again on each restart, so returning to the screen reloads the data. While drawing
 * rows, the adapter records each row's typeid in the activity's typeids array, and the click
 * handler looks the full record up by that id. A progress dialog is shown on tap and dismissed by
 * mHandler or by onResume.
 */
package com.sellalio.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.sellalio.dto.Collection;
import com.sellalio.image.AsyncImageLoader;
import com.sellalio.imageviewloader.ImageDownloadLocation;
import com.sellalio.service.DBService;
import com.sellalio.util.DataFormatUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CollectionActivity extends Activity {
	private DBService dbservice = null;
	private List<Collection> list;
	private CollectionListViewAdapter adapter;
	private ListView listView; 
	private TextView title;
	private String dateTime = null;
	/**
	 * Indexed by list position. The adapter constructor sizes it and getView fills it, so an entry
	 * exists once its row has been drawn.
	 */
	private String typeids[];
	private Dialog mProgressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MobclickAgent.onError(this);
		dateTime = DataFormatUtil.getInstance().getDate(new Date());
		setContentView(R.layout.collection);
		init();		
	}
	
	/**
	 * Reloads the collections so that changes made while another screen was open appear on return.
	 */
	@Override
	protected void onRestart() {
		init();
		super.onRestart();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// Closes the dialog shown on tap if it is still up when this screen comes back.
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	private void init() {
		initPopupWindow();
		title = (TextView)findViewById(R.id.tvItemTitle);
		title.setText("我的收藏");
		// A new DBService is created on every init call, including each restart.
		dbservice = new DBService(this);
		list = dbservice.selectCollection();
		// With a null or empty result the adapter is cleared and the toast is shown.
		if(list!=null && list.size() != 0){
			listView = (ListView) findViewById(R.id.listview); 
			adapter = new CollectionListViewAdapter(this,list);
			listView.setAdapter(adapter);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// Shows the dialog only if it is not already showing, so a second quick tap
					// does not show it again.
					if (mProgressDialog != null && !mProgressDialog.isShowing()) {
						mProgressDialog.show();
					}
					// The clicked row has been drawn, so typeids[position] holds its typeid. The
					// full record is fetched again by that id rather than taken from list.
					Collection collection = dbservice.selectOneCollection(typeids[position]);
					Intent it = new Intent(CollectionActivity.this, CollectionGalleryActivity.class);
					Bundle bundle = new Bundle();  
				    bundle.putSerializable("collection", collection);  
				    it.putExtras(bundle);
					// The dismiss message is queued before startActivity. The dialog closes once
					// the main thread handles the message after this callback returns.
					mHandler.sendEmptyMessage(1); 
					startActivity(it);
				}
			});
		}else{
			((ListView) findViewById(R.id.listview)).setAdapter(null);
			Toast.makeText(this, "抱歉,暂时还没有收藏信息!", Toast.LENGTH_SHORT).show();
		}		
	}
	
	public void onclickBack(View view){
		super.onBackPressed();
	}
	
	/**
	 * Back leaves the screen only while the progress dialog is not showing.
	 */
	@Override
	public void onBackPressed() {
		if (mProgressDialog != null && !mProgressDialog.isShowing()) {
			super.onBackPressed();
		}
	}
	
	/**
	 * Dismisses the progress dialog for any message; the message code is ignored.
	 */
	private Handler mHandler = new Handler() 
	{
		public void handleMessage(Message msg)  
	    { 
			if (mProgressDialog != null && mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}
	    }
    };
    
	private void initPopupWindow()           
	{ 
		mProgressDialog = new Dialog(this,R.style.theme_dialog_alert);
		mProgressDialog.setContentView(R.layout.progress);
		mProgressDialog.setCancelable(true);
	}
	
	public class CollectionListViewAdapter extends BaseAdapter {   
	    /** 
	     * ListView 中某项的值 
	    */   
	    private List<Collection> list = new ArrayList<Collection>();  
	    
	    /** 
	     * 上下文 
	    */   
	    private Context context = null;  
	      
	    /** 
	     * LayoutInflater 
	    */   
	    private LayoutInflater listContainer = null;
	    private AsyncImageLoader loder = null;
	    
	    /** 
	     * 自定义控件集合 
	    */  
	    public final class ListItemView{          
	    	public ImageView image;   
	    	public TextView title;  
	    	public TextView content;  
	    	public TextView date;  
	    }  
	    
	    ImageDownloadLocation imageDownloader;  
		
	    public CollectionListViewAdapter(Context context, List<Collection> list) {   
	       this.list = list;  
	       this.context = context;           
	       listContainer = LayoutInflater.from(this.context);    
	       loder = new AsyncImageLoader();
	       // Replaces the activity's typeids with a new array holding one slot per item, dropping
	       // ids from any earlier init.
	       typeids = new String[list.size()];
	       imageDownloader = new ImageDownloadLocation(context);
	    }  
	    
	        
	    public int getCount() {     
	           return list.size();    
	    }  
	     
	     
	    /**
	     * Returns the position itself, not the Collection.
	     */
	    public Object getItem(int position) {    
	           return position;   
	    }  
	     
	     
	    public long getItemId(int position) {     
	           return position;   
	    } 
	     
	    /**
	     * Inflates a new titlelistitem row on every call instead of reusing convertView.
	     */
	    public View getView(int position, View convertView, ViewGroup parent) {   	         
	    	Collection collection = list.get(position);
		    ListItemView  listItemView = new ListItemView();    
		    convertView = listContainer.inflate(R.layout.titlelistitem, null);   
		    listItemView.image = (ImageView)convertView.findViewById(R.id.vw_ItemPortrait1);
		    listItemView.title = (TextView)convertView.findViewById(R.id.tvItemTitle);
		    listItemView.content = (TextView)convertView.findViewById(R.id.tvItemContent);
		    listItemView.date = (TextView)convertView.findViewById(R.id.tvItemDate);
		    // Records this row's typeid in the activity's typeids array for the click handler.
		    typeids[position] = list.get(position).getTypeid();
		    String imgSrc = collection.getImg();
		     // Rows without an image hide the ImageView and cap content at 50 characters with a
		     // LengthFilter, which TextView also applies to setText. For example, 80 characters of
		     // content show the first 50. Rows with an image show the full content and load the
		     // image through ImageDownloadLocation.
		     if(imgSrc==null||imgSrc.length()==0){
		    	 	listItemView.title.setText(collection.getTitle());
		    	 	String content = collection.getContent();
	    	    	InputFilter[] filters = {new InputFilter.LengthFilter(50)};   
	    	    	listItemView.content.setFilters(filters);  
	    	    	listItemView.content.setText(content);
	    	    	listItemView.date.setText(collection.getDate());
	    	    	listItemView.image.setVisibility(View.GONE);
		     }else{
		    	 	listItemView.title.setText(collection.getTitle());
		    	 	listItemView.content.setText(collection.getContent());
		    	 	listItemView.date.setText(collection.getDate());
		    	 	// Not focusable, so taps on the image still reach the ListView item click.
		    	 	listItemView.image.setFocusable(false);
		    	 	listItemView.image.setVisibility(View.VISIBLE);
		    	 	imageDownloader.download(list.get(position).getImg(), listItemView.image); 
		     }  
			return convertView;  
	    }
	    
	}

}
