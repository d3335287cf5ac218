/*
 * Shows the current student's temperature readings for one date, which comes from the "date"
 * intent extra or falls back to today. updateData sends a GET with the student id, the date and
 * the access token, and parses the reply into a Temprature list. The first record fills the header
 * date and temperature. Each record then becomes a row in the container. Pull-to-refresh calls
 * updateData again and is closed when the reply arrives, and more() either opens ActHealth or
 * closes this screen.
 */
package com.elnotia.huaban.parent;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.elnotia.huaban.parent.adapter.ActiAdapter;
import com.elnotia.huaban.parent.bean.Temprature;
import com.elnotia.huaban.parent.bean.ValueFixer;
import com.dm.ioc.anno.InjectView;
import com.dm.network.DhNet;
import com.dm.network.NetTask;
import com.dm.network.Response;
import com.dm.ui.activity.ActivityStack;
import com.dm.ui.activity.BaseActivity;
import com.dm.utils.DataValidation;
import com.dm.utils.DateUtils;
import com.dm.utils.ViewUtil;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.List;

/**
 * 宝宝体温界面
 */
public class ActHealthTem extends BaseActivity{
    /**
     * The click attribute binds this view to the public more() method below.
     */
    @InjectView(click="more",id=R.id.more) View more; 		//more按钮
    @InjectView(id=R.id.date) TextView date; 		//日期
    @InjectView(id=R.id.temperature) TextView temperature; 		//体温
    @InjectView(id = R.id.container)LinearLayout container;
    @InjectView(id = R.id.ptr) PtrClassicFrameLayout ptr;
    protected ActiAdapter circleAdapter;
    /**
     * Date sent as the query parameter; onCreate replaces the empty default before the first
     * request.
     */
    private String dateStr = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android requires window features to be requested before setContentView, so this call has
        // to stay above it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.act_health_temp);
        setHeaderTitle(MainContext.getCurrentStudent().S_name + "的体温");

        ptr.setLastUpdateTimeRelateObject(this);
        ptr.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                updateData();
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // A refresh may start only when the content can no longer scroll up, so a pull
                // inside a scrolled list is not taken as a refresh.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
            }
        });

        dateStr = getIntent().getStringExtra("date");//上一个界面传人的日期
        if (DataValidation.isEmpty(dateStr)) {
            dateStr = DateUtils.getNowDate();
        }
        // The requested date is shown at once; a successful reply with records overwrites it with
        // the first record's date.
        ViewUtil.bindView(date,dateStr);
        updateData();
    }

    private void updateData()
    {
        // Without a current student no request is sent.
        if(MainContext.getCurrentStudent()!=null)
        {
            DhNet net = new DhNet();
            net.setUrl(Config.act_health_temp);
            net.addParam("sid",MainContext.getCurrentStudent().S_id);
            net.addParam("date",dateStr);
            net.addParam("access_token", MainContext.getAccessToken());
            net.doGet(new NetTask(this) {
                @Override
                public void doInUI(Response response, Integer transfer) {
                    // Rows are cleared on every reply, so refreshes never stack duplicates, and a
                    // failed status leaves the list empty.
                    container.removeAllViews();
                    if ("success".equalsIgnoreCase(response.status))
                    {
                        // The data field is a JSON array.
                        List<Temprature> temps = JSON.parseArray(response.data, Temprature.class);
                        if(temps!= null&& temps.size()>0)
                        {
                            // Only record 0 drives the header; with three records the header shows
                            // the first and all three appear as rows.
                            ViewUtil.bindView(date,temps.get(0).date);
                            ViewUtil.bindView(temperature,temps.get(0).MC_temperature,"temperature");
                            int color = ValueFixer.getTempratureColor(mContext,temps.get(0).MC_temperature);
                            temperature.setTextColor(color);
                        }

                        // The null check sits in the loop condition, so a null list adds no rows.
                        for (int i=0;temps!=null&&i<temps.size();i++) {
                            View item = LayoutInflater.from(mContext).inflate(R.layout.item_temp, null);
                            // A weight of 1 gives each row an equal share of the container.
                            item.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT,1));

                            TextView date = (TextView) item.findViewById(R.id.date);
                            TextView temp = (TextView) item.findViewById(R.id.temp);
                            date.setText(temps.get(i).date);
                            ViewUtil.bindView(temp,temps.get(i).MC_temperature,"temperature");
                            int color = ValueFixer.getTempratureColor(mContext,temps.get(i).MC_temperature);
                            temp.setTextColor(color);
                            // Inserting at index i keeps rows in response order.
                            container.addView(item,i);
                        }
                    }
                    // Any status ends the pull-to-refresh.
                    ptr.refreshComplete();
                }
            });
        }
    }

    /**
     * When ActHealth is already on the activity stack, this screen is closed instead of opening a
     * second instance.
     */
    public void more() {
        ActHealth ah = (ActHealth)ActivityStack.getInstanse().getActivityByClass(ActHealth.class);
        if(ah==null)
        {
            gotoActivityWithDefaultAnmi(ActHealth.class);
        }
        else
        {
            finish();
        }
    }

}
