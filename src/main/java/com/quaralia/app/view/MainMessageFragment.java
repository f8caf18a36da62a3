package com.quaralia.app.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import butterknife.BindView;

import com.quaralia.app.R;
import com.quaralia.app.adapter.MessageListAdapter;
import com.quaralia.app.contract.MainPageContract;
import com.quaralia.app.contract.MessageContract;
import com.quaralia.app.presenter.MessagePresenter;
import com.quaralia.core.net.ResponseCallback;
import com.quaralia.core.receiver.MessageEvent;
import com.quaralia.plugin.router.PluginRouter;
import com.quaralia.ui.baseactivity.BaseFragment;
import com.quaralia.ui.baseactivity.control.SearchBar;
import com.quaralia.ui.component.scan.ScanCaptureActivity;
import com.quaralia.ui.widget.recyclerview.RecyclerViewListener;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MainMessageFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, MessageContract.View, MessageContract.View.TabListener, MessageContract.View.Refresher, RecyclerViewListener.OnItemClickListener, RecyclerViewListener.OnItemLongClickListener {

    @BindView(R.id.rv_module)
    RecyclerView rvModule;

    private MessageListAdapter moduleAdapter;

    @BindView(R.id.rv_im)
    RecyclerView rvIM;

    private MessageListAdapter imAdapter;

    private MessageContract.Presenter presenter;

    @BindView(R.id.parting_line)
    View line;

    @BindView(R.id.swipeRefreshLayout)
    SwipeRefreshLayout swipeRefreshLayout;

    private SearchBar searchBar;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setLayout(R.layout.wpl_message_fragment);

        EventBus.getDefault().register(this);

        initViews();

        presenter = new MessagePresenter(pageControl, this);
        presenter.start();
    }

    public void initViews() {
        pageControl.getNbBar().hideBack();
        searchBar = new SearchBar(pageControl);
        searchBar.show();
        searchBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SearchActivity.go(getActivity(), v == searchBar.rightButton, 0);
            }
        });

        setTitle(getString(R.string.tab_message));

        swipeRefreshLayout.setOnRefreshListener(this);

        rvModule.setHasFixedSize(true);
        rvModule.setNestedScrollingEnabled(false);
        rvIM.setHasFixedSize(true);
        rvIM.setNestedScrollingEnabled(false);
    }

    @Override
    public void showTypes(List<Map<String, Object>> types) {
        hideLoading();
        stopRefreshing();
        if (moduleAdapter == null) {
            setupModuleList(types);
        } else {
            moduleAdapter.notifyDataSetChanged();
        }

    }

    @Override
    public void showSessions(List<Map<String, Object>> sessions) {
        hideLoading();
        stopRefreshing();
        if (imAdapter == null) {
            setupImList(sessions);
        } else {
            imAdapter.notifyDataSetChanged();
        }

        presenter.loadSessions(false);
    }

    @Override
    public void onSessionsLoaded() {

        if (imAdapter != null) {
            imAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onItemClick(RecyclerView.Adapter adapter, View v, int position) {
        if (getActivity().isFinishing()) {
            return;
        }
        if (adapter == moduleAdapter) {
            presenter.openHistory(position);
        } else if (adapter == imAdapter) {
            presenter.openChat(position);
        }
    }

    @Override
    public void onItemLongClick(RecyclerView.Adapter adapter, View v, int position) {
        if (getActivity().isFinishing()) {
            return;
        }
        if (adapter == moduleAdapter) {
            presenter.showTypeMenu(position);
        } else if (adapter == imAdapter) {
            presenter.showSessionMenu(position);
        }
    }

    @Override
    public void onNbRight(View v, int index) {
        super.onNbRight(v, index);
        presenter.showPopMenu();
    }

    @Override
    public void sendTabMessage(Object param) {
        if (presenter != null && getActivity() instanceof MainPageContract.MainPageView) {
            ((MainPageContract.MainPageView) getActivity()).sendTabMessage(this, param);
        }
    }

    @Override
    public void updateUnread(int count) {
        sendTabMessage(count > 0 ? String.valueOf(count) : "");
    }

    @Override
    public void onRefresh() {
        presenter.refresh();
    }

    @Override
    public void showDivider() {
        line.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideDivider() {
        line.setVisibility(View.GONE);
    }

    @Override
    public void stopRefreshing() {
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveMsg(MessageEvent event) {
        if (4097 == event.type) {
            if (event.data != null && event.data.get("fragment") == this) {
                pageControl.setSelected(true);
            }
        } else {
            presenter.onReceiveEvent(event);
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            String resultData = data.getStringExtra("resultData");
            Map<String, String> objParams = new HashMap<>();
            objParams.put("method", "goCreaterRoom");
            objParams.put("usersjson", resultData);
            PluginRouter.getInstance().dispatchByName(getContext(), "qim.provider.openNewPage", objParams, new ResponseCallback<JsonObject>() {
                @Override
                public void onResponse(JsonObject result) {

                }

                @Override
                public void onFailure(int code, @Nullable String msg, @Nullable JsonObject json) {
                    toast(getString(R.string.org_im_create_fail));
                }
            });
        } else if (requestCode == ScanCaptureActivity.REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            String scanResult = data.getStringExtra(ScanCaptureActivity.SCAN_RESULT);
            if (!TextUtils.isEmpty(scanResult)) {
                Map<String, String> objParams = new HashMap<>();
                objParams.put("pageurl", scanResult);
                PluginRouter.getInstance().dispatchByName(getContext(), "ejs.provider.openNewPage", objParams, new ResponseCallback<JsonObject>() {
                    @Override
                    public void onResponse(JsonObject result) {

                    }

                    @Override
                    public void onFailure(int code, @Nullable String msg, @Nullable JsonObject json) {
                        toast(msg);
                    }
                });
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        presenter.refreshSessions();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    private void setupModuleList(List<Map<String, Object>> models) {
        if (models != null) {
            rvModule.setLayoutManager(new LinearLayoutManager(getContext()));
            moduleAdapter = new MessageListAdapter(getContext(), models);
            moduleAdapter.setOnItemClickListener(this);
            moduleAdapter.setOnItemLongClickListener(this);
            rvModule.setAdapter(moduleAdapter);
        }
    }

    private void setupImList(List<Map<String, Object>> models) {
        if (models != null) {
            rvIM.setVisibility(View.VISIBLE);
            rvIM.setLayoutManager(new LinearLayoutManager(getContext()));
            imAdapter = new MessageListAdapter(getContext(), models);
            imAdapter.setOnItemClickListener(this);
            imAdapter.setOnItemLongClickListener(this);
            rvIM.setAdapter(imAdapter);
            rvIM.setVisibility(View.VISIBLE);
        }
    }
}
