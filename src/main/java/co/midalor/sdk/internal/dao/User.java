/*
 * Mutable bean holding one user's profile: identifiers, linked account ids, display fields, dates
 * and flags, all nullable and set through plain setters. Alongside the data it keeps a transient
 * reference to the UserDao it belongs to. refresh needs that reference and hands the reload to the
 * DAO. Date fields are held by reference, so a caller that changes a Date after passing it to a
 * setter also changes the entity's value.
 */
package co.midalor.sdk.internal.dao;

/**
 * Entity for a Rave user (table USER); kind marks the active user (UserKind).
 */
public class User {

    private String uuid;
    private String kind;
    private String username;
    private String displayName;
    private String email;
    private String name;
    private String fbUid;
    private String gplusUid;
    private String thirdPartyId;
    private String state;
    private String gender;
    private String pImageUrl;
    /**
     * Dates are stored as given, not copied, and the getters hand out the same Date object.
     */
    private java.util.Date birthdate;
    private java.util.Date createAt;
    private java.util.Date updateAt;
    /**
     * Boxed, so it can be null as well as true or false.
     */
    private Boolean isConfirmed;
    private String sourceGameId;
    private String sourcePublisherId;
    private String twUid;
    private String usernameState;

    /**
     * Transient, so Java serialization leaves it out and a deserialized User comes back with myDao
     * null.
     */
    private transient UserDao myDao;

    /**
     * Leaves every field null and myDao unset, so refresh throws until __setDao has been called.
     */
    public User() {
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getKind() {
        return kind;
    }

    public void setKind(String kind) {
        this.kind = kind;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getFbUid() {
        return fbUid;
    }

    public void setFbUid(String fbUid) {
        this.fbUid = fbUid;
    }

    public String getGplusUid() {
        return gplusUid;
    }

    public void setGplusUid(String gplusUid) {
        this.gplusUid = gplusUid;
    }

    public String getThirdPartyId() {
        return thirdPartyId;
    }

    public void setThirdPartyId(String thirdPartyId) {
        this.thirdPartyId = thirdPartyId;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getPImageUrl() {
        return pImageUrl;
    }

    public void setPImageUrl(String pImageUrl) {
        this.pImageUrl = pImageUrl;
    }

    public java.util.Date getBirthdate() {
        return birthdate;
    }

    public void setBirthdate(java.util.Date birthdate) {
        this.birthdate = birthdate;
    }

    public java.util.Date getCreateAt() {
        return createAt;
    }

    public void setCreateAt(java.util.Date createAt) {
        this.createAt = createAt;
    }

    public java.util.Date getUpdateAt() {
        return updateAt;
    }

    public void setUpdateAt(java.util.Date updateAt) {
        this.updateAt = updateAt;
    }

    public Boolean getIsConfirmed() {
        return isConfirmed;
    }

    public void setIsConfirmed(Boolean isConfirmed) {
        this.isConfirmed = isConfirmed;
    }

    public String getSourceGameId() {
        return sourceGameId;
    }

    public void setSourceGameId(String sourceGameId) {
        this.sourceGameId = sourceGameId;
    }

    public String getSourcePublisherId() {
        return sourcePublisherId;
    }

    public void setSourcePublisherId(String sourcePublisherId) {
        this.sourcePublisherId = sourcePublisherId;
    }

    public String getTwUid() {
        return twUid;
    }

    public void setTwUid(String twUid) {
        this.twUid = twUid;
    }

    public String getUsernameState() {
        return usernameState;
    }

    public void setUsernameState(String usernameState) {
        this.usernameState = usernameState;
    }

    /**
     * Package-private, so only classes in this package can attach the entity to a DAO.
     */
    void __setDao(UserDao dao) {
        myDao = dao;
    }

    /** Reloads this entity's fields from the database; it must have been loaded or saved through a DAO. */
    public void refresh() {
        // An entity without a DAO fails here with a clear message, instead of with a
        // NullPointerException on the call below.
        if (myDao == null) {
            throw new IllegalStateException("Entity is detached from DAO context");
        }
        // The reload itself is left to UserDao.refresh, acting on this same instance.
        myDao.refresh(this);
    }
}
