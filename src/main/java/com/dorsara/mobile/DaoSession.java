package com.dorsara.mobile;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

import java.util.Map;

/**
 * The session over the app's database, holding the DAO of each table.
 */
public class DaoSession extends AbstractDaoSession {
    private final DaoConfig selectedZoneBeanDaoConfig;
    private final SelectedZoneBeanDao selectedZoneBeanDao;

    public DaoSession(Database db, IdentityScopeType type,
                      Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap) {
        super(db);
        selectedZoneBeanDaoConfig = daoConfigMap.get(SelectedZoneBeanDao.class).clone();
        selectedZoneBeanDaoConfig.initIdentityScope(type);
        selectedZoneBeanDao = new SelectedZoneBeanDao(selectedZoneBeanDaoConfig, this);
        registerDao(com.dorsara.mobile.sqlmodel.SelectedZoneBean.class, selectedZoneBeanDao);
    }

    public void clear() {
        selectedZoneBeanDaoConfig.clearIdentityScope();
    }

    public SelectedZoneBeanDao getSelectedZoneBeanDao() {
        return selectedZoneBeanDao;
    }
}
