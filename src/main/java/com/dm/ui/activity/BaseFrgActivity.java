package com.dm.ui.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Toast;

import com.dm.dlib.R;
import com.dm.ioc.Injector;

/**
 * Base of the screens that hold fragments: registers in ActivityStack while alive, fills @Inject
 * fields in onCreate and the @Inject and @InjectView fields in setContentView (no header bar).
 */
public class BaseFrgActivity extends FragmentActivity {

    protected Context mContext = this;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityStack.getInstanse().add(this);
        Injector.inject(this);
    }

    @Override
    protected void onDestroy() {
        ActivityStack.getInstanse().remove(this);
        super.onDestroy();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        Injector.injectViews(this);
    }

    public void showToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    public void gotoActivity(Class<?> cls, int enterAnim, int exitAnim) {
        BaseActivity.start(this, cls, null, enterAnim, exitAnim);
    }

    public void gotoActivityWithDefaultAnmi(Class<?> cls) {
        gotoActivityWithDefaultAnmi(cls, null);
    }

    public void gotoActivityWithDefaultAnmi(Class<?> cls, Bundle bundle) {
        BaseActivity.start(this, cls, bundle, R.anim.slide_right_in, R.anim.slide_left_out);
    }

    public View getRootView() {
        return findViewById(android.R.id.content);
    }

    public Context getContext() {
        return this;
    }
}
