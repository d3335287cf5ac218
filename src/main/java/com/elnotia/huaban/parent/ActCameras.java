/*
 * Lists the cameras a parent may watch for the current student and opens a live view for the one
 * tapped. onResume and each pull-down call updateData, which fetches the list into responseCams
 * and the adapter, saves any returned account fields, and then either shows a permit dialog or
 * checks that this device (identified by its IMEI in dcid) is the bound one, offering to rebind
 * it. A tap calls getTime, which asks the server for the remaining watch time and then starts the
 * SDK or the media player screen. A background thread saves a frame as the thumbnail that later
 * list rows read from the image directory.
 */
package com.elnotia.huaban.parent;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.renvivo.sdk.RenvivoCamera;
import com.renvivo.sdk.RenvivoNode;
import com.renvivo.sdk.RenvivoSession;
import com.elnotia.huaban.parent.bean.Binding;
import com.elnotia.huaban.parent.bean.Camera;
import com.elnotia.huaban.parent.bean.CameraInterface;
import com.elnotia.huaban.parent.bean.CameraShow;
import com.elnotia.huaban.parent.bean.ResponseCams;
import com.elnotia.huaban.parent.db.AccountPref;
import com.dm.adapter.BeanAdapter;
import com.dm.ioc.anno.Inject;
import com.dm.ioc.anno.InjectView;
import com.dm.network.DhNet;
import com.dm.network.NetTask;
import com.dm.network.Response;
import com.dm.ui.activity.BaseActivity;
import com.dm.ui.dialog.DialogCallBack;
import com.dm.ui.dialog.IDialog;
import com.dm.utils.DataValidation;
import com.dm.utils.DeviceUtil;
import com.dm.utils.FileUtil;
import com.dm.utils.ImageUtil;
import com.dm.utils.ViewUtil;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import wseemann.media.FFmpegMediaMetadataRetriever;
import wseemann.media.demo.Constants;
import wseemann.media.demo.Metadata;

public class ActCameras extends BaseActivity{

	@InjectView(id = R.id.lisview, itemClick = "onItemClick")
	ListView listview;
	
	@InjectView(id = R.id.bar_txt)
	TextView bar_txt;
	
	/** 下拉刷新组件*/
	@InjectView(id = R.id.ptr)
	PtrClassicFrameLayout mPtrFrame;
	
	@Inject
	AccountPref accountPref;
	
	@Inject
	IDialog dialoger;

	/**
	 * Last successful list response; the adapter rows, onItemClick (by position) and getTime (its
	 * kobe part) all read it, so it is null until the first request succeeds.
	 */
	ResponseCams responseCams;
	
	BeanAdapter<Camera> beanAdapter = null;
	
	/**
	 * The shared SDK session and the flat camera list that loadAllCamera rebuilds by walking the
	 * session's node tree.
	 */
	private RenvivoSession m_Session = RenvivoSession.shareInstance();
	private ArrayList<RenvivoCamera>	m_lstCamera	= new ArrayList<RenvivoCamera>();
	private Binding binding;
	/**
	 * IMEI of this device, sent with the list request and compared against the server's bound
	 * device id in binding().
	 */
	private String dcid;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.act_cameras);
		setHeaderTitle(getString(R.string.str_live_video));
		
		mPtrFrame.setLastUpdateTimeRelateObject(this);
		mPtrFrame.setPtrHandler(new PtrHandler() { 
			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				updateData();
			}
			
			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
				return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
			}
		});
		
		// Each row shows the watch-time text, the name and a cached thumbnail, and is drawn
		// enabled or greyed by the watch-time check.
		beanAdapter = new BeanAdapter<Camera>(getContext(), R.layout.item_cam) {
			@Override
			public void bindView(View itemV, int position, Camera jo) {
				ViewHolder holder = ViewHolder.getHolder(itemV);
				
				String time = jo.CM_watch_time;
				// Commas in the watch time become spaces for display, so "a,b" shows as "a b".
				time = time.replaceAll(",", " "); 
				ViewUtil.bindView( holder.getView(R.id.time),  time);
				TextView cname = (TextView) itemV.findViewById(R.id.name);
				Camera camera = responseCams.list.get(position);
				String watch_time = camera.CM_watch_time;
				// Enabled styling needs both a watch time that Utils.isInValidTime accepts and
				// CM_is_show other than "0"; either failing greys the icon and the name.
				if (Utils.isInValidTime(watch_time) && !"0".equals(jo.CM_is_show) ) {
					ViewUtil.bindView( holder.getView(R.id.img),  R.drawable.icon_cam_enable, "defalut");
					cname.setTextColor(getResources().getColor(R.color.black));
				}else {
					ViewUtil.bindView( holder.getView(R.id.img),  R.drawable.icon_cam_disable, "defalut");
					cname.setTextColor(Color.parseColor("#919196"));
				}
				ViewUtil.bindView( cname,  jo.CM_name);
				// Reads the file getBitMap saves as "__" + CM_id; with no file yet the pic view is
				// left as the layout or a recycled row had it.
				Bitmap bit = ImageUtil.readBitMap(FileUtil.getImageDir() + "/__" + jo.CM_id + ".png");
				if (bit != null) {
					ViewUtil.bindView( holder.getView(R.id.pic),  bit, "defalut");
				}
			}
		};
		beanAdapter.clear();
		listview.setAdapter(beanAdapter);
		
		// Read once at creation; updateData first runs from onResume, which follows onCreate, so
		// dcid is set by then.
		dcid = DeviceUtil.getIMEI(mContext);
	}

	private void updateData() {
		// With no current student, no request is made and a pull-down stops at once.
		if (MainContext.getCurrentStudent() == null) {
			mPtrFrame.refreshComplete();
			return;
		}
		DhNet net = new DhNet();
		net.setUrl(Config.act_camera_list);
		net.addParam("dcid", dcid);
		net.addParam("sid", MainContext.getCurrentStudent().S_id);
		net.addParam("access_token", MainContext.getAccessToken());
		net.doGet(new NetTask(this) {
			@Override
			public void doInUI(Response response, Integer transfer) {
				// A non-success status changes nothing on screen, and the list keeps its previous
				// contents.
				if ("success".equalsIgnoreCase(response.status)) {
					responseCams = response.modelFromData(ResponseCams.class);
					beanAdapter.clear();
					if (responseCams.list != null) {
						beanAdapter.addAll(responseCams.list);
					}
							
					// Stored account fields are replaced only by non-empty values, so a blank
					// response leaves the saved name and password in place.
					if (responseCams.kobe != null) {
						if (!DataValidation.isEmpty(responseCams.kobe.PI_P_name)) {
							accountPref.PI_P_name=responseCams.kobe.PI_P_name;
						}
						if (!DataValidation.isEmpty(responseCams.kobe.PI_P_pwd)) {
							accountPref.PI_P_pwd = responseCams.kobe.PI_P_pwd;
						}
					}
					binding = responseCams.binding;
					// With no kobe block neither the permit dialog nor the device check runs; a
					// zero permit shows the blocking dialog instead of the device check.
					if (responseCams.kobe != null) {
						if (!judgeVideoValid(responseCams.kobe.permit)) {
							showVideoInvalidDia();
						}else {
							binding();
						}
					}
					
					// The preference values set above are committed on every success, even when
					// neither one changed.
					accountPref.commit();
					beanAdapter.notifyDataSetChanged();
					bar_txt.setText(responseCams.pi_notice);
				}
				// Reached on every response, so the pull-down indicator always stops.
				mPtrFrame.refreshComplete();
			}
		});
	}
	/**
	 * A matching device whose binding permit is not 1 gets a dialog that closes the screen; a
	 * different device is asked to rebind, and declining also closes it.
	 */
	private void binding(){
		if (binding == null) {
			showToast("未能获取设备绑定状态,请稍后再试");
			return;
		}
		if (dcid != null  && dcid.equals(binding.BD_dcid)) {
			if (binding.permit != 1) {
				dialoger.showDialogSingleBtn(mContext, 
						"提示", binding.notice, getString(R.string.str_confirm), new DialogCallBack() {
					
					@Override
					public void onClick(int what) {
						finish();
					}
				});
			}
		}else {
			dialoger.showDialogNoCancel(mContext, "提示", getString(R.string.str_device_not_match)
					, getString(R.string.str_confirm), getString(R.string.str_cancel), new DialogCallBack() {
				
				@Override
				public void onClick(int what) {
					// Only a callback value of -1 starts rebinding this device; any other value
					// finishes the activity.
					if (what == -1) {
						bindDevice(dcid);
					}else {
						finish();
					}
				}
			});
		}
	}
	/**
	 * Runs the bind request behind a progress dialog; success closes the screen so the list is
	 * reloaded fresh next time, and failure shows the server's msg.
	 */
	private void bindDevice(String dcid) {
		String tokenStr = MainContext.getAccessToken();
		DhNet net =new DhNet(Config.bind_device);
		net.setProgressMsg("新设备绑定中...");
		net.addParam("dcid", dcid);
		net.addParam("access_token", tokenStr);
		NetTask task=new NetTask(mContext) {
			@Override
			public void doInUI(Response response, Integer transfer) {
				if ("success".equalsIgnoreCase(response.status)) {
					showToast("新设备绑定成功");
					finish();
				}else {
					showToast(response.msg);
				}
			}
		};
		net.doGetInDialog(task);
	}
	void showMessage(String s) {
		Toast toast = Toast.makeText(this, s, Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.BOTTOM, 0, 0);
		toast.show();
	}
	
	/**
	 * Depth-first walk: adds the cameras directly under the given node key, then recurses into
	 * each child node, so cameras end up in tree order.
	 */
	void fillChildrenForNode(String parent) {
		// 获取子设备
		RenvivoCamera[] lstCamera = m_Session.GetCamera(parent);
		RenvivoNode[] lstNode = m_Session.GetNode(parent);

		if (lstCamera != null) {
			for (RenvivoCamera cam : lstCamera) {
				m_lstCamera.add(cam);
			}
		}

		// 获取子设备的摄像头信息
		if (lstNode != null) {
			for (RenvivoNode node : lstNode) {
				fillChildrenForNode(node.Key);
			}
		}
	}

	/**
	 * Clears the list first so a repeated walk does not duplicate cameras, then starts the
	 * recursion with the key "".
	 */
	void loadAllCamera() {
		m_lstCamera.clear();
		fillChildrenForNode("");
	}
	
	/**
	 * The last clicked camera; getBitMap is handed its own camera to name the thumbnail file.
	 */
	private Camera cam = null;
	
	/**
	 * Remembers the tapped camera; one marked CM_is_show "0" is refused before any request.
	 */
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		cam = responseCams.list.get(position);
		if ("0".equals(cam.CM_is_show)) {
			showToast("当前视频不能观看");
			return;
		}
		getTime(cam);
	}
	
	/**
	 * The server's permit and lefttime decide whether watching is allowed right now; the camera's
	 * own type then picks the screen to open.
	 */
	private void getTime(final Camera cam) {
		DhNet net = new DhNet();
		net.setUrl(Config.camera_show);
		net.addParam("cmid", cam.CM_id);
		net.addParam("access_token", MainContext.getAccessToken());
		
		net.doGet(new NetTask(this) {
			@Override
			public void doInUI(Response response, Integer transfer) {
				if ("success".equalsIgnoreCase(response.status)) {
					CameraShow mCameraShow = response.modelFromData(CameraShow.class);
					// Both values must be positive: for example permit 1 with lefttime 0 is still
					// refused.
					if (mCameraShow.permit <= 0 || mCameraShow.lefttime <= 0) {
						showToast("非有效观看时间");
						return;
					}
					
					CameraInterface kobe = responseCams.kobe;
					String cmkeyString = cam.CM_key;
					String cmtypeString = cam.CM_type;
					final String cmurl = cam.CM_url1;
					final String cmurl2 = cam.CM_url2;
					String cmwatchtimeString = cam.CM_watch_time;
					String csenddate = kobe == null ? "" : kobe.PI_validate;	// 有效日期，格式：yyyy-MM-dd
					
					SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd");
					String currentdate = fmt.format(new Date());
					
					DateFormat df = new SimpleDateFormat ("yyyy-MM-dd");			    
					Calendar c1 = Calendar.getInstance ();
					Calendar c2 = Calendar.getInstance ();
					try {
						c1.setTime (df.parse (csenddate));
						c2.setTime (df.parse (currentdate));
					} catch (ParseException e) {
						System.err.println ("格式不正确"); 
					}
					// The watch-time string is checked again on the client; outside it nothing
					// opens and no thumbnail is fetched.
					if (Utils.isInValidTime(cmwatchtimeString)) {
						// Type "3" with a non-empty key opens the SDK viewer, passing the key,
						// remaining time and camera.
						if (!cmkeyString.equals("") && cmtypeString.equals("3")) {
							Bundle bundle = new Bundle();
							bundle.putString("key", cmkeyString);
							bundle.putLong("lefttime", mCameraShow.lefttime);
							bundle.putString("cmwatchtimeString", cmwatchtimeString);
							bundle.putSerializable("data", cam);
							bundle.putBoolean("m_bLogin", true);
							gotoActivityWithDefaultAnmi(ActCameraSDK.class, bundle);
						}
						// Type "2" needs at least one URL, but the player is handed CM_url2 as
						// video_path.
						if (cmtypeString.equals("2")) {
							
							if (cmurl2.equals("") && cmurl.equals("")) {
								showToast("观看地址无效");
								return;
							}else {
								Intent intent = new Intent(mContext, ActCameraMedia.class);
								intent.putExtra("cmwatchtimeString", cmwatchtimeString);
								intent.putExtra("data", cam);
								intent.putExtra("lefttime", mCameraShow.lefttime);
								intent.putExtra("video_path", cmurl2);
								startActivity(intent);
							}
						}
						// The frame grab opens the stream, so it runs off the UI thread; the saved
						// file shows up on a later list redraw.
						new Thread(new Runnable() {
							@Override
							public void run() {
								getBitMap(cmurl2, cam);
							}
						}).start();
					}else {
						showToast("非有效观看时间");
					}
				}else {
					showToast(response.msg);
				}
			}
		});
	}
	/**
	 * Reads each known metadata key and the first frame from the stream; only the frame is kept,
	 * saved as "__" + CM_id in the image directory for the list rows.
	 */
	private void getBitMap(String mUri, Camera cam) {
		List<Metadata> metadata = new ArrayList<Metadata>();
		
		if (mUri != null) {
			FFmpegMediaMetadataRetriever retriever = null;
			
			try {
				retriever = new FFmpegMediaMetadataRetriever();	
				retriever.setDataSource(mUri);

				for (int i = 0; i < Constants.METADATA_KEYS.length; ++i) {
					String key = Constants.METADATA_KEYS[i];
					String value = retriever.extractMetadata(key);

					if (value != null) {
						metadata.add(new Metadata(key, value));
					}
				}
				
				Bitmap b = retriever.getFrameAtTime(); 
				
				if (b != null) {
					metadata.add(new Metadata("image", b));
				
					ImageUtil.saveBitmapToImgDir(b, "__" + cam.CM_id);
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			} finally {
				// Released in finally so the native retriever is freed whether or not reading
				// failed.
				if (retriever != null) { 
					retriever.release(); 
				}
			}	
		}

	}
	/**
	 * Reloading here refreshes the list on first show and each time the user returns from a viewer
	 * or dialog.
	 */
	@Override
	protected void onResume() {
		updateData();
		super.onResume();
	}
	/**
	 * Any non-zero permit counts as valid unless DataValidation.isEmpty rejects it first; 0 gives
	 * false.
	 */
	private boolean judgeVideoValid(int permit) {
		if (DataValidation.isEmpty(permit)) {
			return false;
		}
		if (permit != 0) {
			return true;
		}
		return false;
	}
	/**
	 * Posting through a Handler with no delay shows the dialog after the current network callback
	 * returns; confirming with -1 closes the screen.
	 */
	private void showVideoInvalidDia() {
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				dialoger.showDialogSingleBtn(mContext, "提示", getString(R.string.str_video_permit),
						"确定", new DialogCallBack() {
					
					@Override
					public void onClick(int what) {
						if (what == -1) {
							finish();
						}
					}
				});
			}
		}, 0);
	}

}
