/*
 * Shows a grid of three input choices and returns the chosen input to its caller. Picking a choice
 * starts the photo picker, opens a recording dialog, or starts the sign pad activity. The type
 * field records which kind was picked so that onActivityResult or the private setResult can tag
 * each SignResultBean. ConfigStore carries the file path and recording time between the pickers
 * and this activity. Every path ends by putting the same JSON list of beans under two extras,
 * setting RESULT_OK and finishing without a transition animation.
 */
package com.quaralia.epointhandwrite;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

import com.quaralia.core.config.ConfigStore;
import com.quaralia.core.util.audio.AudioRecordManager;
import com.quaralia.epointhandwrite.adapter.TypeMenuAdapter;
import com.quaralia.epointhandwrite.bean.SignResultBean;
import com.quaralia.epointhandwrite.bean.SignTypeMenuBean;
import com.quaralia.epointhandwrite.util.SignPad;
import com.quaralia.ui.component.record.RecordCallback;
import com.quaralia.ui.widget.dialog.AlertDialogUtil;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import me.iwf.photopicker.PhotoPicker;

public class EpointSignMenuActivity extends Activity
    implements View.OnClickListener, AdapterView.OnItemClickListener {

  private List<SignTypeMenuBean> list = new ArrayList<>();
  private GridView               gvMenu;
  private Gson                   gson = new Gson();
  /**
   * Set in onItemClick before any result arrives, then copied into every SignResultBean built
   * afterwards.
   */
  private String                 type;

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_menu);
    initView();
    initMenu();
  }

  private void initView() {
    getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    ImageView  btnClose = findViewById(R.id.iv_menu_close);
    gvMenu = findViewById(R.id.gv_menu);
    btnClose.setOnClickListener(this);
    gvMenu.setOnItemClickListener(this);
  }

  private void initMenu() {
    SignTypeMenuBean bean1 = new SignTypeMenuBean(R.drawable.ic_sign, getString(R.string.sign_menu),
        EpointSignPadActivity.class);
    // Only the sign entry carries an activity class; the voice and picture entries are handled in
    // onItemClick by matching their titles.
    SignTypeMenuBean bean2 = new SignTypeMenuBean(R.drawable.ic_talk, getString(R.string.talk_menu), null);
    SignTypeMenuBean bean3 = new SignTypeMenuBean(R.drawable.ic_picture, getString(R.string.picture_menu), null);

    list.add(bean1);
    list.add(bean2);
    list.add(bean3);

    TypeMenuAdapter adapter = new TypeMenuAdapter(this, list);
    gvMenu.setAdapter(adapter);
  }

  @Override
  public void onClick(View v) {

    // Only the close button is registered with this listener, so any click here closes the menu.
    finish();
    overridePendingTransition(0, 0);
  }

  @Override
  public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
    // Entries are matched by their displayed title, so the three title strings must stay distinct
    // for each branch to be reachable.
    if (getString(R.string.picture_menu).equals(list.get(position)
        .getTitle())) {//图片

      // Allows up to 9 photos in a 4-column grid; the selection returns to onActivityResult under
      // PhotoPicker.REQUEST_CODE.
      PhotoPicker.builder()
          .setPhotoCount(9)
          .setGridColumnCount(4)
          .start(this);

      type = SignPad.SIGN_TYPE_IMG;

    }
    else {
      if (getString(R.string.talk_menu).equals(list.get(position)
          .getTitle())) {//语音

        type = SignPad.SIGN_TYPE_VOICE;

        AlertDialogUtil.showRecordDialog(this, new RecordCallback() {
          @Override
          public void finish(String result, int desc) {

            // The recorder's path and time are stored before the result is built, and desc is
            // passed on as the duration.
            ConfigStore.put(SignPad.SIGN_FILE_PATH, AudioRecordManager.getInstance()
                .getFilePath());
            ConfigStore.put(SignPad.SIGN_RECORD_TIME, String.valueOf(AudioRecordManager.getInstance()
                .getRecordTime()));
            EpointSignMenuActivity.this.setResult(result, desc);

          }
        }, new DialogInterface.OnCancelListener() {
          @Override
          public void onCancel(DialogInterface dialogInterface) {
            // Cancelling clears both stored values and returns an empty list, "[]".
            ConfigStore.put(SignPad.SIGN_FILE_PATH, "");
            ConfigStore.put(SignPad.SIGN_RECORD_TIME, "");
            EpointSignMenuActivity.this.setResult("", 0);

          }
        }, true, true);

      }

      if (getString(R.string.sign_menu).equals(list.get(position)
          .getTitle())) {//签名

        type = SignPad.SIGN_TYPE_SIGN;
        Intent intent = new Intent(this, list.get(position)
            .getActivity());
        // The grid position serves as the request code (0 for the sign entry), so any result other
        // than the picker's takes the else branch in onActivityResult, which reads the path the
        // sign pad stored in ConfigStore.
        startActivityForResult(intent, position);
      }

      // Hides the menu while the picker, dialog or pad is in front; the activity stays alive so it
      // can still receive the result.
      setVisible(false);
    }
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    Intent        intent   = new Intent();
    List<SignResultBean> beanList = new ArrayList<>();
    // A cancelled or failed child still produces RESULT_OK, but with an empty list "[]".
    if (resultCode == RESULT_OK) {
      if (requestCode == PhotoPicker.REQUEST_CODE) {
        if (data != null) {
          ArrayList<String> pathList = data.getStringArrayListExtra("SELECTED_PHOTOS");
          for (int i = 0; i < pathList.size(); i++) {
            beanList.add(new SignResultBean(pathList.get(i), type, ""));
          }
          // Stores the list's toString form, such as "[a.jpg, b.jpg]", as the file path.
          ConfigStore.put(SignPad.SIGN_FILE_PATH, pathList.toString());
        }
      }
      else {
        // Only voice results carry the recorded time; sign results get an empty duration.
        beanList.add(new SignResultBean(ConfigStore.get(SignPad.SIGN_FILE_PATH), type,
            SignPad.SIGN_TYPE_VOICE.equals(type) ? ConfigStore.get(SignPad.SIGN_RECORD_TIME) : ""));
      }

    }
    // The same JSON goes under both extras, so a caller reading either key sees the same list.
    String json = gson.toJson(beanList);
    intent.putExtra(SignPad.INFO_LIST, json);
    intent.putExtra(SignPad.SIGN_EJS_DATA, json);
    setResult(RESULT_OK, intent);
    finish();
    overridePendingTransition(0, 0);
  }

  private void setResult(String file, int duration) {
    List<SignResultBean> beanList = new ArrayList<>();
    // An empty file path, as sent by the cancel listener, yields "[]".
    if (!TextUtils.isEmpty(file)) {// 取消录音时为空列表
      beanList.add(new SignResultBean(file, type, String.valueOf(duration)));
    }
    Intent intent = new Intent();
    String json = gson.toJson(beanList);
    intent.putExtra(SignPad.INFO_LIST, json);
    intent.putExtra(SignPad.SIGN_EJS_DATA, json);
    setResult(Activity.RESULT_OK, intent);
    finish();
    overridePendingTransition(0, 0);
  }
}
