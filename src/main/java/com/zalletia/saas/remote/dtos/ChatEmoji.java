package com.zalletia.saas.remote.dtos;

import java.io.Serializable;

/**
 * One face of the emoji panel: the drawable id and the text code it stands for in a message.
 */
public class ChatEmoji implements Serializable {
    /**
     * Mutable: both fields have setters, and id stays 0 until setId is called.
     */
    private String character;
    private int id;

    public String getCharacter() {
        return character;
    }

    public void setCharacter(String character) {
        this.character = character;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }
}
