/*
 * Maps SchoolAreaTemp objects to the SCHOOL_AREA_TEMP table: creates and drops the table, binds
 * entity fields to statements, builds entities from cursor rows and writes back the generated key.
 * Property ordinals, CREATE TABLE column order, bind positions (ordinal plus one) and cursor
 * offsets all follow one column order, so a change to one must be made in all.
 */
package com.brivoro.unirun.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.internal.DaoConfig;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;

import com.brivoro.unirun.data.SchoolAreaTemp;

// Written by hand in the form greenDAO 3.2.2's generator produces.
/** 
 * DAO for table "SCHOOL_AREA_TEMP".
*/
public class SchoolAreaTempDao extends AbstractDao<SchoolAreaTemp, Long> {

    public static final String TABLENAME = "SCHOOL_AREA_TEMP";

    /**
     * Properties of entity SchoolAreaTemp.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Arguments are ordinal, Java type, field name, primary-key flag and column name; the key
         * column is named _id.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Num = new Property(1, int.class, "num", false, "NUM");
        public final static Property StudentId = new Property(2, int.class, "studentId", false, "STUDENT_ID");
        public final static Property BoundCenter = new Property(3, String.class, "boundCenter", false, "BOUND_CENTER");
        public final static Property SiteBound = new Property(4, String.class, "siteBound", false, "SITE_BOUND");
        public final static Property SiteName = new Property(5, String.class, "siteName", false, "SITE_NAME");
    }


    public SchoolAreaTempDao(DaoConfig config) {
        super(config);
    }
    
    public SchoolAreaTempDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement starts CREATE TABLE IF NOT EXISTS and does nothing
        // when the table is already there.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // AUTOINCREMENT keeps SQLite from reusing ids of deleted rows; NUM and STUDENT_ID are NOT
        // NULL because their fields are ints.
        db.execSQL("CREATE TABLE " + constraint + "\"SCHOOL_AREA_TEMP\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"NUM\" INTEGER NOT NULL ," + // 1: num
                "\"STUDENT_ID\" INTEGER NOT NULL ," + // 2: studentId
                "\"BOUND_CENTER\" TEXT," + // 3: boundCenter
                "\"SITE_BOUND\" TEXT," + // 4: siteBound
                "\"SITE_NAME\" TEXT);"); // 5: siteName
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"SCHOOL_AREA_TEMP\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, SchoolAreaTemp entity) {
        // Bindings are cleared first because null fields are skipped below; without this a skipped
        // parameter would keep the previous entity's value instead of NULL.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // Bind positions are 1-based, so property 0 binds at 1; when id is null the parameter
            // stays NULL and SQLite assigns the next row id.
            stmt.bindLong(1, id);
        }
        // The int fields are always bound, since they cannot be null.
        stmt.bindLong(2, entity.getNum());
        stmt.bindLong(3, entity.getStudentId());
 
        String boundCenter = entity.getBoundCenter();
        if (boundCenter != null) {
            stmt.bindString(4, boundCenter);
        }
 
        String siteBound = entity.getSiteBound();
        if (siteBound != null) {
            stmt.bindString(5, siteBound);
        }
 
        String siteName = entity.getSiteName();
        if (siteName != null) {
            stmt.bindString(6, siteName);
        }
    }

    /**
     * Same bindings as the DatabaseStatement overload, for the Android SQLiteStatement path; the
     * two must stay identical.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, SchoolAreaTemp entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getNum());
        stmt.bindLong(3, entity.getStudentId());
 
        String boundCenter = entity.getBoundCenter();
        if (boundCenter != null) {
            stmt.bindString(4, boundCenter);
        }
 
        String siteBound = entity.getSiteBound();
        if (siteBound != null) {
            stmt.bindString(5, siteBound);
        }
 
        String siteName = entity.getSiteName();
        if (siteName != null) {
            stmt.bindString(6, siteName);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the row; with offset 0 the key is column
        // 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public SchoolAreaTemp readEntity(Cursor cursor, int offset) {
        // Nullable columns are checked with isNull before reading; num and studentId are read with
        // getInt directly because their columns are NOT NULL.
        SchoolAreaTemp entity = new SchoolAreaTemp( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getInt(offset + 1), // num
            cursor.getInt(offset + 2), // studentId
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // boundCenter
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // siteBound
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5) // siteName
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, SchoolAreaTemp entity, int offset) {
        // Fills an existing entity instead of creating one, in the same column order as the
        // constructor call above.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setNum(cursor.getInt(offset + 1));
        entity.setStudentId(cursor.getInt(offset + 2));
        entity.setBoundCenter(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setSiteBound(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setSiteName(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(SchoolAreaTemp entity, long rowId) {
        // Writes the new row id into the entity, so later updates and deletes of it target that
        // row; the first insert into a new table gets 1.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(SchoolAreaTemp entity) {
        // Returns null for a null entity or one that has not been inserted.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(SchoolAreaTemp entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
