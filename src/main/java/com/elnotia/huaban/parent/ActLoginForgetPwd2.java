/*
 * Password-recovery step that receives a mobile number in the "mobile" extra and lets the parent
 * send an SMS code to it. It then forwards the typed code and the number to ActLoginForgetPwd3.
 * The submit button stays hidden until a send succeeds. submit() validates only locally: the
 * number must pass checkMobile and the code must be non-empty, with no server check of the code.
 */
package com.elnotia.huaban.parent;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.dm.ioc.anno.InjectView;
import com.dm.network.DhNet;
import com.dm.network.NetTask;
import com.dm.network.Response;
import com.dm.ui.activity.BaseActivity;
import com.dm.utils.DataValidation;

public class ActLoginForgetPwd2 extends BaseActivity {

    @InjectView(click = "clear", id = R.id.clear)
    View clear;
    @InjectView(click = "submit", id = R.id.submit)
    View submit;

    @InjectView(click = "send", id = R.id.send)
    TextView send;

    @InjectView(id = R.id.code)
    EditText code;
    @InjectView(id = R.id.mobile)
    EditText mobie;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.act_login_forget_pwd_2);
        setHeaderTitle("忘记密码");
        mTitleHeaderBar.getRightViewContainer().setVisibility(View.GONE);
        submit.setVisibility(View.GONE);

        phone = getIntent().getStringExtra("mobile");

        mobie.setText(phone);
        // Puts the cursor at the end of the prefilled number.
        mobie.setSelection(mobie.getText().length());

        mobie.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (mobie.getText().length() > 0) {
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
    }

    String phone = "";
    String authCode = "";

    /**
     * phone is the number captured by the last send(), or the extra if send() was never called, so
     * edits made since then are not used.
     */
    public void submit() {
        authCode = code.getText().toString();
        if (validate()) {
            Bundle bundle = new Bundle();
            bundle.putString("code", authCode);
            bundle.putString("mobile", phone);
            gotoActivity(ActLoginForgetPwd3.class, bundle, R.anim.slide_right_in, R.anim.slide_left_out);
            finish();
        }
    }

    private boolean validate() {
        if (!DataValidation.checkMobile(phone)) {
            showToast(R.string.login_message_cellerror);
            return false;
        } else if (DataValidation.isEmpty(authCode)) {
            showToast("验证码不能为空");
            return false;
        }
        return true;
    }

    DhNet net;
    TimeCount time;

    @Override
    protected void onDestroy() {
        if (time != null) {
            time.cancel();
        }
        super.onDestroy();
    }

    public void send() {

        phone = mobie.getText().toString();
        if (!DataValidation.checkMobile(phone)) {
            showToast(R.string.login_message_cellerror);
            return;
        }

        // One-minute lock on the send button, started before the request whatever its outcome.
        time = new TimeCount(60 * 1000, 1000);
        time.start();

        net = new DhNet(Config.send_mms);
        net.addParam("mobile", phone);

        net.doGet(new NetTask(ActLoginForgetPwd2.this) {

            @Override
            public void doInUI(Response response, Integer transfer) {
                if ("success".equalsIgnoreCase(response.status)) {
                    submit.setVisibility(View.VISIBLE);
                    showToast("发送成功");
                } else {
                    showToast(response.msg);
                }
            }
        });

    }

    public void clear() {
        mobie.setText("");
    }

    /**
     * Same countdown as on the first recovery screen: 59000 ms left shows "59秒", and finishing
     * re-enables the button for resending.
     */
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            send.setClickable(true);
            send.setEnabled(true);
            send.setText("重新发送");
        }

        @Override
        public void onTick(long millisUntilFinished) {
            send.setClickable(false);
            send.setEnabled(false);
            send.setText(millisUntilFinished / 1000 + "秒");
        }
    }

}
