/*
 * Lets the user pick one or several contacts from the full contact list and returns the picks as a
 * JSON array. go builds the intent with the single-choice flag and two JSON arrays of sequenceids:
 * people to pre-check and people who cannot be chosen. onCreate parses both into id sets, loads
 * the list, fills persons in the same order as the adapter rows, and pre-checks allowed ids.
 * confirm then walks persons by position against the ListView's checked positions, so persons and
 * the adapter must keep the same order.
 */
package com.quaralia.app.widget.chooseperson;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.quaralia.app.R;
import com.quaralia.app.restapi.ContactApiCall;
import com.quaralia.core.net.ResponseCallback;
import com.quaralia.core.net.SimpleRequest;
import com.quaralia.ui.baseactivity.FrmBaseActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 选择人员：列出通讯录人员，selectedusers 中的预先选中，unableselectusers 中的不可选
 * （两者均为 [{sequenceid}] 的 JSON）；确定后返回 resultData：[{sequenceid, displayname, ouname}]
 */
public class ChoosePersonActivity extends FrmBaseActivity {
    /**
     * Raw contact objects in adapter-row order, so index i here is row i in the list.
     */
    private final List<JsonObject> persons = new ArrayList<>();
    /**
     * sequenceids that are shown disabled and never returned; filled in onCreate before the
     * request is sent.
     */
    private Set<String> unable;
    private ListView lvPerson;

    public static void go(Activity activity, boolean isSingle, String selectedUsers, String unableSelectUsers, int requestCode) {
        activity.startActivityForResult(intent(activity, isSingle, selectedUsers, unableSelectUsers), requestCode);
    }

    /**
     * Starting from the fragment sends the result to that fragment's onActivityResult.
     */
    public static void go(Fragment fragment, boolean isSingle, String selectedUsers, String unableSelectUsers, int requestCode) {
        fragment.startActivityForResult(intent(fragment.getContext(), isSingle, selectedUsers, unableSelectUsers), requestCode);
    }

    private static Intent intent(Context context, boolean isSingle, String selectedUsers, String unableSelectUsers) {
        Intent intent = new Intent(context, ChoosePersonActivity.class);
        intent.putExtra("issingle", isSingle);
        intent.putExtra("selectedusers", selectedUsers);
        intent.putExtra("unableselectusers", unableSelectUsers);
        return intent;
    }

    /**
     * JSON 数组中各人员的 sequenceid，无法解析时为空
     */
    private static Set<String> ids(String json) {
        // A null or unparsable string ends in the catch with an empty set; a bad entry partway
        // through stops the loop but keeps the ids already added.
        Set<String> ids = new HashSet<>();
        try {
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                ids.add(array.getJSONObject(i).optString("sequenceid"));
            }
        } catch (Exception e) {
            // 未传或格式不对：无人员
        }
        return ids;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayout(R.layout.choose_person_activity);
        pageControl.getNbBar().setTitle(getString(R.string.choose_person_title));
        final boolean single = getIntent().getBooleanExtra("issingle", false);
        final Set<String> selected = ids(getIntent().getStringExtra("selectedusers"));
        unable = ids(getIntent().getStringExtra("unableselectusers"));
        lvPerson = findViewById(R.id.lv_person);
        // The choice mode must match the row layout chosen in onResponse so that the check marks
        // line up with the mode.
        lvPerson.setChoiceMode(single ? ListView.CHOICE_MODE_SINGLE : ListView.CHOICE_MODE_MULTIPLE);
        findViewById(R.id.btn_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirm();
            }
        });

        showLoading();
        new SimpleRequest<>(this, ContactApiCall.getContactList("0", ""), new ResponseCallback<JsonObject>() {
            @Override
            public void onResponse(JsonObject data) {
                hideLoading();
                List<String> names = new ArrayList<>();
                // Every element needs name and desc members; they are joined with two spaces for
                // the row text, so name "Ann" and desc "Sales" show as "Ann  Sales".
                for (JsonElement e : data.getAsJsonArray("list")) {
                    persons.add(e.getAsJsonObject());
                    names.add(e.getAsJsonObject().get("name").getAsString() + "  " + e.getAsJsonObject().get("desc").getAsString());
                }
                lvPerson.setAdapter(new ArrayAdapter<String>(getContext(), single ? android.R.layout.simple_list_item_single_choice
                        : android.R.layout.simple_list_item_multiple_choice, names) {
                    @Override
                    public boolean isEnabled(int position) {
                        // Disabled rows ignore taps, so the user cannot check someone in the
                        // unable set.
                        return !unable.contains(id(position));
                    }
                });
                for (int i = 0; i < persons.size(); i++) {
                    // An id found in both sets stays unchecked, because unable wins over selected.
                    lvPerson.setItemChecked(i, selected.contains(id(i)) && !unable.contains(id(i)));
                }
            }

            @Override
            public void onFailure(int code, @Nullable String message, @Nullable JsonObject errorData) {
                hideLoading();
                toast(message);
            }
        }).call();
    }

    private String id(int position) {
        // The contact list's id member is the value compared against the sequenceid sets and
        // returned as sequenceid.
        return persons.get(position).get("id").getAsString();
    }

    private void confirm() {
        JsonArray result = new JsonArray();
        SparseBooleanArray checked = lvPerson.getCheckedItemPositions();
        for (int i = 0; i < persons.size(); i++) {
            // Repeating the unable test keeps disabled rows out of the result even if checked. The
            // null test covers a ListView that has no checked-position array.
            if (checked != null && checked.get(i) && !unable.contains(id(i))) {
                JsonObject person = new JsonObject();
                // Output keys are renamed: id becomes sequenceid, name becomes displayname and
                // desc becomes ouname.
                person.addProperty("sequenceid", id(i));
                person.addProperty("displayname", persons.get(i).get("name").getAsString());
                person.addProperty("ouname", persons.get(i).get("desc").getAsString());
                result.add(person);
            }
        }
        // With nothing chosen, the screen stays open and only a toast is shown.
        if (result.size() == 0) {
            toast(getString(R.string.choose_person_none));
            return;
        }
        setResult(RESULT_OK, new Intent().putExtra("resultData", result.toString()));
        finish();
    }
}
