/*
 * Signs a parent in by mobile number and password, then opens the main screen. login() validates
 * both fields and posts them with the device ID and app version. On success it parses user,
 * version, validation and binding data into fields that later steps share. A background task then
 * signs in to the camera session if camera credentials came back, and signals the UI, which runs
 * toMain() to save the account and switch screens. Session events arrive on SessionHandler, which
 * reports camera login errors and rebuilds the camera list on refresh.
 */
package com.elnotia.huaban.parent;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.renvivo.sdk.RenvivoCamera;
import com.renvivo.sdk.RenvivoNode;
import com.renvivo.sdk.RenvivoSession;
import com.elnotia.huaban.parent.bean.Binding;
import com.elnotia.huaban.parent.bean.ResponseUser;
import com.elnotia.huaban.parent.bean.Validation;
import com.elnotia.huaban.parent.bean.Version;
import com.elnotia.huaban.parent.db.AccountPref;
import com.dm.ioc.anno.Inject;
import com.dm.ioc.anno.InjectView;
import com.dm.network.DhNet;
import com.dm.network.NetTask;
import com.dm.network.Response;
import com.dm.thread.Task;
import com.dm.thread.ThreadWorker;
import com.dm.ui.activity.BaseActivity;
import com.dm.ui.dialog.DialogCallBack;
import com.dm.ui.dialog.IDialog;
import com.dm.utils.ClipBoardUtil;
import com.dm.utils.DataValidation;
import com.dm.utils.DeviceUtil;
import com.dm.utils.PackageUtil;
import com.dm.utils.UIHelper;
import com.dm.utils.crypt.Md5;

import java.util.ArrayList;

public class ActLogin extends BaseActivity {

    @InjectView(click = "clear", id = R.id.clear)
    View clear;
    @InjectView(click = "clear2", id = R.id.clear2)
    View clear2;
    @InjectView(click = "login", id = R.id.login)
    TextView login;

    @InjectView(click = "copyQq", id = R.id.footer_copy_qq)
    TextView footer_copy_qq;

    @InjectView(id = R.id.login_cellphone)
    EditText login_cellphone;
    @InjectView(id = R.id.login_pwd)
    EditText login_pwd;

    @InjectView(click = "toForgetPwd", id = R.id.forget_pwd)
    View forget_pwd;

    /**
     * Persisted account settings; fields are changed in memory and written out only by commit(),
     * and load() must run before the saved mobile is read.
     */
    @Inject
    AccountPref accountPref;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.act_login);
        setHeaderTitle(getString(R.string.app_name));
        mTitleHeaderBar.getLeftViewContainer().setVisibility(View.GONE);
        mTitleHeaderBar.getRightViewContainer().setVisibility(View.GONE);
        // Loads saved values so the mobile number from the last successful login is prefilled.
        accountPref.load();
        if (accountPref != null) {
            login_cellphone.setText(accountPref.mobile);
        }

        // Each field's clear button is shown only while the field has text; together with the
        // focus listener below, it appears only on the focused, non-empty field.
        login_cellphone.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (login_cellphone.getText().length() > 0) {
                    clear.setVisibility(View.VISIBLE);
                } else {
                    clear.setVisibility(View.GONE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // Regaining focus shows the clear button again only if text remains; losing focus always
        // hides it.
        login_cellphone.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    if (login_cellphone.getText().length() > 0) {
                        clear.setVisibility(View.VISIBLE);
                    }
                } else {
                    clear.setVisibility(View.GONE);
                }
            }
        });

        login_pwd.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (login_pwd.getText().length() > 0) {
                    clear2.setVisibility(View.VISIBLE);
                } else {
                    clear2.setVisibility(View.GONE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        login_pwd.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    if (login_pwd.getText().length() > 0) {
                        clear2.setVisibility(View.VISIBLE);
                    }
                } else {
                    clear2.setVisibility(View.GONE);
                }
            }
        });
    }

    @Inject
    IDialog dialoger;

    /**
     * 登录
     */
    public void login() {
        // Stops at the first failing check, so an invalid number shows only its own message and
        // the password is not checked.
        if (!validateMobile() || !validatePwd())
            return;

        UIHelper.hideSoftInputFromWindow(login_pwd);

        // Device ID and current app version go with every login request.
        String dcid = DeviceUtil.getIMEI(mContext);
        String vcode = PackageUtil.getCurrentVersion(mContext);
        DhNet net = new DhNet(Config.login_in);
        net.addParam("dcid", dcid);
        net.addParam("version", vcode);
        NetTask task = new NetTask(ActLogin.this) {

            @Override
            public void onErray(Response response) {
                super.onErray(response);
            }

            @Override
            public void doInUI(Response response, Integer transfer) {

                // Any status containing "success" counts as success, not only an exact match.
                if (response.status != null && response.status.contains("success")) {

                    userResponse = response.modelFromData(ResponseUser.class);
                    version = JSONObject.parseObject(response.version, Version.class);
                    validation = response.modelFrom(Validation.class, "validation");
                    binding = response.modelFrom(Binding.class, "binding");

                    // Camera credentials are copied only when non-empty, so an empty value in the
                    // response keeps the one already stored.
                    if (userResponse.kobe != null) {
                        if (!DataValidation.isEmpty(userResponse.kobe.PI_P_name)) {
                            accountPref.PI_P_name = userResponse.kobe.PI_P_name;
                        }
                        if (!DataValidation.isEmpty(userResponse.kobe.PI_P_pwd)) {
                            accountPref.PI_P_pwd = userResponse.kobe.PI_P_pwd;
                        }

                    }
                    // Committed before the background task starts, because camLogin() reads these
                    // credentials back from accountPref.
                    accountPref.commit();
                    // Camera login runs off the UI thread; the code 100 sent at the end brings
                    // control back to doInUI, which is the only place toMain() is called from.
                    ThreadWorker.execuse(true, new Task(mContext) {

                        @Override
                        public void doInUI(Object obj, Integer what) {
                            if (what == 100) {
                                toMain(version);
                            }
                        }

                        @Override
                        public void doInBackground() {
                            super.doInBackground();
                            if (userResponse.kobe != null) {
                                camLogin();
                            }
                            // Reached whether or not camLogin() ran, so a successful server login
                            // moves on to toMain().
                            transfer("", 100);
                        }
                    });

                } else if (response.msg != null && !response.msg.equals("")) {
                    showToast(response.msg);
                } else {
                    showToast(R.string.login_fail);
                }

            }

        };


        String username = login_cellphone.getText().toString();
        String password = login_pwd.getText().toString();
        // The password is sent as its lowercased MD5 digest, not as typed.
        password = Md5.getMd5ByString(password).toLowerCase();


        net.addParam("username", username);
        net.addParam("password", password);

        // The request only goes out here, so parameters added after the task was built are still
        // included.
        net.doPostInDialog(task);

    }

    /**
     * Results of the last successful login, written in doInUI and read later by the background
     * task and toMain().
     */
    ResponseUser userResponse;
    Validation validation;
    Binding binding;
    Version version;

    /**
     * Publishes user, student and token to MainContext, then either stops with a dialog or saves
     * the session and opens ActMain.
     */
    private void toMain(Version version) {
        String tokenStr = userResponse.access_token;
        MainContext.setCurrentUserAndToken(userResponse.user, userResponse.student, tokenStr);


        // Login is refused only when the response has no student and MainContext has none either;
        // the user stays on this screen behind the dialog.
        if (DataValidation.isEmpty(userResponse.student) && MainContext.getCurrentStudent() == null) {
            dialoger.showDialogSingleBtn(mContext, "提示", "未能查询到宝宝信息，请联系客服", "确定", new DialogCallBack() {

                @Override
                public void onClick(int which) {
                }
            });

        } else {
            accountPref.mobile = login_cellphone.getText().toString();
            accountPref.access_token = tokenStr;
            // A missing version stores an empty string rather than null.
            accountPref.version = version == null ? "" : version.V_code;
            // Stores the same lowercase MD5 digest that was sent, not the plain password.
            accountPref.pwd = Md5.getMd5ByString(login_pwd.getText().toString()).toLowerCase();

            // Defaults apply only when no value is stored yet, so existing sound and vibration
            // choices are kept.
            if (accountPref.sound == null) {
                accountPref.sound = true;
            }
            if (accountPref.vibrator == null) {
                accountPref.vibrator = false;
            }

            accountPref.commit();

            showToast(R.string.login_success);

            gotoActivity(ActMain.class, R.anim.slide_right_in, R.anim.slide_left_out);
            // Finishing removes the login screen, so back does not return to it from ActMain.
            finish();
        }
    }

    public void toForgetPwd() {

        gotoActivity(ActLoginForgetPwd.class, R.anim.slide_right_in, R.anim.slide_left_out);
    }

    public void copyQq() {
        dialoger.showDialog(mContext, "提示", "复制QQ号码?", new DialogCallBack() {

            @Override
            public void onClick(int which) {
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    String tmp = getString(R.string.footer_qq);
                    // Takes the text after the first "QQ" in the resource and trims it; for "客服QQ
                    // 12345" this gives "12345". If "QQ" is absent, indexOf returns -1 and only
                    // the first character is dropped.
                    String qq = tmp.substring(tmp.indexOf("QQ") + 2).trim();
                    ClipBoardUtil.copy(getContext(), qq);
                    UIHelper.makeToast(mContext, "QQ号已经复制到剪贴板中");
                }
            }
        });

    }

    private boolean validateMobile() {
        String username = login_cellphone.getText().toString();
        if (!DataValidation.checkMobile(username)) {
            UIHelper.makeToast(getContext(), getString(R.string.login_message_cellerror));
            return false;
        }
        return true;
    }

    private boolean validatePwd() {
        // Check for a valid password.
        String password = login_pwd.getText().toString();
        if (DataValidation.isEmpty(password)) {
            UIHelper.makeToast(getContext(), getString(R.string.login_hint_password));
            return false;
        }
        return true;
    }

    public void clear() {
        login_cellphone.setText("");
        clear.setVisibility(View.GONE);
    }

    public void clear2() {
        login_pwd.setText("");
        clear2.setVisibility(View.GONE);
    }

    /**
     * Shared SDK session instance; m_lstCamera collects every camera found in its node tree.
     */
    private RenvivoSession m_Session = RenvivoSession.shareInstance();
    private ArrayList<RenvivoCamera> m_lstCamera = new ArrayList<RenvivoCamera>();

    /**
     * Detaching the handler stops the session from posting events to a destroyed activity; the
     * session itself stays logged in.
     */
    @Override
    protected void onDestroy() {
        if (m_Session != null) {
            m_Session.removeHandler(SessionHandler);
        }
        super.onDestroy();
    }

    /**
     * Clears cached cameras, detaches the handler and ends any session, so the following login
     * starts fresh with a single handler attached.
     */
    private void logout() {
        m_lstCamera.clear();
        if (m_Session != null) {
            m_Session.removeHandler(SessionHandler);
            m_Session.Logout();
        }
    }

    private String pipname;
    private String pippwd;

    /**
     * Runs on the background thread. Reads camera credentials from accountPref, starts the session
     * login and records the session in MainContext; results arrive later through SessionHandler.
     */
    private void camLogin() {
        logout();
        if (accountPref != null) {
            pipname = accountPref.PI_P_name;
            pippwd = accountPref.PI_P_pwd;

            if (m_Session != null) {
                m_Session.addHandler(SessionHandler);
                m_Session.Login("d3.renvivo.net", (short) 8116, pipname, pippwd);

                MainContext.setM_Session(m_Session);
            }
        }

    }

    /**
     * Created on the UI thread, so handleMessage runs there and may show toasts. Each message
     * carries an event code, plus wparam and lparam for details; for a login failure, lparam holds
     * the code passed to GetErrorDesc. Other events and errors are ignored.
     */
    private Handler SessionHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.getData().getInt("event")) {
                case RenvivoSession.SessionEncounteredError:
                    switch (msg.getData().getInt("wparam")) {
                        case RenvivoSession.SessionLoginFailed:
                            showToast(GetErrorDesc(msg.getData().getInt("lparam")));
                            break;
                    }
                    break;
                case RenvivoSession.SessionRefreshed:
                    loadAllCamera();
                    break;
            }
        }
    };

    /**
     * Rebuilds the camera list from scratch by walking the tree from the root key, an empty
     * string.
     */
    void loadAllCamera() {
        m_lstCamera.clear();
        fillChildrenForNode("");
    }

    /**
     * Depth-first: adds the cameras directly under key, then recurses into each child node. For a
     * root with camera A and a child node holding camera B, the list becomes A, B. A null array is
     * treated as no entries.
     */
    void fillChildrenForNode(String key) {
        RenvivoCamera[] lstCamera = m_Session.GetCamera(key);
        RenvivoNode[] lstNode = m_Session.GetNode(key);
        if (lstCamera != null)
            for (RenvivoCamera cam : lstCamera)
                m_lstCamera.add(cam);

        if (lstNode != null)
            for (RenvivoNode node : lstNode)
                fillChildrenForNode(node.Key);
    }


    /**
     * Turns an SDK login error code into a user message. Codes 9, 10 and 24 share one message, and
     * any unlisted code, e.g. 5, gives the generic text with the number embedded.
     */
    private String GetErrorDesc(int wparam) {
        String szError = "";
        switch (wparam) {
            case 3:
                szError = "用户已经在别处登录，请稍后再试！";
                break;				// 用户已经在别处登录
            case 7:
                szError = "用户名或者密码错误，请重新输入！";
                break;				// 用户名或者密码错误
            case 9:
            case 10:
            case 24:
                szError = "网络正忙，请稍后再试！";
                break;
            case 18:
                szError = "用户已经过期，请进行续费！";
                break;				// 用户已经过期
            case 21:					// 客户端版本错误
                szError = "客户端版本错误，请重新下载安装！";
                break;
            case 23:
                szError = "用户已经达到同时登录上限，请稍后重试！";
                break;
            default:
                szError = String.format("未预知的错误(%d)，请稍后重试！", wparam);
                break;
        }

        return szError;
    }
}
