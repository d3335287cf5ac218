/*
 * Shows a paged list of notices for the current student, with pull-to-refresh and load-more on
 * scroll. The fields pager, total and sid hold the paging state and the student the list was
 * loaded for, and each reload resets pager to 1 and clears the adapter before calling
 * updateData(). Tapping a row opens the detail screen and adds the notice id to
 * noticePref.idsRead. Rows whose id is in that set are drawn in the read colour. onPause stamps
 * the time into configRefresh.noteInterval, and onResume reloads on first show, on a change of
 * student, or when the stamp is more than 5 minutes old.
 */
package com.elnotia.huaban.parent;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.TextView;

import com.elnotia.huaban.parent.bean.Note;
import com.elnotia.huaban.parent.bean.NoteResponse;
import com.elnotia.huaban.parent.db.ConfigRefresh;
import com.elnotia.huaban.parent.db.NoticePref;
import com.dm.adapter.BeanAdapter;
import com.dm.ioc.anno.Inject;
import com.dm.ioc.anno.InjectView;
import com.dm.logger.Logger;
import com.dm.network.DhNet;
import com.dm.network.NetTask;
import com.dm.network.Response;
import com.dm.ui.activity.BaseActivity;
import com.dm.ui.widget.pagerlistview.PagingListView;
import com.dm.utils.DateUtils;
import com.dm.utils.ViewUtil;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.Date;
import java.util.List;
import java.util.Set;

public class ActNote extends BaseActivity
{

    @InjectView(id = R.id.ptr)
    PtrClassicFrameLayout mPtrFrame;

    BeanAdapter<Note> beanAdapter = null;

    @InjectView(id = R.id.listview, itemClick = "onItemClick")
    PagingListView listView;

    /**
     * Next page to request. It starts at 1 for every reload and rises by one only after a page
     * loads while more pages remain.
     */
    private int pager = 1;

    /**
     * Last page number, taken from the server's last_page on each successful load.
     */
    int total = 1;

    /**
     * Student id the current list belongs to; onResume compares it with the current student to
     * detect a switch.
     */
    String sid = "";

    @Inject
    ConfigRefresh configRefresh;

    @Inject
    NoticePref noticePref;

    /**
     * Set at the end of onCreate so that the first onResume always loads; onResume then clears it.
     */
    private boolean isInit = false;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.act_note);
        hideLeft();
        setHeaderTitle("通知");

        // Loaded before the adapter is built, because bindView reads noticePref.idsRead for every
        // row.
        noticePref.load();
        configRefresh.load();

        mPtrFrame.setLastUpdateTimeRelateObject(this);
        mPtrFrame.setPtrHandler(new PtrHandler()
        {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame)
            {
                pager = 1;
                beanAdapter.clear();
                updateData();
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header)
            {
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
            }
        });

        // Binds the title, content, date and comment count. The source code "0", "1" or "2" picks
        // one of three icons, and any other value passes a null drawable.
        beanAdapter = new BeanAdapter<Note>(this.getContext(), R.layout.item_note)
        {
            @Override
            public void bindView(View itemV, int position, Note jo)
            {
                ViewHolder holder = ViewHolder.getHolder(itemV);

                ViewUtil.bindView(holder.getView(R.id.note_title), jo.getN_title());

                ViewUtil.bindView(holder.getView(R.id.note_sub_title), jo.getN_content());

                ViewUtil.bindView(holder.getView(R.id.note_date), jo.getCreated_at());

                ViewUtil.bindView(holder.getView(R.id.note_comment_num), jo.getComment_total());

                // 通知来源

                String from = jo.getN_from();
                Drawable dw = null;
                if ("0".equals(from))
                {

                    dw = getResources().getDrawable(R.drawable.yuan);
                }
                else if ("1".equals(from))
                {

                    dw = getResources().getDrawable(R.drawable.ban);
                }
                else if ("2".equals(from))
                {
                    dw = getResources().getDrawable(R.drawable.hua);
                }

                ViewUtil.bindView(holder.getView(R.id.item_note_icon), dw, "round");

                // Both text colours are reset to their defaults before the read check, because row
                // views are reused. Without the reset, a read colour would carry over to an unread
                // notice.
                TextView txtView = holder.getView(R.id.note_title);

                txtView.setTextColor(getResources().getColor(R.color.black));

                TextView txtViewSb = holder.getView(R.id.note_sub_title);
                txtViewSb.setTextColor(getResources().getColor(R.color.txt_color_4a4a4a));

                Set<String> ids = noticePref.idsRead;
                String cid = jo.N_id;

                if (ids.contains(cid))
                {
                    txtView.setTextColor(getResources().getColor(R.color.notice_readed));
                    txtViewSb.setTextColor(getResources().getColor(R.color.notice_readed));
                }
            }
        };

        // Tapping the comment count opens the same detail screen with POSITION_KEY set to 1.
        // Unlike a row tap, this does not mark the notice as read.
        beanAdapter.setOnInViewClickListener(R.id.note_comment_num, new BeanAdapter.InViewClickListener()
        {
            @Override
            public void OnClickListener(View parentV, View v, Integer position, Object values)
            {

                Note note = beanAdapter.getItem(position);

                Bundle bundle = new Bundle();
                bundle.putSerializable("note", note);
                bundle.putInt("POSITION_KEY", 1);

                gotoActivityWithDefaultAnmi(ActNoteDetail.class, bundle);

            }
        });

        beanAdapter.clear();
        listView.setAdapter(beanAdapter);
        // Load-more runs only when pager is not 1, that is, after a first page has loaded and more
        // pages remain. Page-1 loads come only from pull-to-refresh and onResume.
        listView.setPagingableListener(new PagingListView.Pagingable()
        {
            @Override
            public void onLoadMoreItems()
            {
                if (pager != 1)
                {
                    updateData();
                }

            }
        });

        sid = MainContext.getCurrentStudent().S_id;

        isInit = true;

    }

    /**
     * 更新数据，加载下一页
     */
    private void updateData()
    {

        // Nothing is requested while there is no current student.
        if (MainContext.getCurrentStudent() != null)
        {// 获取孩子id成功之后才加载数据
            sid = MainContext.getCurrentStudent().S_id;
            DhNet net = new DhNet();
            net.setUrl(Config.note_list);
            net.addParam("student", sid);
            net.addParam("access_token", MainContext.getAccessToken());
            net.addParam("page", pager);
            net.doGet(new NetTask(this)
            {
                @Override
                public void doInUI(Response response, Integer transfer)
                {

                    if ("success".equalsIgnoreCase(response.status))
                    {
                        // With empty data the list stops offering more pages and the
                        // pull-to-refresh indicator is closed early.
                        if (response.isNull(response.data))
                        {
                            listView.onFinishLoading(false);
                            beanAdapter.notifyDataSetChanged();
                            mPtrFrame.refreshComplete();
                            return;
                        }
                        NoteResponse res = response.modelFromData(NoteResponse.class);
                        total = Integer.valueOf(res.last_page);

                        List<Note> notes = res.listNote();

                        // - 没有数据结束
                        if (notes == null || notes.size() == 0)
                        {
                            listView.onFinishLoading(false);
                        }
                        else
                        {
                            beanAdapter.addAll(notes);

                            // Example: after page 1 with last_page 3, 2 <= 3, so pager becomes 2
                            // and more loading stays enabled. After page 3, 4 > 3, so loading
                            // ends.
                            if (pager + 1 <= total)
                            {
                                pager++;
                                // Prepare for next loading
                                listView.onFinishLoading(true);
                            }
                            else
                            {
                                listView.onFinishLoading(false);
                            }
                        }

                        beanAdapter.notifyDataSetChanged();
                    }
                    // Runs for a non-success status as well, so the refresh indicator closes even
                    // though the list is left unchanged.
                    mPtrFrame.refreshComplete();

                }
            });
        }
    }

    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {

        // Opens the detail screen with the tapped notice, then records it as read.
        Note note = beanAdapter.getTItem(position);

        Bundle bundle = new Bundle();
        bundle.putSerializable("note", note);

        gotoActivity(ActNoteDetail.class, bundle, R.anim.slide_right_in, R.anim.slide_left_out);

        // 在公告被阅读后，存储到本地并更改其状态
        noticePref.idsRead.add(note.N_id);
        // Saves the read id and redraws the rows, so this notice switches to the read colour.
        noticePref.commit();
        beanAdapter.notifyDataSetChanged();

    }

    @Override
    protected void onResume()
    {
        super.onResume();
        Logger.i("ActNote", "onResume()");
        boolean isRefresh = false;

        // Three cases, checked in order: first show, a different current student, and otherwise
        // the age of the last pause.
        if (isInit)
        {// 初始化
            isRefresh = true;
            isInit = false;
        }
        else if (!sid.equals(MainContext.getCurrentStudent().S_id))
        {// 孩子改变
            isRefresh = true;
        }
        else
        {
            long old = configRefresh.noteInterval;
            // A stamp of 0 means no pause has been recorded, so no reload is made.
            if (old == 0)
            {
                isRefresh = false;
            }
            else
            {
                // The interval is cut down to whole minutes and must exceed 5. For example, 400
                // seconds gives 6 and reloads, while 300 seconds gives 5 and does not.
                long diff = (DateUtils.intervalSeconds(new Date(), new Date(old))) / 60;

                if (diff > 5)
                {
                    isRefresh = true;
                }
            }
        }

        if (isRefresh)
        {
            pager = 1;
            beanAdapter.clear();
            updateData();
        }
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        Logger.i("ActNote", "onPause()");

        // Stores the pause time in milliseconds, which onResume measures against.
        configRefresh.noteInterval = new Date().getTime();

    }
}
