// Stand-in for Tencent IM SDK (imsdk V2TIM), written for this project's runs and tests.
package com.tencent.imsdk.v2;

/**
 * Stand-in for Tencent IM's message, written for this project's runs and tests: text, custom (data
 * bytes and a description) or image. An image travels as the URL it was uploaded to.
 */
public class V2TIMMessage {
    public static final int V2TIM_ELEM_TYPE_TEXT = 1;
    public static final int V2TIM_ELEM_TYPE_CUSTOM = 2;
    public static final int V2TIM_ELEM_TYPE_IMAGE = 3;

    int elemType;
    String text;
    byte[] customData;
    String customDescription;
    String imageUrl;
    String msgID;
    String sender;
    String nickName;
    String faceUrl;
    String groupID;

    public static V2TIMMessage createTextMessage(String text) {
        V2TIMMessage msg = new V2TIMMessage();
        msg.elemType = V2TIM_ELEM_TYPE_TEXT;
        msg.text = text;
        return msg;
    }

    public static V2TIMMessage createCustomMessage(byte[] data, String description) {
        V2TIMMessage msg = new V2TIMMessage();
        msg.elemType = V2TIM_ELEM_TYPE_CUSTOM;
        msg.customData = data;
        msg.customDescription = description;
        return msg;
    }

    public static V2TIMMessage createImageMessage(String imageUrl) {
        V2TIMMessage msg = new V2TIMMessage();
        msg.elemType = V2TIM_ELEM_TYPE_IMAGE;
        msg.imageUrl = imageUrl;
        return msg;
    }

    V2TIMMessage copy() {
        V2TIMMessage msg = new V2TIMMessage();
        msg.elemType = elemType;
        msg.text = text;
        msg.customData = customData;
        msg.customDescription = customDescription;
        msg.imageUrl = imageUrl;
        msg.msgID = msgID;
        msg.sender = sender;
        msg.nickName = nickName;
        msg.faceUrl = faceUrl;
        msg.groupID = groupID;
        return msg;
    }

    public int getElemType() {
        return elemType;
    }

    public String getText() {
        return text;
    }

    public byte[] getCustomData() {
        return customData;
    }

    public String getCustomDescription() {
        return customDescription;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getMsgID() {
        return msgID;
    }

    /** The sender's user id, nickname and face URL as they were when the message was sent. */
    public String getSender() {
        return sender;
    }

    public String getNickName() {
        return nickName;
    }

    public String getFaceUrl() {
        return faceUrl;
    }

    /** The group of a group message, else null. */
    public String getGroupID() {
        return groupID;
    }
}
