/*
 * Empty subclass that fixes XmxxDTO's type parameter to ZbjySdls and adds Serializable.
 */
package com.garralin.zbph.biz.dto.zbjy;

import com.garralin.zbph.biz.domain.zbjy.ZbjySdls;
import com.garralin.zbph.biz.dto.base.XmxxDTO;
import lombok.Data;

import java.io.Serializable;

@Data
public class ZbjySdlsDTO  extends XmxxDTO<ZbjySdls> implements Serializable {
}
