/*
 * A contact page preset to type 3, otherwise identical to ContactFragment.
 */
package com.quaralia.app.view;

import android.support.v4.app.Fragment;

/**
 * 通讯录：群组
 */
public class ChatGroupFragment extends ContactFragment {

    public static Fragment newInstance() {
        return withType(new ChatGroupFragment(), 3);
    }
}
