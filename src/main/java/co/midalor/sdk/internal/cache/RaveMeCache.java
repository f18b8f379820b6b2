package co.midalor.sdk.internal.cache;

import co.midalor.sdk.internal.RaveSessionMediator;
import co.midalor.sdk.internal.dao.Achievement;
import co.midalor.sdk.internal.dao.AchievementDao;
import co.midalor.sdk.internal.dao.Application;
import co.midalor.sdk.internal.dao.Leaderboard;
import co.midalor.sdk.internal.dao.LeaderboardDao;
import co.midalor.sdk.internal.dao.User;
import co.midalor.sdk.internal.dao.UserDao;
import co.midalor.sdk.internal.net.action.v2.enums.UserKind;
import co.midalor.sdk.internal.net.action.v2.me.pojo.GetLeaderboardScoresResponseEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Cache of the current user's data. Users, achievements, leaderboards and applications go to the
 * database; the lists that only make sense while the app runs (contacts, friends, gifts, score
 * views) are kept in memory.
 */
public class RaveMeCache {

    private final RaveSessionMediator mMediator;

    private final Map<String, List<String>> mFriendsByApp = new HashMap<String, List<String>>();
    private final Map<Object, List<JSONObject>> mLeaderboardViews = new HashMap<Object, List<JSONObject>>();
    private List<String> mContacts = new ArrayList<String>();
    private List<String> mFacebookContacts = new ArrayList<String>();
    private List<JSONObject> mGifts = new ArrayList<JSONObject>();
    private List<JSONObject> mGiftRequests = new ArrayList<JSONObject>();

    public RaveMeCache(RaveSessionMediator mediator) {
        mMediator = mediator;
    }

    private UserDao getUserDao() {
        return mMediator.getDaoSession().getUserDao();
    }

    public User loadUserByUuid(String uuid) {
        return getUserDao().load(uuid);
    }

    /**
     * Saves the user as the one holding the kind, taking it from whoever held it before.
     */
    public void saveUser(UserKind kind, User user) {
        getUserDao().clearKind(kind.name());
        user.setKind(kind.name());
        getUserDao().insertOrReplace(user);
    }

    /**
     * Saves another user's data without changing what kind of user the row holds.
     */
    public void saveUserPartial(User user) {
        User existing = loadUserByUuid(user.getUuid());
        if (existing != null) {
            user.setKind(existing.getKind());
        }
        getUserDao().insertOrReplace(user);
    }

    /**
     * With replaceAll the given list replaces every cached achievement.
     */
    public void saveAchievements(List<Achievement> achievements, boolean replaceAll) {
        AchievementDao dao = mMediator.getDaoSession().getAchievementDao();
        if (replaceAll) {
            dao.deleteAll();
        }
        dao.insertOrReplaceInTx(achievements);
    }

    public void saveLeaderboards(List<Leaderboard> leaderboards) {
        mMediator.getDaoSession().getLeaderboardDao().insertOrReplaceInTx(leaderboards);
    }

    public void saveLeaderboard(Leaderboard leaderboard) {
        mMediator.getDaoSession().getLeaderboardDao().insertOrReplace(leaderboard);
    }

    public synchronized void saveLeaderboardView(GetLeaderboardScoresResponseEntity response, Object requestParams) {
        mLeaderboardViews.put(requestParams, response.getData().getScores());
    }

    /**
     * Keeps the highest score submitted on this device for the leaderboard.
     */
    public void saveScoreToLocalLB(String leaderboardKey, int score) {
        LeaderboardDao dao = mMediator.getDaoSession().getLeaderboardDao();
        Leaderboard leaderboard = dao.load(leaderboardKey);
        if (leaderboard == null) {
            leaderboard = new Leaderboard();
            leaderboard.setKey(leaderboardKey);
        }
        if (leaderboard.getHighScore() == null || score > leaderboard.getHighScore()) {
            leaderboard.setHighScore((long) score);
            dao.insertOrReplace(leaderboard);
        }
    }

    public synchronized void saveFriends(List<User> friends, String appUuid) {
        mFriendsByApp.put(appUuid, saveUsers(friends));
    }

    public synchronized void saveContacts(List<User> contacts) {
        mContacts = saveUsers(contacts);
    }

    public synchronized void saveFacebookContacts(List<User> contacts) {
        mFacebookContacts = saveUsers(contacts);
    }

    private List<String> saveUsers(List<User> users) {
        List<String> uuids = new ArrayList<String>();
        for (User user : users) {
            saveUserPartial(user);
            uuids.add(user.getUuid());
        }
        return uuids;
    }

    /**
     * Each app's Resources row is written first so the app can point at it.
     */
    public void saveApps(List<Application> apps) {
        for (Application app : apps) {
            if (app.getResources() != null) {
                app.setResId(mMediator.getDaoSession().getResourcesDao().insertOrReplace(app.getResources()));
            }
            mMediator.getDaoSession().getApplicationDao().insertOrReplace(app);
        }
    }

    public synchronized void saveGifts(List<JSONObject> gifts) {
        mGifts = new ArrayList<JSONObject>(gifts);
    }

    public synchronized void saveGiftRequests(List<JSONObject> requests) {
        mGiftRequests = new ArrayList<JSONObject>(requests);
    }
}
