/*
 * Keeps received push messages in a local ORMLite table and answers whether an incoming one was
 * seen before. initHelper must run first, because every other method reads the static helper it
 * sets. saveMessage looks up the msgId, asks hasDuplicateContent for a content match, inserts the
 * row and prunes old rows. hasDuplicateContent also inserts and prunes, so one save runs those two
 * steps twice. SQL errors are printed and give a false result.
 */
package com.renrilia.autocharge.database;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.Where;
import com.renrilia.autocharge.models.PushMessage;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PushMessageStore {
    private static DatabaseHelper helper;

    /**
     * Builds a new helper only when none exists or the last one was closed, so repeated calls
     * reuse an open database and close followed by initHelper reopens it.
     */
    public static void initHelper(Context context) {
        if (helper == null || !helper.isOpen()) {
            helper = new DatabaseHelper(context);
        }
    }

    /**
     * Stores the message and returns true if it was already known (same msgId or same content).
     */
    public static boolean saveMessage(PushMessage msg) {
        boolean result = false;
        try {
            Dao<PushMessage, ?> dao = helper.getDao(PushMessage.class);
            Map<String, Object> map = new HashMap<>();
            map.put("msgId", msg.msgId);
            // This query runs before the insert below, so a new message cannot find its own row;
            // only an earlier row with this msgId counts.
            List<PushMessage> messages = dao.queryForFieldValues(map);
            boolean duplicated = hasDuplicateContent(msg);
            dao.createIfNotExists(msg);
            deleteExpired();
            if (duplicated || (messages != null && !messages.isEmpty())) {
                result = true;
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return result;
    }

    public static boolean hasDuplicateContent(PushMessage msg) {
        boolean result = false;
        try {
            Dao<PushMessage, ?> dao = helper.getDao(PushMessage.class);
            Map<String, Object> map = new HashMap<>();
            map.put("content", msg.content);
            // Content matches count only among rows whose type is 3; a match with any other type
            // is ignored.
            map.put("type", 3);
            List<PushMessage> messages = dao.queryForFieldValues(map);
            dao.createIfNotExists(msg);
            deleteExpired();
            if (messages != null && !messages.isEmpty()) {
                result = true;
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return result;
    }

    public static void deleteExpired() {
        try {
            Dao<PushMessage, ?> dao = helper.getDao(PushMessage.class);
            DeleteBuilder deleteBuilder = dao.deleteBuilder();
            Where where = deleteBuilder.where();
            where.lt("timeStamp", System.currentTimeMillis() - 2 * 24 * 60 * 60 * 1000);
            deleteBuilder.setWhere(where);
            deleteBuilder.delete();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public static void close() {
        if (helper != null)
            helper.close();
    }

}
