/*
 * ORMLite table mapping for a received push message, with msgId as the id column plus content,
 * state, type and timestamp columns.
 */
package com.renrilia.autocharge.models;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable
public class PushMessage {
    @DatabaseField(id = true, generatedIdSequence = "")
    public String msgId;
    @DatabaseField
    public String content;
    @DatabaseField
    public int state;
    @DatabaseField
    public int type;
    @DatabaseField
    public long timeStamp;


    @Override
    public String toString() {
        // Only id, content and type appear; state and timeStamp are left out.
        return "msgId:" + msgId + ";content:" + content + ";type:" + type;
    }
}
