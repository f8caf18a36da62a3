/*
 * Drives the message page, which shows two lists held by the model: message types and chat
 * sessions. Requests go through MessageModel with a ResponseCallback. On success the presenter
 * calls refreshView or redraws a list from the model; on failure it hides loading and shows a
 * toast. Incoming MessageEvents trigger type or session reloads, and item menus remove, pin,
 * ignore or toggle notifications. The navigation bar's popup routes to scanning or to the IM
 * plugin through PluginRouter. After each refreshView, a delayed handler message pushes the unread
 * count to the view.
 */
package com.quaralia.app.presenter;

import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;

import com.quaralia.app.R;
import com.quaralia.app.contract.MessageContract;
import com.quaralia.app.model.MessageModel;
import com.quaralia.app.view.MessageHistoryActivity;
import com.quaralia.app.widget.chooseperson.ChoosePersonActivity;
import com.quaralia.core.net.ResponseCallback;
import com.quaralia.core.receiver.MessageEvent;
import com.quaralia.core.util.common.ParamUtil;
import com.quaralia.core.util.common.UserSession;
import com.quaralia.message.plugin.MessageServerAction;
import com.quaralia.plugin.router.PluginRouter;
import com.quaralia.ui.baseactivity.control.PageControl;
import com.quaralia.ui.component.scan.ScanCaptureActivity;
import com.quaralia.ui.widget.dialog.AlertDialogUtil;
import com.quaralia.ui.widget.popup.PopClickListener;
import com.quaralia.ui.widget.popup.PopMenu;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MessagePresenter implements MessageContract.Presenter {
    private PageControl control;
    private MessageContract.View view;
    private MessageContract.Model model;

    public MessagePresenter(PageControl control, MessageContract.View view) {
        this.control = control;
        this.view = view;
        model = new MessageModel(control.getContext());
    }

    @Override
    public void start() {
        // The add button is shown only when the model reports an IM plugin name, since the popup's
        // other entries act on that plugin.
        if (!TextUtils.isEmpty(model.getImPluginName())) {
            control.getNbBar().getViewHolder().rightButtons[0].setVisibility(View.VISIBLE);
            control.getNbBar().getViewHolder().rightButtons[0].setImageResource(R.mipmap.img_add_nav_btn);
        }
        // A successful push registration is ignored. A failure is shown as a toast with the server
        // message, or a default string when that message is empty.
        model.registerPush(new ResponseCallback() {
            @Override
            public void onResponse(Object data) {

            }

            @Override
            public void onFailure(int errorCode, @Nullable String errorMessage, @Nullable JsonObject error) {
                control.toast(TextUtils.isEmpty(errorMessage) ? control.getContext().getString(R.string.msg_registerpush_fail) : errorMessage);
            }
        });
        refreshMessages();
    }

    private PopMenu popupMenu;

    @Override
    public void showPopMenu() {
        // The menu is built on first use and reused afterwards, so its entries reflect the plugin
        // name and the qimvideo setting at that first moment.
        if (popupMenu == null) {
            List<Integer> strings = new ArrayList<>();
            List<Integer> mipmaps = new ArrayList<>();
            strings.add(R.string.scan_title);
            mipmaps.add(R.mipmap.img_icon_scan);
            strings.add(R.string.org_im_creategroup);
            mipmaps.add(R.mipmap.img_found_flock_btn);
            strings.add(R.string.org_im_createroom);
            mipmaps.add(R.mipmap.img_found_group_btn);
            // The fourth entry is added only for the qim plugin with qimvideo enabled, so a click
            // on position 3 can happen only in that case.
            if ("qim".equals(model.getImPluginName()) && UserSession.getInstance().isPluginEnabled("qimvideo")) {
                strings.add(R.string.org_videomeeting);
                mipmaps.add(R.mipmap.img_video_meeting_btn);
            }
            // The two id lists stay parallel, one label and one icon per entry, and become the
            // arrays PopMenu takes; labels are resolved to strings here.
            String[] mStringArray = new String[strings.size()];
            Object[] mIconArray = new Object[mipmaps.size()];
            for (int i = 0; i < strings.size(); i++) {
                mStringArray[i] = control.getContext().getString(strings.get(i));
                mIconArray[i] = mipmaps.get(i);
            }
            popupMenu = new PopMenu(control.getContext(), control.getNbBar().getViewHolder().rootView, mStringArray, mIconArray, new PopClickListener() {
                @Override
                public void onClick(int position) {
                    // Position indexes the arrays built above: 0 scan, 1 group, 2 room, 3 video
                    // meeting.
                    if (position == 0) {
                        ScanCaptureActivity.go(control.getFragment());
                    } else if (position == 1) {
                        Map<String, String> param = new HashMap<>();
                        // For qim a group is created with goCreateGroup. Other plugins share
                        // goCreateGroupOrRoom and tell group from room by chattype 2 or 3.
                        if ("qim".equals(model.getImPluginName())) {
                            param.put("method", "goCreateGroup");
                        } else {
                            param.put("method", "goCreateGroupOrRoom");
                            param.put("chattype", "2");
                        }
                        PluginRouter.getInstance().dispatchWithParams(control.getContext(), model.getImPluginName(), "provider", "openNewPage", param, null);
                    } else if (position == 2) {
                        // For qim a room starts from the person picker, which is given a JSON
                        // array holding one object with the current user's sequenceid.
                        if ("qim".equals(model.getImPluginName())) {
                            JsonArray jsonArray = new JsonArray();
                            JsonObject jsonObject = new JsonObject();
                            jsonObject.addProperty("sequenceid", UserSession.getInstance().getUserInfo().optString("sequenceid"));
                            jsonArray.add(jsonObject);
                            ChoosePersonActivity.go(control.getFragment(), false, null, jsonArray.toString(), 1);
                        } else {
                            Map<String, String> param = new HashMap<>();
                            param.put("method", "goCreateGroupOrRoom");
                            param.put("chattype", "3");
                            PluginRouter.getInstance().dispatchWithParams(control.getContext(), model.getImPluginName(), "provider", "openNewPage", param, null);
                        }
                    } else if (position == 3) {
                        // The meeting entry opens a chat with the current user's own sequenceid
                        // and display name and usertype 6.
                        Map<String, String> param = new HashMap<>();
                        param.put("method", "goChatting");
                        param.put("sequenceid", UserSession.getInstance().getUserInfo().optString("sequenceid"));
                        param.put("name", UserSession.getInstance().getUserInfo().optString("displayname"));
                        param.put("usertype", "6");
                        PluginRouter.getInstance().dispatchWithParams(control.getContext(), model.getImPluginName(), "provider", "openNewPage", param, null);
                    }
                }
            });
        }
        popupMenu.show();
    }

    public void refreshMessages() {
        // Reloads the type list. Success redraws only types through refreshView(1). Failure stops
        // the view's refreshing state, hides loading, and toasts the server message or a default.
        model.requestTypes(new ResponseCallback() {
            @Override
            public void onResponse(Object data) {
                refreshView(1);
            }

            @Override
            public void onFailure(int errorCode, @Nullable String errorMessage, @Nullable JsonObject error) {
                view.stopRefreshing();
                control.hideLoading();
                control.toast(TextUtils.isEmpty(errorMessage) ? control.getContext().getString(R.string.toast_data_get_error) : errorMessage);
            }
        });
    }

    @Override
    public void refresh() {
        // A pull refresh reloads both lists: types through refreshMessages and sessions from the
        // start with isRefresh true. It then asks the model to sync status.
        refreshMessages();
        loadSessions(true);
        model.syncStatus();
    }

    @Override
    public void onReceiveEvent(MessageEvent event) {
        // Events are matched on their numeric type. 4098 reloads types, 8193 reloads sessions, and
        // a message-arrived event is routed by its topic.
        if (4098 == event.type) {
            refreshMessages();
        } else if (8193 == event.type) {
            // An 8193 event without data empties the model's session list in place and shows the
            // empty list without sending any request.
            if (event.data == null) {
                model.getSessionList().clear();
                view.showSessions(model.getSessionList());
            } else {
                refreshSessions();
            }

        } else if (MessageServerAction.EVENT_MESSAGE_ARRIVED == event.type) {
            if (event.data != null) {
                // Topics starting with topic-common-message- reload types, and one fixed client
                // topic reloads sessions. Any other topic is ignored.
                String topic = event.data.get("topic").toString();
                if (topic.startsWith("topic-common-message-")) {
                    refreshMessages();
                } else if ("EpointMsgClientTopic".equals(topic)) {
                    refreshSessions();
                }
            }
        }
    }

    @Override
    public void loadSessions(boolean isRefresh) {
        // Unlike refreshSessions, success here only tells the view that loading finished;
        // refreshView is not called. Failure toasts the raw message, which may be null.
        model.loadSessions(isRefresh, new ResponseCallback() {
            @Override
            public void onResponse(Object data) {
                view.onSessionsLoaded();
            }

            @Override
            public void onFailure(int errorCode, @Nullable String errorMessage, @Nullable JsonObject error) {
                control.toast(errorMessage);
            }
        });

    }

    @Override
    public void openHistory(int position) {
        // With an empty type list this is a no-op; otherwise position must be a valid index. A
        // missing typeid or typename is passed on as an empty string.
        if (model.getTypeList().isEmpty()) {
            return;
        }
        Map type = model.getTypeList().get(position);
        String typeId = type.containsKey("typeid") ? type.get("typeid").toString() : "";
        String typeName = type.containsKey("typename") ? type.get("typename").toString() : "";
        MessageHistoryActivity.go(control.getContext(), typeId, typeName);
    }

    @Override
    public void showTypeMenu(final int position) {
        Map map = model.getTypeList().get(position);
        String title = map.containsKey("typename") ? map.get("typename").toString() : "";
        // istop and isenable are parsed with ParamUtil.parseInt and count as on only when they
        // equal 1. They pick the labels of the second and third items.
        boolean msgTop = ParamUtil.parseInt(map.get("istop")) == 1;
        boolean notifyEnabled = ParamUtil.parseInt(map.get("isenable")) == 1;
        String[] items = new String[]{control.getContext().getString(R.string.msg_remove), msgTop ? control.getContext().getString(R.string.msg_cancel_top) : control.getContext().getString(R.string.msg_top), notifyEnabled ? control.getContext().getString(R.string.msg_notification_close) : control.getContext().getString(R.string.msg_notification_open)};
        AlertDialogUtil.showItems(control.getContext(), title, true, items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // which is the index in items: 0 remove, 1 toggle pin, 2 toggle notification.
                if (which == 0) {
                    removeItem(true, position);
                } else if (which == 1) {
                    toggleTop(true, position);
                } else if (which == 2) {
                    toggleTypeNotify(position);
                }

            }
        });
    }


    @Override
    public void openChat(int position) {
        // chatid, title and chattype are read with toString, so all three keys must be present in
        // the session map.
        Map map = model.getSessionList().get(position);
        Map<String, String> param = new HashMap<>();
        param.put("method", "goChatting");
        param.put("sequenceid", map.get("chatid").toString());
        param.put("name", map.get("title").toString());
        param.put("usertype", map.get("chattype").toString());
        PluginRouter.getInstance().dispatchWithParams(control.getContext(), model.getImPluginName(), "provider", "openNewPage", param, null);
    }

    @Override
    public void showSessionMenu(final int position) {
        Map map = model.getSessionList().get(position);
        String title = map.containsKey("title") ? map.get("title").toString() : "";
        boolean isTop = ParamUtil.parseInt(map.get("istop")) == 1;
        String[] items;
        // The ignore item is offered only when tips parses to a non-zero value. With tips 0 the
        // list has two entries, and which 2 cannot occur.
        if (ParamUtil.parseInt(map.get("tips")) == 0) {
            items = new String[]{control.getContext().getString(R.string.msg_remove), isTop ? control.getContext().getString(R.string.msg_cancel_top) : control.getContext().getString(R.string.msg_top)};
        } else {
            items = new String[]{control.getContext().getString(R.string.msg_remove), isTop ? control.getContext().getString(R.string.msg_cancel_top) : control.getContext().getString(R.string.msg_top), control.getContext().getString(R.string.msg_ingnore)};
        }

        AlertDialogUtil.showItems(control.getContext(), title, true, items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (which == 0) {
                    removeItem(false, position);
                } else if (which == 1) {
                    toggleTop(false, position);
                } else if (which == 2) {
                    // Ignoring shows loading and passes the session's index to the model. On
                    // success the sessions are redrawn from the model list.
                    control.showLoading();
                    model.ignoreSession(position,
                            new ResponseCallback() {
                                @Override
                                public void onResponse(Object data) {
                                    control.hideLoading();
                                    view.showSessions(model.getSessionList());
                                }

                                @Override
                                public void onFailure(int errorCode, @Nullable String errorMessage, @Nullable JsonObject error) {
                                    control.hideLoading();
                                    control.toast(errorMessage);
                                }
                            });
                }

            }
        });
    }

    private void removeItem(boolean isType, final int position) {
        // isType picks the list that position refers to: true for types, false for sessions. On
        // success refreshView redraws only that list and also updates the empty state and the
        // divider.
        if (isType) {
            model.removeType(position, new ResponseCallback<JsonObject>() {
                @Override
                public void onResponse(JsonObject data) {
                    refreshView(1);
                }

                @Override
                public void onFailure(int errorCode, @Nullable String errorMessage, @Nullable JsonObject error) {
                    control.hideLoading();
                    control.toast(errorMessage);
                }
            });
        } else {
            model.removeSession(position, new ResponseCallback() {
                @Override
                public void onResponse(Object data) {
                    refreshView(2);
                }

                @Override
                public void onFailure(int errorCode, @Nullable String errorMessage, @Nullable JsonObject error) {
                    control.hideLoading();
                    control.toast(errorMessage);
                }

            });
        }
    }

    private void toggleTop(boolean isType, final int position) {
        // Loading is shown before the request and hidden in both callbacks. Success redraws the
        // affected list directly without refreshView, so the empty state and the divider stay as
        // they were.
        control.showLoading();
        if (isType) {
            model.setTypeTop(position,
                    new ResponseCallback<JsonObject>() {
                        @Override
                        public void onResponse(JsonObject data) {
                            control.hideLoading();
                            view.showTypes(model.getTypeList());
                        }

                        @Override
                        public void onFailure(int errorCode, @Nullable String errorMessage, @Nullable JsonObject error) {
                            control.hideLoading();
                            control.toast(errorMessage);
                        }
                    });
        } else {
            model.setSessionTop(position, new ResponseCallback() {
                @Override
                public void onResponse(Object data) {
                    control.hideLoading();
                    view.showSessions(model.getSessionList());
                }

                @Override
                public void onFailure(int errorCode, @Nullable String errorMessage, @Nullable JsonObject error) {
                    control.hideLoading();
                    control.toast(errorMessage);
                }
            });
        }
    }

    private void toggleTypeNotify(final int position) {
        // Follows the same loading pattern as toggleTop; the type list is redrawn once the model
        // reports success.
        control.showLoading();
        model.setTypeNotify(position,
                new ResponseCallback<JsonObject>() {
                    @Override
                    public void onResponse(JsonObject data) {
                        control.hideLoading();
                        view.showTypes(model.getTypeList());
                    }

                    @Override
                    public void onFailure(int errorCode, @Nullable String errorMessage, @Nullable JsonObject error) {
                        control.hideLoading();
                        control.toast(errorMessage);
                    }
                });

    }

    @Override
    public void refreshSessions() {
        // Reloads sessions and redraws only them through refreshView(2). Failure is handled as in
        // refreshMessages.
        model.requestSessionList(new ResponseCallback() {
            @Override
            public void onResponse(Object data) {
                refreshView(2);
            }

            @Override
            public void onFailure(int errorCode, @Nullable String errorMessage, @Nullable JsonObject error) {
                control.hideLoading();
                view.stopRefreshing();
                control.toast(TextUtils.isEmpty(errorMessage) ? control.getContext().getString(R.string.toast_data_get_error) : errorMessage);
            }
        });
    }

    /**
     * The no-argument Handler binds to the Looper of the thread that creates the presenter. The
     * cast requires the view to implement MessageContract.View.Refresher.
     */
    private Handler refreshHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (view != null)
                ((MessageContract.View.Refresher) view).updateUnread(model.getUnreadCount());
        }
    };

    private void refreshView(int which) {
        // Callbacks can arrive after the page starts finishing; in that case nothing is touched.
        if (control.getActivity().isFinishing()) {
            return;
        }
        control.hideLoading();
        view.stopRefreshing();

        // The empty-state picture shows only when both lists are empty; the divider shows only
        // when both are non-empty.
        if (model.getTypeList().isEmpty() && model.getSessionList().isEmpty()) {
            control.getStatusPage().showStatus(R.mipmap.img_msg_none_bg, control.getContext().getString(R.string.msg_empty));
        } else {
            control.getStatusPage().hideStatus();
        }


        if (!model.getTypeList().isEmpty() && !model.getSessionList().isEmpty()) {
            view.showDivider();
        } else {
            view.hideDivider();
        }

        // which 1 redraws types, 2 redraws sessions, and any other value redraws both.
        if (which == 1) {
            view.showTypes(model.getTypeList());
        } else if (which == 2) {
            view.showSessions(model.getSessionList());
        } else {
            view.showTypes(model.getTypeList());
            view.showSessions(model.getSessionList());
        }
        // Removing any pending message 0 before posting again debounces the unread update. Calls
        // at 0 ms and 300 ms lead to a single update at 800 ms.
        refreshHandler.removeMessages(0);
        refreshHandler.sendEmptyMessageDelayed(0, 500);
    }
}
