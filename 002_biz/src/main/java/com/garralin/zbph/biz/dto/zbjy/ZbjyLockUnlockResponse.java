/*
 * Result holder pairing a message with an optional lockLsh value.
 */
package com.garralin.zbph.biz.dto.zbjy;

import lombok.Data;

@Data
public class ZbjyLockUnlockResponse {
    private String message;
    private String lockLsh;
    
    public ZbjyLockUnlockResponse() {
    }
    
    /**
     * Leaves lockLsh null.
     */
    public ZbjyLockUnlockResponse(String message) {
        this.message = message;
    }
    
    public ZbjyLockUnlockResponse(String message, String lockLsh) {
        this.message = message;
        this.lockLsh = lockLsh;
    }
}
