/*
 * Adds a search bar to the frame's top area on first use and routes its events to the page. The
 * keyboard's search action sends the current text to onNbSearch, the clear button empties the
 * input and calls onNbSearchClear, and the clear button shows only while the input has text. show
 * and setOnClickListener call init first, and init returns early after its first run, so the bar
 * is inflated at most once. rightButton is public and null until init runs.
 */
package com.quaralia.ui.baseactivity.control;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.quaralia.app.R;
import com.quaralia.core.util.keyboard.KeyboardUtil;

/**
 * 搜索栏（布局 frm_search_bar），放在页面顶部导航栏下；搜索和清除交给页面的 onNbSearch / onNbSearchClear
 */
public class SearchBar {
    public View rightButton;

    private final PageControl pageControl;
    private View rootView;
    private EditText input;
    private View clearButton;

    public SearchBar(PageControl pageControl) {
        this.pageControl = pageControl;
    }

    public void init() {
        if (rootView != null) {
            return;
        }
        ViewGroup top = pageControl.getRootView().findViewById(R.id.frm_top);
        // The bar is inflated with attachToRoot false and added on the next line, so it goes after
        // the existing children of the top area.
        rootView = LayoutInflater.from(top.getContext()).inflate(R.layout.frm_search_bar, top, false);
        top.addView(rootView);
        input = rootView.findViewById(R.id.frm_search_input);
        clearButton = rootView.findViewById(R.id.frm_search_clear);
        rightButton = rootView.findViewById(R.id.frm_search_right);

        input.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Other editor actions return false and are left to the default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    // The keyboard is hidden before the page handles the search.
                    KeyboardUtil.hideKeyboard(v);
                    pageControl.getNbListener().onNbSearch(v.getText().toString());
                    return true;
                }
                return false;
            }
        });
        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // This runs after every change, including the setText("") from the clear button,
                // which hides the button again.
                clearButton.setVisibility(s.length() > 0 ? View.VISIBLE : View.GONE);
            }
        });
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The input is emptied before onNbSearchClear is called, so the page sees an empty
                // field.
                input.setText("");
                pageControl.getNbListener().onNbSearchClear();
            }
        });
    }

    public void show() {
        init();
        rootView.setVisibility(View.VISIBLE);
    }

    /**
     * 整个搜索栏当作按钮用：输入框不再可编辑，点击输入框或右侧按钮都交给 listener
     */
    public void setOnClickListener(View.OnClickListener listener) {
        init();
        // A non-focusable input cannot take text, so a tap goes to the listener instead of opening
        // the keyboard.
        input.setFocusable(false);
        input.setOnClickListener(listener);
        rightButton.setOnClickListener(listener);
    }
}
