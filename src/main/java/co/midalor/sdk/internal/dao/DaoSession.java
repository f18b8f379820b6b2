/*
 * Builds one DAO for each of the six entities over a single database and hands them out through
 * getters. Every DAO also receives this session.
 */
package co.midalor.sdk.internal.dao;

import android.database.sqlite.SQLiteDatabase;

/**
 * greenDAO-style session: one DAO per entity over the same database.
 */
public class DaoSession {

    private final UserDao userDao;
    private final AchievementDao achievementDao;
    private final LeaderboardDao leaderboardDao;
    private final GiftTypeDao giftTypeDao;
    private final ResourcesDao resourcesDao;
    private final ApplicationDao applicationDao;

    /**
     * this is passed before construction ends. AbstractDao only stores it, so nothing reads the
     * half-built session.
     */
    public DaoSession(SQLiteDatabase db) {
        userDao = new UserDao(db, this);
        achievementDao = new AchievementDao(db, this);
        leaderboardDao = new LeaderboardDao(db, this);
        giftTypeDao = new GiftTypeDao(db, this);
        resourcesDao = new ResourcesDao(db, this);
        applicationDao = new ApplicationDao(db, this);
    }

    /**
     * Getters return the same instances for the session's lifetime, so each DAO's cached insert
     * statement is reused.
     */
    public UserDao getUserDao() {
        return userDao;
    }

    public AchievementDao getAchievementDao() {
        return achievementDao;
    }

    public LeaderboardDao getLeaderboardDao() {
        return leaderboardDao;
    }

    public GiftTypeDao getGiftTypeDao() {
        return giftTypeDao;
    }

    public ResourcesDao getResourcesDao() {
        return resourcesDao;
    }

    public ApplicationDao getApplicationDao() {
        return applicationDao;
    }
}
