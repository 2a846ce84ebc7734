/*
 * Holds one chat line as a mutable bean: sender name, id and avatar, text or image, type, read
 * flag and whether oneself sent it. The fields are public and also have accessors, and both reach
 * the same storage. What gets filled depends on type: text lines use content, and image lines
 * carry imageShowEntity.
 */
package com.ixvitra.livecourse.ui.widget.message;

import com.ixvitra.edu.baselib.image.ImageShowEntity;

/**
 * One line of the class chat: type 0 text, 4 image.
 */
public class TCChatEntity {
    public String senderName;
    public String userId;
    public String userAvatar;
    public String content;
    public int type;
    /**
     * Only set here through setReaded, and its default is false.
     */
    public boolean readed;
    /** Sent by oneself. */
    public boolean isSelf;
    /**
     * Null for text lines unless set.
     */
    public ImageShowEntity imageShowEntity;

    public String getSenderName() {
        return senderName;
    }

    public void setSenderName(String senderName) {
        this.senderName = senderName;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserAvatar() {
        return userAvatar;
    }

    public void setUserAvatar(String userAvatar) {
        this.userAvatar = userAvatar;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setReaded(boolean readed) {
        this.readed = readed;
    }

    public boolean isSelf() {
        return isSelf;
    }

    /**
     * The public field isSelf and this setter write the same flag.
     */
    public void setSelf(boolean self) {
        isSelf = self;
    }

    public ImageShowEntity getImageShowEntity() {
        return imageShowEntity;
    }

    public void setImageShowEntity(ImageShowEntity imageShowEntity) {
        this.imageShowEntity = imageShowEntity;
    }
}
