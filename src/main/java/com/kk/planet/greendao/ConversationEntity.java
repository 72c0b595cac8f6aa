/*
 * A plain holder for one CONVERSATION_ENTITY row. ConversationRepository builds it from a host
 * profile, and ConversationEntityDao reads it back from the table.
 */
package com.kk.planet.greendao;

/**
 * What this device knows of a conversation's peer (a host): its title (the host's name) and
 * avatar, keyed by the peer's id.
 */
public class ConversationEntity {
    /**
     * This is the row's primary key, so it must be non-null before the entity is written.
     */
    private String targetId;
    private String title;
    private String avatar;

    /**
     * Lets the DAO create an empty entity and then fill it from a cursor.
     */
    public ConversationEntity() {
    }

    public ConversationEntity(String targetId, String title, String avatar) {
        this.targetId = targetId;
        this.title = title;
        this.avatar = avatar;
    }

    public String getTargetId() { return targetId; }
    public void setTargetId(String targetId) { this.targetId = targetId; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getAvatar() { return avatar; }
    public void setAvatar(String avatar) { this.avatar = avatar; }
}
