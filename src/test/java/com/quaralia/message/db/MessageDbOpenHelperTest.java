/*
 * Checks that the message database helper returns no instance before login and then one database
 * per logged-in user. Each database's file name ends with that user's loginid and holds the
 * Frame_Message table with a fixed column list. The helper is held as a singleton, so it is
 * released after each test and before the session switches users.
 */
package com.quaralia.message.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.quaralia.core.util.common.UserSession;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/**
 * 消息私有数据库：按登录用户的 loginid 各建一库，库中有 Frame_Message 表。
 */
@RunWith(RobolectricTestRunner.class)
public class MessageDbOpenHelperTest {
    @After
    public void tearDown() {
        // Clears the singleton so the next test starts with no user database open and no user
        // carried over.
        MessageDbOpenHelper.release();
    }

    /**
     * Opens the current user's database for writing and asserts both the names and the order of
     * every Frame_Message column. It returns only the file name, so callers can compare names
     * without depending on the directory Robolectric places the file in.
     */
    private static String open() {
        SQLiteDatabase db = MessageDbOpenHelper.getInstance().getWritableDatabase();
        try (Cursor c = db.rawQuery("SELECT * FROM Frame_Message", null)) {
            assertEquals(Arrays.asList("RowId", "MessageId", "TypeId", "TypeName", "ModuleId", "PushInfo", "Sendtime",
                    "FromUsername", "IsTop", "Tips", "IsShow", "IsNotify", "TopTime"), Arrays.asList(c.getColumnNames()));
        }
        return new File(db.getPath()).getName();
    }

    @Test
    public void eachLoggedInUserGetsTheirOwnDatabaseWithTheMessageTable() {
        assertNull(MessageDbOpenHelper.getInstance());   // 未登录：没有私有库
        UserSession.getInstance().setUserInfo("{\"userguid\":\"u-1\",\"loginid\":\"13800000000\"}");
        assertEquals("epointV7message_13800000000", open());
        // getInstance is read again after the session changes, and release comes first so that
        // read builds a helper for the second loginid.
        MessageDbOpenHelper.release();   // 换用户前释放
        UserSession.getInstance().setUserInfo("{\"userguid\":\"u-2\",\"loginid\":\"13900000001\"}");
        assertEquals("epointV7message_13900000001", open());
    }
}
