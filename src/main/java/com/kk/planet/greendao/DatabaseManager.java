/*
 * Opens the local database on the first getInstance and keeps one DAO for the message table and
 * one for the conversation table. Both DAOs share one writable connection and use no identity
 * scope.
 */
package com.kk.planet.greendao;

import com.kk.planet.MeetPlanetApp;

import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * Opens the app's local SQLite store (kk_planet.db) once per process and hands out its DAOs.
 */
public final class DatabaseManager {
    private static DatabaseManager instance;

    private final MessageBeanDao messageBeanDao;
    private final ConversationEntityDao conversationEntityDao;

    private DatabaseManager() {
        // Needs MeetPlanetApp.onCreate to have run, because getAppContext reads a lateinit
        // instance. The database opens on whichever thread first calls getInstance.
        Database db = new DatabaseOpenHelper(MeetPlanetApp.getAppContext(), "kk_planet.db", 1) {
            @Override
            public void onCreate(Database db) {
                MessageBeanDao.createTable(db);
                ConversationEntityDao.createTable(db);
            }
        }.getWritableDb();
        messageBeanDao = new MessageBeanDao(config(db, MessageBeanDao.class));
        conversationEntityDao = new ConversationEntityDao(config(db, ConversationEntityDao.class));
    }

    private static DaoConfig config(Database db, Class<? extends org.greenrobot.greendao.AbstractDao<?, ?>> dao) {
        DaoConfig config = new DaoConfig(db, dao);
        // With no identity scope, two loads of the same key return two separate objects. A change
        // to one does not show in the other until it is loaded again.
        config.initIdentityScope(IdentityScopeType.None);
        return config;
    }

    public static synchronized DatabaseManager getInstance() {
        if (instance == null) {
            instance = new DatabaseManager();
        }
        return instance;
    }

    public MessageBeanDao getMessageBeanDao() {
        return messageBeanDao;
    }

    public ConversationEntityDao getConversationEntityDao() {
        return conversationEntityDao;
    }
}
