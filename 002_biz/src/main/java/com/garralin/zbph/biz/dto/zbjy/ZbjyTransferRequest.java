/*
 * Request pairing an id with one nested TransferInfo; Lombok @Data generates accessors for both
 * classes.
 */
package com.garralin.zbph.biz.dto.zbjy;

import lombok.Data;

@Data
public class ZbjyTransferRequest {
    private String id;
    private TransferInfo zbhz;
    /**
     * Static, so it can be created without an enclosing ZbjyTransferRequest instance.
     */
    @Data
    public static class TransferInfo {
        private String hcXzqdm;
        private String hcXzqmc;
        private String hrXzqdm;
        private String hrXzqmc;
        private Double zbgm;
        private Double stgm;
        private Double lscn;
        private String zblx;
    }
}
