/*
 * Runs a once-a-day lottery on a three-by-three grid, keeping its state as config items in
 * DBService so that it lasts across restarts. Tapping a cell sends a user with no uid to
 * LoginActivity. Otherwise, if no draw is recorded for today, the tap stores the cell index and
 * calls getLotteryResult. That method records today's date, fetches the result from DataService
 * off the main thread and fills the grid through MyGridAdapter. On a win it saves the prize and
 * shows a button that opens PriceExchangeActivity. onResume resets the grid and stored state once
 * the saved date is no longer today, and a successful exchange result clears the saved prize.
 */
package com.sellalio.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sellalio.dto.LotteryResultDto;
import com.sellalio.service.DBService;
import com.sellalio.service.DataService;
import com.sellalio.service.OfflineDownService;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

/**
 * Runs inside a parent activity: the progress dialog, the exit dialog, the login screen and the
 * exchange screen opened after a fresh win all go through getParent().
 */
public class LotteryActivity extends Activity implements
        OnItemClickListener {
    /**
     * Names of the config items in DBService that hold the draw state; LOTTERY_DATE holds the
     * formatted day of the last draw.
     */
    protected static final String LOTTERY_SUCCESS_PUID = "lottery_success_puid";
    public static final String LOTTERY_POSITION = "lottery_position";
    public static final String LOTTERY_DATE = "last_lottery_date";
    public static final String LOTTERY_SUCCESS = "lottery_success";
    public static final String LOTTERY_SUCCESS_NAME = "lottery_success_name";
    private GridView gv;
    private MyGridAdapter adapter;
    private Dialog mProgressDialog;
    private int itemWidth;
    private DBService dbservice;
    /**
     * Formats to day precision only, so two formatted strings are equal exactly when both times
     * fall on the same calendar day in the device's time zone.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd", Locale.CHINA);
    public ImageView exchange;
    public TextView lotteryName;
    private Toast toast;
    private TextView tvToast;
    /**
     * Request codes that onActivityResult switches on.
     */
    public static final int REQ_CODE_EXCHANGE = 4565;
    public static final int REQ_CODE_LOGIN = 5225;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lottery_main);
        dbservice = new DBService(this);
        initPopupWindow();

        findViewById(R.id.back).setVisibility(View.GONE);
        ((TextView)findViewById(R.id.tvItemTitle)).setText("抽奖");
        findViewById(R.id.freelook_title).setVisibility(View.GONE);
        gv = (GridView) findViewById(R.id.grid);
        exchange = (ImageView) findViewById(R.id.exchange);
        lotteryName = (TextView) findViewById(R.id.lottery_name);
        Display display = getWindowManager().getDefaultDisplay();
        int screenWidth = display.getWidth();
        // Each cell is a third of 90% of the screen width; with a 1080-pixel screen this gives
        // 1080 * 0.9 / 3 = 324, a 972 by 972 grid and a top margin of 36.
        itemWidth = (int) (screenWidth * 0.9 / 3);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(itemWidth * 3, itemWidth * 3, 1);
        params.gravity = Gravity.CENTER_HORIZONTAL;
        params.topMargin = screenWidth / 30;
        gv.setLayoutParams(params);
        gv.setNumColumns(3);
        adapter = new MyGridAdapter();
        gv.setAdapter(adapter);
        gv.setClickable(true);
        gv.setOnItemClickListener(this);
        // A fully transparent selector, so the default highlight does not show when a cell is
        // tapped.
        gv.setSelector(new ColorDrawable(0));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Uses the same lock as the background read in getLotteryResult, so clearing the position
        // here cannot interleave with that read.
        synchronized (this) {
            // Reached when no draw is stored for today. clearStatues does not notify the grid, so
            // the adapter is set again to make the grid rebuild its cells.
            if (dateOk()) {
                exchange.setVisibility(View.GONE);
                lotteryName.setVisibility(View.GONE);
                adapter.clearStatues();
                gv.setAdapter(adapter);
                clearData();
            } else {
                // Reached when a draw was already made today: a stored win brings back the prize
                // label and the exchange button, and a loss leaves them hidden.
                if ("true".equals(dbservice.getConfigItem(LOTTERY_SUCCESS))) {
                    exchange.setVisibility(View.VISIBLE);
                    lotteryName.setText("恭喜您抽中了：" + dbservice.getConfigItem(LOTTERY_SUCCESS_NAME));
                    lotteryName.setVisibility(View.VISIBLE);
                    exchange.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(LotteryActivity.this,
                                    PriceExchangeActivity.class);
                            LotteryActivity.this.startActivityForResult(intent, REQ_CODE_EXCHANGE);
                        }
                    });

                }
            }
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Results other than RESULT_OK are ignored. After a login, the draw runs at once using the
        // position saved before the login screen opened.
        if (Activity.RESULT_OK == resultCode) {
            switch (requestCode) {
                case REQ_CODE_EXCHANGE:
                    exchange.setVisibility(View.GONE);
                    lotteryName.setVisibility(View.GONE);
                    customToast("恭喜您成功兑奖");
                    clearData();
                    break;
                case REQ_CODE_LOGIN:
                    getLotteryResult();
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // The user counts as logged in only when a non-empty uid is stored.
        String uid = dbservice.getConfigItem("uid");
        if (uid != null && !"".equals(uid)) {
            // True when no draw is recorded for today, so this tap starts the day's single draw.
            if (dateOk()) {
                dbservice.addConfigItem(LOTTERY_POSITION, String.valueOf(position));
                getLotteryResult();
            } else {
                if ("true".equals(dbservice.getConfigItem(LOTTERY_SUCCESS))) {
                    Toast.makeText(LotteryActivity.this, "今天你已经抽过奖了，快填写收货地址吧", 1000).show();
                } else {
                    Toast.makeText(LotteryActivity.this, "今天你已经抽过奖了，明天再来看看吧", 1000).show();
                }
            }
        } else {
            // Saved before login so that getLotteryResult, run when the login result comes back,
            // can read the chosen cell from storage. The date is stored only when the draw
            // starts, after the login.
            dbservice.addConfigItem(LOTTERY_POSITION, String.valueOf(position));
            Intent intent = new Intent(LotteryActivity.this,
                    LoginActivity.class);
            getParent().startActivityForResult(intent, REQ_CODE_LOGIN);
        }
    }

    /**
     * Returns true when the stored date differs from today's, including when none is stored, since
     * equals with null gives false.
     */
    private boolean dateOk() {
        String today = sdf.format(new Date(System.currentTimeMillis()));
        String lastDate = dbservice.getConfigItem(LOTTERY_DATE);
        return !today.equals(lastDate);
    }

    /**
     * Removes the position and the win items but keeps LOTTERY_DATE, so the day stays used after a
     * loss or an exchange.
     */
    public void clearData() {
        dbservice.removeConfigItem(LOTTERY_POSITION);
        dbservice.removeConfigItem(LOTTERY_SUCCESS);
        dbservice.removeConfigItem(LOTTERY_SUCCESS_NAME);
        dbservice.removeConfigItem(LOTTERY_SUCCESS_PUID);
    }

    public void getLotteryResult() {
        // Stored before the request, and before onResume runs after a login, so that onResume
        // keeps the position.
        dbservice.addConfigItem(LOTTERY_DATE,
                sdf.format(new Date(System.currentTimeMillis())));
        // Removing the listener stops further taps from starting a second draw while the request
        // runs.
        gv.setOnItemClickListener(null);
        new AsyncTask<Void, Void, LotteryResultDto>() {
            // Holds the position read in the background so onPostExecute can mark the same cell.
            private String position;

            protected LotteryResultDto doInBackground(Void... params) {
                HashMap<String, String> param = new HashMap<String, String>();
                param.put("action", "prize");
                synchronized (LotteryActivity.this) {
                    position = dbservice.getConfigItem(LOTTERY_POSITION);
                    param.put("key", position);
                    param.put("uid", dbservice.getConfigItem("uid"));
                    param.put("username", dbservice.getConfigItem("username"));
                }

                // If this returns null, onPostExecute only closes the dialog and restores the
                // listener, leaving the grid and stored items as they were.
                LotteryResultDto lotteryResult = DataService.getLottery(param);

                return lotteryResult;
            }

            protected void onPreExecute() {
                super.onPreExecute();
                showProgressDialog();
            }

            protected void onPostExecute(LotteryResultDto result) {
                super.onPostExecute(result);
                dismissProgressDialog();
                // The draw is over, so the cells answer taps again.
                gv.setOnItemClickListener(LotteryActivity.this);
                if (result != null) {
                    // A code other than "1" does not stop the grid from being filled. Code 45009
                    // gets its own message here, and the no-win message further down is skipped
                    // for it.
                    if (!"1".equals(result.getCode())) {
                        if ("45009".equals(result.getCode())) {
                            Toast.makeText(LotteryActivity.this, "您今天已经抽过奖了，明天再来看看吧", 1000).show();
                        }
                    }
                    // The stored position indexes both the grid and the prize array. A tap on the
                    // bottom-left cell of the three-column grid is index 6, so data[6] is the
                    // prize shown for it.
                    int position = Integer.valueOf(this.position);
                    String[] data = result.getData();
                    adapter.setResult(position, data);
                    // A result of "1" is a win. The three stored items let onResume bring back the
                    // label and button, and the stored puid stays available to code that reads the
                    // config items.
                    if ("1".equals(result.getResult())) {
                        String lottery_name = data[position];
                        customToast("您抽中了" + lottery_name + "，马上填写收货地址吧!");
                        dbservice.addConfigItem(LOTTERY_SUCCESS, "true");
                        dbservice.addConfigItem(LOTTERY_SUCCESS_NAME, lottery_name);
                        dbservice.addConfigItem(LOTTERY_SUCCESS_PUID, result.getPuid());
                        lotteryName.setText("恭喜您抽中了：" + lottery_name);
                        exchange.setVisibility(View.VISIBLE);
                        lotteryName.setVisibility(View.VISIBLE);
                        exchange.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(
                                        LotteryActivity.this,
                                        PriceExchangeActivity.class);

                                // Started through the parent activity, unlike the button set up in
                                // onResume, which starts the exchange screen from this activity.
                                LotteryActivity.this.getParent().startActivityForResult(intent, REQ_CODE_EXCHANGE);

                            }
                        });
                    } else {
                        // On a loss clearData removes the position, but the date set before the
                        // request remains, so later taps today are refused.
                        if (!"45009".equals(result.getCode())) {
                            Toast.makeText(LotteryActivity.this, "很遗憾，您没有中奖", 1000).show();
                        }
                        clearData();
                    }
                }
            }
        }.execute();
    }

    /**
     * Always shows nine cells. Until setResult supplies data, each cell keeps the look defined by
     * its layout. After that, the checked index is highlighted and marked, and every other cell is
     * dimmed.
     */
    public class MyGridAdapter extends BaseAdapter {
        private int checked = -1;
        private LayoutInflater inflater = getLayoutInflater();
        private String[] data;

        @Override
        public int getCount() {
            // Fixed at nine to fill the three-column, three-row grid set up in onCreate.
            return 9;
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
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // New cells are sized itemWidth by itemWidth and keep their child views in a
            // ViewHolder tag, so reused cells skip the lookups.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.lottery_grid_item, null);
                AbsListView.LayoutParams params = new AbsListView.LayoutParams(itemWidth, itemWidth);
                convertView.setLayoutParams(params);
                holder = new ViewHolder();
                holder.box = (ImageView) convertView.findViewById(R.id.iv_box);
                holder.mark = (ImageView) convertView
                        .findViewById(R.id.iv_mark);
                holder.info = (TextView) convertView.findViewById(R.id.tv_info);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // If data has fewer entries than a cell's index, the exception is caught and that cell
            // keeps its previous text and image.
            try {
                if (null != data) {
                    holder.info.setText(data[position]);
                    if (position == checked) {
                        holder.info.setTextColor(0xFFF39700);
                        holder.info.setVisibility(View.VISIBLE);
                        holder.mark.setVisibility(View.VISIBLE);
                        // The chosen cell sets its box drawable to level 1 and the others to level
                        // 2; the drawable in iv_box decides what each level shows.
                        holder.box.getDrawable().setLevel(1);
                    } else {
                        holder.info.setTextColor(0xFFF5D094);
                        holder.info.setVisibility(View.VISIBLE);
                        holder.mark.setVisibility(View.GONE);
                        holder.box.getDrawable().setLevel(2);
                    }
                }
            } catch (Exception e) {
            }
            return convertView;
        }

        /**
         * Stores the prize names and the chosen index, then notifies so that every visible cell is
         * rebound.
         */
        public void setResult(int position, String[] data) {
            this.data = data;
            this.checked = position;
            notifyDataSetChanged();
        }

        /**
         * Does not notify; onResume sets the adapter again to redraw the grid.
         */
        public void clearStatues() {
            checked = -1;
            data = null;
        }

        class ViewHolder {
            ImageView box;
            ImageView mark;
            TextView info;
        }
    }

    protected void initPopupWindow() {
        // Built on the parent activity, since this activity runs inside it.
        mProgressDialog = new Dialog(getParent(), R.style.theme_dialog_alert);
        mProgressDialog.setContentView(R.layout.progress);
        // Back can close this dialog, but that does not stop the running request.
        mProgressDialog.setCancelable(true);
    }

    protected void dismissProgressDialog() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    protected void showProgressDialog() {
        if (mProgressDialog != null && !mProgressDialog.isShowing()) {
            mProgressDialog.show();
        }
    }

    @Override
    public void onBackPressed() {
        // The exit prompt appears only while no draw is in progress.
        if (mProgressDialog == null || !mProgressDialog.isShowing()) {
            new AlertDialog.Builder(getParent()).setTitle("您是否要退出?")
                    .setIcon(R.drawable.icon).setMessage("您确定要退出,不再看看了吗?")
                    .setPositiveButton("退出", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            dialog.cancel();
                            // Stops the offline download service before the process is ended.
                            OfflineDownService.stopService(LotteryActivity.this);
                            // exit
                            System.exit(0);
                        }
                    }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            // cancel
                            dialog.cancel();
                        }
                    }).show();
        }
    }

    public void customToast(String infoDesc) {
        // The custom toast and its text view are built once and reused; later calls only change
        // the text.
        if (toast == null) {
            View toastRoot = getLayoutInflater().inflate(R.layout.credit_toast, null);

            toast = new Toast(getApplicationContext());
            toast.setView(toastRoot);
            toast.setGravity(Gravity.CENTER_HORIZONTAL, 0, 0);
            toast.setDuration(1000);
            tvToast = (TextView) toastRoot.findViewById(R.id.TextViewInfo);
        }

        tvToast.setText(infoDesc);
        toast.show();
    }

}
