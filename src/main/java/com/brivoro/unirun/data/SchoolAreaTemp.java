/*
 * Row object for the SCHOOL_AREA_TEMP table, read and written by SchoolAreaTempDao. The DAO builds
 * instances through the six-argument constructor in column order and writes the generated row id
 * back through setId.
 */
package com.brivoro.unirun.data;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;

/**
 * A school area cached for the user whose id is held in studentId; num keeps the server order.
 */
@Entity
public class SchoolAreaTemp {
    /**
     * Null until the row is inserted; the DAO then sets it to the new row id.
     */
    @Id(autoincrement = true)
    private Long id;
    /**
     * num and studentId are primitives and map to NOT NULL columns; the three strings may be null.
     */
    private int num;
    private int studentId;
    private String boundCenter;
    private String siteBound;
    private String siteName;

    /**
     * Argument order matches the column indices 0 to 5 that the DAO's readEntity passes in.
     */
    public SchoolAreaTemp(Long id, int num, int studentId, String boundCenter, String siteBound,
            String siteName) {
        this.id = id;
        this.num = num;
        this.studentId = studentId;
        this.boundCenter = boundCenter;
        this.siteBound = siteBound;
        this.siteName = siteName;
    }

    public SchoolAreaTemp() {
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public int getNum() {
        return this.num;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public int getStudentId() {
        return this.studentId;
    }

    public void setStudentId(int studentId) {
        this.studentId = studentId;
    }

    public String getBoundCenter() {
        return this.boundCenter;
    }

    public void setBoundCenter(String boundCenter) {
        this.boundCenter = boundCenter;
    }

    public String getSiteBound() {
        return this.siteBound;
    }

    public void setSiteBound(String siteBound) {
        this.siteBound = siteBound;
    }

    public String getSiteName() {
        return this.siteName;
    }

    public void setSiteName(String siteName) {
        this.siteName = siteName;
    }
}
