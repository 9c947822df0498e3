/*
 * Holds one entry of the forward list, either a person or a group according to type, along with
 * the name, image, preview message and selection flag to show for it. It has plain accessors and
 * no logic.
 */
package com.zalletia.saas.bean;

/**
 * A conversation or contact a message can be forwarded to.
 */
public class MessageForwardedItem {
    /**
     * The conversation id.
     */
    private String id;
    /**
     * 1 person, 2 group.
     */
    private int type;
    private String name;
    private String img;
    /**
     * Because the type is CharSequence, it can hold styled text as well as a plain String.
     */
    private CharSequence message;
    private boolean isSelect;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public CharSequence getMessage() {
        return message;
    }

    public void setMessage(CharSequence message) {
        this.message = message;
    }

    public boolean isSelect() {
        return isSelect;
    }

    /**
     * The setter is named setIsSelect while the getter is isSelect, so the two names do not form a
     * matching bean pair.
     */
    public void setIsSelect(boolean isSelect) {
        this.isSelect = isSelect;
    }
}
