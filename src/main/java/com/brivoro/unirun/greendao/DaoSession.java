/*
 * Holds one greenDAO session over the app database: it copies each DAO's config from the master
 * map, gives each copy its own identity scope of the requested type, builds the two DAOs and
 * registers them by entity class. clear() empties those per-session caches.
 */
package com.brivoro.unirun.greendao;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

import com.brivoro.unirun.data.SchoolAreaTemp;
import com.brivoro.unirun.data.Track;

// Written by hand in the form greenDAO 3.2.2's generator produces.

/**
 * {@inheritDoc}
 * 
 * @see org.greenrobot.greendao.AbstractDaoSession
 */
public class DaoSession extends AbstractDaoSession {

    private final DaoConfig schoolAreaTempDaoConfig;
    private final DaoConfig trackDaoConfig;

    private final SchoolAreaTempDao schoolAreaTempDao;
    private final TrackDao trackDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // The config is cloned so this session's identity scope is not shared with other sessions
        // made from the same map.
        schoolAreaTempDaoConfig = daoConfigMap.get(SchoolAreaTempDao.class).clone();
        schoolAreaTempDaoConfig.initIdentityScope(type);

        trackDaoConfig = daoConfigMap.get(TrackDao.class).clone();
        trackDaoConfig.initIdentityScope(type);

        schoolAreaTempDao = new SchoolAreaTempDao(schoolAreaTempDaoConfig, this);
        trackDao = new TrackDao(trackDaoConfig, this);

        // Registration maps the entity class to its DAO, which the base session's generic insert,
        // load and delete calls look up.
        registerDao(SchoolAreaTemp.class, schoolAreaTempDao);
        registerDao(Track.class, trackDao);
    }
    
    /**
     * Drops only cached entities; rows in the database are untouched.
     */
    public void clear() {
        schoolAreaTempDaoConfig.clearIdentityScope();
        trackDaoConfig.clearIdentityScope();
    }

    public SchoolAreaTempDao getSchoolAreaTempDao() {
        return schoolAreaTempDao;
    }

    public TrackDao getTrackDao() {
        return trackDao;
    }

}
