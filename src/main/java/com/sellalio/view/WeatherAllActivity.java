/*
 * Shows a five-day forecast screen. On creation it fills a fixed layout with today's date and
 * weekday from the device clock. It then reads the shared forecast list in
 * CommonParam.weatherlist: entry 0 gives today's condition, wind, temperature range, icon and
 * publish time, and entries 1 to 4 fill the next1 to next4 rows in that order. Analytics are told
 * of each pause and resume, and the back handler leaves the screen.
 */
package com.sellalio.view;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.sellalio.dto.CommonParam;
import com.sellalio.dto.WeatherDto;
import com.sellalio.image.ImageUtil;
import com.sellalio.util.DataFormatUtil;

import java.util.Date;
import java.util.List;

/**
 * The IBaseActivity hooks are empty and all filling happens once in onCreate, so a later change to
 * CommonParam.weatherlist is not shown until the screen is created again.
 */
public class WeatherAllActivity extends Activity implements IBaseActivity {

	@Override
	public void init() {

	}

	@Override
	public void refresh(Object... param) {

	}
	/**
	 * Click handler named from the layout; it uses the platform back behaviour, which finishes
	 * this screen.
	 */
	public void onclickBack(View target){
		super.onBackPressed();
	}
	@Override
	public void onResume(){
		super.onResume();
		MobclickAgent.onResume(this);
	}
	
	@Override
	public void onPause(){
		super.onPause();
		MobclickAgent.onPause(this);
	}
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The title-less window must be requested before setContentView, because window features
		// cannot be added once content is set.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		MobclickAgent.onError(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.weatherall);
		TextView title = (TextView) findViewById(R.id.tvItemTitle);
		title.setText("天气预报");

		List<WeatherDto> list = CommonParam.weatherlist;
		// The date comes from the device clock, not from the forecast, so it appears even when the
		// list is missing; the pattern puts literal characters between the year, month and day
		// fields.
		String todaytime = DataFormatUtil.getDate2Str("yyyy"+"年"+"MM"+"月"+"dd"+"日",new Date());
		TextView info = (TextView) findViewById(R.id.info);
		info.setText(todaytime);
		TextView todayweatherxingqi = (TextView) findViewById(R.id.infoxingqi);
		// The pattern EEEE gives the full weekday name in the default locale.
		String xingqi = DataFormatUtil.getDate2Str("EEEE",new Date());
		todayweatherxingqi.setText(xingqi);
		TextView todayweather = (TextView) findViewById(R.id.todayweather);
		TextView todaywind = (TextView) findViewById(R.id.todaywind);
		TextView todayweathertemp = (TextView) findViewById(R.id.todayweathertemp);
		ImageView todayweatherpic = (ImageView) findViewById(R.id.todayweatherpic);
		
		TextView next1 = (TextView) findViewById(R.id.next1);
		TextView next1riqi = (TextView) findViewById(R.id.next1riqi);
		ImageView next1weatherpic = (ImageView) findViewById(R.id.next1weatherpic);
		TextView next1wendu = (TextView) findViewById(R.id.next1wendu);

		TextView next2 = (TextView) findViewById(R.id.next2);
		TextView next2riqi = (TextView) findViewById(R.id.next2riqi);
		ImageView next2weatherpic = (ImageView) findViewById(R.id.next2weatherpic);
		TextView next2wendu = (TextView) findViewById(R.id.next2wendu);
		
		TextView next3 = (TextView) findViewById(R.id.next3);
		TextView next3riqi = (TextView) findViewById(R.id.next3riqi);
		ImageView next3weatherpic = (ImageView) findViewById(R.id.next3weatherpic);
		TextView next3wendu = (TextView) findViewById(R.id.next3wendu);

		TextView next4 = (TextView) findViewById(R.id.next4);
		TextView next4riqi = (TextView) findViewById(R.id.next4riqi);
		ImageView next4weatherpic = (ImageView) findViewById(R.id.next4weatherpic);
		TextView next4wendu = (TextView) findViewById(R.id.next4wendu);
		TextView tianqisendTime = (TextView)findViewById(R.id.timeinfo);
		// The rows are filled only when exactly five entries exist. With null, fewer or more
		// entries every forecast view keeps its layout default, and no get call can go past index
		// 4.
		if (list != null && list.size()==5) {
			todayweather.setText(list.get(0).getCondition());
			todaywind.setText(list.get(0).getWind());
			// The range is low then high, each followed by a Celsius sign, so a low of 3 and a
			// high of 12 show as 3℃-12℃.
			todayweathertemp.setText(list.get(0).getLowT()+"℃"+"-"+list.get(0).getHightT()+"℃");
			// The entry's icon value is turned into a drawable by ImageUtil.getIconFromAsset with
			// this activity as context.
			todayweatherpic.setImageDrawable(ImageUtil.getIconFromAsset(this,
					list.get(0).getIcon()));
			
			next1.setText(list.get(1).getDayofweek());
			next1riqi.setText(list.get(1).getDateTime());
			next1weatherpic.setImageDrawable(ImageUtil.getIconFromAsset(this,
					list.get(1).getIcon()));
			next1wendu.setText(list.get(1).getLowT()+"℃"+"-"+list.get(1).getHightT()+"℃");
			
			next2.setText(list.get(2).getDayofweek());
			next2riqi.setText(list.get(2).getDateTime());
			next2weatherpic.setImageDrawable(ImageUtil.getIconFromAsset(this,
					list.get(2).getIcon()));
			next2wendu.setText(list.get(2).getLowT()+"℃"+"-"+list.get(2).getHightT()+"℃");
			
			next3.setText(list.get(3).getDayofweek());
			next3riqi.setText(list.get(3).getDateTime());
			next3weatherpic.setImageDrawable(ImageUtil.getIconFromAsset(this,
					list.get(3).getIcon()));
			next3wendu.setText(list.get(3).getLowT()+"℃"+"-"+list.get(3).getHightT()+"℃");
			
			next4.setText(list.get(4).getDayofweek());
			next4riqi.setText(list.get(4).getDateTime());
			next4weatherpic.setImageDrawable(ImageUtil.getIconFromAsset(this,
					list.get(4).getIcon()));
			next4wendu.setText(list.get(4).getLowT()+"℃"+"-"+list.get(4).getHightT()+"℃");
			
			// The publish time is read from entry 0 only and wrapped in fixed text.
			tianqisendTime.setText("临沂天气预报"+list.get(0).getTime()+"发布");
		}
	}
}
