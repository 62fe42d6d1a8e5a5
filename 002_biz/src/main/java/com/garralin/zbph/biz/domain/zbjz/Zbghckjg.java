package com.garralin.zbph.biz.domain.zbjz;

import com.garralin.zbph.biz.constant.base.EnumLshType;

import java.util.Date;

/**
 * 规划储量结果头表
 */
public class Zbghckjg extends BaseZbjzProjectXmxx {
    /**
     * Head table for this entity. The key constants below name its columns, so renaming one
     * detaches its accessor from the stored data.
     */
    private static final String tableName = "tb_zbph_zbk_ghckjg";
    //f_xmszd	项目所在地
	private static final String xmszdFieldName = "f_xmszd"; 
	
	//f_xmszdmc 项目所在地名称
	private static final String xmszdmcFieldName = "f_xmszdmc"; 
	
	//f_bcgdqrxxbh 补充耕地确认信息编号
	private static final String bcgdqrxxbhFieldName = "f_bcgdqrxxbh"; 
	
	//f_xmzt 项目状态 01：初审中是指项目申请人在系统中发起申请，省资源厅受理前的状态，
	//此阶段该业务由申请人自行编辑、完善并在省资源厅受理前处于隐身状态；
	//02:待受理 是指申请人在系统中发起申请时，设为该状态，此时省资源厅可受理并予以办理；
	//03：办理中是指省资源厅受理后至发证前的状态；此阶段申请材料不可以进行编辑；
	//04:待缴费是指申请人完善申请材料、省级资源厅受理后为该状态，缴费完成之前申请材料不可以进行编辑；
	//05：已完结是指申请人发起申请后，申请不通过、申请取消、发证不通过、补正不通过申请人不在该业务内发起新业务的
	private static final String xmztFieldName = "f_xmzt"; 
	
	//f_xmzt_sys 项目状态sys（系统存储值） 01：初审中是指项目申请人在系统中发起申请，省资源厅受理前的状态，
	//此阶段该业务由申请人自行编辑、完善并在省资源厅受理前处于隐身状态；
	//02:待受理 是指申请人在系统中发起申请时，设为该状态，此时省资源厅可受理并予以办理；
	//03：办理中是指省资源厅受理后至发证前的状态；此阶段申请材料不可以进行编辑；
	//04:待缴费是指申请人完善申请材料、省级资源厅受理后为该状态，缴费完成之前申请材料不可以进行编辑；
	//05：申请不通过是指省资源厅针对申请人在系统中发起且省资源厅尚未受理的业务，给出审核后不通过的结果；
	//06：申请取消是指省资源厅已受理，申请人发起业务申请取消，双方同意取消申请后均不可在对该业务进行修改；
	//07：待发证是指完成缴费后，省资源厅当受理信息符合要求，走发证审核分流后，对应的证书尚未签发的情况；
	//08：发证不通过是指页面显示为发证不通过的情况下，分两个类别：
	//（1）对于材料补齐后不符合要求的情况，在编辑信息界面，该类业务显示办证信息并显示所有未通过的材料及相应的材料修改建议，需要点击审核是否通过，
	//若不通过可说明不通过原因，流程结束，可允许后续再发起申请；若材料补齐后符合要求，缴费完成并顺利发证后，显示准予办理，业务完结；
	//（2）在发证签发阶段认定需要补正办理的地块材料不符合要求的，原业务终止，拟同意的地块可以在原业务号基础上，继续在新WAP处理；
	//不可办理或无法隶属于原申请的地块，重新发起申请，因此在发证不通过的界面上，需要新增办证信息（如部分准予办理），可以后续办理的地块在界面上方提交，
	//需要重新申请的则点击除了该地块以外的其他地块，点击后会增加查看申请按钮，点击重新申请跳转申请界面进行申请；N行表示有N个地块点击除了查看申请之外的地块时，此处按钮也会有N行，点击后弹出对应的办理信息；
	//09：补正中是指地块具备继续办理条件，需要省资源厅进行补正的情况，此时申请人获得办证信息，点击“补正”后，业务转至补正信息填写界面的状态，
	//补正成功则走缴费流程，补正不通过则对原则业务做业务提出的处理，拟同意的地块可以在原业务号基础上，继续在新WAP处理；不可办理或无法隶属于原
	//申请的地块，重新发起申请，因此在补正不通过界面上，需要新增办证信息（如部分准予办理），可以在本业务申请的地块，后续办理的地块在界面上方提交，
	//需要重新申请的则点击除了该地块以外的其他地块，点击后会增加查看申请按钮，点击重新申请跳转申请界面进行申请；
	//N行表示有N个地块点击除了查看申请之外的地块时，此处按钮也会有N行，点击后弹出对应的办理信息；当A申请办证A对应的业务完结时，申请B已经受理但无分宗时，
	//可以走分宗，地块发证后分宗成功时，地块作为母地块存在，不可对该地块后续再进行申请；对于分宗后的小地块，可以走再次走申请流程
	private static final String xmztSysFieldName = "f_xmzt_sys"; 
	
	//f_shzt 是否缴费完毕，分为是01和否02 默认为02
	private static final String shztFieldName = "f_shzt"; 

	//f_hxzt 核销状态，1表示核销 2表示不核销 按照一个项目有两个图斑，区县汇总时去掉一个图斑的桌面指标
	private static final String hxztFieldName = "f_hxzt"; 
	
	 //f_jgzt 计算状态：01 待计算、02合需要重新计算指标数据、03计算通过 
	 //、04计算失败  其中02是指成果计算申请后又有发生新的扣除数据，
	 //系统检测到后擦除原计算结果值，变为02，这时点击计算，计算进行时，灰色按钮可点击“停止计算”，
	 //停止计算后按钮变为“开始计算”，变为03时计算完成，按钮无法点击
	private static final String jgztFieldName = "f_jgzt"; 
	
	//f_shyj varchar
	private static final String shyjFieldName = "f_shyj"; 
	
	//f_shry varchar
	private static final String shryFieldName = "f_shry"; 
	
	//f_shsj datetime
	private static final String shsjFieldName = "f_shsj"; 

    /**
     * Static, so it is hidden rather than overridden; callers must name the class, and a reference
     * typed as a base class never reaches this value.
     */
    public static String getTableName() {
        return tableName;
    }
    
    /**
     * Ties this head table to its own serial-number type, separate from the ZBJDRK and ZBCNDX
     * types of the sibling tables.
     */
    @Override
    public EnumLshType getLshType() {
    	return EnumLshType.ZBGHCKJG;	
    }
	
	//f_xmszd 项目所在地
	public String getXmszd(){
		// Paired with f_xmszdmc. The code and the name are stored separately, and nothing here
		// keeps them in step.
		return obj2Str(get(xmszdFieldName)); 
	}
	
	public void setXmszd(String v) {
		put(xmszdFieldName, v); 
	}
	
	//f_xmszdmc 项目所在地名称
	public String getXmszdmc() {
		return obj2Str(get(xmszdmcFieldName)); 
	}
	
	public void setXmszdmc(String v) {
		put(xmszdmcFieldName,v); 
	}

	//f_bcgdqrxxbh 补充耕地确认信息编号
	public String getBcgdqrxxbh() {
		return obj2Str(get(bcgdqrxxbhFieldName)); 
	}
	
	public void setBcgdqrxxbh(String v) {
		put(bcgdqrxxbhFieldName,v); 
	}

	//f_xmzt 项目状态 01：初审中是指项目申请人在系统中发起申请，省资源厅受理前的状态，
	//此阶段该业务由申请人自行编辑、完善并在省资源厅受理前处于隐身状态；
	//02:待受理 是指申请人在系统中发起申请时，设为该状态，此时省资源厅可受理并予以办理；
	//03：办理中是指省资源厅受理后至发证前的状态；此阶段申请材料不可以进行编辑；
	//04:待缴费是指申请人完善申请材料、省级资源厅受理后为该状态，缴费完成之前申请材料不可以进行编辑；
	//05：已完结是指申请人发起申请后，申请不通过、申请取消、发证不通过、补正不通过申请人不在该业务内发起新业务的
	public String getXmzt() {
		return obj2Str(get(xmztFieldName)); 
	}
	
	public void setXmzt(String v) {
		// The value is stored as given, with no check against the 01 to 05 codes listed above; the
		// same holds for f_xmzt_sys and the other status setters.
		put(xmztFieldName,v); 
	}

	//f_xmzt_sys 项目状态sys（系统存储值） 01：初审中是指项目申请人在系统中发起申请，省资源厅受理前的状态，
	//此阶段该业务由申请人自行编辑、完善并在省资源厅受理前处于隐身状态；
	//02:待受理 是指申请人在系统中发起申请时，设为该状态，此时省资源厅可受理并予以办理；
	//03：办理中是指省资源厅受理后至发证前的状态；此阶段申请材料不可以进行编辑；
	//04:待缴费是指申请人完善申请材料、省级资源厅受理后为该状态，缴费完成之前申请材料不可以进行编辑；
	//05：申请不通过是指省资源厅针对申请人在系统中发起且省资源厅尚未受理的业务，给出审核后不通过的结果；
	//06：申请取消是指省资源厅已受理，申请人发起业务申请取消，双方同意取消申请后均不可在对该业务进行修改；
	//07：待发证是指完成缴费后，省资源厅当受理信息符合要求，走发证审核分流后，对应的证书尚未签发的情况；
	//08：发证不通过是指页面显示为发证不通过的情况下，分两个类别：
	//（1）对于材料补齐后不符合要求的情况，在编辑信息界面，该类业务显示办证信息并显示所有未通过的材料及相应的材料修改建议，需要点击审核是否通过，
	//若不通过可说明不通过原因，流程结束，可允许后续再发起申请；若材料补齐后符合要求，缴费完成并顺利发证后，显示准予办理，业务完结；
	//（2）在发证签发阶段认定需要补正办理的地块材料不符合要求的，原业务终止，拟同意的地块可以在原业务号基础上，继续在新WAP处理；
	//不可办理或无法隶属于原申请的地块，重新发起申请，因此在发证不通过的界面上，需要新增办证信息（如部分准予办理），可以后续办理的地块在界面上方提交，
	//需要重新申请的则点击除了该地块以外的其他地块，点击后会增加查看申请按钮，点击重新申请跳转申请界面进行申请；N行表示有N个地块点击除了查看申请之外的地块时，此处按钮也会有N行，点击后弹出对应的办理信息；
	//09：补正中是指地块具备继续办理条件，需要省资源厅进行补正的情况，此时申请人获得办证信息，点击“补正”后，业务转至补正信息填写界面的状态，
	//补正成功则走缴费流程，补正不通过则对原则业务做业务提出的处理，拟同意的地块可以在原业务号基础上，继续在新WAP处理；不可办理或无法隶属于原
	//申请的地块，重新发起申请，因此在补正不通过界面上，需要新增办证信息（如部分准予办理），可以在本业务申请的地块，后续办理的地块在界面上方提交，
	//需要重新申请的则点击除了该地块以外的其他地块，点击后会增加查看申请按钮，点击重新申请跳转申请界面进行申请；
	//N行表示有N个地块点击除了查看申请之外的地块时，此处按钮也会有N行，点击后弹出对应的办理信息；当A申请办证A对应的业务完结时，申请B已经受理但无分宗时，
	//可以走分宗，地块发证后分宗成功时，地块作为母地块存在，不可对该地块后续再进行申请；对于分宗后的小地块，可以走再次走申请流程
	public String getXmztSys() {
		return obj2Str(get(xmztSysFieldName)); 
	}
	
	public void setXmztSys(String v) {
		put(xmztSysFieldName,v); 
	}

	//f_shzt 是否缴费完毕，分为是01和否02 默认为02
	public String getShzt() {
		// No fallback is passed here, unlike getZblx in Zbcndx, so this getter does not supply the
		// documented 02 default.
		return obj2Str(get(shztFieldName)); 
	}
	
	public void setShzt(String v) {
		put(shztFieldName,v); 
	}

	//f_hxzt 核销状态，1表示核销 2表示不核销 按照一个项目有两个图斑，区县汇总时去掉一个图斑的桌面指标
	public String getHxzt() {
		// Held as the single digit "1" or "2", not the two-digit codes of the other status fields,
		// so comparisons must use the single digit.
		return obj2Str(get(hxztFieldName)); 
	}
	
	public void setHxzt(String v) {
		put(hxztFieldName,v); 
	}

	//f_jgzt 计算状态：01 待计算、02合需要重新计算指标数据、03计算通过 
	 //、04计算失败  其中02是指成果计算申请后又有发生新的扣除数据，
	 //系统检测到后擦除原计算结果值，变为02，这时点击计算，计算进行时，灰色按钮可点击“停止计算”，
	 //停止计算后按钮变为“开始计算”，变为03时计算完成，按钮无法点击
	public String getJgzt() {
		return obj2Str(get(jgztFieldName)); 
	}
	
	public void setJgzt(String v) {
		put(jgztFieldName,v); 
	}

	//f_shyj varchar
	public String getShyj() {
		return obj2Str(get(shyjFieldName)); 
	}
	
	public void setShyj(String v) {
		put(shyjFieldName,v); 
	}

	//f_shry varchar
	public String getShry() {
		return obj2Str(get(shryFieldName)); 
	}
	
	public void setShry(String v) {
		put(shryFieldName,v); 
	}

	//f_shsj datetime
	public Date getShsj() {
		return obj2Date(get(shsjFieldName)); 
	}
	
	public void setShsj(Date v) {
		put(shsjFieldName,v); 
	}
}
