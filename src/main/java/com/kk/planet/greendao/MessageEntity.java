/*
 * A plain holder for one MESSAGE_BEAN row. MessageBeanDao reads and writes it through these
 * accessors.
 */
package com.kk.planet.greendao;

/**
 * One chat message kept on this device (used while the user has no IM token). targetId is the
 * conversation key: the peer's id plus "_" plus the current user's id.
 */
public class MessageEntity {
    /**
     * Null until the row is inserted; MessageBeanDao then sets it to the new row id.
     */
    private Long id;
    private String targetId;
    /**
     * The flags and times are primitives because their columns are NOT NULL. A new entity starts
     * with false and 0.
     */
    private boolean outgoing;
    private long sentTime;
    private long receivedTime;
    private boolean notifyFlag;
    private boolean read;
    /**
     * type and content may be null, and a null is stored as NULL.
     */
    private String type;
    private String content;

    public Long getId() { return id; }
    public void setId(Long id) { this.id = id; }
    public String getTargetId() { return targetId; }
    public void setTargetId(String targetId) { this.targetId = targetId; }
    public boolean isOutgoing() { return outgoing; }
    public void setOutgoing(boolean outgoing) { this.outgoing = outgoing; }
    public long getSentTime() { return sentTime; }
    public void setSentTime(long sentTime) { this.sentTime = sentTime; }
    public long getReceivedTime() { return receivedTime; }
    public void setReceivedTime(long receivedTime) { this.receivedTime = receivedTime; }
    public boolean isNotifyFlag() { return notifyFlag; }
    public void setNotifyFlag(boolean notifyFlag) { this.notifyFlag = notifyFlag; }
    public boolean isRead() { return read; }
    public void setRead(boolean read) { this.read = read; }
    public String getType() { return type; }
    public void setType(String type) { this.type = type; }
    public String getContent() { return content; }
    public void setContent(String content) { this.content = content; }
}
