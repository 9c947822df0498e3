/*
 * Holds the name, title and mail text of a mail app message, with plain getters and setters and no
 * checks; each field is null until it is set.
 */
package com.zalletia.saas.bean;

/**
 * The data of a mail app message.
 */
public class MailchatAppMessageData {
    private String name;
    private String title;
    private String mail;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMail() {
        return mail;
    }

    public void setMail(String mail) {
        this.mail = mail;
    }
}
