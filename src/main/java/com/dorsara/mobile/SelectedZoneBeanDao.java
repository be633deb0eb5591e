/*
 * A greenDAO DAO that maps SelectedZoneBean objects to the SELECTED_ZONE_BEAN SQLite table. It
 * writes entities by binding their fields to insert/update statements and reads them back from a
 * cursor by column position. The property ordinals, the column list in createTable, the bind
 * indexes and the cursor offsets all follow the same order: id, gameId, gameName, zoneId,
 * zoneName, timeStamp. After an insert, the generated row id is copied back into the entity.
 */
package com.dorsara.mobile;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.dorsara.mobile.sqlmodel.SelectedZoneBean;

import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

public class SelectedZoneBeanDao extends org.greenrobot.greendao.AbstractDao<SelectedZoneBean, Long> {

    public static final String TABLENAME = "SELECTED_ZONE_BEAN";

    /**
     * Properties of entity SelectedZoneBean.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each property's first argument is its column position, so it equals the bind index minus
         * one in bindValues and the offset added in readEntity; a new or reordered column must
         * change all of these together.
         */
        public final static Property id = new Property(0, Long.class, "id", true, "_id");
        public final static Property gameId = new Property(1, int.class, "gameId", false, "GAME_ID");
        public final static Property gameName = new Property(2, String.class, "gameName", false, "GAME_NAME");
        public final static Property zoneId = new Property(3, String.class, "zoneId", false, "ZONE_ID");
        public final static Property zoneName = new Property(4, String.class, "zoneName", false, "ZONE_NAME");
        public final static Property timeStamp = new Property(5, long.class, "timeStamp", false, "TIME_STAMP");
    }

    public SelectedZoneBeanDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement starts CREATE TABLE IF NOT EXISTS, so SQLite does
        // nothing when the table already exists; with false, the statement fails on an existing
        // table.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"SELECTED_ZONE_BEAN\" (" +
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"GAME_ID\" INTEGER NOT NULL ," + // 1: gameId
                "\"GAME_NAME\" TEXT," + // 2: gameName
                "\"ZONE_ID\" TEXT," + // 3: zoneId
                "\"ZONE_NAME\" TEXT," + // 4: zoneName
                "\"TIME_STAMP\" INTEGER NOT NULL );"); // 5: timeStamp
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, dropping a table that is not there makes SQLite raise an error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"SELECTED_ZONE_BEAN\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, SelectedZoneBean entity) {
        // Clearing first means any nullable field skipped below binds as NULL, rather than keeping
        // a value from an earlier call on this statement.
        stmt.clearBindings();

        Long id = entity.getId();
        // A null id leaves parameter 1 NULL, so on insert SQLite picks the INTEGER PRIMARY KEY
        // value itself, and updateKeyAfterInsert then stores it in the entity.
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // gameId and timeStamp are primitives and their columns are NOT NULL, so they are bound
        // without a null check.
        stmt.bindLong(2, entity.getGameId());

        String gameName = entity.getGameName();
        if (gameName != null) {
            stmt.bindString(3, gameName);
        }

        String zoneId = entity.getZoneId();
        if (zoneId != null) {
            stmt.bindString(4, zoneId);
        }

        String zoneName = entity.getZoneName();
        if (zoneName != null) {
            stmt.bindString(5, zoneName);
        }
        stmt.bindLong(6, entity.getTimeStamp());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, SelectedZoneBean entity) {
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getGameId());

        String gameName = entity.getGameName();
        if (gameName != null) {
            stmt.bindString(3, gameName);
        }

        String zoneId = entity.getZoneId();
        if (zoneId != null) {
            stmt.bindString(4, zoneId);
        }

        String zoneName = entity.getZoneName();
        if (zoneName != null) {
            stmt.bindString(5, zoneName);
        }
        stmt.bindLong(6, entity.getTimeStamp());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the first column of the row at the given offset; a NULL column gives a null
        // Long.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public SelectedZoneBean readEntity(Cursor cursor, int offset) {
        // Constructor arguments follow the column order. Nullable columns map NULL to null, while
        // GAME_ID and TIME_STAMP are read directly, as their columns are NOT NULL.
        SelectedZoneBean entity = new SelectedZoneBean(
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.getInt(offset + 1), // gameId
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // gameName
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // zoneId
                cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // zoneName
                cursor.getLong(offset + 5) // timeStamp
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, SelectedZoneBean entity, int offset) {
        // Overwrites every field of an existing entity from the row, using the same column mapping
        // as the constructor form above.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setGameId(cursor.getInt(offset + 1));
        entity.setGameName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setZoneId(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setZoneName(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setTimeStamp(cursor.getLong(offset + 5));
    }

    @Override
    protected final Long updateKeyAfterInsert(SelectedZoneBean entity, long rowId) {
        // Once the row id is stored in the entity, later updates or deletes can find the row by
        // its key.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(SelectedZoneBean entity) {
        // A null entity gives a null key instead of an exception.
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(SelectedZoneBean entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true lets the base DAO update existing rows for this entity, not only insert
        // new ones.
        return true;
    }
}
