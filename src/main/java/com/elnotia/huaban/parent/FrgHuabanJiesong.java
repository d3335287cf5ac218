/*
 * A fragment for one pager page that shows up to two attendance (card-swipe) records in a first
 * and a last slot. newInstance packs the record list, the page position and a permission flag into
 * arguments. onCreateView reads them into ats, finds the slot views, wires the clicks and calls
 * refreshJiesong. That method fills each slot with either text (tag "0") or a thumbnail (any other
 * tag), plus a time. A tap on a slot opens ActHuabanAttImg when the record has tag "1", and
 * notifies any listener given through setmOnAttendanceItemClicked. The arguments are read in
 * onCreateView, so ats is rebuilt each time the view is created.
 */
package com.elnotia.huaban.parent;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elnotia.huaban.parent.bean.Attendance;
import com.dm.utils.DataValidation;
import com.dm.utils.ViewUtil;

import java.util.ArrayList;
import java.util.List;

public class FrgHuabanJiesong extends Fragment {
    /**
     * These hold the same values as View.INVISIBLE, View.GONE and View.VISIBLE; the code below
     * uses the View constants directly.
     */
    public static final int INVISIBLE = 4;
    public static final int GONE = 8;
    public static final int VISIBLE = 0;
    private int pagerPosition;
    public static final String FLAG_DATA = "data";
    private View mainView;
    View imgJieSongFirst;
    TextView jieSongFirstTime;
    ArrayList<Attendance> ats = new ArrayList<Attendance>();
    private OnAttendanceItemClicked mOnAttendanceItemClicked;
    private Context mContext;
    /**
     * -1 means the value was not supplied; 0 makes refreshJiesong replace the first two records
     * with a "功能未开通" message.
     */
    private int attendancePermision = -1;
    View imgJiesongLast;
    TextView jieSongLastTime;


    /**
     * A public no-argument constructor is needed so the platform can recreate the fragment; all
     * state comes from arguments.
     */
    public FrgHuabanJiesong() {

    }

    /**
     * The keys "data", "position" and "attendancePermision" must match the ones read back in
     * onCreateView.
     */
    public static FrgHuabanJiesong newInstance(ArrayList<Attendance> ats, int pagerPosition, int attendancePermision) {
        FrgHuabanJiesong myFragment = new FrgHuabanJiesong();
        Bundle args = new Bundle();
        args.putSerializable(FLAG_DATA, ats);
        args.putInt("position", pagerPosition);
        args.putInt("attendancePermision", attendancePermision);
        myFragment.setArguments(args);
        return myFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mainView = inflater.inflate(R.layout.frg_huaban_jiesong, null);

        mContext = inflater.getContext();
        Bundle args = getArguments();

        // Clearing first keeps a re-created view from appending a second copy of the records.
        ats.clear();
        if (args != null) {
            ArrayList<Attendance> aas = (ArrayList<Attendance>) args.getSerializable(FLAG_DATA);
            if (aas != null)
                ats.addAll(aas);
            pagerPosition = args.getInt("position");
            attendancePermision = args.getInt("attendancePermision", -1);
        }
        initView(mainView);
        initListener();
        refreshJiesong();
        return mainView;
    }

    /**
     * Looks views up on mainView, which is the same view onCreateView passes in as v.
     */
    private void initView(View v) {
        imgJieSongFirst = mainView.findViewById(R.id.jiesong_first);
        imgJiesongLast = mainView.findViewById(R.id.jiesong_last);
        jieSongFirstTime = (TextView) mainView.findViewById(R.id.jiesong_first_time);
        jieSongLastTime = (TextView) mainView.findViewById(R.id.jiesong_last_time);

    }

    private void initListener() {
        imgJieSongFirst.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                jiesongFirst();
            }
        });
        imgJiesongLast.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                jiesongLast();
            }
        });
    }

    private void refreshJiesong() {
        // Permission 0 overwrites tag and text on the record objects held in ats, so the tag "0"
        // branch below shows the not-opened message in both slots.
        if (attendancePermision == 0) {
            if (ats.size() > 0) {
                ats.get(0).tag = "0";
                ats.get(0).text = new String[]{"功能未开通", ""};
                if (ats.size() > 1) {
                    ats.get(1).tag = "0";
                    ats.get(1).text = new String[]{"功能未开通", ""};
                }
            }
        }
        // A tag "0" slot shows text[0], plus a newline and text[1] when there are two or more
        // entries and text[1] is not empty. For example, {"入园","08:01"} shows "入园\n08:01". A null
        // tag throws here.
        if (ats.size() > 0) {
            if (ats.get(0).tag.equals("0")) {
                if (ats.get(0).text.length > 1)
                    ((TextView) imgJieSongFirst.findViewById(R.id.txt)).setText(ats.get(0).text[0]
                            + (DataValidation.isEmpty(ats.get(0).text[1]) ? "" : ("\n" + ats.get(0).text[1])));
                else
                    ((TextView) imgJieSongFirst.findViewById(R.id.txt)).setText(ats.get(0).text[0]);
                imgJieSongFirst.findViewById(R.id.pic).setVisibility(View.GONE);
            } else {
                imgJieSongFirst.findViewById(R.id.pic).setVisibility(View.VISIBLE);
                ViewUtil.bindView(imgJieSongFirst.findViewById(R.id.pic), ats.get(0).url_small, "defalut");
            }
            // The time label appears only for a non-null, non-empty time; otherwise it is hidden.
            if (ats.get(0).time != null && ats.get(0).time.length() > 0) {
                jieSongFirstTime.setVisibility(View.VISIBLE);
                ViewUtil.bindView(jieSongFirstTime, ats.get(0).time);
            } else {
                jieSongFirstTime.setVisibility(View.GONE);
            }
            // With exactly one record, the last slot is left as the layout inflated it.
            if (ats.size() > 1) {
                if (ats.get(1).time != null && ats.get(1).time.length() > 0) {
                    jieSongLastTime.setVisibility(View.VISIBLE);
                    ViewUtil.bindView(jieSongLastTime, ats.get(1).time);
                } else {
                    jieSongLastTime.setVisibility(View.GONE);
                }
                if (ats.get(1).tag.equals("0")) {
                    if (ats.get(1).text.length > 1)
                        ((TextView) imgJiesongLast.findViewById(R.id.txt)).setText(ats.get(1).text[0]
                                + (DataValidation.isEmpty(ats.get(1).text[1]) ? "" : ("\n" + ats.get(1).text[1])));
                    else
                        ((TextView) imgJiesongLast.findViewById(R.id.txt)).setText(ats.get(1).text[0]);
                    imgJiesongLast.findViewById(R.id.pic).setVisibility(View.GONE);
                } else {
                    imgJiesongLast.findViewById(R.id.pic).setVisibility(View.VISIBLE);
                    ViewUtil.bindView(imgJiesongLast.findViewById(R.id.pic), ats.get(1).url_small, "defalut");
                }
            }
        } else {
            // With no records, both slots show "无刷卡记录", and their times and pictures are hidden.
            ViewUtil.bindView(jieSongFirstTime, "");
            ViewUtil.bindView(jieSongLastTime, "");
            jieSongFirstTime.setVisibility(View.GONE);
            jieSongLastTime.setVisibility(View.GONE);
            imgJieSongFirst.findViewById(R.id.pic).setVisibility(View.GONE);
            imgJiesongLast.findViewById(R.id.pic).setVisibility(View.GONE);
            ((TextView) imgJieSongFirst.findViewById(R.id.txt)).setText("无刷卡记录");
            ((TextView) imgJiesongLast.findViewById(R.id.txt)).setText("无刷卡记录");
        }
    }

    /**
     * Only tag "1" records open the image viewer, but the listener is told about every tap on an
     * existing record, always with type 1.
     */
    public void jiesongFirst() {
        if (ats != null && ats.size() > 0) {
            if (ats.get(0).tag.equals("1")) {// 有图
                viewImage(0);
            }
            if (mOnAttendanceItemClicked != null)
                mOnAttendanceItemClicked.onItemClicked(pagerPosition, 1);
        }
    }

    public void jiesongLast() {
        // The last slot needs at least two records; otherwise the tap does nothing.
        if (ats != null && ats.size() > 1) {
            if (ats.get(1).tag.equals("1")) {// 有图
                viewImage(1);
            }
            if (mOnAttendanceItemClicked != null)
                mOnAttendanceItemClicked.onItemClicked(pagerPosition, 1);
        }
    }

    /**
     * Maps the tapped record to its position among image records only, then opens the viewer with
     * that position and the record's date. For example, records [tag "0", tag "1" with url A] and
     * a tap on index 1 give urls [null, A], then tmp [A], so image_index becomes 0.
     */
    private void viewImage(int index) {

        if (ats == null) {
            return;
        }
        Attendance attendanceRecord = ats.get(index);
        // Returns early when the tapped record has no url or the literal string "null".
        if (attendanceRecord.url == null || "null".equalsIgnoreCase(attendanceRecord.url) || ats.size() <= 0)
            return;
        String[] urls = new String[ats.size()];
        for (int i = 0; i < ats.size(); i++) {
            if (ats.get(i).tag.equals("1")) {// 有图
                urls[i] = ats.get(i).url;
            }
        }
        List<String> tmp = new ArrayList<String>();
        for (int i = 0; i < urls.length; i++) {
            if (urls[i] != null && !"null".equalsIgnoreCase(urls[i]))
                tmp.add(urls[i]);
        }
        urls = tmp.toArray(new String[]{});
        // There is no break, so if the same URL appears twice, the later position wins.
        for (int i = 0; i < urls.length; i++) {
            if (attendanceRecord.url.equalsIgnoreCase(urls[i])) {
                index = i;
            }
        }
        //查看图片
        if (attendanceRecord.tag.equals("1")) {
            // After remapping, index counts images only, so the date is the tapped record's own.
            String dateStr = attendanceRecord.date;
            Bundle bundle = new Bundle();
            bundle.putInt("image_index", index);
            bundle.putString("dateStr", dateStr);
            Intent intent = new Intent(mContext, ActHuabanAttImg.class);
            intent.putExtras(bundle);
            startActivity(intent);
        }
    }

    /**
     * index receives the pager position; both callers in this class pass 1 as type.
     */
    public interface OnAttendanceItemClicked {
        void onItemClicked(int index, int type);
    }

    public void setmOnAttendanceItemClicked(OnAttendanceItemClicked mOnAttendanceItemClicked) {
        this.mOnAttendanceItemClicked = mOnAttendanceItemClicked;
    }

}
