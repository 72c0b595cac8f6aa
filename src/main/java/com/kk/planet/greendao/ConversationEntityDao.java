/*
 * Maps ConversationEntity to the CONVERSATION_ENTITY table for greenDAO. bindValues writes an
 * entity into a statement and readEntity fills one from a cursor; both follow the column order
 * declared in Properties. The primary key is the peer id itself, not the SQLite row id, so an
 * insert keeps the key the caller set.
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
 * greenDAO access to the CONVERSATION_ENTITY table, keyed by the peer's id (written by hand).
 */
public class ConversationEntityDao extends AbstractDao<ConversationEntity, String> {
    public static final String TABLENAME = "CONVERSATION_ENTITY";

    public static class Properties {
        /**
         * Ordinals 0 to 2 are the column positions that readEntity adds to its offset. The
         * statement indexes in bindValues are these ordinals plus one.
         */
        public static final Property TargetId = new Property(0, String.class, "targetId", true, "TARGET_ID");
        public static final Property Title = new Property(1, String.class, "title", false, "TITLE");
        public static final Property Avatar = new Property(2, String.class, "avatar", false, "AVATAR");
    }

    public ConversationEntityDao(DaoConfig config) {
        super(config);
    }

    public static void createTable(Database db) {
        // IF NOT EXISTS means a repeat call does nothing once the table exists. TARGET_ID is NOT
        // NULL, so every row needs a peer id.
        db.execSQL("CREATE TABLE IF NOT EXISTS \"CONVERSATION_ENTITY\" (\"TARGET_ID\" TEXT PRIMARY KEY NOT NULL,"
                + "\"TITLE\" TEXT,\"AVATAR\" TEXT)");
    }

    @Override
    protected void bindValues(DatabaseStatement stmt, ConversationEntity entity) {
        // Clearing first means a null title or avatar, which is skipped below, is stored as NULL
        // instead of a value left from an earlier entity.
        stmt.clearBindings();
        // Bound with no null check. The key column is NOT NULL, so targetId must be set before an
        // insert.
        stmt.bindString(1, entity.getTargetId());
        if (entity.getTitle() != null) stmt.bindString(2, entity.getTitle());
        if (entity.getAvatar() != null) stmt.bindString(3, entity.getAvatar());
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, ConversationEntity entity) {
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        return cursor.getString(offset);
    }

    @Override
    public ConversationEntity readEntity(Cursor cursor, int offset) {
        ConversationEntity entity = new ConversationEntity();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, ConversationEntity entity, int offset) {
        entity.setTargetId(cursor.getString(offset));
        entity.setTitle(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setAvatar(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
    }

    @Override
    protected String updateKeyAfterInsert(ConversationEntity entity, long rowId) {
        // The key is the peer id the caller set, so the new row id is not used.
        return entity.getTargetId();
    }

    @Override
    public String getKey(ConversationEntity entity) {
        return entity != null ? entity.getTargetId() : null;
    }

    @Override
    public boolean hasKey(ConversationEntity entity) {
        // Unlike getKey, this expects a non-null entity.
        return entity.getTargetId() != null;
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }
}
