/*
 * Carries one entity id from a server reply.
 */
package com.galrebex.accounting.webService.model;

public class ModelResponseMessageData {
    /**
     * Because this is a primitive int, it can never be null.
     */
    private int EntityId;

    public ModelResponseMessageData(int entityId) {
        EntityId = entityId;
    }

    public int getEntityId() {
        return EntityId;
    }

    public void setEntityId(int entityId) {
        EntityId = entityId;
    }
}
