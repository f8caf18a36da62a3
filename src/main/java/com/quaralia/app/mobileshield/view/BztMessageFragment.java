/*
 * Shows the message list in a RecyclerView with pull-to-refresh, driven by a BztMessagePresenter.
 * After onActivityCreated sets the layout, it creates the presenter with the page control and this
 * view, then starts it. The presenter reports data back through refreshListData, which builds the
 * adapter from the first non-null list and switches between the list and an empty-state page.
 * Pull-to-refresh and item taps are forwarded to the presenter.
 */
package com.quaralia.app.mobileshield.view;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;

import butterknife.BindView;

import com.quaralia.app.R;
import com.quaralia.app.mobileshield.adapter.BztMessageAdapter;
import com.quaralia.app.mobileshield.bean.BztMessageBean;
import com.quaralia.app.mobileshield.impl.IBztMessage;
import com.quaralia.app.mobileshield.presenter.BztMessagePresenter;
import com.quaralia.ui.baseactivity.BaseFragment;
import com.quaralia.ui.widget.recycler.HeaderAndFooterAdapter;
import com.quaralia.ui.widget.recyclerview.RecyclerViewListener;

import java.util.List;

public class BztMessageFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, IBztMessage.IView, RecyclerViewListener.OnItemClickListener {


    @BindView(R.id.rv)
    RecyclerView rv;
    @BindView(R.id.swipeRefreshLayout)
    SwipeRefreshLayout swipeRefreshLayout;

    private IBztMessage.IPresenter presenter;
    private BztMessageAdapter adapter;
    private HeaderAndFooterAdapter headerAndFooterAdapter;

    /**
     * The arguments start as an empty Bundle, and nothing in this class reads from them.
     */
    public static BztMessageFragment newInstance() {
        BztMessageFragment fragment = new BztMessageFragment();
        Bundle bundle = new Bundle();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initView uses swipeRefreshLayout and the navigation bar, so it runs after setLayout.
        setLayout(R.layout.bzt_message_fragment);
        initView();
        presenter = new BztMessagePresenter(pageControl, this);
        presenter.start();
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.i("kkk", "onResume1111: ");
    }

    public void initView() {

        pageControl.getNbBar().hideBack();
        pageControl.getNbBar().setTitle(getString(R.string.tab_message));

        swipeRefreshLayout.setOnRefreshListener(this);
    }


    @Override
    public void onRefresh() {
        // A false result means no refresh was started, so the spinner stops at once; otherwise it
        // keeps spinning until refreshListData clears it.
        if (!presenter.swipeRefresh()) {
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void refreshListData(boolean success, List<BztMessageBean> msgList) {
        Log.i("kkk", "refreshListData: ");
        hideLoading();
        swipeRefreshLayout.setRefreshing(false);
        // The adapter and its header/footer wrapper are built only once, from the first non-null
        // list; later calls pass no list to the adapter and only notify the wrapper.
        if (null == adapter && null != msgList) {
            LinearLayoutManager rvLayoutManager = new LinearLayoutManager(getContext());
            rv.setLayoutManager(rvLayoutManager);

            adapter = new BztMessageAdapter(getContext(), msgList);
            adapter.setItemclickListener(this);
            headerAndFooterAdapter = new HeaderAndFooterAdapter<>(adapter);
            rv.setAdapter(headerAndFooterAdapter);

        }
        if (null != headerAndFooterAdapter) {
            headerAndFooterAdapter.notifyDataSetChanged();
        }

        // A null or empty list shows the empty-data status page, even when an adapter already
        // exists.
        if (null != msgList && !msgList.isEmpty()) {
            pageControl.getStatusPage().hideStatus();
        } else {
            pageControl.getStatusPage().showStatus(R.mipmap.img_data_empty_bg, getString(R.string.msg_no_message));
        }
    }

    @Override
    public void onItemClick(RecyclerView.Adapter adapter, View view, int position) {
        // Taps are ignored once the host activity is finishing, so the presenter does not act on a
        // page that is closing.
        if (pageControl.getActivity().isFinishing()) {
            return;
        }
        presenter.onMsgItemClick(position);
    }
}
