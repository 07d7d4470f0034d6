/*
 * Shared name constants for the local SQLite store: the database file name, table names and column
 * names. DataBaseImport takes the table names of its first five CREATE statements and all of the
 * tb_Eq and tb_Conf column names from here. The remaining tables, and a few tb_Eq columns, are
 * written there as literals, so an edit here only reaches the schema where a constant is actually
 * concatenated.
 */
package com.drareno.eqguantang.database;

/**
 * 		TB_Login 字段： id,name,password,LastTime,URL,EXT1,EXT2,EXT3,EXT4
 * 		 
 *
 */
public class DataBaseHelper {
	//数据库名称
	public static final String DB = "eqguantang.db";
    
	//表名，字段名
	public static final String TB_Eq="tb_Eq";//设备表
	public static final String TB_Conf="tb_Conf";//当前公契参数配置
	public static final String TB_DepTree="tb_DepTree";//单位Tree
	public static final String TB_EqTypeTree="tb_EqTypeTree";//设备类别Tree
	public static final String TB_HP="tb_hp";//配件表
	/**
	 * From this constant down to TB_EqBugTime, DataBaseImport spells the table names as literals,
	 * so changing one of these values alone leaves createTable building the old name and makes the
	 * constant refer to a table that is never created.
	 */
	public static final String TB_EqParts="tb_EqParts";//配件表
	public static final String TB_EqParam="tb_EqParam";//设备参数表
	public static final String TB_FaultClass="tb_FaultClass";//故障分类
	public static final String TB_EqBug="tb_EqBug";//故障记录表
	/**
	 * The value, not the constant's own name, is what matches the tb_RepairImage table that
	 * DataBaseImport creates.
	 */
	public static final String TB_RepairImg="tb_RepairImage";//故障记录表 图片上传缓存
	public static final String TB_RepairAudio="tb_RepairAudio";//故障记录表 音频上传缓存
	public static final String TB_EqPic="tb_EqPic";//设备表图片链接
	public static final String TB_EqInspectPlan="tb_EqInspectPlan";//巡检计划表
	public static final String TB_EqInspectPlanDetails="tb_EqInspectPlanDetails";//巡检计划表设备明细表
	public static final String TB_EqInspectPlanDetailItems="tb_EqInspectPlanDetailItems";//巡检计划表设备明细项明细表
	public static final String TB_EqInspectRecord="tb_EqInspectRecord";//巡检记录表
	public static final String TB_EqInspectRecordDetails="tb_EqInspectRecordDetails";//巡检记录表设备明细表
	public static final String TB_EqInspectRecordDetailItems="tb_EqInspectRecordDetailItems";//巡检记录表setail的参数
	public static final String TB_EqInspectRecordPic="tb_EqInspectRecordPic";//巡检记录表拍照上传
	public static final String TB_Time="tb_Time";//添加时间
	public static final String TB_Login="tb_Login";//登陆缓存
	public static final String TB_HistorySearch="tb_HistorySearch";//缓存查询关键字
	public static final String TB_EqBugTime="tb_EqBugTime";//设备维修暂时时间
	
	/**
	 * Primary key column of tb_Eq, tb_Conf and tb_HP; tables created with a literal ID column also
	 * match it, since SQLite column names ignore case.
	 */
	public static final String ID="id";
	
	/**
	 * GID and gid differ only in case, and SQLite treats them as the same column name, so both can
	 * be used only because GID goes into tb_Conf and gid into tb_Eq; putting both into one table
	 * would fail as a duplicate column.
	 */
	public static final String GID="GID";
	public static final String ItemID="ItemID";
	public static final String ItemV="ItemV";
	public static final String ord="ord";
	public static final String deltag="deltag";
	public static final String jdzq="jdzq";
	public static final String uid="uid";
	public static final String gid="gid";
	
	/**
	 * From here on the constants name tb_Eq columns; createTable also adds a resS10 column that
	 * has no constant here.
	 */
	public static final String EqName="EqName";
	public static final String Eqbh="Eqbh";
	public static final String ggxh="ggxh";
	public static final String sccs="sccs";
	public static final String sydwid="sydwid";
	public static final String sydwName="sydwName";
	public static final String azdd="azdd";
	public static final String Eqzt="Eqzt";
	public static final String gly="gly";
	public static final String gmsj="gmsj";
	public static final String sblb="sblb";
	public static final String sblbid="sblbid";
	public static final String bz="bz";
	public static final String resS1="resS1";
	public static final String resS2="resS2";
	public static final String resS3="resS3";
	public static final String resS4="resS4";
	public static final String resS5="resS5";
	public static final String resS6="resS6";
	public static final String resS7="resS7";
	public static final String resS8="resS8";
	public static final String resS9="resS9";
	public static final String resF="resF";
	public static final String resDt="resDt";
	public static final String zj_ff="zj_ff";
	public static final String zj_nx="zj_nx";
	public static final String zj_jz="zj_jz";
	public static final String zj_jcl="zj_jcl";
	public static final String zj_by="zj_by";
	public static final String zj_lj="zj_lj";
	public static final String zcyz="zcyz";
	public static final String EqCount="EqCount";
	public static final String EqPice="EqPice";
	public static final String jldw="jldw";
	public static final String qysj="qysj";
	public static final String sblbM="sblbM";
	public static final String sblbMs="sblbMs";
	public static final String sbpy="sbpy";
	public static final String sydwIndex="sydwIndex";
	public static final String gys="gys";
	public static final String zcfzr="zcfzr";
	public static final String PrevJdDt="PrevJdDt";
	public static final String NextJdDt="NextJdDt";
	public static final String CreateTime="CreateTime";
	public static final String GlyID="GlyID";
	public static final String PID="PID";
	public static final String wxfzr="wxfzr";
	public static final String zcbm="zcbm";
	public static final String zczmlb="zczmlb";
	public static final String gljb="gljb";
	public static final String sblbIndex="sblbIndex";
	public static final String JdzqUnit="JdzqUnit";
	public static final String PrevBysj="PrevBysj";
	public static final String PrevWxsj="PrevWxsj";
	
	
}
