package com.weltanix.opinionsapp.model;

import java.io.Serializable;

/**
 * The logged-in user, read by Gson from the login reply and kept by UserDAO.
 */
public class User implements Serializable {

    private String id;
    /**
     * Gson matches fields by name, so these must stay firstname and lastname to be read from the
     * reply. The getters' capital N does not affect it.
     */
    private String firstname;
    private String lastname;
    private String email;
    private String password;
    private Long idUserNet;
    /**
     * Boxed types throughout, so a value missing from the reply leaves null, not 0 or false.
     */
    private Integer language;
    private String nameCountry;
    private String personType;
    private String verifiedAccount;
    /**
     * Text with no format check in this class.
     */
    private String birthDate;
    /**
     * A Boolean, so null (not given) is distinct from false.
     */
    private Boolean male;
    /**
     * The live* ids are Integers, while Location keeps its ids as Strings.
     */
    private Integer liveCountry;
    private Integer liveState;
    private Integer liveCity;
    /**
     * photoUrl has no setter, so it only holds what was read into the object.
     */
    private String photoUrl;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getFirstName() {
        return firstname;
    }

    public void setFirstname(String firstname) {
        this.firstname = firstname;
    }

    public String getLastName() {
        return lastname;
    }

    public void setLastname(String lastname) {
        this.lastname = lastname;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public Long getIdUserNet() {
        return idUserNet;
    }

    public void setIdUserNet(Long idUserNet) {
        this.idUserNet = idUserNet;
    }

    public Integer getLanguage() {
        return language;
    }

    public void setLanguage(Integer language) {
        this.language = language;
    }

    public String getNameCountry() {
        return nameCountry;
    }

    public void setNameCountry(String nameCountry) {
        this.nameCountry = nameCountry;
    }

    public String getPersonType() {
        return personType;
    }

    public void setPersonType(String personType) {
        this.personType = personType;
    }

    public String getVerifiedAccount() {
        return verifiedAccount;
    }

    public void setVerifiedAccount(String verifiedAccount) {
        this.verifiedAccount = verifiedAccount;
    }

    public String getBirthDate() {
        return birthDate;
    }

    public void setBirthDate(String birthDate) {
        this.birthDate = birthDate;
    }

    public Boolean getMale() {
        return male;
    }

    public void setMale(Boolean male) {
        this.male = male;
    }

    public Integer getLiveCountry() {
        return liveCountry;
    }

    public void setLiveCountry(Integer liveCountry) {
        this.liveCountry = liveCountry;
    }

    public Integer getLiveState() {
        return liveState;
    }

    public void setLiveState(Integer liveState) {
        this.liveState = liveState;
    }

    public Integer getLiveCity() {
        return liveCity;
    }

    public void setLiveCity(Integer liveCity) {
        this.liveCity = liveCity;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }
}
