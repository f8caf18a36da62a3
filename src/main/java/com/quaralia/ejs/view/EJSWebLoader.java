/*
 * Activity that shows one EJS page in an EjsWebFragment. go starts it with an EJSBean built from
 * the URL. onCreate reuses a fragment already restored in the container, or creates one from the
 * bean and adds a rowGuid query parameter when needed. Activity results and the back key are
 * passed on to the fragment.
 */
package com.quaralia.ejs.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.quaralia.app.R;
import com.quaralia.app.view.EjsWebFragment;
import com.quaralia.ejs.bean.EJSBean;
import com.quaralia.ui.baseactivity.FrmBaseActivity;

/**
 * 独立界面打开一个EJS页面：extras "bean"（EJSBean）、"rowGuid"（消息标识，页面地址中没有时补上）
 */
public class EJSWebLoader extends FrmBaseActivity {
    private EjsWebFragment fragment;

    public static void go(Context context, String url) {
        Intent intent = new Intent(context, EJSWebLoader.class);
        intent.putExtra("bean", new EJSBean(url));
        // Starting an activity from a non-Activity context, such as the Application, requires
        // FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayout(R.layout.ejs_webloader_activity);
        // 导航栏由页面fragment自带
        pageControl.setToolbarEnabled(false);

        // After recreation the fragment manager has already restored the fragment, so it is kept
        // rather than adding a second page on top.
        Fragment saved = getSupportFragmentManager().findFragmentById(R.id.ejs_fragment_container);
        if (saved instanceof EjsWebFragment) {
            fragment = (EjsWebFragment) saved;
            return;
        }
        EJSBean bean = (EJSBean) getIntent().getSerializableExtra("bean");
        if (bean == null) {
            bean = new EJSBean();
        }
        String rowGuid = getIntent().getStringExtra("rowGuid");
        // Example: page.html?a=1 with rowGuid x becomes page.html?a=1&rowGuid=x, and page.html
        // becomes page.html?rowGuid=x; a URL already containing rowGuid= is left unchanged.
        if (!TextUtils.isEmpty(rowGuid) && !TextUtils.isEmpty(bean.pageUrl) && !bean.pageUrl.contains("rowGuid=")) {
            bean.pageUrl += (bean.pageUrl.contains("?") ? "&" : "?") + "rowGuid=" + Uri.encode(rowGuid);
        }
        fragment = EjsWebFragment.newInstance(bean);
        getSupportFragmentManager().beginTransaction().add(R.id.ejs_fragment_container, fragment).commit();
    }

    /**
     * 页面经组件打开的界面（手写签批、选人等）的结果交给页面；fragment自己发起的请求（高16位非0）已由super交给它
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only codes whose upper 16 bits are zero are forwarded, e.g. 0x1E2 >> 16 is 0, so a
        // permission or page result with that code reaches the fragment.
        if (requestCode >> 16 == 0 && fragment != null) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * 返回键与导航栏返回相同：网页能后退则后退，否则关闭
     */
    @Override
    public void onBackPressed() {
        // onNbBack is used only once the fragment has a load control; until then, the default back
        // handling applies.
        if (fragment != null && fragment.getWebloaderControl() != null) {
            fragment.onNbBack();
        } else {
            super.onBackPressed();
        }
    }
}
