/*
 * Base for the paged inbox lists. Subclasses supply the page query, page count, item list, row
 * view and click action, and this class does the loading. onCreateView loads page 1 the first
 * time, or rebuilds the footer, empty view and adapter from the kept list when the view is built
 * again. request runs query on a new thread and posts the result to InboxListHandler, whose
 * getData replaces or appends items on the main thread. onScroll asks for the next page once the
 * last row shows and no request is running, and inBackground runs other work the same way behind
 * the shared progress dialog.
 */
package com.sellalio.view.forum;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.sellalio.service.BBSService;
import com.sellalio.service.DBService;
import com.sellalio.service.Task;
import com.sellalio.view.ForumContentActivity;
import com.sellalio.view.R;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 信箱中按页加载的列表(提醒、公告),与PmFragment一样有下一页的Footer和没有内容时的视图
 */
abstract class InboxListFragment<T> extends Fragment implements AbsListView.OnScrollListener {
    private final int layoutId;
    private final int listId;
    private final String noItemText;
    private ListView lvList;
    private View viewNoItem;
    private View mFooterView;
    private BaseAdapter mListAdapter;
    // 已加载的条目
    private List mList;
    // 当前是第几页
    private int currentPage;
    private Dialog mProgressDialog;
    private Handler mHandler;
    // 是否有更多
    private boolean hasMore;
    // 是否正在请求下一页数据
    private boolean isRequesting;
    /**
     * Read from the stored config the first time the view is built and used by subclasses in their
     * queries; null until then.
     */
    protected String uid;

    /**
     * Each subclass fixes its layout, list id and empty-list text through this constructor.
     */
    InboxListFragment(int layoutId, int listId, String noItemText) {
        this.layoutId = layoutId;
        this.listId = listId;
        this.noItemText = noItemText;
    }

    /** 在工作线程中请求指定页,无法连接时返回null */
    abstract T query(int page);

    abstract int pages(T dto);

    abstract List list(T dto);

    /** 显示一条 */
    abstract View getView(Object item, View convertView);

    /** 点击了一条 */
    abstract void open(Object item);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paging state is set here because onCreate runs once per fragment, while onCreateView may
        // run again and must reuse it.
        currentPage = 1;
        hasMore = true;
        isRequesting = false;
        mHandler = new InboxListHandler();
        mProgressDialog = new Dialog(getActivity(), R.style.theme_dialog_alert);
        mProgressDialog.setContentView(R.layout.progress);
        // Not cancelable, so it stays up until the handler dismisses it after each request or job.
        mProgressDialog.setCancelable(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(layoutId, null);
        // 加载Footer视图
        mFooterView = inflater.inflate(R.layout.bbs_requesting_more_item, null);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER;
        mFooterView.setLayoutParams(layoutParams);
        lvList = (ListView) view.findViewById(listId);
        viewNoItem = view.findViewById(R.id.noItem);
        ((TextView) viewNoItem.findViewById(R.id.textView_noItem)).setText(noItemText);
        // mList is null until a first page arrives; with a kept list no request is made, and the
        // footer or empty view is restored to match hasMore and the size.
        if (mList == null) {
            uid = new DBService(getActivity()).getConfigItem("uid");
            this.request(currentPage);
        } else {
            if (hasMore) {
                // The footer goes in before setAdapter, the order older ListView versions require.
                LinearLayout linearLayout = new LinearLayout(getActivity());
                linearLayout.addView(mFooterView);
                lvList.addFooterView(linearLayout);
                lvList.setFooterDividersEnabled(false);
            } else if (mList.size() == 0) {
                viewNoItem.setVisibility(View.VISIBLE);
                lvList.setVisibility(View.GONE);
            }
            lvList.setAdapter(mListAdapter);
        }
        lvList.setOnScrollListener(this);
        lvList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // 点击的是加载更多的Footer
                if (position < mList.size()) {
                    open(mList.get(position));
                }
            }
        });
        return view;
    }

    private void request(final int page) {
        // Set before the thread starts so the repeated onScroll calls do not ask for the same page
        // twice; the handler clears it.
        isRequesting = true;
        mProgressDialog.show();
        new Thread() {
            @Override
            public void run() {
                T dto = query(page);
                if (dto != null) {
                    // arg1 carries the page so getData can tell a first page from a later one.
                    mHandler.obtainMessage(InboxListHandler.HANDLE_GET_DATA, page, 0, dto).sendToTarget();
                } else {
                    // 无法连接到服务器
                    mHandler.sendEmptyMessage(InboxListHandler.HANDLE_CONNECT_ERROR);
                }
            }
        }.start();
    }

    /**
     * 在工作线程中做完job后关闭进度框,job返回false时提示网络错误
     */
    void inBackground(final Job job) {
        mProgressDialog.show();
        new Thread() {
            @Override
            public void run() {
                // A false result from the job shows the network toast; either way the handler ends
                // the busy state and closes the dialog.
                mHandler.sendEmptyMessage(job.run() ? InboxListHandler.HANDLE_DONE : InboxListHandler.HANDLE_CONNECT_ERROR);
            }
        }.start();
    }

    interface Job {
        boolean run();
    }

    /** 打开帖子,与论坛列表的打开方式相同 */
    void openThread(final int tid) {
        inBackground(new Job() {
            @Override
            public boolean run() {
                Map map = new HashMap();
                map.put("tid", String.valueOf(tid));
                map.put("page", "1");
                map.put("ordertype", "2");
                // The first page of posts is fetched here, on the worker thread, and handed to
                // ForumContentActivity under dataList.
                List posts = BBSService.getInstance().getDataContent(new Task(Task.FORUM_CONTENT, map));
                Intent it = new Intent(getActivity(), ForumContentActivity.class);
                it.putExtra("id", String.valueOf(tid));
                it.putExtra("publicName", "论坛");
                it.putExtra("dataList", (Serializable) posts);
                startActivity(it);
                // Returns true whatever the fetch gave, so this job never shows the network toast.
                return true;
            }
        });
    }

    private void getData(int page, T dto) {
        if (mList == null || page == 1) {
            mList = list(dto);
            mListAdapter = new InboxListAdapter();
            // When this page is already the last, no footer is added and an empty result swaps in
            // the empty view; with 3 pages, page 1 adds the footer and page 3 hides it.
            if (page >= pages(dto)) {
                hasMore = false;
                if (mList.size() == 0) {
                    viewNoItem.setVisibility(View.VISIBLE);
                    lvList.setVisibility(View.GONE);
                }
            } else {
                LinearLayout linearLayout = new LinearLayout(getActivity());
                linearLayout.addView(mFooterView);
                lvList.addFooterView(linearLayout);
                lvList.setFooterDividersEnabled(false);
            }
            lvList.setAdapter(mListAdapter);
        } else {
            mList.addAll(list(dto));
            mListAdapter.notifyDataSetChanged();
            // The last page hides the footer rather than removing it, and hasMore false stops
            // further requests.
            if (page >= pages(dto)) {
                hasMore = false;
                mFooterView.setVisibility(View.GONE);
            }
        }
        // Only set after a page arrives, so a failed page is asked for again on the next scroll.
        currentPage = page;
    }

    class InboxListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mList.size();
        }

        @Override
        public Object getItem(int position) {
            return mList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Calls the subclass's two-argument getView hook, not Fragment.getView.
            return InboxListFragment.this.getView(mList.get(position), convertView);
        }
    }

    /** 处理UI线程 */
    @SuppressLint("HandlerLeak")
    class InboxListHandler extends Handler {
        private static final int HANDLE_GET_DATA = 0;
        private static final int HANDLE_CONNECT_ERROR = 1;
        private static final int HANDLE_DONE = 2;

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
            case HANDLE_GET_DATA:
                // Unchecked cast; obj is the dto that this subclass's query returned.
                getData(msg.arg1, (T) msg.obj);
                break;
            case HANDLE_CONNECT_ERROR:
                Toast.makeText(getActivity(), "你的网络好像不太给力", Toast.LENGTH_SHORT).show();
                break;
            }
            // Every message, whether data, error or finished job, ends the busy state and closes
            // the shared dialog.
            isRequesting = false;
            mProgressDialog.dismiss();
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Fires when the last position, which is the footer while attached, comes into view: 20
        // items plus the footer give a count of 21, so the next page loads once position 20 shows.
        if (mList != null && hasMore && !isRequesting && view.getLastVisiblePosition() == (view.getCount() - 1)) {
            request(currentPage + 1);
        }
    }
}
