/*
 * Writes lists of Application records to the local database through the mediator's DAO session,
 * storing each app's Resources row first so the app can point to it.
 */
package co.midalor.sdk.internal.cache;

import co.midalor.sdk.internal.RaveSessionMediator;
import co.midalor.sdk.internal.dao.Application;
import co.midalor.sdk.internal.dao.ApplicationDao;
import co.midalor.sdk.internal.dao.Resources;
import co.midalor.sdk.internal.dao.ResourcesDao;

import java.util.List;

@SuppressWarnings("unused")
public class RaveCommonCache {
    private RaveSessionMediator mMediator;

    public RaveCommonCache(RaveSessionMediator mediator) {
        mMediator = mediator;
    }

    public void saveApps(List<Application> apps) {
        Resources res = null;
        ResourcesDao resourcesDao = mMediator.getDaoSession().getResourcesDao();
        ApplicationDao appDao = mMediator.getDaoSession().getApplicationDao();
        long id = 0;
        //Iterating through all the apps within a list of Applications
        for (Application app : apps) {
            res = app.getResources();
            // The resources row is inserted or replaced first to get its row id, which is set as
            // the app's resId before the app is written. An empty list writes nothing.
            id = resourcesDao.insertOrReplace(res);
            app.setResId(id);
            appDao.insertOrReplace(app);
        }
    }

}
