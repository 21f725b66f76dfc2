package com.weltanix.opinionsapp.model;

import java.io.Serializable;

/**
 * A survey or challenge open to the user.
 */
public class ProjectPoint implements Serializable {

    private String contact;
    private String description;
    private String instruction;
    private String url;
    /**
     * Both nested objects start null and stay so until set, so callers check them before reading
     * through.
     */
    private Incentive incentive;
    /**
     * The project carries id, time, end date and category. This class adds the contact,
     * instructions and url shown with it.
     */
    private Project project;

    public String getContact() {
        return contact;
    }

    public void setContact(String contact) {
        this.contact = contact;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getInstruction() {
        return instruction;
    }

    public void setInstruction(String instruction) {
        this.instruction = instruction;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public Incentive getIncentive() {
        return incentive;
    }

    public void setIncentive(Incentive incentive) {
        this.incentive = incentive;
    }

    public Project getProject() {
        return project;
    }

    public void setProject(Project project) {
        this.project = project;
    }
}
