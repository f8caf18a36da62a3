/*
 * Opens a separate SQLite message database for each logged-in user, named with a fixed prefix plus
 * that user's login id, through one shared helper. getInstance reads the login id from UserSession
 * when none is cached and returns null if it is still empty. release closes the helper and resets
 * both static fields, so the next getInstance opens the database of whoever is then logged in. The
 * database holds the one Frame_Message table.
 */
package com.quaralia.message.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;
import android.util.Log;

import com.quaralia.core.application.AppManager;
import com.quaralia.core.util.common.UserSession;

/**
 * 手机存储数据库帮助类
 */

public class MessageDbOpenHelper extends SQLiteOpenHelper
{

    // 单例对象
    private static MessageDbOpenHelper instance;
    // 当前用户的loginid，用于区分私有数据库
    private static String loginId = "";

    // 单例模式对象
    public static MessageDbOpenHelper getInstance()
    {
        if (instance == null)
        {
            // The second check inside the lock stops two first callers from each creating a
            // helper.
            synchronized (MessageDbOpenHelper.class)
            {
                if (instance == null)
                {
                    if (TextUtils.isEmpty(loginId))
                        loginId = UserSession.getInstance().getUserInfo()
                                .optString("loginid");

                    if (TextUtils.isEmpty(loginId))
                    {
                        Log.e("MessageDbOpenHelper", "用户名获取失败，私有数据库初始化失败!如果想要共享私有数据库请先调用sharePersonalDb().");
                        // Callers get null, not a helper, until a login id is available.
                        return null;
                    }
                    else
                    {
                        instance = new MessageDbOpenHelper(AppManager.getContext(),
                                loginId);
                    }
                }
            }
        }
        return instance;
    }

    public static synchronized void release()
    {
        if (instance != null)
        {
            instance.close();
            // A null id counts as empty for TextUtils.isEmpty, so the next getInstance reads the
            // session again.
            loginId = null;
            instance = null;
        }
    }

    // 基于帮助类构造方法写一个我们自己的构造方法
    private MessageDbOpenHelper(Context context, String loginId)
    {
        super(context, "epointV7message_" + loginId, null, 1);
    }

    // 创建数据库操作（第一次创建执行）
    @Override
    public void onCreate(SQLiteDatabase db)
    {
        db.execSQL(
                "CREATE TABLE IF NOT EXISTS Frame_Message (RowId INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,MessageId TEXT,TypeId TEXT,TypeName TEXT,ModuleId TEXT,PushInfo TEXT,Sendtime TEXT,FromUsername TEXT,IsTop TEXT,Tips TEXT,IsShow TEXT,IsNotify TEXT,TopTime TEXT)");
    }

    // 修改数据库操作
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
        // The create statement uses IF NOT EXISTS, so an upgrade leaves an existing table as it
        // is.
        onCreate(db);
    }
}
