/*
 * Holds one page of handwriting input by inflating a layout with a SignPadView and a WhiteBoard.
 * It attaches the listener given earlier to both views and sets their opacity from the hosting
 * activity's intent. The hosting activity reaches both views through the getters to read bitmaps
 * or switch which one is visible. setSignListener has to be called before onCreateView, because
 * without a listener neither the listener nor the opacity is applied.
 */
package com.quaralia.epointhandwrite;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quaralia.epointhandwrite.adapter.SignListener;
import com.quaralia.epointhandwrite.util.SignPad;
import com.quaralia.epointhandwrite.view.SignPadView;
import com.quaralia.epointhandwrite.view.WhiteBoard;

public class EpointSignFragment extends Fragment {
  private SignListener signListener;
  private SignPadView signPadView;
  private WhiteBoard  whiteBoard;
  /**
   * True only when the intent carries the opacity extra with the string value "1"; any other value
   * or a missing extra leaves the views non-opaque.
   */
  private boolean isopaque = false;

  public void setSignListener(SignListener signListener) {
    this.signListener = signListener;
  }

  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
      @Nullable Bundle savedInstanceState) {
    View v = inflater.inflate(R.layout.layout_sign, null);
    signPadView = v.findViewById(R.id.signpad);
    whiteBoard = v.findViewById(R.id.whiteboard);
    //是否不透明
    isopaque = getActivity()
        .getIntent()
        .hasExtra(SignPad.SIGN_ISOPAQE) && "1".equals(getActivity().getIntent().getStringExtra(SignPad.SIGN_ISOPAQE));
    // Opacity is set inside this check, so a fragment created without a listener keeps the views'
    // default opacity.
    if (signListener != null) {
      signPadView.setListener(signListener);
      whiteBoard.setListener(signListener);
      signPadView.setOpaque(isopaque);
      whiteBoard.setOpaque(isopaque);
    }

    return v;
  }

  public SignPadView getSignPadView() {
    return signPadView;
  }

  public WhiteBoard getWhiteBoard() {
    return whiteBoard;
  }
}
