/*
 * Pages daily forecast entries in a ViewPager. The constructor inflates seven item_weather views
 * up front, so there are always seven pages, however many entities exist. instantiateItem takes
 * the view for a position and, when an entity exists at that index, injects the adapter's own
 * annotated fields with that view's children. It then fills the icon, description, temperature
 * range, humidity and weekday through those fields. The injected fields are shared and are
 * overwritten on each call, so they point into the page most recently filled. The unit suffixes
 * are read from resources once, in the constructor.
 */
package com.pritarel.eguard.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pritarel.eguard.R;
import com.pritarel.eguard.bean.DailyForcase;
import com.pritarel.eguard.utils.Util;

import java.util.ArrayList;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class WeatherVPAdapter extends PagerAdapter {

    private Context context;
    /**
     * One pre-inflated view per page position. The same view is reused each time that position is
     * instantiated again.
     */
    private ArrayList<View> listEntities;
    private ArrayList<DailyForcase.ResultEntity.DailyForecastListEntity> entities;
    /**
     * These fields belong to the adapter, not to a page. instantiateItem re-binds them to the
     * current page's views, so they are valid only within that call.
     */
    @ViewInject(R.id.temp_weather_img)
    private ImageView temp_weather_img;

    /**
     * 天气描述
     */
    @ViewInject(R.id.temp_weather_tv)
    private TextView temp_weather_tv;
    /**
     * 最高温度~最低温度
     */
    @ViewInject(R.id.temp_weather_temp)
    private TextView temp_weather_temp;


    /**
     * 日期
     */
    @ViewInject(R.id.temp_weather_date)
    private TextView temp_weather_date;


    /**
     * 湿度
     */
    @ViewInject(R.id.temp_weather_hum)
    private TextView temp_weather_hum;


    /**
     * temp follows both the maximum and the minimum temperature; tempB follows the humidity.
     */
    private String temp, tempB;


    public WeatherVPAdapter(Context context, ArrayList<DailyForcase.ResultEntity.DailyForecastListEntity> entities) {

        this.entities = entities;
        this.context = context;
        temp = context.getResources().getString(R.string.temp_per);
        tempB = context.getResources().getString(R.string.temp_per_b);

        listEntities = new ArrayList<View>();
        for (int i = 0; i < 7; i++) {
            // No parent is passed here; container.addView attaches the view when its page is
            // instantiated.
            View view = LayoutInflater.from(context).inflate(R.layout.item_weather, null);

            listEntities.add(view);
        }

    }

    @Override
    public int getCount() {
        // The constructor always fills this list with seven views, and nothing shown changes it,
        // so this returns 7.
        return listEntities != null && listEntities.size() > 0 ? listEntities.size() : 0;
    }


    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Each page's key object is its view, because instantiateItem returns the view itself.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = listEntities.get(position);
        // entities is indexed by page position; a page with no entity for its position (all
        // seven when there are no entities) is added blank.
        if (entities.size() > position) {
            // Has to come before setWeatherImg and the setText calls, since they write through the
            // fields bound here.
            x.view().inject(this, view);
            DailyForcase.ResultEntity.DailyForecastListEntity entity = entities.get(position);

            setWeatherImg(entity);

            if(Util.isZh(context))
            {
                // Uses the Chinese text when Util.isZh is true, and the English text otherwise.
                temp_weather_tv.setText(entity.getTxt().getZh());
            }else{
                temp_weather_tv.setText(entity.getTxt().getEn());
            }



            // For example, a max of 30 and a min of 22 give "30" + temp + "~" + "22" + temp.
            temp_weather_temp.setText(entity.getTmpMax() + temp + "~" + entity.getTmpMin() + temp);
            temp_weather_hum.setText(entity.getHum() + tempB);

            // The weekday label comes from converting the entity's time with Util.getWeekByDate.
            temp_weather_date.setText(Util.getWeekByDate(context, entity.getTime()));

        }

        // Added even when no entity matched, so the pager still gets a blank page at that
        // position.
        container.addView(view);




        return view;
    }

    /**
     * Removes the view from the pager but keeps it in listEntities, so a later instantiateItem
     * adds the same view again.
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        ((ViewPager) container).removeView((View) object);
    }

    /**
     * Maps the forecast code string to its icon. A code not listed leaves the image as it was,
     * which can be the icon from an earlier fill of this reused view or the layout default.
     * Switching on a String throws NullPointerException for a null code.
     */
    private void setWeatherImg(DailyForcase.ResultEntity.DailyForecastListEntity dailyForecastListEntity) {
        switch (dailyForecastListEntity.getCode()) {
            case "100":
                temp_weather_img.setImageResource(R.drawable.weather100);
                break;
            case "101":
                temp_weather_img.setImageResource(R.drawable.weather101);
                break;
            case "301":
                temp_weather_img.setImageResource(R.drawable.weather301);
                break;
            case "302":
                temp_weather_img.setImageResource(R.drawable.weather302);
                break;
            case "305":

                temp_weather_img.setImageResource(R.drawable.weather305);
                break;
            case "306":

                temp_weather_img.setImageResource(R.drawable.weather306);
                break;
            case "307":

                temp_weather_img.setImageResource(R.drawable.weather307);
                break;

            case "310":

                temp_weather_img.setImageResource(R.drawable.weather310);
                break;
            case "311":

                temp_weather_img.setImageResource(R.drawable.weather311);
                break;
            case "312":
                temp_weather_img.setImageResource(R.drawable.weather312);
                break;
            case "313":

                temp_weather_img.setImageResource(R.drawable.weather313);
                break;
            case "400":

                temp_weather_img.setImageResource(R.drawable.weather400);
                break;
            case "401":

                temp_weather_img.setImageResource(R.drawable.weather401);
                break;
            case "402":

                temp_weather_img.setImageResource(R.drawable.weather402);
                break;
            case "403":

                temp_weather_img.setImageResource(R.drawable.weather403);
                break;
            case "404":

                temp_weather_img.setImageResource(R.drawable.weather404);
                break;
            case "405":

                temp_weather_img.setImageResource(R.drawable.weather405);
                break;
            case "406":

                temp_weather_img.setImageResource(R.drawable.weather406);
                break;
            case "444":

                temp_weather_img.setImageResource(R.drawable.weather444);
                break;
            case "503":

                temp_weather_img.setImageResource(R.drawable.weather503);
                break;
            case "504":

                temp_weather_img.setImageResource(R.drawable.weather504);
                break;
        }
    }
}
