/*
 * Lets the user set a new password on a password-reset screen, using the mobile number and
 * verification code passed in as Intent extras. Each password field has a clear button, which is
 * visible only while that field has focus and holds text. submit() runs validate() first and stops
 * at its first failing check. When every check passes, it posts both passwords, each run through
 * Md5 and lowercased, together with the code and mobile number. A "success" status closes the
 * screen, and any other status shows the server's message.
 */
package com.elnotia.huaban.parent;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.EditText;

import com.dm.ioc.anno.InjectView;
import com.dm.network.DhNet;
import com.dm.network.NetTask;
import com.dm.network.Response;
import com.dm.ui.activity.BaseActivity;
import com.dm.utils.DataValidation;
import com.dm.utils.crypt.Md5;

@SuppressLint("DefaultLocale")
public class ActLoginForgetPwd3 extends BaseActivity
{
    @InjectView(id = R.id.pwd)
    EditText pwd;
    @InjectView(id = R.id.pwd_confirm)
    EditText pwd_confirm;

    /**
     * Each click value names the public method of this activity with the same name (clear, clear2,
     * submit).
     */
    @InjectView(click = "clear", id = R.id.clear)
    View clear;
    @InjectView(click = "clear2", id = R.id.clear2)
    View clear2;
    @InjectView(click = "submit", id = R.id.submit)
    View submit;

    DhNet net;

    /**
     * Both are replaced in onCreate by getStringExtra, which gives null when the extra is absent,
     * so the empty defaults do not survive onCreate.
     */
    String mobile = "";
    String code = "";

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.act_login_forget_pwd_3);
        setHeaderTitle("重置密码");

        mTitleHeaderBar.getRightViewContainer().setVisibility(View.GONE);

        mobile = getIntent().getStringExtra("mobile");
        code = getIntent().getStringExtra("code");

        // Shows the clear button whenever the field has at least one character and hides it when
        // the field is empty, so clearing the field also hides its button.
        pwd.addTextChangedListener(new TextWatcher()
        {
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                if (pwd.getText().length() > 0)
                {
                    clear.setVisibility(View.VISIBLE);
                }
                else
                {
                    clear.setVisibility(View.GONE);
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
            }

            public void afterTextChanged(Editable s)
            {
            }
        });
        // Gaining focus shows the button only if text is already present, and losing focus always
        // hides it, so an unfocused field never keeps a visible clear button.
        pwd.setOnFocusChangeListener(new View.OnFocusChangeListener()
        {

            @Override
            public void onFocusChange(View v, boolean hasFocus)
            {
                if (hasFocus)
                {
                    if (pwd.getText().length() > 0)
                    {
                        clear.setVisibility(View.VISIBLE);
                    }
                }
                else
                {
                    clear.setVisibility(View.GONE);
                }
            }
        });
        // Same show/hide rules as the first field, applied to the confirmation field and its own
        // clear button.
        pwd_confirm.addTextChangedListener(new TextWatcher()
        {
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                if (pwd_confirm.getText().length() > 0)
                {
                    clear2.setVisibility(View.VISIBLE);
                }
                else
                {
                    clear2.setVisibility(View.GONE);
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
            }

            public void afterTextChanged(Editable s)
            {
            }
        });
        pwd_confirm.setOnFocusChangeListener(new View.OnFocusChangeListener()
        {

            @Override
            public void onFocusChange(View v, boolean hasFocus)
            {
                if (hasFocus)
                {
                    if (pwd_confirm.getText().length() > 0)
                    {
                        clear2.setVisibility(View.VISIBLE);
                    }
                }
                else
                {
                    clear2.setVisibility(View.GONE);
                }
            }
        });

    }

    public void submit()
    {
        // validate() shows its own toast on failure, so an invalid form sends no request and shows
        // exactly one message.
        if (validate())
        {

            net = new DhNet(Config.auth_update_pwd);

            NetTask task = new NetTask(this)
            {
                // Calls the base error handling first, then adds a generic interface-error toast
                // on top of it.
                public void onErray(Response rsp)
                {
                    super.onErray(rsp);
                    showToast(R.string.interface_error);
                }

                public void doInUI(Response response, Integer transfer)
                {
                    // Only an exact "success" status closes the screen; any other status shows the
                    // server's msg and leaves the form filled in for another try.
                    if (response.status.equals("success"))
                    {
                        showToast("修改成功");

                        finish();
                    }
                    else
                    {
                        showToast(response.msg);
                    }
                }
            };
            // Both fields are hashed separately and both hashes are sent. validate() has already
            // required the raw strings to be equal, so the two values always match here.
            String password = pwd.getText().toString();
            password = Md5.getMd5ByString(password).toLowerCase();
            String passwordConfirm = pwd_confirm.getText().toString();
            passwordConfirm = Md5.getMd5ByString(passwordConfirm).toLowerCase();
            net.addParam("pwd", password);
            net.addParam("confirm", passwordConfirm);
            net.addParam("code", code);
            net.addParam("mobile", mobile);
            // The outcome arrives in the task above, in doInUI for a response and in onErray for
            // an error.
            net.doPostInDialog(task);

        }
    }

    /**
     * Setting empty text fires the field's TextWatcher, which then hides this clear button.
     */
    public void clear()
    {
        pwd.setText("");
    }

    public void clear2()
    {
        pwd_confirm.setText("");
    }

    /**
     * 
     * 校验
     */

    private boolean validate()
    {
        // Checks run in order and the first failure wins: mobile, code, password length, then
        // match. For example, "abc" fails the length check with bounds 6 and 16, while "abcdef"
        // against "abcdeg" passes the length check and fails the match. Length is checked only on
        // the first field, because the equality check covers the confirmation.
        if (!DataValidation.checkMobile(mobile))
        {
            showToast(R.string.login_message_cellerror);
        }
        else if (DataValidation.isEmpty(code))
        {
            showToast("验证码不能为空");
        }
        else if (!DataValidation.checkLength(pwd.getText().toString(), 6, 16))
        {
            showToast("密码长度不符合");
        }
        else if (!pwd.getText().toString().equals(pwd_confirm.getText().toString()))
        {
            showToast("两次密码输入不一致");
        }
        else
        {
            return true;
        }
        return false;
    }
}
