/*
 * Creates, through ORMLite, the SQLite database file that holds the PushMessage table. Any version
 * change drops the table and creates it again, so stored push messages do not survive an upgrade.
 * SQL errors during create or drop are logged, not thrown.
 */
package com.renrilia.autocharge.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.lgm.baseframe.common.LogUtil;
import com.renrilia.autocharge.models.PushMessage;

import java.sql.SQLException;

/**
 * 推送消息数据库
 */
public class DatabaseHelper extends OrmLiteSqliteOpenHelper {
    private static final String DATABASE_NAME = "push_message.db";
    /**
     * Raising this number makes onUpgrade run, which discards every stored row.
     */
    private static final int DATABASE_VERSION = 1;

    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        try {
            TableUtils.createTable(connectionSource, PushMessage.class);
        } catch (SQLException e) {
            LogUtil.e("DatabaseHelper", "create table failed " + e.getMessage());
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        try {
            // Passing true ignores errors when the table does not exist, so the recreate below
            // still runs.
            TableUtils.dropTable(connectionSource, PushMessage.class, true);
        } catch (SQLException e) {
            LogUtil.e("DatabaseHelper", "drop table failed " + e.getMessage());
        }
        onCreate(database, connectionSource);
    }
}
