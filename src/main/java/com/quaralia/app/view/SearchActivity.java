/*
 * Searches contacts by typed name and shows the results in a list that reuses the contact
 * fragment's layout. The type extra from go selects the contact kind. Each search text is trimmed
 * and passed, with the list, to ContactFragment.load. Clearing the search removes the adapter so
 * the empty view shows again.
 */
package com.quaralia.app.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;

import com.quaralia.app.R;
import com.quaralia.ui.baseactivity.FrmBaseActivity;
import com.quaralia.ui.baseactivity.control.SearchBar;

/**
 * 搜索通讯录：搜索栏输入姓名后搜索
 */
public class SearchActivity extends FrmBaseActivity {
    /**
     * Set in onCreate; both search callbacks use it, so they rely on onCreate having run first.
     */
    private ListView lvResult;

    /**
     * @param isVoice 语音搜索（本应用没有语音组件，按文字搜索）
     * @param type    通讯录类型，同 ContactFragment
     */
    public static void go(Activity activity, boolean isVoice, int type) {
        Intent intent = new Intent(activity, SearchActivity.class);
        // Only type is put in the intent; isVoice does not reach it.
        intent.putExtra("type", type);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayout(R.layout.wpl_contact_fragment);
        pageControl.getNbBar().setTitle(getString(R.string.org_search_title));
        new SearchBar(pageControl).show();
        lvResult = findViewById(R.id.lv_contact);
        lvResult.setEmptyView(findViewById(R.id.tv_contact_empty));
    }

    @Override
    public void onNbSearch(String text) {
        // Falls back to type 0 when the extra is absent.
        ContactFragment.load(this, lvResult, getIntent().getIntExtra("type", 0), text.trim());
    }

    @Override
    public void onNbSearchClear() {
        // With a null adapter the list has no rows, so the empty view set in onCreate appears.
        lvResult.setAdapter(null);
    }
}
