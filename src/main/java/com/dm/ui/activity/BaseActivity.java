package com.dm.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.dm.dlib.R;
import com.dm.ioc.Injector;

/**
 * Base of the app's screens: registers in ActivityStack while alive, fills @Inject fields in
 * onCreate, and in setContentView puts the layout under a header bar and fills the @Inject and
 * @InjectView fields. Also toast, navigation and network helpers.
 */
public class BaseActivity extends Activity {

    protected Context mContext = this;
    protected TitleHeaderBar mTitleHeaderBar;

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

    /** Shows the layout below the header bar, then binds the injected views. */
    @Override
    public void setContentView(int layoutResID) {
        View root = getLayoutInflater().inflate(R.layout.lib_base_activity, null);
        getLayoutInflater().inflate(layoutResID, (ViewGroup) root.findViewById(R.id.lib_base_content));
        super.setContentView(root);
        mTitleHeaderBar = new TitleHeaderBar(root);
        mTitleHeaderBar.getLeftViewContainer().setOnClickListener(v -> onBackClick());
        Injector.injectViews(this);
    }

    public void setHeaderTitle(String title) {
        mTitleHeaderBar.setTitle(title);
    }

    public void hideLeft() {
        mTitleHeaderBar.getLeftViewContainer().setVisibility(View.GONE);
    }

    /** Called by the header's back button; closes the screen. */
    public boolean onBackClick() {
        finish();
        return true;
    }

    public void showToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    public void showToast(int resId) {
        showToast(getString(resId));
    }

    public void gotoActivity(Class<?> cls, int enterAnim, int exitAnim) {
        gotoActivity(cls, null, enterAnim, exitAnim);
    }

    public void gotoActivity(Class<?> cls, Bundle bundle, int enterAnim, int exitAnim) {
        start(this, cls, bundle, enterAnim, exitAnim);
    }

    /** Starts cls from an activity with the bundle's extras and the given transition (BaseFrgActivity uses it too). */
    static void start(Activity from, Class<?> cls, Bundle bundle, int enterAnim, int exitAnim) {
        Intent intent = new Intent(from, cls);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        from.startActivity(intent);
        from.overridePendingTransition(enterAnim, exitAnim);
    }

    public void gotoActivityWithDefaultAnmi(Class<?> cls) {
        gotoActivityWithDefaultAnmi(cls, null);
    }

    public void gotoActivityWithDefaultAnmi(Class<?> cls, Bundle bundle) {
        gotoActivity(cls, bundle, R.anim.slide_right_in, R.anim.slide_left_out);
    }

    /** Closes a live instance of cls (it reads extras only when created) and starts a new one with bundle. */
    public void gotoExistActivityWithBundle(Class<?> cls, Bundle bundle) {
        Activity old = ActivityStack.getInstanse().getActivityByClass(cls);
        if (old != null) {
            old.finish();
        }
        gotoActivityWithDefaultAnmi(cls, bundle);
    }

    public View getRootView() {
        return findViewById(android.R.id.content);
    }

    public Context getContext() {
        return this;
    }

    public boolean hasInternetConnected() {
        NetworkInfo info = ((ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
