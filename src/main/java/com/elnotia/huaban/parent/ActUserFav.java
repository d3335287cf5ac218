/*
 * Shows the signed-in user's favourite pictures grouped by day, newest day first, with
 * pull-to-refresh. updateData fetches a JSON object whose keys are date strings and whose values
 * are picture arrays. It rebuilds list as one UserFavPic per key, sorts it, and feeds the same
 * items to the outer list adapter. Each outer row binds its own grid adapter for that day's
 * pictures. Tapping a picture opens the viewer on every photo URL of that day, starting at the
 * tapped index. The load runs once from onCreate and again on every pull.
 */
package com.elnotia.huaban.parent;

import android.os.Bundle;
import android.view.Window;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.elnotia.huaban.parent.bean.FavPic;
import com.elnotia.huaban.parent.bean.UserFavPic;
import com.dm.adapter.BeanAdapter;
import com.dm.ioc.anno.InjectView;
import com.dm.network.DhNet;
import com.dm.network.NetTask;
import com.dm.network.Response;
import com.dm.ui.activity.BaseActivity;
import com.dm.ui.widget.BigGridView;
import com.dm.utils.DateUtils;
import com.dm.utils.ViewUtil;
import com.meldeto.ActImgWithDotViewer;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * 我的收藏
 */
public class ActUserFav extends BaseActivity {

	@InjectView(id = R.id.listview)
	ListView listView;
	@InjectView(id = R.id.ptr)
	PtrClassicFrameLayout ptr;

	/**
	 * Outer adapter with one row per day. beanAdapterFavPic and bg are reassigned each time a row
	 * is bound, so they refer only to the most recently bound row's grid.
	 */
	BeanAdapter<UserFavPic> beanAdapter = null;
	BeanAdapter<FavPic> beanAdapterFavPic = null;
	// 全部数据
	List<UserFavPic> list = new ArrayList<UserFavPic>();
	BigGridView bg = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.act_user_fav);

		setHeaderTitle("我的收藏");
		// Lets the pull header track the last update time against this activity.
		ptr.setLastUpdateTimeRelateObject(this);
		ptr.setPtrHandler(new PtrHandler() {

			@Override
			public void onRefreshBegin(PtrFrameLayout arg0) {
				// A pull reloads everything; the refreshComplete calls in updateData's callback
				// release the header.
				updateData();
			}

			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout arg0, View arg1,
					View arg2) {
				// Refresh is allowed only when the list is scrolled to its top, using the
				// library's default check.
				return PtrDefaultHandler.checkContentCanBePulledDown(arg0,
						arg1, arg2);
			}

		});
		beanAdapter = new BeanAdapter<UserFavPic>(getContext(),
				R.layout.item_user_fav) {
			@Override
			public void bindView(View itemV, final int position, UserFavPic jo) {
				ViewHolder holder = ViewHolder.getHolder(itemV);
				ViewUtil.bindView(holder.getView(R.id.title), jo.date);

				// 文件夹
				bg = holder.getView(R.id.grid);
				List<FavPic> pics = jo.favPics;
				// 每张图片文件夹
				beanAdapterFavPic = new BeanAdapter<FavPic>(getContext(),
						R.layout.item_pic_with_txt) {
					@Override
					public void bindView(View itemV, int position, FavPic jo) {
						ViewHolder holder = ViewHolder.getHolder(itemV);
						ViewUtil.bindView(holder.getView(R.id.pic), jo.photo,
								"defalut");
						ViewUtil.bindView(holder.getView(R.id.txt), jo.title);
					}
				};
				beanAdapterFavPic.addAll(pics);
				bg.setAdapter(beanAdapterFavPic);
				beanAdapterFavPic.notifyDataSetChanged();
				// picPosition is the index inside this day's grid, and position, captured from the
				// outer bindView, picks the day in list. For example, tapping the third picture of
				// the second row sends image_index 2 with the URLs of list.get(1).
				bg.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int picPosition, long id) {
						// 点击某个文件夹的 position
						List<FavPic> pics = list.get(position).favPics;
						if (pics != null && pics.size() > 0) {
							String[] urls = new String[pics.size()];
							for (int i = 0; i < pics.size(); i++) {
								urls[i] = pics.get(i).photo;
							}
							Bundle bundle = new Bundle();
							bundle.putInt("image_index",
									picPosition);
							bundle.putStringArray(
									"image_urls", urls);
							gotoActivityWithDefaultAnmi(
									ActImgWithDotViewer.class, bundle);
						}
					}
				});

			}
		};

		// list is still empty here, so the adapter starts empty until updateData's callback fills
		// it.
		beanAdapter.clear();
		beanAdapter.addAll(list);

		listView.setAdapter(beanAdapter);
		updateData();
	}

	/**
	 * 获取数据
	 */
	private void updateData() {
		DhNet net = new DhNet(Config.act_user_user_fav);
		net.addParam("access_token", MainContext.getAccessToken());

		net.doGet(new NetTask(this) {
			@Override
			public void doInUI(Response response, Integer transfer) {
				if ("success".equalsIgnoreCase(response.status)) {
					// An empty favourites list comes back as the literal "[]" rather than an
					// object; parsing it as a JSON object would fail, so the old rows are cleared
					// here and the refresh spinner is stopped.
					if ("[]".equals(response.data)) {
						list.clear();
						beanAdapter.clear();
						ptr.refreshComplete();
						return;
					}
					JSONObject jo = JSONObject.parseObject(response.data);
					list.clear();
					beanAdapter.clear();
					// The key order of the parsed object does not matter, because the sort below
					// sets the final order.
					for (Map.Entry<String, Object> entry : jo.entrySet()) {
						UserFavPic ufp = new UserFavPic();
						ufp.date = entry.getKey();
						List<FavPic> favPics = JSONObject.parseArray(entry
								.getValue().toString(), FavPic.class);
						ufp.favPics = favPics;

						list.add(ufp);
					}

					// 按日期倒序排序 date format:yyyy.MM.dd
					Collections.sort(list, new Comparator<UserFavPic>() {
						@Override
						public int compare(UserFavPic lhs, UserFavPic rhs) {
							Date dl = DateUtils.parse(lhs.date, "yyyy.MM.dd");
							Date dr = DateUtils.parse(rhs.date, "yyyy.MM.dd");
							int i = 0;
							try {
								i = dr.compareTo(dl);
							} catch (Exception e) {
							}

							return i;
						}
					});
					beanAdapter.addAll(list);
				}

				// Also runs on a non-success status. The header is released and the previous rows
				// stay on screen.
				beanAdapter.notifyDataSetChanged();
				ptr.refreshComplete();

			}

		});

	}

}
