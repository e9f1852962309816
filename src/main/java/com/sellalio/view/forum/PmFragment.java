/*
 * Shows the signed-in user's private message list page by page. Each page loads on a background
 * thread, and PmHandler carries the result to the UI thread, where it is merged into the shared
 * PmDto that the adapter reads. Scrolling to the last row asks for the next page while hasMore
 * holds and no request is running, and a static needRefresh flag makes onResume reload page one.
 * Tapping a row fetches that conversation off the main thread, opens SendInfoMessageActivity with
 * it, and then, through the handler, marks the row read. The progress dialog is shown before each
 * request and dismissed in the handler unless a conversation fetch is still running.
 */
package com.sellalio.view.forum;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.sellalio.dto.PmDto;
import com.sellalio.imageviewloader.ImageDownloader;
import com.sellalio.service.BBSService;
import com.sellalio.service.DBService;
import com.sellalio.service.Task;
import com.sellalio.util.PrettyDateFormat;
import com.sellalio.view.R;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 私信Fragment
 */
public class PmFragment extends Fragment implements AbsListView.OnScrollListener {
    private ListView lvPmList;
    private View viewNoItem;
    /**
     * The "loading more" row. It is added inside a LinearLayout wrapper and hidden with GONE once
     * the last page has arrived.
     */
    private View mFooterView;
    private PmAdapter mListAdapter;
    // 私信
    private PmDto mPmDto;
    // 当前是第几页
    private int currentPage;

    /**
     * Shown before each request and only dismissed by PmHandler. Because it is not cancelable,
     * every request path must end in a handler message or the dialog stays up.
     */
    private Dialog mProgressDialog;

    private ImageDownloader mImageDownlaoder;

    /**
     * Created in onCreate on the main thread, so handleMessage runs on the UI thread, where list
     * and views may be touched.
     */
    private Handler mHandler;

    // 是否有更多
    private boolean hasMore;
    // 是否正在初始化私信内容
    private boolean isGettingPmInfo;
    // 是否需要刷新
    public static boolean needRefresh;
    // 是否正在请求下一页数据
    private boolean isRequesting;
    /**
     * Read from the stored config in onCreateView on first load. It decides which side of each
     * message is the other user.
     */
    private int uid;

    private DBService mDBService;

    /**
     * Fields set here live as long as the fragment instance, not its view, so a recreated view can
     * reuse mPmDto and the adapter. needRefresh is static and is cleared here, so a flag set
     * before this fragment existed is dropped.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mDBService = new DBService(getActivity());

        // 初始为第一页
        currentPage = 1;
        // 默认有下一页
        hasMore = true;
        isGettingPmInfo = false;
        // 是否需要刷新
        needRefresh = false;
        // 是否正在请求下一页
        isRequesting = false;
        mImageDownlaoder = new ImageDownloader(getActivity());
        mHandler = new PmHandler();
        this.initProgressDialog();
    }

    @Override
    public void onResume() {
        super.onResume();
        // 是否需要刷新
        if (needRefresh) {
            needRefresh = false;
            this.requestPm(1);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.message_box_pm_fragment, null);

        // 加载Footer视图
        mFooterView = inflater.inflate(R.layout.bbs_requesting_more_item, null);
        // LinearLayout params, because the footer is placed inside a LinearLayout wrapper rather
        // than directly in the ListView.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER;
        mFooterView.setLayoutParams(layoutParams);
        lvPmList = (ListView) view.findViewById(R.id.listView_pmList);
        viewNoItem = view.findViewById(R.id.noItem);
        // 默认没有私信显示
        TextView tvNoItem = (TextView) viewNoItem.findViewById(R.id.textView_noItem);
        tvNoItem.setText("还没有私信哦");

        // 如果没有获取过私信
        if (mPmDto == null) {
            uid = Integer.valueOf(mDBService.getConfigItem("uid"));
            this.requestPm(currentPage);
        } else {
            // The view is rebuilt while data is kept. The new ListView needs the freshly inflated
            // footer added before setAdapter, and the existing adapter is reused as is.
            if (hasMore) {
                LinearLayout linearLayout = new LinearLayout(getActivity());
                linearLayout.addView(mFooterView);
                lvPmList.addFooterView(linearLayout);
                lvPmList.setFooterDividersEnabled(false);
            } else if (mPmDto.getList().size() == 0) {
                viewNoItem.setVisibility(View.VISIBLE);
                lvPmList.setVisibility(View.GONE);
            }
            lvPmList.setAdapter(mListAdapter);
        }

        // 设置滑动监听
        lvPmList.setOnScrollListener(this);
        // 列表点击监听
        lvPmList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                // 点击的是加载更多的Footer
                if (position >= mPmDto.getList().size()) {
                    return;
                }
                mProgressDialog.show();
                final PmDto.Pm pm = mPmDto.getList().get(position);
                new Thread() {

                    @Override
                    public void run() {
                        // Keeps PmHandler from dismissing the dialog if a page answer arrives
                        // while this fetch is still running.
                        isGettingPmInfo = true;
                        Map<String, String> sendDataParam = new HashMap<String, String>();
                        String fromuid = String.valueOf(uid);
                        String touid;
                        String username;
                        // Picks the other party. With uid 7, a message from 7 to 12 gives touid 12
                        // and the recipient's name; a message from 12 to 7 gives touid 12 and the
                        // sender's name.
                        if (pm.getMsgToUid() != uid) {
                            touid = String.valueOf(pm.getMsgToUid());
                            username = pm.getMsgToUname();
                        } else {
                            touid = String.valueOf(pm.getMsgFromUid());
                            username = pm.getMsgFromUname();
                        }
                        sendDataParam.put("fromuid", fromuid);
                        sendDataParam.put("touid", touid);
                        sendDataParam.put("uid", String.valueOf(uid));
                        Task task = new Task(Task.BBS_MESSAGE_CONTENT, sendDataParam);
                        String jsonStr = BBSService.getInstance().getMessageContent(task);
                        List bbsMessageList = BBSService.getInstance().getMessageContentList(jsonStr);
                        isGettingPmInfo = false;
                        // Null once the user has left the inbox: then no conversation opens.
                        Activity activity = getActivity();
                        // A null reply or an empty conversation both end in the network error
                        // toast, which also dismisses the dialog.
                        if (jsonStr == null || bbsMessageList.size() <= 0) {
                            // 获取发送信息失败时
                            mHandler.sendEmptyMessage(PmHandler.HANDLE_GET_PM_ERROR);
                        } else if (activity != null) {
                            Intent bbsSendMessageIntent = new Intent(activity, SendInfoMessageActivity.class);
                            bbsSendMessageIntent.putExtra("fromuid", fromuid);
                            bbsSendMessageIntent.putExtra("touid", touid);
                            // The "uid" extra carries the same value as "fromuid".
                            bbsSendMessageIntent.putExtra("uid", fromuid);
                            bbsSendMessageIntent.putExtra("bbsendMessageList", (Serializable) bbsMessageList);
                            bbsSendMessageIntent.putExtra("username", username);
                            activity.startActivity(bbsSendMessageIntent);
                            // The clicked row is passed so the handler can restyle it; its tag
                            // holds the Pm bound in getView.
                            PmFragment.this.mHandler.obtainMessage(PmHandler.HANDLE_SEND_PM, view).sendToTarget();
                        }
                    }
                }.start();
            }
        });

        return view;
    }

    /**
     * 请求指定页私信
     * 
     * @param page
     *            页码
     */
    private void requestPm(final int page) {
        // Set before the thread starts so that onScroll, which fires repeatedly, does not start a
        // second request. PmHandler clears it for every message type.
        isRequesting = true;
        mProgressDialog.show();
        new Thread() {
            @Override
            public void run() {
                // A null result is treated as a failed connection; otherwise the page goes to the
                // UI thread for getData.
                PmDto dto = BBSService.getInstance().queryPmList(uid, page);
                if (dto != null) {
                    mHandler.obtainMessage(PmHandler.HANDLE_GET_DATA, dto).sendToTarget();
                } else {
                    // 无法连接到服务器
                    mHandler.sendEmptyMessage(PmHandler.HANDLE_CONNECT_ERROR);
                }
            }
        }.start();
    }

    /**
     * 初始化进度框
     */
    private void initProgressDialog() {
        mProgressDialog = new Dialog(getActivity(), R.style.theme_dialog_alert);
        mProgressDialog.setContentView(R.layout.progress);
        mProgressDialog.setCancelable(false);
    }

    /**
     * 获取私信并显示
     */
    private void getData(PmDto dto) {
        // A first load or any page-1 answer replaces the data and builds a new adapter; any other
        // page is appended. A page number at or past the page count, for example page 3 of 3,
        // means nothing more to load.
        if (mPmDto == null || dto.getPage() == 1) {
            // 如果是第一页
            mPmDto = dto;
            mListAdapter = new PmAdapter();
            if (dto.getPage() >= dto.getPages()) {
                // 如果后台返回的当前页大于总页数说明没有更多了
                hasMore = false;
                // A footer that an earlier load added is hidden.
                mFooterView.setVisibility(View.GONE);
                if (dto.getList().size() == 0) {
                    // 没有私信户,显示没有私信
                    viewNoItem.setVisibility(View.VISIBLE);
                    lvPmList.setVisibility(View.GONE);
                }
            } else {
                // A refresh may find more pages after the last one had been reached: paging starts
                // again and the footer shows again.
                hasMore = true;
                mFooterView.setVisibility(View.VISIBLE);
                // The footer is added before setAdapter, since older ListView versions reject
                // footers added afterwards. It is wrapped in a LinearLayout so its
                // LinearLayout.LayoutParams apply and it can later be hidden with GONE. It is
                // added once; a refresh finds it still in the list.
                if (mFooterView.getParent() == null) {
                    LinearLayout linearLayout = new LinearLayout(getActivity());
                    linearLayout.addView(mFooterView);
                    lvPmList.addFooterView(linearLayout);
                    lvPmList.setFooterDividersEnabled(false);
                }
            }
            lvPmList.setAdapter(mListAdapter);
        } else {
            // The adapter reads mPmDto's list directly, so appending and notifying is enough to
            // show the new rows.
            mPmDto.getList().addAll(dto.getList());
            mListAdapter.notifyDataSetChanged();
            if (dto.getPage() >= dto.getPages()) {
                // 如果后台返回的当前页大于总页数说明没有更多了
                hasMore = false;
                mFooterView.setVisibility(View.GONE);
            }
        }
        // 设置当前页
        currentPage = mPmDto.getPage();
    }

    /**
     * 私信适配器
     */
    class PmAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Counts only messages; the ListView adds the footer row on its own, beyond this
            // count.
            return mPmDto.getList().size();
        }

        @Override
        public Object getItem(int position) {
            return mPmDto.getList().get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled, so every field below is set on each call, including the text
            // colours, which are set in both branches.
            if (convertView == null) {
                convertView = getActivity().getLayoutInflater().inflate(R.layout.message_box_pm_list_item, null);
            }
            PmDto.Pm pm = mPmDto.getList().get(position);
            ImageView ivAvatar = (ImageView) convertView.findViewById(R.id.imageView_avatar);
            TextView tvUserName = (TextView) convertView.findViewById(R.id.textView_userName);
            TextView tvMessage = (TextView) convertView.findViewById(R.id.textView_message);
            TextView tvTime = (TextView) convertView.findViewById(R.id.textView_time);

            // The avatar is loaded into a possibly recycled ImageView.
            mImageDownlaoder.download(pm.getAvatar(), ivAvatar);
            // The name shown is the other party's; when uid matches neither side, the name keeps
            // whatever a recycled row held.
            if (pm.getMsgFromUid() == uid) {
                tvUserName.setText(pm.getMsgToUname());
            } else if (pm.getMsgToUid() == uid) {
                tvUserName.setText(pm.getMsgFromUname());
            }
            tvMessage.setText(pm.getMessage());
            tvTime.setText(PrettyDateFormat.format(pm.getDateLine(), "## HH:mm", "MM-dd HH:mm"));
            // Unread messages get a blue name and black text; read ones are grey in both fields.
            if (pm.isNew()) {
                tvUserName.setTextColor(Color.rgb(103, 147, 218));
                tvMessage.setTextColor(Color.rgb(0, 0, 0));
            } else {
                tvUserName.setTextColor(Color.rgb(153, 153, 153));
                tvMessage.setTextColor(Color.rgb(153, 153, 153));
            }
            // 绑定对象
            convertView.setTag(pm);
            return convertView;
        }
    }

    // @formatter:off
    /** 处理UI线程 */
    @SuppressLint("HandlerLeak")
    class PmHandler extends Handler {
        // 处理获取数据
        private static final int HANDLE_GET_DATA = 0;
        // 处理连接错误
        private static final int HANDLE_CONNECT_ERROR = 1;
        // 处理初始化私信
        private static final int HANDLE_SEND_PM = 2;
        // 处理获取私信内容失败
        private static final int HANDLE_GET_PM_ERROR = 3;
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // An answer that comes after the user has left the inbox has no screen left to update.
            if (getActivity() == null) {
                return;
            }
            switch (msg.what) {
            case HANDLE_GET_DATA:
                getData((PmDto) msg.obj);
                break;
            case HANDLE_CONNECT_ERROR:
            case HANDLE_GET_PM_ERROR:
                Toast.makeText(getActivity(), "你的网络好像不太给力", Toast.LENGTH_SHORT).show();
                break;
            case HANDLE_SEND_PM:
                View view = (View)msg.obj;
                PmDto.Pm pm = (PmDto.Pm) view.getTag();
                // Only an unread message is changed. The row is greyed at once, the flag is
                // cleared so a later getView keeps it grey, and the unread count in MyInfoActivity
                // drops by one, once per message.
                if (pm.isNew()) {
                    ((TextView) view.findViewById(R.id.textView_userName)).setTextColor(Color.rgb(153, 153, 153));
                    ((TextView) view.findViewById(R.id.textView_message)).setTextColor(Color.rgb(153, 153, 153));
                    pm.setNew(false);
                    MyInfoActivity.mNewNotice.setNewPm(MyInfoActivity.mNewNotice.getNewPm() - 1);
                }
                break;
            }
            // Cleared after every message, including conversation results, so paging can resume.
            isRequesting = false;
            // The dialog stays up while a conversation fetch runs, since that fetch posts its own
            // message when done.
            if (!isGettingPmInfo) {
                mProgressDialog.dismiss();
            }
        }
    }
    // @formatter:on

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // getCount includes the footer. With 20 messages and a footer the count is 21, so the next
        // page is asked for when position 20, the footer, is visible. The mPmDto check blocks
        // paging before the first page arrives.
        if (mPmDto != null && hasMore && !isRequesting && view.getLastVisiblePosition() == (view.getCount() - 1)) {
            requestPm(currentPage + 1);
        }
    }
}
