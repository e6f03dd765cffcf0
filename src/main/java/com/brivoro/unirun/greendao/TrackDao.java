/*
 * Maps Track objects to the TRACK table: Property ordinals, CREATE TABLE column order, bind
 * positions and cursor offsets all follow id, latitude, longitude, time, accuracy, effective.
 * Every column except the key is NOT NULL, so only the id binding and the id read check for null.
 */
package com.brivoro.unirun.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.internal.DaoConfig;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;

import com.brivoro.unirun.data.Track;

// Written by hand in the form greenDAO 3.2.2's generator produces.
/** 
 * DAO for table "TRACK".
*/
public class TrackDao extends AbstractDao<Track, Long> {

    public static final String TABLENAME = "TRACK";

    /**
     * Properties of entity Track.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        /**
         * double fields map to REAL columns; being primitives, they make the columns NOT NULL.
         */
        public final static Property Latitude = new Property(1, double.class, "latitude", false, "LATITUDE");
        public final static Property Longitude = new Property(2, double.class, "longitude", false, "LONGITUDE");
        /**
         * time is a long and fits an INTEGER column without loss.
         */
        public final static Property Time = new Property(3, long.class, "time", false, "TIME");
        public final static Property Accuracy = new Property(4, float.class, "accuracy", false, "ACCURACY");
        public final static Property Effective = new Property(5, int.class, "effective", false, "EFFECTIVE");
    }


    public TrackDao(DaoConfig config) {
        super(config);
    }
    
    public TrackDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // The key column is _id with AUTOINCREMENT, so ids of deleted tracks are not reused.
        db.execSQL("CREATE TABLE " + constraint + "\"TRACK\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"LATITUDE\" REAL NOT NULL ," + // 1: latitude
                "\"LONGITUDE\" REAL NOT NULL ," + // 2: longitude
                "\"TIME\" INTEGER NOT NULL ," + // 3: time
                "\"ACCURACY\" REAL NOT NULL ," + // 4: accuracy
                "\"EFFECTIVE\" INTEGER NOT NULL );"); // 5: effective
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"TRACK\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Track entity) {
        // Clearing matters only for the id here: if a new track has a null id, the old id binding
        // must not carry over.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindDouble(2, entity.getLatitude());
        stmt.bindDouble(3, entity.getLongitude());
        stmt.bindLong(4, entity.getTime());
        // The float accuracy is widened to double for binding and narrowed back by getFloat when
        // read.
        stmt.bindDouble(5, entity.getAccuracy());
        stmt.bindLong(6, entity.getEffective());
    }

    /**
     * Mirror of the DatabaseStatement overload; the two must bind identical positions.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, Track entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindDouble(2, entity.getLatitude());
        stmt.bindDouble(3, entity.getLongitude());
        stmt.bindLong(4, entity.getTime());
        stmt.bindDouble(5, entity.getAccuracy());
        stmt.bindLong(6, entity.getEffective());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is at the start of this entity's column range; it is null only for a NULL _id.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public Track readEntity(Cursor cursor, int offset) {
        // Only the id needs an isNull check; the other columns are NOT NULL and read with typed
        // getters.
        Track entity = new Track( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getDouble(offset + 1), // latitude
            cursor.getDouble(offset + 2), // longitude
            cursor.getLong(offset + 3), // time
            cursor.getFloat(offset + 4), // accuracy
            cursor.getInt(offset + 5) // effective
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, Track entity, int offset) {
        // Overwrites every field of an existing Track from the row, using the same offsets as the
        // constructor call.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setLatitude(cursor.getDouble(offset + 1));
        entity.setLongitude(cursor.getDouble(offset + 2));
        entity.setTime(cursor.getLong(offset + 3));
        entity.setAccuracy(cursor.getFloat(offset + 4));
        entity.setEffective(cursor.getInt(offset + 5));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(Track entity, long rowId) {
        // The row id from the insert becomes the track's id, so later updates of this object find
        // its row.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(Track entity) {
        // Null for a null track or one not yet inserted.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(Track entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
