/*
 * Runs a three-page handwriting screen in which each page is an EpointSignFragment held in a
 * pager. All pages switch together between the signature pad and the whiteboard. The title arrows
 * move currentIndex through the pages. The bottom grid toggles the mode and opens the width or
 * color popup, and it applies eraser or next-line, undo or clear to the current page. Confirm
 * combines the three page bitmaps, saves them, and returns the path both in ConfigStore and in the
 * result intent. The two popup flags, together with onSignStart, decide whether the next grid tap
 * opens a popup or dismisses it.
 */
package com.quaralia.epointhandwrite;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.quaralia.core.config.ConfigStore;
import com.quaralia.epointhandwrite.adapter.PaintMenuAdapter;
import com.quaralia.epointhandwrite.adapter.SignListener;
import com.quaralia.epointhandwrite.adapter.SignPagerAdapter;
import com.quaralia.epointhandwrite.util.CommonUtils;
import com.quaralia.epointhandwrite.util.SignPad;
import com.quaralia.epointhandwrite.view.InterceptViewPager;
import com.quaralia.epointhandwrite.view.PaintColorPopWin;
import com.quaralia.epointhandwrite.view.PaintWidthPopWin;
import com.quaralia.epointhandwrite.view.SignPadView;
import com.quaralia.epointhandwrite.view.WhiteBoard;
import com.quaralia.ui.baseactivity.FrmBaseActivity;
import com.quaralia.ui.widget.toast.ToastHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 手写板
 */

public class EpointSignPadActivity extends FrmBaseActivity
    implements View.OnClickListener, AdapterView.OnItemClickListener, SignListener {
  private PaintMenuAdapter       bottomNavAdapter;

  private InterceptViewPager     viewPager;
  private List<EpointSignFragment> list             = new ArrayList<>();
  private ImageView              btnLast;
  private ImageView              btnGo;
  private TextView               tvPageNum;
  private Context                context;
  /**
   * One-based page number, kept within 1..list.size(); the pager and the list are indexed with
   * currentIndex - 1.
   */
  private int                    currentIndex       = 1;
  /**
   * Applies to all three pages at once and changes only in showWhiteBoard.
   */
  private boolean                isWhiteBoard       = false;
  /**
   * Read once during initView from ConfigStore; it only affects how signature-pad bitmaps are
   * combined.
   */
  private boolean                isVertical         = false;
  /**
   * True while the width popup was last opened by a grid tap; other actions reset it, so the next
   * tap reopens instead of dismissing.
   */
  private boolean                isWidthshow        = false;
  private boolean                isColorshow        = false;
  private PaintColorPopWin       colorPopWin;
  private PaintWidthPopWin       widthPopWin;
  private View                   divider;

  private static final int       REQUEST_EXTERNAL_STORAGE = 1;
  private static String[]        PERMISSIONS_STORAGE      = { Manifest.permission.WRITE_EXTERNAL_STORAGE,
      Manifest.permission.READ_EXTERNAL_STORAGE };

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Asked before the layout is built; a denial only shows a toast in onRequestPermissionsResult,
    // and the screen stays usable.
    verifyStoragePermissions(this);
    context = this;
    setLayout(R.layout.activity_signpad);
    initView();
  }

  private void initView() {
    View v = LayoutInflater.from(this)
        .inflate(R.layout.layout_title_menu, null);
    btnLast = v.findViewById(R.id.btn_back);
    btnGo = v.findViewById(R.id.btn_go);
    tvPageNum = v.findViewById(R.id.tv_num);
    btnLast.setOnClickListener(this);
    btnGo.setOnClickListener(this);
    btnLast.setSelected(true);
    pageControl.getNbBar()
        .setTitleView(v);
    getNbViewHolder().nbRight[0].setVisibility(View.VISIBLE);
    getNbViewHolder().nbRight[0].setText(R.string.confirm);
    getNbViewHolder().nbRight[0].setTextColor(ContextCompat.getColor(this, R.color.text_blue));
    bottomNavAdapter = new PaintMenuAdapter(this);
    GridView bottomNavBar = findViewById(R.id.bottomnavbar);
    bottomNavBar.setAdapter(bottomNavAdapter);
    bottomNavBar.setOnItemClickListener(this);
    viewPager = findViewById(R.id.viewpager);
    divider = findViewById(R.id.divider);
    EpointSignFragment f1 = new EpointSignFragment();
    EpointSignFragment f2 = new EpointSignFragment();
    EpointSignFragment f3 = new EpointSignFragment();
    f1.setSignListener(this);
    f2.setSignListener(this);
    f3.setSignListener(this);
    list.add(f1);
    list.add(f2);
    list.add(f3);
    SignPagerAdapter pagerAdapter = new SignPagerAdapter(getSupportFragmentManager(), list);

    // A limit of 2 with three pages keeps every fragment's views created, which the combine step
    // and the mode toggle both need.
    viewPager.setOffscreenPageLimit(2);
    viewPager.setAdapter(pagerAdapter);
    viewPager.setCurrentItem(0);

    isVertical = "1".equals(ConfigStore.get(SignPad.SIGN_ORITATION));

    // Posted 20 ms later so it runs after the pager has had a chance to create the fragment views
    // that showWhiteBoard dereferences.
    if ("1".equals(getIntent().getStringExtra(SignPad.SIGN_WHITEBOARD_FIRST))) {

      viewPager.postDelayed(new Runnable() {
        @Override
        public void run() {
          showWhiteBoard();
        }
      }, 20);

    }
  }

  @Override
  protected boolean enableSlidClose() {
    return false;
  }

  @Override
  public void onNbRight(View v, int right_Menu) {

    super.onNbRight(v, right_Menu);
    Bitmap bitmap;

    // Whiteboard pages are always combined with true, whatever isVertical holds; only
    // signature-pad pages follow the stored orientation.
    if (isWhiteBoard) {
      bitmap = CommonUtils.combineBitmap(list.get(0)
          .getWhiteBoard()
          .getSignatureBitmap(),
          list.get(1)
              .getWhiteBoard()
              .getSignatureBitmap(),
          list.get(2)
              .getWhiteBoard()
              .getSignatureBitmap(),
          true);
    }
    else {
      bitmap = CommonUtils.combineBitmap(list.get(0)
          .getSignPadView()
          .getSignatureBitmap(),
          list.get(1)
              .getSignPadView()
              .getSignatureBitmap(),
          list.get(2)
              .getSignPadView()
              .getSignatureBitmap(),
          isVertical);
    }
    // An empty path leaves the activity open with a hint toast instead of returning a result.
    String path = CommonUtils.saveAndrefresh(context, bitmap);

    if (!TextUtils.isEmpty(path)) {
      ConfigStore.put(SignPad.SIGN_FILE_PATH, path);
      Intent data = new Intent();
      data.putExtra("resultData", path);
      data.putExtra(SignPad.PATH, path);
      setResult(RESULT_OK, data);
      finish();
    }
    else {
      ToastHelper.show(context, getString(R.string.input_hint));
    }

  }

  private void verifyStoragePermissions(Activity activity) {
    int permission = ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    if (permission != PackageManager.PERMISSION_GRANTED) {
      ActivityCompat.requestPermissions(activity, PERMISSIONS_STORAGE, REQUEST_EXTERNAL_STORAGE);
    }
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
      @NonNull int[] grantResults) {
    // An empty results array, as for an interrupted request, is treated the same as a denial.
    if (requestCode == REQUEST_EXTERNAL_STORAGE && (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED)) {
      ToastHelper.show(context, getString(R.string.cannot_sign));
    }
  }

  /**
   * 线宽选择框
   */
  private void showPaintWidthPop() {
    if (widthPopWin == null) {
      widthPopWin = new PaintWidthPopWin(context);
    }

    int location[] = new int[2];

    divider.getLocationOnScreen(location);
    int x = location[0];
    int y = location[1];

    // Subtracting the popup height puts its top edge above the divider; a divider at y=1500 and a
    // popup 300 high place the popup at y=1200.
    widthPopWin.showAtLocation(divider, Gravity.NO_GRAVITY, x, y - widthPopWin.getHeight());
  }

  /**
   * 颜色选择框
   */
  private void showColorPop() {
    if (colorPopWin == null) {
      colorPopWin = new PaintColorPopWin(context);
    }

    int location[] = new int[2];

    divider.getLocationOnScreen(location);
    int x = location[0];
    int y = location[1];

    colorPopWin.showAtLocation(divider, Gravity.NO_GRAVITY, x, y - colorPopWin.getHeight());
  }

  @Override
  public void onClick(View v) {
    // At page 1 the back arrow changes nothing, but the pager and label below are still set again;
    // from page 2, tapping forward gives currentIndex 3, pager item 2 and the label "3/3".
    if (v == btnLast && currentIndex > 1) {

      currentIndex--;
      btnLast.setSelected(true);
      btnGo.setSelected(false);
    }
    if (v == btnGo && currentIndex < list.size()) {

      currentIndex++;
      btnGo.setSelected(true);
      btnLast.setSelected(false);
    }
    viewPager.setCurrentItem(currentIndex - 1);
    // The total of 3 is fixed here and matches the three fragments created in initView.
    tvPageNum.setText(String.valueOf(currentIndex) + "/3");

  }

  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    // Positions 0 to 5 each have an action; any other position only refreshes the adapter.
    switch (position) {
    case 0:
      showWhiteBoard();
      break;
    case 1:
      // A second tap on an open width popup closes it; opening it clears the color flag so the
      // next color tap opens that popup.
      if (widthPopWin != null && isWidthshow) {
        widthPopWin.dismiss();
        isWidthshow = false;
      }
      else {
        showPaintWidthPop();
        isWidthshow = true;
      }
      isColorshow = false;
      break;
    case 2:
      if (colorPopWin != null && isColorshow) {
        colorPopWin.dismiss();
        isColorshow = false;
      }
      else {
        showColorPop();
        isColorshow = true;
      }
      isWidthshow = false;
      break;
    case 3:
      // The same grid item starts a new line in whiteboard mode and toggles the eraser on the
      // current page in pad mode.
      if (isWhiteBoard) {
        list.get(currentIndex - 1)
            .getWhiteBoard()
            .nextLine();

      }
      else {

        if (list.get(currentIndex - 1)
            .getSignPadView()
            .isEraser()) {
          list.get(currentIndex - 1)
              .getSignPadView()
              .setEraser(false);
        }
        else {
          list.get(currentIndex - 1)
              .getSignPadView()
              .setEraser(true);
        }
      }
      isColorshow = false;
      isWidthshow = false;
      break;
    case 4:
      if(isWhiteBoard){
        list.get(currentIndex - 1).getWhiteBoard().cancel();
      }else{
        list.get(currentIndex - 1).getSignPadView().cancel();
      }
      isColorshow = false;
      isWidthshow = false;
      break;
    case 5:
      if(isWhiteBoard){
        list.get(currentIndex - 1).getWhiteBoard().clear();
      }else{
        list.get(currentIndex - 1).getSignPadView().clear();
      }
      isColorshow = false;
      isWidthshow = false;
      break;
    default:
      break;

    }

    // In pad mode the item's highlight follows the current page's eraser state; in whiteboard mode
    // the highlight is left as it was.
    if (position == 3 && !isWhiteBoard) {
      bottomNavAdapter.getList()
          .get(3)
          .setSelected(list.get(currentIndex - 1)
              .getSignPadView()
              .isEraser());
    }
    bottomNavAdapter.notifyDataSetChanged();

  }

  @Override
  public void onSignStart() {
    // Starting a stroke resets both flags, so the next width or color tap opens its popup again.
    isColorshow = false;
    isWidthshow = false;
  }

  private void showWhiteBoard() {
    // Flips the mode for every page together, showing one view and hiding the other, and keeps
    // grid item 0's highlight in step.
    isWhiteBoard = !isWhiteBoard;
    for (int i = 0; i < list.size(); i++) {
      list.get(i)
          .getWhiteBoard()
          .setVisibility(isWhiteBoard ? View.VISIBLE : View.GONE);
      list.get(i)
          .getSignPadView()
          .setVisibility(isWhiteBoard ? View.GONE : View.VISIBLE);
    }
    bottomNavAdapter.getList()
        .get(0)
        .setSelected(isWhiteBoard);
    bottomNavAdapter.notifyDataSetChanged();
  }
}
