/*
 * Shows a dialog that pages through animated guides, one per action type, with a row of dots
 * marking the current page and a caption for its action. Only the current page's background
 * animation runs. It starts when the dialog shows, is swapped on every page change, and is stopped
 * before the close callback. Types and start index must be set before show, because both are read
 * when the dialog is created.
 */
package com.dalvavex.sdk.live.widget.stage;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalvavex.sdk.live.enums.ActionType;
import com.dalvavex.sdk.live.widget.R;
import com.dalvavex.sdk.live.widget.views.EyeView;
import com.dalvavex.sdk.live.widget.views.MouthView;
import com.dalvavex.sdk.live.widget.views.NodView;
import com.dalvavex.sdk.live.widget.views.ShakeView;

import java.util.ArrayList;
import java.util.List;

/**
 * The lint suppression is for the callback constructor; the callback lives only in this instance's
 * field. A dialog the system rebuilds through the no-argument constructor has none, and goes with
 * the LiveFragment that LiveActivity replaces as it starts again.
 */
@SuppressLint("ValidFragment")
public class HelpDialogFragment extends DialogFragment {

    public interface HelpCallback {

        void onHelpClosed();
    }

    private final HelpCallback callback;

    private AlertDialog dialog;

    private ViewPager viewPager;

    private LinearLayout pointContainer;

    private TextView helpText;

    /**
     * Built once in onCreateDialog and shared with the adapter, so pages.get(i) is the same view
     * the pager shows at position i.
     */
    private ArrayList<View> pages;

    /**
     * Index of the page on screen. It decides which animation is stopped and which dot is filled.
     */
    private int currentIndex = 0;
    /**
     * Defaults to all four actions. setTypes replaces it, and the pages, dots and captions all
     * follow its order.
     */
    private ActionType[] types = {ActionType.NOD, ActionType.SHAKE, ActionType.MOUTH, ActionType.EYE};

    private HelpDialogFragment(HelpCallback callback) {
        this.callback = callback;
    }

    public HelpDialogFragment() {
        this(null);
    }

    public static HelpDialogFragment newInstance(@NonNull HelpCallback callback) {
        return new HelpDialogFragment(callback);
    }

    public HelpDialogFragment setTypes(@NonNull ActionType... types) {
        this.types = types;
        return this;
    }

    public HelpDialogFragment setStartIndex(int index) {
        // Negative values are clamped to 0; for example, setStartIndex(-2) opens on the first
        // page.
        currentIndex = Math.max(0, index);
        return this;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.jy_help_dialog, null);
        view.findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((AnimationDrawable) pages.get(currentIndex).getBackground()).stop();
                dialog.dismiss();
                v.setEnabled(false);
                callback.onHelpClosed();
            }
        });
        viewPager = view.findViewById(R.id.vp_guide);
        pointContainer = view.findViewById(R.id.ll_container);
        helpText = view.findViewById(R.id.tv_help);
        pages = new ArrayList<>();

        // Each type adds one page and one dot at the same position, so dot i stays paired with
        // page i. With three types there are three dots, and only the one at currentIndex is
        // filled.
        for (int i = 0; i < types.length; i++) {
            pages.add(createActionView(types[i]));

            ImageView image = new ImageView(getContext());
            if (i == currentIndex) {
                image.setImageResource(R.mipmap.jy_point_yes);
            } else {
                image.setImageResource(R.mipmap.jy_point_not);
            }
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            if (i > 0) {
                // Margins go only between dots: the first dot sits flush, and each later one is 10
                // px from the previous.
                params.leftMargin = 10;
            }
            image.setLayoutParams(params);

            pointContainer.addView(image);
        }

        // The starting caption is set here because onPageSelected fires only when the page
        // changes.
        helpText.setText(getHelpText(types[currentIndex]));

        viewPager.setAdapter(new GuidePagerAdapter(pages));

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                ((AnimationDrawable) pages.get(currentIndex).getBackground()).stop();
                currentIndex = position;
                for (int i = 0; i < pointContainer.getChildCount(); i++) {
                    ImageView point = (ImageView) pointContainer.getChildAt(i);
                    if (i == position) {
                        point.setImageResource(R.mipmap.jy_point_yes);
                    } else {
                        point.setImageResource(R.mipmap.jy_point_not);
                    }
                }
                ((AnimationDrawable) pages.get(currentIndex).getBackground()).start();
                helpText.setText(getHelpText(types[position]));
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // The dialog is built non-cancelable, ignores touches outside it, and gets a transparent
        // window background.
        dialog = new AlertDialog.Builder(getActivity())
                .setView(view)
                .setCancelable(false)
                .create();
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                // Moves the pager to the start index once the dialog shows, then starts that
                // page's animation. For example, a start index of 2 opens on the third type with
                // its dot already filled.
                viewPager.setCurrentItem(currentIndex);
                ((AnimationDrawable) pages.get(currentIndex).getBackground()).start();
            }
        });
        return dialog;
    }

    /**
     * Each view returned here needs an AnimationDrawable background, because the dialog casts the
     * background to one.
     */
    private View createActionView(ActionType type) {
        switch (type) {
            case NOD:
                return new NodView(getActivity());
            case SHAKE:
                return new ShakeView(getActivity());
            case MOUTH:
                return new MouthView(getActivity());
            case EYE:
                return new EyeView(getActivity());
        }
        return null;
    }

    private String getHelpText(ActionType type) {
        switch (type) {
            case NOD:
                return "缓慢点头";
            case SHAKE:
                return "缓慢摇头";
            case MOUTH:
                return "缓慢张嘴";
            case EYE:
                return "缓慢眨眼";
        }
        return null;
    }

    /**
     * Serves the prebuilt views instead of inflating new ones. instantiateItem attaches a page and
     * returns the view itself as the key, which is why isViewFromObject compares by identity and
     * destroyItem only detaches the view.
     */
    public class GuidePagerAdapter extends PagerAdapter {
        private List<View> pages;

        public GuidePagerAdapter(List<View> pages) {
            this.pages = pages;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            return instantiatePage(container, position);
        }

        public View instantiatePage(ViewGroup container, int position) {
            View page = pages.get(position);
            container.addView(page);
            return page;
        }

        @Override
        public int getCount() {
            return pages.size();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(pages.get(position));
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }
}
