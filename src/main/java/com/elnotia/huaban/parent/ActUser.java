/*
 * Shows the signed-in parent's profile: name, username, mobile and portrait come from
 * MainContext.getCurrentUser(), and a list of the parent's children is filled from the server.
 * onCreate binds the cached user fields and builds the adapters, then onResume and every pull-down
 * on ptr call updateData. updateData fetches the profile, copies the username into the shared
 * current user, rebinds through initData and replaces both adapters' contents. Tapping a child
 * passes that Student to ActUserBaby, and three header rows open the favourites, personal info and
 * settings screens.
 */
package com.elnotia.huaban.parent;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnotia.huaban.parent.bean.Favorite;
import com.elnotia.huaban.parent.bean.Student;
import com.elnotia.huaban.parent.bean.User;
import com.elnotia.huaban.parent.bean.ValueFixer;
import com.dm.adapter.BeanAdapter;
import com.dm.ioc.anno.InjectView;
import com.dm.logger.Logger;
import com.dm.network.DhNet;
import com.dm.network.NetTask;
import com.dm.network.Response;
import com.dm.ui.activity.BaseActivity;
import com.dm.ui.widget.linearlistview.LinearListView;
import com.dm.utils.DataValidation;
import com.dm.utils.ViewUtil;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.List;

public class ActUser extends BaseActivity {


	@InjectView(id = R.id.ptr)
	PtrClassicFrameLayout ptr;
	
	// top
	@InjectView(id = R.id.name)
	private TextView name;
	
	@InjectView(id = R.id.nickname)
	private TextView nickname;

	@InjectView(id = R.id.mobile)
	private TextView mobile;

	@InjectView(id = R.id.portrait)
	private ImageView portrait;

	/**
	 * The click value matches the item_fav() method below, as "myInfo" and "setting" match their
	 * methods, so keep each pair in step when renaming.
	 */
	@InjectView(click = "item_fav", id = R.id.item_fav)
	private View item_fav;
	@InjectView(click = "myInfo", id = R.id.item_me)
	private View item_me;
	@InjectView(click = "setting", id = R.id.setting)
	private View setting;

	
	@InjectView(id = R.id.s_listview)
	private LinearListView s_listview;

	BeanAdapter<Favorite> beanAdapter = null;
	BeanAdapter<Student> beanAdapterS = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.act_user);
		setHeaderTitle(getString(R.string.title_me));

		hideLeft();

		ptr.setLastUpdateTimeRelateObject(this);
		ptr.setPtrHandler(new PtrHandler() {

			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {

				updateData();
			}

			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {

				// The pull can start only when this check on the content allows it, so a pull
				// inside scrollable content is not always a refresh.
				return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
			}
		});

		beanAdapter = new BeanAdapter<Favorite>(getContext(), R.layout.item_favorite_pic) {

			@Override
			public void bindView(View itemV, int position, Favorite jo) {

				ViewHolder holder = ViewHolder.getHolder(itemV);

				ViewUtil.bindView(holder.getView(R.id.pic), jo.F_photo_url, "defalut");
			}
		};

		beanAdapterS = new BeanAdapter<Student>(getContext(), R.layout.item_act_user_kids) {

			@Override
			public void bindView(View itemV, int position, Student jo) {

				ViewHolder holder = ViewHolder.getHolder(itemV);

				ViewUtil.bindView(holder.getView(R.id.txt), jo.S_name);

				TextView ageView = holder.getView(R.id.age);

				ViewUtil.bindView(ageView, jo.age);

				// Only an is_birthday of exactly "1" puts a cake right of the age; any other
				// value, null included, clears all compound drawables so a row bound again for
				// another child doesn't keep an earlier cake.
				if ("1".equals(jo.is_birthday)) {
					ageView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_cake, 0);
				} else {
					ageView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
				}
			}
		};

		beanAdapter.clear();

		beanAdapterS.clear();

		s_listview.setAdapter(beanAdapterS);

		s_listview.setOnItemClickListener(new LinearListView.OnItemClickListener() {

			@Override
			public void onItemClick(LinearListView parent, View view, int position, long id) {

				// The position indexes beanAdapterS directly, since it is the adapter set on
				// s_listview above.
				Student st = beanAdapterS.getItem(position);

				myBabyItem(st);
			}
		});

		name.setText(MainContext.getCurrentUser().getP_name());
		nickname.setText(MainContext.getCurrentUser().getP_username());
		mobile.setText(MainContext.getCurrentUser().getP_mobile());

		if (DataValidation.isEmpty(MainContext.getCurrentUser().getP_photo())) {
			ViewUtil.bindView(portrait, ValueFixer.getManOrWomenImg(1, MainContext.getCurrentUser().getP_sex()), "round");
		} else {
			ViewUtil.bindView(portrait, MainContext.getCurrentUser().getP_photo(), "round");
		}
	}

	private void initData() {

		name.setText(MainContext.getCurrentUser().getP_name());
		nickname.setText(MainContext.getCurrentUser().getP_username());
		mobile.setText(MainContext.getCurrentUser().getP_mobile());
		// The portrait is rebound only when the photo URL changes, so a refresh doesn't reload the
		// image. On the first call photo is null, so any non-null P_photo triggers a bind; a null
		// P_photo keeps the default portrait bound in onCreate.
		if (!TextUtils.equals(MainContext.getCurrentUser().P_photo, photo)) {
			photo = MainContext.getCurrentUser().P_photo;
			if (DataValidation.isEmpty(MainContext.getCurrentUser().getP_photo())) {
				ViewUtil.bindView(portrait, ValueFixer.getManOrWomenImg(1, MainContext.getCurrentUser().getP_sex()), "round");
			} else {
				ViewUtil.bindView(portrait, MainContext.getCurrentUser().getP_photo(), "round");
			}
		}
	}

	/**
	 * Holds the P_photo value last bound by initData, used only for its change check.
	 */
	private String photo;

	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		gotoActivityWithDefaultAnmi(ActUserFav.class);
	}

	private void updateData() {

		DhNet net = new DhNet();
		net.setUrl(Config.act_user_show);
		net.addParam("access_token", MainContext.getAccessToken());

		net.doGet(new NetTask(this) {

			@Override
			public void doInUI(Response response, Integer transfer) {

				if ("success".equalsIgnoreCase(response.status)) {

					User user = response.modelFrom(User.class, "data.user");

					// Only P_username is taken from the fetched user; the name, mobile and photo
					// that initData shows stay whatever the shared current user already held.
					MainContext.getCurrentUser().P_username = user.P_username;

					initData();

					// Both lists are replaced rather than appended: clear, addAll, then notify so
					// the views redraw; data.kids feeds the children list in s_listview.
					List<Favorite> temps = response.listFrom(Favorite.class, "data.favorite");

					beanAdapter.clear();

					beanAdapter.addAll(temps);

					beanAdapter.notifyDataSetChanged();

					List<Student> students = response.listFrom(Student.class, "data.kids");

					beanAdapterS.clear();

					beanAdapterS.addAll(students);

					beanAdapterS.notifyDataSetChanged();

				}

				// Runs whatever the status, so the pull-down header is released even when the
				// server reports failure; the earlier lists and fields then stay on screen.
				ptr.refreshComplete();
			}
		});

	}

	/**
	 * 设置
	 */
	public void setting() {
		gotoActivity(ActSet.class, R.anim.slide_right_in, R.anim.slide_left_out);
	}

	/**
	 * 我的
	 */
	public void myInfo() {
		gotoActivity(ActUserInfo.class, R.anim.slide_right_in, R.anim.slide_left_out);
	}

	/**
	 * 我的收藏
	 */
	public void item_fav() {
		gotoActivityWithDefaultAnmi(ActUserFav.class);
	}

	/**
	 * The Student goes in under the "student" key, which is the key ActUserBaby reads back in its
	 * onCreate.
	 */
	private void myBabyItem(Student student) {
		Bundle bundle = new Bundle();
		bundle.putSerializable("student", student);
		gotoActivityWithDefaultAnmi(ActUserBaby.class, bundle);
	}

	@Override
	protected void onResume() {
		Logger.d("BaseActivity", "onResume");
		// Fetching here reloads the profile and children each time the screen comes back, for
		// instance from ActUserInfo or ActUserBaby; on first display the cached values bound in
		// onCreate show until this response arrives.
		updateData();
		super.onResume();
	}
}
