/*
 * Maps MessageEntity to the MESSAGE_BEAN table for greenDAO. bindValues and readEntity share one
 * column order, given by the Property ordinals. Booleans are stored as 0 or 1, and the row id is
 * the key. An entity inserted without an id gets the new row id written back into it, so it can be
 * updated or deleted afterwards.
 */
package com.kk.planet.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.database.StandardDatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * greenDAO access to the MESSAGE_BEAN table of MessageEntity rows (written by hand, in the shape
 * the greenDAO generator gives).
 */
public class MessageBeanDao extends AbstractDao<MessageEntity, Long> {
    public static final String TABLENAME = "MESSAGE_BEAN";

    public static class Properties {
        /**
         * Ordinals are the cursor offsets read in readEntity. bindValues uses the same positions
         * plus one.
         */
        public static final Property Id = new Property(0, Long.class, "id", true, "_id");
        public static final Property TargetId = new Property(1, String.class, "targetId", false, "TARGET_ID");
        public static final Property Outgoing = new Property(2, boolean.class, "outgoing", false, "OUTGOING");
        public static final Property SentTime = new Property(3, long.class, "sentTime", false, "SENT_TIME");
        public static final Property ReceivedTime = new Property(4, long.class, "receivedTime", false, "RECEIVED_TIME");
        public static final Property NotifyFlag = new Property(5, boolean.class, "notifyFlag", false, "NOTIFY_FLAG");
        public static final Property Read = new Property(6, boolean.class, "read", false, "READ");
        public static final Property Type = new Property(7, String.class, "type", false, "TYPE");
        public static final Property Content = new Property(8, String.class, "content", false, "CONTENT");
    }

    public MessageBeanDao(DaoConfig config) {
        super(config);
    }

    public static void createTable(Database db) {
        // _id is AUTOINCREMENT, so ids of deleted rows are not reused. The flag and time columns
        // are NOT NULL, matching the primitive fields.
        db.execSQL("CREATE TABLE IF NOT EXISTS \"MESSAGE_BEAN\" (\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "\"TARGET_ID\" TEXT,\"OUTGOING\" INTEGER NOT NULL,\"SENT_TIME\" INTEGER NOT NULL,"
                + "\"RECEIVED_TIME\" INTEGER NOT NULL,\"NOTIFY_FLAG\" INTEGER NOT NULL,\"READ\" INTEGER NOT NULL,"
                + "\"TYPE\" TEXT,\"CONTENT\" TEXT)");
    }

    @Override
    protected void bindValues(DatabaseStatement stmt, MessageEntity entity) {
        // Clearing first stores a skipped null as NULL, not as a value bound for an earlier
        // entity.
        stmt.clearBindings();
        // A null id is left unbound, so the INTEGER PRIMARY KEY column gets a new row id on
        // insert.
        if (entity.getId() != null) stmt.bindLong(1, entity.getId());
        if (entity.getTargetId() != null) stmt.bindString(2, entity.getTargetId());
        // Booleans are stored as 1 or 0, and readEntity turns any non-zero value back into true.
        stmt.bindLong(3, entity.isOutgoing() ? 1L : 0L);
        stmt.bindLong(4, entity.getSentTime());
        stmt.bindLong(5, entity.getReceivedTime());
        stmt.bindLong(6, entity.isNotifyFlag() ? 1L : 0L);
        stmt.bindLong(7, entity.isRead() ? 1L : 0L);
        if (entity.getType() != null) stmt.bindString(8, entity.getType());
        if (entity.getContent() != null) stmt.bindString(9, entity.getContent());
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, MessageEntity entity) {
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The id column may come back NULL, and then the key is null.
        return cursor.isNull(offset) ? null : cursor.getLong(offset);
    }

    @Override
    public MessageEntity readEntity(Cursor cursor, int offset) {
        MessageEntity entity = new MessageEntity();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, MessageEntity entity, int offset) {
        // Offsets follow the Property ordinals, from offset + 0 for _id to offset + 8 for CONTENT.
        entity.setId(cursor.isNull(offset) ? null : cursor.getLong(offset));
        entity.setTargetId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setOutgoing(cursor.getShort(offset + 2) != 0);
        // These columns are NOT NULL, so times are read with no null check.
        entity.setSentTime(cursor.getLong(offset + 3));
        entity.setReceivedTime(cursor.getLong(offset + 4));
        entity.setNotifyFlag(cursor.getShort(offset + 5) != 0);
        entity.setRead(cursor.getShort(offset + 6) != 0);
        entity.setType(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setContent(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
    }

    @Override
    protected Long updateKeyAfterInsert(MessageEntity entity, long rowId) {
        // For example, the first insert into an empty table sets the entity's id to 1.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(MessageEntity entity) {
        return entity != null ? entity.getId() : null;
    }

    @Override
    public boolean hasKey(MessageEntity entity) {
        // False for an entity that has never been inserted, because its id stays null until
        // updateKeyAfterInsert sets it.
        return entity.getId() != null;
    }

    @Override
    protected boolean isEntityUpdateable() {
        // Returning true lets greenDAO write keys back into entities after inserts.
        return true;
    }
}
