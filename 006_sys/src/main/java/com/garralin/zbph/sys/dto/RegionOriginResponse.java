/*
 * JAXB response that adds one RegionOrigin payload to the fields inherited from BaseResponse,
 * marshalled under the root element "result".
 */
package com.garralin.zbph.sys.dto;

import com.garralin.base.dto.BaseResponse;
import com.garralin.zbph.sys.domain.RegionOrigin;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * 区划请求返回dto
 *
 */
@XmlRootElement(name = "result")
@XmlAccessorType(XmlAccessType.NONE)
public class RegionOriginResponse extends BaseResponse{

	/**
	 * With XmlAccessType.NONE only annotated members are bound, so this field becomes the "region"
	 * element and the accessors are ignored.
	 */
	@XmlElement
	private RegionOrigin region;

	public RegionOrigin getRegion() {
		return region;
	}

	public void setRegion(RegionOrigin region) {
		this.region = region;
	}
}
