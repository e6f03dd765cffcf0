/*
 * Jackson bean for the logged-in student: each getter and setter pair names one JSON property, and
 * unknown server properties are ignored. The int ids default to 0 when absent, while the boxed and
 * String fields stay null.
 */
package com.brivoro.unirun.entities;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * The logged-in student as the server returns it; stored as JSON in sp_name_user/sp_user.
 * oauthToken carries the token that MyInterceptor sends with each request.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class User {
    private int userId;
    private int studentId;
    private int schoolId;
    private String classId;
    private String majorCode;
    private String collegeCode;
    /**
     * startSchool and studentClass are boxed, so a missing or null value stays null instead of
     * becoming 0.
     */
    private Integer startSchool;
    private Integer studentClass;
    private String gender;
    private String genderName;
    private String studentName;
    private String schoolName;
    private String collegeName;
    private String majorName;
    private String className;
    private String registerCode;
    private String userPhone;
    private String userVerifyStatus;
    private String nationCode;
    private String idCardNo;
    private String addrDetail;
    private String studentSource;
    /**
     * Filled from a nested JSON object; stays null when the response has no oauthToken.
     */
    private OauthTokenBean oauthToken;

    /**
     * Jackson derives property names from these accessors, so renaming a getter or setter changes
     * the JSON key it reads and writes.
     */
    public int getUserId() {
        return userId;
    }

    /**
     * UnirunApplication.saveUser turns this value into the stored voiceprint id string.
     */
    public void setUserId(int userId) {
        this.userId = userId;
    }

    public int getStudentId() {
        return studentId;
    }

    public void setStudentId(int studentId) {
        this.studentId = studentId;
    }

    /**
     * schoolId is an int, so a missing value reads as 0, not null.
     */
    public int getSchoolId() {
        return schoolId;
    }

    public void setSchoolId(int schoolId) {
        this.schoolId = schoolId;
    }

    /**
     * classId is a String, unlike the int userId, studentId and schoolId.
     */
    public String getClassId() {
        return classId;
    }

    public void setClassId(String classId) {
        this.classId = classId;
    }

    public String getMajorCode() {
        return majorCode;
    }

    public void setMajorCode(String majorCode) {
        this.majorCode = majorCode;
    }

    public String getCollegeCode() {
        return collegeCode;
    }

    public void setCollegeCode(String collegeCode) {
        this.collegeCode = collegeCode;
    }

    /**
     * May return null; unboxing it into an int throws NullPointerException.
     */
    public Integer getStartSchool() {
        return startSchool;
    }

    public void setStartSchool(Integer startSchool) {
        this.startSchool = startSchool;
    }

    /**
     * Same as startSchool: null is possible, so check before unboxing.
     */
    public Integer getStudentClass() {
        return studentClass;
    }

    public void setStudentClass(Integer studentClass) {
        this.studentClass = studentClass;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    /**
     * genderName is a separate field from gender; setting one does not change the other.
     */
    public String getGenderName() {
        return genderName;
    }

    public void setGenderName(String genderName) {
        this.genderName = genderName;
    }

    public String getStudentName() {
        return studentName;
    }

    public void setStudentName(String studentName) {
        this.studentName = studentName;
    }

    public String getSchoolName() {
        return schoolName;
    }

    public void setSchoolName(String schoolName) {
        this.schoolName = schoolName;
    }

    public String getCollegeName() {
        return collegeName;
    }

    public void setCollegeName(String collegeName) {
        this.collegeName = collegeName;
    }

    public String getMajorName() {
        return majorName;
    }

    public void setMajorName(String majorName) {
        this.majorName = majorName;
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public String getRegisterCode() {
        return registerCode;
    }

    public void setRegisterCode(String registerCode) {
        this.registerCode = registerCode;
    }

    public String getUserPhone() {
        return userPhone;
    }

    public void setUserPhone(String userPhone) {
        this.userPhone = userPhone;
    }

    public String getUserVerifyStatus() {
        return userVerifyStatus;
    }

    public void setUserVerifyStatus(String userVerifyStatus) {
        this.userVerifyStatus = userVerifyStatus;
    }

    public String getNationCode() {
        return nationCode;
    }

    public void setNationCode(String nationCode) {
        this.nationCode = nationCode;
    }

    /**
     * idCardNo, like the other String fields, holds whatever text the server sent, or null.
     */
    public String getIdCardNo() {
        return idCardNo;
    }

    public void setIdCardNo(String idCardNo) {
        this.idCardNo = idCardNo;
    }

    public String getAddrDetail() {
        return addrDetail;
    }

    public void setAddrDetail(String addrDetail) {
        this.addrDetail = addrDetail;
    }

    public String getStudentSource() {
        return studentSource;
    }

    public void setStudentSource(String studentSource) {
        this.studentSource = studentSource;
    }

    /**
     * Returns null when no token object was set, so callers reading the token must check for it.
     */
    public OauthTokenBean getOauthToken() {
        return oauthToken;
    }

    /**
     * Replaces the whole token object; the other fields are unchanged.
     */
    public void setOauthToken(OauthTokenBean oauthToken) {
        this.oauthToken = oauthToken;
    }
}
